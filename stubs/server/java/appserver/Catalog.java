/*
 * Part of the app server stand-in (see AppServer): stands in for the server's medicine and
 * prescription database. Reads appserver/data.txt from the class path, finds medicine names in
 * text and ranks prescriptions against a set of medicines.
 */
package appserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Catalog {
	/** The reply keys of a medicine's texts: 性味归经, 功能主治, 用法用量, 注意事项. */
	static final String[] TEXT_KEYS = { "weixinggj", "gongnengzz", "yongfayl", "zhuyisx" };

	static final class Medicine {
		int id;
		String name, picture;
		String[] texts;
	}

	static final class Prescribe {
		int id;
		String name, prescribeClass, source;
		final List<String> effects = new ArrayList<>();
		final Map<String, String> dosages = new LinkedHashMap<>(); // medicine name -> grams
	}

	final Map<Integer, Medicine> medicines = new LinkedHashMap<>();
	final Map<String, Medicine> medicinesByName = new LinkedHashMap<>();
	final Map<Integer, Prescribe> prescribes = new LinkedHashMap<>();
	String version = "";
	/** Every medicine name known (medicine table and prescriptions), longest first. */
	private final List<String> knownNames = new ArrayList<>();

	static Catalog load() {
		InputStream in = Catalog.class.getResourceAsStream("/appserver/data.txt");
		if (in == null) {
			throw new IllegalStateException("appserver/data.txt is not on the class path");
		}
		Catalog c = new Catalog();
		Set<String> names = new LinkedHashSet<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				String[] f = line.trim().split("\\s*\\|\\s*", -1);
				if (f[0].isEmpty() || f[0].startsWith("#")) {
					continue;
				} else if (f[0].equals("version") && f.length == 2) {
					c.version = f[1];
				} else if (f[0].equals("medicine") && f.length == 8) {
					Medicine m = new Medicine();
					m.id = Integer.parseInt(f[1]);
					m.name = f[2];
					m.texts = new String[] { f[3], f[4], f[5], f[6] };
					m.picture = f[7];
					c.medicines.put(m.id, m);
					c.medicinesByName.put(m.name, m);
					names.add(m.name);
				} else if (f[0].equals("prescribe") && f.length == 7) {
					Prescribe p = new Prescribe();
					p.id = Integer.parseInt(f[1]);
					p.name = f[2];
					p.prescribeClass = f[3];
					p.source = f[4];
					Collections.addAll(p.effects, f[5].split("、"));
					for (String item : f[6].split(";")) {
						String[] nd = item.trim().split(":");
						p.dosages.put(nd[0], nd.length > 1 ? nd[1] : null);
						names.add(nd[0]);
					}
					c.prescribes.put(p.id, p);
				} else {
					throw new IllegalStateException("bad line in data.txt: " + line);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		c.knownNames.addAll(names);
		c.knownNames.sort(Comparator.comparingInt(String::length).reversed());
		return c;
	}

	/** Known names in the text, white space ignored, in order of appearance, each once; longest match wins. */
	List<String> namesIn(String text) {
		Set<String> found = new LinkedHashSet<>();
		String t = text == null ? "" : text.replaceAll("\\s+", "");
		for (int i = 0; i < t.length(); i++) {
			for (String n : knownNames) {
				if (t.startsWith(n, i)) {
					found.add(n);
					i += n.length() - 1;
					break;
				}
			}
		}
		return new ArrayList<>(found);
	}

	/**
	 * The medicines of a comma-separated list such as "人参,白术" or "人参9g;,白术9g;": the known names
	 * in each item; an item naming none counts as one unknown medicine (its text less a trailing dosage).
	 */
	Set<String> query(String words) {
		Set<String> q = new LinkedHashSet<>();
		for (String token : words == null ? new String[0] : words.split("[,，、]")) {
			List<String> names = namesIn(token);
			String bare = token.replaceAll("\\s+", "").replaceAll("[0-9.]*(g|克)?[;；]*$", "");
			if (!names.isEmpty()) {
				q.addAll(names);
			} else if (!bare.isEmpty()) {
				q.add(bare);
			}
		}
		return q;
	}

	/**
	 * Prescriptions sharing a medicine with the query, each with similarity = shared medicines /
	 * medicines of both together; most similar first, ties by id.
	 */
	String rankedJson(Collection<String> query) {
		final Map<Prescribe, Double> similarity = new LinkedHashMap<>();
		for (Prescribe p : prescribes.values()) {
			Set<String> shared = new LinkedHashSet<>(query);
			shared.retainAll(p.dosages.keySet());
			Set<String> union = new LinkedHashSet<>(query);
			union.addAll(p.dosages.keySet());
			if (!shared.isEmpty()) {
				similarity.put(p, (double) shared.size() / union.size());
			}
		}
		List<Prescribe> ranked = new ArrayList<>(similarity.keySet());
		ranked.sort(Comparator.comparing((Prescribe p) -> -similarity.get(p)).thenComparingInt(p -> p.id));
		List<String> items = new ArrayList<>();
		for (Prescribe p : ranked) {
			items.add(prescribeJson(p, similarity.get(p)));
		}
		return Json.array(items);
	}

	/** Prescriptions holding every medicine of a non-empty query, by id. */
	String crossJson(Collection<String> query) {
		List<String> items = new ArrayList<>();
		for (Prescribe p : prescribes.values()) {
			if (!query.isEmpty() && p.dosages.keySet().containsAll(query)) {
				items.add(prescribeJson(p, null));
			}
		}
		return Json.array(items);
	}

	private String prescribeJson(Prescribe p, Double similarity) {
		List<String> meds = new ArrayList<>();
		for (Map.Entry<String, String> e : p.dosages.entrySet()) {
			Medicine m = medicinesByName.get(e.getKey());
			meds.add(Json.obj().str("name", e.getKey()).str("dosage", e.getValue())
					.str("dosageUnit", e.getValue() == null ? null : "g")
					.raw("medicineAlias", m == null ? "null" : Json.obj().num("medicineId", m.id).toString())
					.toString());
		}
		Json o = Json.obj().num("id", p.id).str("name", p.name);
		return (similarity == null ? o : o.num("similarity", similarity))
				.raw("prescribeMedicines", Json.array(meds)).toString();
	}

	String medicineJson(Medicine m) {
		String picture = Json.obj().str("relativePath", "image/tcm/").str("imageName", m.picture).toString();
		Json o = Json.obj().num("id", m.id).str("name", m.name);
		for (int i = 0; i < TEXT_KEYS.length; i++) {
			o.str(TEXT_KEYS[i], m.texts[i]);
		}
		return o.str("picture", m.picture).raw("pictureJson", "[" + picture + "]").toString();
	}

	String prescribeDetailJson(Prescribe p) {
		List<String> effects = new ArrayList<>();
		for (String e : p.effects) {
			effects.add(Json.obj().str("name", e).toString());
		}
		return Json.obj().num("id", p.id).str("name", p.name).str("prescribeClass", p.prescribeClass)
				.raw("magezine", Json.obj().str("name", p.source).toString())
				.raw("prescribeEffects", Json.array(effects)).toString();
	}
}
