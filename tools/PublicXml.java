/*
 * Reads R.java line by line into a map from "type/name" to its hex id, collects the names that
 * each directory under resDir defines into a sorted set, then writes both files under
 * outResDir/values. Ids from R.java go out first, in R.java order. Every other defined resource is
 * then matched against the map, and one that R.java lacks takes the next free number of its type,
 * in name order. A type that R.java has no field for gets no public entry.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step before aapt: gives every resource that res/ defines the id that the first commit's
 * R.java gives it (values/public.xml), and defines every view id of R.java (values/ids.xml), so
 * that the packaged resources keep R.java's numbers.
 *
 * Usage: java tools/PublicXml.java R.java resDir outResDir
 */
public class PublicXml {

	private static final Pattern CLASS = Pattern.compile("public static final class (\\w+) \\{");
	/**
	 * Only lowercase hex with exactly eight digits matches, as R.java writes it.
	 */
	private static final Pattern FIELD = Pattern.compile("public static final int (\\w+)=(0x[0-9a-f]{8});");
	private static final Pattern VALUE = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|array|integer|bool|drawable|attr|plurals|item)\\b[^>]*?name=\"([^\"]+)\"[^>]*>");
	private static final Pattern ITEM_TYPE = Pattern.compile("type=\"(\\w+)\"");

	public static void main(String[] args) throws Exception {
		Map<String, String> ids = new LinkedHashMap<>();
		String type = null;
		for (String line : Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8)) {
			Matcher c = CLASS.matcher(line);
			if (c.find()) {
				// Fields are keyed by the latest class header seen, so "icon" inside class
				// drawable becomes "drawable/icon".
				type = c.group(1);
			}
			Matcher f = FIELD.matcher(line);
			if (f.find()) {
				ids.put(type + "/" + f.group(1), f.group(2));
			}
		}

		TreeSet<String> defined = new TreeSet<>();
		for (File dir : new File(args[1]).listFiles()) {
			// Qualifiers are dropped, so drawable-hdpi and drawable merge into one "drawable"
			// type.
			String dirType = dir.getName().split("-")[0];
			for (File file : dir.listFiles()) {
				if (!"values".equals(dirType)) {
					// Strips the extension and a ".9" before it, so "btn.9.png" gives
					// "drawable/btn".
					defined.add(dirType + "/" + file.getName().replaceFirst("(\\.9)?\\.[^.]+$", ""));
					continue;
				}
				Matcher v = VALUE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				while (v.find()) {
					String valueType = v.group(1);
					// An item counts only when it has a type attribute, and that attribute then
					// gives its type.
					if ("item".equals(valueType)) {
						Matcher t = ITEM_TYPE.matcher(v.group(0));
						if (!t.find()) {
							continue;
						}
						valueType = t.group(1);
					}
					valueType = valueType.endsWith("array") ? "array" : valueType;
					// A colon marks an attr of another package, such as "android:text", which gets
					// no id here.
					if ("attr".equals(valueType) && v.group(2).contains(":")) {
						continue;
					}
					defined.add(valueType + "/" + v.group(2));
				}
			}
		}

		StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder publicXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (Map.Entry<String, String> entry : ids.entrySet()) {
			// Each id goes to ids.xml to define it and to public.xml to fix its number.
			if (entry.getKey().startsWith("id/")) {
				String name = entry.getKey().substring(3);
				idsXml.append("    <item type=\"id\" name=\"").append(name).append("\"/>\n");
				publicXml.append("    <public type=\"id\" name=\"").append(name).append("\" id=\"").append(entry.getValue()).append("\"/>\n");
			}
		}
		// a resource that R.java does not name gets a number after R.java's last one of its type,
		// so that it never takes the number of one that R.java names
		Map<String, Integer> next = new LinkedHashMap<>();
		for (Map.Entry<String, String> entry : ids.entrySet()) {
			String kind = entry.getKey().split("/")[0];
			// For example, 0x7f020005 as a type's highest id makes that type's next number
			// 0x7f020006.
			int after = Integer.decode(entry.getValue()) + 1;
			if (!next.containsKey(kind) || next.get(kind) < after) {
				next.put(kind, after);
			}
		}
		for (String resource : defined) {
			String[] parts = resource.split("/", 2);
			// R.java spells dots as underscores, so style "Theme.App" is looked up as
			// "style/Theme_App".
			String id = ids.get(resource.replace('.', '_'));
			if (id == null && next.containsKey(parts[0])) {
				int number = next.get(parts[0]);
				next.put(parts[0], number + 1);
				id = String.format("0x%08x", number);
			}
			// Entries of type id are left out here because the first loop already wrote them.
			if (id != null && !resource.startsWith("id/")) {
				publicXml.append("    <public type=\"").append(parts[0]).append("\" name=\"").append(parts[1]).append("\" id=\"").append(id).append("\"/>\n");
			}
		}
		File values = new File(args[2], "values");
		values.mkdirs();
		Files.write(new File(values, "ids.xml").toPath(), (idsXml + "</resources>\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(values, "public.xml").toPath(), (publicXml + "</resources>\n").getBytes(StandardCharsets.UTF_8));
	}
}
