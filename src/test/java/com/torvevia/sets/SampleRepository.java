package com.torvevia.sets;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.h2.tools.RunScript;

/**
 * Test helper: a copy of the sample repository whose universe points at a new H2 database in memory,
 * filled by the sample SQL script.
 */
public final class SampleRepository {

	public static final String CONTAINER = "CustomerSets";
	public static final String UNIVERSE = "Customers";
	private static final String SAMPLE_URL = "jdbc:h2:./target/sample/customers;AUTO_SERVER=TRUE";
	private static final AtomicInteger COUNTER = new AtomicInteger();

	public final Path folder;
	public final String url;

	private SampleRepository(Path folder, String url) {
		this.folder = folder;
		this.url = url;
	}

	/**
	 * Copies the sample repository, fills a new in-memory customer database and points the
	 * repository folder property at the copy.
	 */
	public static SampleRepository install() throws Exception {
		String url = "jdbc:h2:mem:sample" + COUNTER.incrementAndGet() + ";DB_CLOSE_DELAY=-1";
		Path folder = Files.createTempDirectory("sets-repository");
		try (Stream<Path> files = Files.list(Paths.get("stubs/sample/repository"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String text = Files.readString(file, StandardCharsets.UTF_8).replace(SAMPLE_URL, url);
				Files.writeString(folder.resolve(file.getFileName()), text, StandardCharsets.UTF_8);
			}
		}
		RunScript.execute(url, "sa", "", "stubs/sample/customers.sql", StandardCharsets.UTF_8, false);
		System.setProperty("com.torvevia.mds.repository.folder", folder.toString());
		return new SampleRepository(folder, url);
	}

	public Connection connect() throws Exception {
		return DriverManager.getConnection(url, "sa", "");
	}

	/** The first column of every row of the query, as longs (ordered as the query orders them). */
	public List<Long> longs(String sql) throws Exception {
		List<Long> values = new ArrayList<>();
		try (Connection connection = connect(); Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				values.add(rs.getLong(1));
			}
		}
		return values;
	}
}
