/* Stand-in for the enterprise SDK's info store: one DSL.Sets object per container file (<id>.sets.xml) of the repository folder, plus the committed instances, which are also appended to cms-store.txt there. */
package com.crystaldecisions.sdk.occa.infostore.internal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.pluginmgr.IPluginMgr;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;
import com.torvevia.mds.sdk.plugin.desktop.SLMetaDataInfoObject.internal.DSLSets;

public final class InfoStore implements IInfoStore {
	public static final String FOLDER_PROPERTY = "com.torvevia.mds.repository.folder";
	public static final String STORE_FILE = "cms-store.txt";
	private static final String CONTAINER_SUFFIX = ".sets.xml";
	private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*=\\s*(?:'((?:[^']|'')*)'|(-?\\d+))");
	private static final Pattern STORED_ID = Pattern.compile("\tID=(\\d+)\t");
	private static final Map<String, InfoStore> STORES = new ConcurrentHashMap<>();

	private final File folder;
	private final AtomicInteger ids = new AtomicInteger(1);
	private final Map<String, DSLSets> containers = new LinkedHashMap<>();
	private final List<IInfoObject> committed = new ArrayList<>();

	private InfoStore(File folder) {
		this.folder = folder;
		File store = new File(folder, STORE_FILE);
		if (store.isFile()) {
			try {
				// IDs go on after the highest one an earlier run wrote, so the file never repeats one.
				for (String line : Files.readAllLines(store.toPath(), StandardCharsets.UTF_8)) {
					Matcher m = STORED_ID.matcher(line);
					if (m.find())
						ids.accumulateAndGet(Integer.parseInt(m.group(1)) + 1, Math::max);
				}
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + store, e);
			}
		}
	}

	/** The store of a repository folder (null when the folder is not set: every query then fails). */
	public static InfoStore forFolder(String folder) {
		String key = folder == null ? "" : new File(folder).getAbsolutePath();
		return STORES.computeIfAbsent(key, k -> new InfoStore(folder == null ? null : new File(k)));
	}

	int nextId() {
		return ids.getAndIncrement();
	}

	/**
	 * This stub keeps only the name = value conditions after WHERE and rejects OR. It ignores the
	 * selected properties, the FROM table, TOP and ORDER BY, all of which the CMS query language
	 * honors.
	 */
	public synchronized IInfoObjects query(String statement) throws SDKException {
		if (statement == null || !statement.trim().regionMatches(true, 0, "SELECT", 0, 6))
			throw new SDKException("Not a query: " + statement);
		int where = statement.toUpperCase().indexOf(" WHERE ");
		String conditions = where < 0 ? "" : statement.substring(where + 7);
		if (conditions.toUpperCase().matches(".*\\bOR\\b.*"))
			throw new SDKException("Only AND conditions are supported: " + statement);
		Map<String, String> wanted = new LinkedHashMap<>();
		Matcher m = CONDITION.matcher(conditions);
		while (m.find())
			wanted.put(m.group(1).toUpperCase(), m.group(2) != null ? m.group(2).replace("''", "'") : m.group(3));
		InfoObjects result = new InfoObjects(this);
		for (IInfoObject object : allObjects()) {
			boolean matches = true;
			for (Map.Entry<String, String> condition : wanted.entrySet())
				matches &= condition.getValue().equals(valueOf(object, condition.getKey()));
			if (matches)
				result.add(object);
		}
		return result;
	}

	public IInfoObjects newInfoObjectCollection() {
		return new InfoObjects(this);
	}

	/**
	 * This stub knows only the DSLSets kind, where the SDK's plugin manager gives the info of
	 * every installed plugin.
	 */
	public IPluginMgr getPluginMgr() {
		return progID -> {
			if (!DSLSets.KIND.equals(progID))
				throw new SDKException("Unknown plugin: " + progID);
			return () -> DSLSets.KIND;
		};
	}

	/**
	 * The CMS stores committed objects in its repository; this stub only appends one text line per
	 * object to cms-store.txt and keeps new objects in memory for later queries.
	 */
	public synchronized void commit(IInfoObjects objects) throws SDKException {
		if (folder == null)
			throw new SDKException("No repository folder: system property " + FOLDER_PROPERTY + " is not set");
		StringBuilder text = new StringBuilder();
		for (Object o : objects) {
			IInfoObject object = (IInfoObject) o;
			if (!committed.contains(object) && !containers.containsValue(object))
				committed.add(object);
			text.append(LocalDateTime.now()).append("\tID=").append(object.getID()).append('\t');
			text.append("CUID=").append(object.getCUID()).append("\tKIND=").append(object.getKind());
			text.append("\tPARENTID=").append(object.getParentID()).append("\tTITLE=").append(escape(object.getTitle()));
			for (Map.Entry<Integer, Object> p : object.properties().entrySet()) {
				String name = PropertyIDs.nameOf(p.getKey());
				text.append('\t').append(name == null ? p.getKey().toString() : name).append('=').append(escape(p.getValue()));
			}
			text.append('\n');
		}
		try {
			Files.writeString(new File(folder, STORE_FILE).toPath(), text, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new SDKException("Cannot write the CMS store file", e);
		}
	}

	private List<IInfoObject> allObjects() throws SDKException {
		if (folder == null)
			throw new SDKException("No repository folder: system property " + FOLDER_PROPERTY + " is not set");
		String[] files = folder.list((dir, name) -> name.endsWith(CONTAINER_SUFFIX));
		if (files == null)
			throw new SDKException("Repository folder not found: " + folder);
		Arrays.sort(files);
		List<IInfoObject> all = new ArrayList<>();
		for (String file : files) {
			String cuid = file.substring(0, file.length() - CONTAINER_SUFFIX.length());
			all.add(containers.computeIfAbsent(cuid, c -> {
				DSLSets sets = new DSLSets(nextId(), c);
				sets.setTitle(c);
				return sets;
			}));
		}
		all.addAll(committed);
		return all;
	}

	private static String valueOf(IInfoObject object, String field) throws SDKException {
		switch (field) {
		case "SI_CUID":
			return object.getCUID();
		case "SI_KIND":
			return object.getKind();
		case "SI_PARENTID":
			return String.valueOf(object.getParentID());
		default:
			Integer id = PropertyIDs.idOf(field);
			if (id == null)
				throw new SDKException("Unknown property in query: " + field);
			Object value = object.properties().get(id);
			return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value == null ? null : value.toString();
		}
	}

	private static String escape(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}
}
