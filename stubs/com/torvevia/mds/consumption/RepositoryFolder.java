/* Stand-in for the repository: reads the files of the folder that the system property
   com.torvevia.mds.repository.folder names (<id>.sets.xml, <id>.unx.xml, written by java.beans.XMLEncoder). */

package com.torvevia.mds.consumption;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class RepositoryFolder {
	static final String FOLDER_PROPERTY = "com.torvevia.mds.repository.folder";

	private RepositoryFolder() {}

	/** Decodes the one object of file <id><suffix> of the repository folder. */
	static <T> T load(String id, String suffix, Class<T> type) {
		String folder = System.getProperty(FOLDER_PROPERTY);
		if (folder == null || folder.isEmpty()) throw new IllegalStateException("System property " + FOLDER_PROPERTY + " is not set");
		Path file = Paths.get(folder, id + suffix);
		if (!Files.isRegularFile(file)) throw new IllegalArgumentException("No repository resource " + id + ": " + file + " not found");
		Object read;
		try (InputStream in = new BufferedInputStream(Files.newInputStream(file));
				XMLDecoder decoder = new XMLDecoder(in, null, e -> { throw new IllegalArgumentException("Cannot read " + file + ": " + e, e); })) {
			read = decoder.readObject();
		}
		catch (IOException e) {
			throw new UncheckedIOException("Cannot read " + file, e);
		}
		if (!type.isInstance(read)) throw new IllegalArgumentException(file + " holds no " + type.getSimpleName());
		return type.cast(read);
	}
}
