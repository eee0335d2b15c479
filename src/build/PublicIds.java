/*
 * Scans res/ for every resource it defines, reads the integer ids from R.java and its numbered
 * copies, and writes a public.xml that gives each resource still defined its old id. Both passes
 * build keys of the form "type/name" in the spelling R fields use, so the output loop only has to
 * join the two maps. An entry found on one side only is dropped.
 */
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: keeps the ids of the first commit's R copies (R.java, R.2.java ... R.5.java).
 * Writes values/public.xml under the given folder, with a public entry for each resource that
 * those files name and res/ defines. Run before aapt:
 * java PublicIds.java <R dir> <res dir> <out dir> [folders aapt writes to ...]
 */
public class PublicIds {
	/**
	 * TYPE marks which R inner class a line belongs to. ENTRY takes a field name and its value,
	 * written in hex or decimal.
	 */
	private static final Pattern TYPE = Pattern.compile("static final class (\\w+)");
	private static final Pattern ENTRY = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");
	/**
	 * Group 1 is the tag and group 3 the name. Groups 2 and 4 are the attributes on either side of
	 * the name, and they are searched for the type of an item element.
	 */
	private static final Pattern VALUE = Pattern.compile(
			"<(string|color|dimen|style|attr|integer|bool|string-array|integer-array|array|plurals|item)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
	private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");
	private static final Pattern ITEM_TYPE = Pattern.compile("type=\"(\\w+)\"");

	public static void main(String[] args) throws IOException {
		// args[0] to args[2] must be given, and the output always goes to a values folder under
		// args[2].
		File rDir = new File(args[0]), res = new File(args[1]), out = new File(args[2], "values");
		// resources that res/ defines: "type/R name" -> name as written in res/
		Map<String, String> defined = new HashMap<String, String>();
		File[] dirs = res.listFiles();
		for (File dir : dirs == null ? new File[0] : dirs) {
			// The type is the folder name up to the first dash, so drawable-hdpi counts as
			// drawable and values-zh counts as values.
			String type = dir.getName().split("-")[0];
			for (File f : dir.listFiles()) {
				String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				if (type.equals("values")) {
					Matcher m = VALUE.matcher(text);
					while (m.find()) {
						String t = m.group(1);
						if (t.equals("item")) {
							Matcher it = ITEM_TYPE.matcher(m.group(2) + m.group(4));
							if (!it.find()) continue;
							t = it.group(1);
						} else if (t.endsWith("array")) {
							t = "array";
						}
						// The key uses underscores as R fields do, while the value keeps the name
						// as written: a style Theme.App is stored as style/Theme_App mapping to
						// Theme.App. Items without a type attribute are skipped, and every array
						// kind shares the type array.
						defined.put(t + "/" + m.group(3).replace('.', '_'), m.group(3));
					}
				} else {
					// Other files are keyed by the name up to the first dot, so
					// drawable-hdpi/icon.9.png gives drawable/icon.
					defined.put(type + "/" + f.getName().split("\\.")[0], f.getName().split("\\.")[0]);
				}
				// Any XML file, values files included, can declare ids through @+id.
				if (f.getName().endsWith(".xml")) {
					Matcher m = NEW_ID.matcher(text);
					while (m.find()) defined.put("id/" + m.group(1), m.group(1));
				}
			}
		}
		// ids of R*.java
		Map<String, String> ids = new LinkedHashMap<String, String>();
		for (File f : rDir.listFiles()) {
			// Only R.java and R.<digits>.java are read.
			if (!f.getName().matches("R(\\.\\d+)?\\.java")) continue;
			String type = null;
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				Matcher t = TYPE.matcher(line);
				if (t.find()) type = t.group(1);
				Matcher e = ENTRY.matcher(line);
				// The type stays set until the next class line. Styleable fields are skipped
				// because they hold attribute indexes rather than resource ids. When a key appears
				// in several files, the value read first is kept.
				if (type != null && !type.equals("styleable") && e.find() && !ids.containsKey(type + "/" + e.group(1))) {
					ids.put(type + "/" + e.group(1), e.group(2));
				}
			}
		}
		out.mkdirs();
		for (int i = 3; i < args.length; i++) new File(args[i]).mkdirs();
		PrintWriter w = new PrintWriter(new File(out, "public.xml"), "UTF-8");
		w.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
		for (Map.Entry<String, String> e : ids.entrySet()) {
			String name = defined.get(e.getKey());
			if (name == null) continue;
			// Both forms give the same number: 0x7f020001 and 2130837505 are both printed as
			// 0x7f020001.
			long id = e.getValue().startsWith("0x") ? Long.parseLong(e.getValue().substring(2), 16) : Long.parseLong(e.getValue());
			String type = e.getKey().split("/")[0];
			// aapt counts an id from @+id as undefined here: declare it too
			if (type.equals("id")) w.printf("\t<item type=\"id\" name=\"%s\" />%n", name);
			w.printf("\t<public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", type, name, id);
		}
		w.println("</resources>");
		w.close();
	}
}
