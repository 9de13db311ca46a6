/*
 * Part of the app server stand-in (see AppServer): stands in for the server's prescription
 * service, the app's own interface IPrescribeHessianService served at .../hessian/prescribe.spr.
 * Every reply is the JSON text the app parses; an unknown session key gives {"result":"false"},
 * and a successful reply has no "result" key.
 */
package appserver;

import java.util.ArrayList;
import java.util.List;

import tcm.jy.tcmandroidapp.Util.IPrescribeHessianService;

final class PrescribeService implements IPrescribeHessianService {
	private final UserService users;
	private final Catalog catalog;

	PrescribeService(UserService users, Catalog catalog) {
		this.users = users;
		this.catalog = catalog;
	}

	/** The same login as the user service, on the same accounts and sessions. */
	@Override
	@Deprecated
	public String login(String username, String password) {
		return users.login(username, password);
	}

	@Override
	public String medicineDetail(long userId, int medicineId) {
		Catalog.Medicine m = catalog.medicines.get(medicineId);
		return users.session(userId) == null || m == null ? Json.FALSE : catalog.medicineJson(m);
	}

	@Override
	public String prescribeDetail(long userId, int prescribeId) {
		Catalog.Prescribe p = catalog.prescribes.get(prescribeId);
		return users.session(userId) == null || p == null ? Json.FALSE : catalog.prescribeDetailJson(p);
	}

	/**
	 * Records a non-blank text as a search history item; replies with the medicines of the table
	 * named in it (in order) and the prescriptions ranked against them.
	 */
	@Override
	public String analyze(long userId, String text) {
		UserService.Account a = users.session(userId);
		if (a == null) {
			return Json.FALSE;
		}
		if (text != null && !text.trim().isEmpty()) {
			users.addHistory(a, text);
		}
		List<String> mas = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (String n : catalog.namesIn(text)) {
			Catalog.Medicine m = catalog.medicinesByName.get(n);
			if (m != null) {
				mas.add(Json.obj().str("medicineId", Integer.toString(m.id)).str("name", n).toString());
				names.add(n);
			}
		}
		return Json.obj().raw("mas", Json.array(mas)).raw("prescribes", catalog.rankedJson(names)).toString();
	}

	@Override
	public String analyzeByWords(long userId, String words) {
		return users.session(userId) == null ? Json.FALSE
				: Json.obj().raw("prescribes", catalog.rankedJson(catalog.query(words))).toString();
	}

	@Override
	public String findCrossPrescribe(long userId, String medicines) {
		return users.session(userId) == null ? Json.FALSE
				: Json.obj().raw("data", catalog.crossJson(catalog.query(medicines))).toString();
	}
}
