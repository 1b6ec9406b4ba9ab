/*
 * Stand-in for the messenger's servers: the data file stubs/backend-data.txt.
 * Format: UTF-8; a "[name]" line starts a section; every other line is a row of tab-separated
 * columns; lines starting with '#' and empty lines are skipped.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Data {

	private static final Map<String, List<String[]>> sSections = load();

	/** Rows of a section, empty when the file has none. */
	static List<String[]> rows(String section) {
		List<String[]> rows = sSections.get(section);
		return rows == null ? new ArrayList<String[]>() : rows;
	}

	/** Second column of the row whose first column is the key (key/value sections). */
	static String value(String section, String key) {
		for (String[] row : rows(section)) {
			if (row[0].equals(key)) {
				return row[1];
			}
		}
		return null;
	}

	private static Map<String, List<String[]>> load() {
		Map<String, List<String[]>> sections = new HashMap<String, List<String[]>>();
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(Backend.DIR + "backend-data.txt"), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		List<String[]> rows = null;
		for (String line : lines) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				rows = new ArrayList<String[]>();
				sections.put(line.substring(1, line.length() - 1), rows);
			} else if (rows != null) {
				rows.add(line.split("\t", -1));
			}
		}
		return sections;
	}
}
