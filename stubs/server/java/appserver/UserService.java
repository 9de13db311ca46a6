/*
 * Part of the app server stand-in (see AppServer): stands in for the server's user service (the
 * app's own interface IUserHessianService, served at .../hessian/user.spr) and its user database:
 * accounts, their one live session, feedback and search histories, in memory only. Every reply is
 * the JSON text the app parses; an unknown session key gives {"result":"false"}.
 */
package appserver;

import fire.cms.entity.Feedback;
import fire.cms.entity.User;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tcm.jy.tcmandroidapp.Util.IUserHessianService;

final class UserService implements IUserHessianService {
	static final class Account {
		String loginName, name, pswd;
		Long sessionKey;
		final List<Item> feedback = new ArrayList<>(); // oldest first
		final List<Item> histories = new ArrayList<>(); // oldest first
	}

	/** A feedback or search history item (histories have no ranks). */
	static final class Item {
		int id;
		String content, accuracyRank, speedRank, friendlinessRank;
		long createTime;

		String json(boolean ranks) {
			Json o = Json.obj().num("id", id).str("content", content);
			if (ranks) {
				o.str("accuracyRank", accuracyRank).str("speedRank", speedRank).str("friendlinessRank", friendlinessRank);
			}
			return o.num("createTime", createTime).toString();
		}
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<Long, Account> sessions = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextFeedbackId = 1, nextHistoryId = 1;

	/** The account of a live session, or null. */
	synchronized Account session(long key) {
		return sessions.get(key);
	}

	synchronized void addHistory(Account a, String text) {
		add(a.histories, nextHistoryId++, text, System.currentTimeMillis());
	}

	private static Item add(List<Item> list, int id, String content, long createTime) {
		Item i = new Item();
		i.id = id;
		i.content = content;
		i.createTime = createTime;
		list.add(i);
		return i;
	}

	private static String ok(boolean ok) {
		return ok ? Json.TRUE : Json.FALSE;
	}

	private static String data(String json) {
		return Json.obj().str("result", "true").raw("data", json).toString();
	}

	/** A new session replaces the user's old one. */
	@Override
	public synchronized String login(String username, String password) {
		Account a = username == null ? null : accounts.get(username);
		if (a == null || password == null || !password.equals(a.pswd)) {
			return Json.FALSE;
		}
		sessions.remove(a.sessionKey);
		do {
			a.sessionKey = random.nextLong() & Long.MAX_VALUE;
		} while (a.sessionKey == 0 || sessions.containsKey(a.sessionKey));
		sessions.put(a.sessionKey, a);
		String name = a.name == null || a.name.isEmpty() ? a.loginName : a.name;
		String user = Json.obj().str("loginName", a.loginName).str("name", name).toString();
		return data(Json.obj().str("sessionKey", a.sessionKey.toString()).raw("user", user).toString());
	}

	@Override
	public synchronized void logout(long userId) {
		Account a = sessions.remove(userId);
		if (a != null) {
			a.sessionKey = null;
		}
	}

	@Override
	public synchronized String userRegister(User user) {
		if (user == null || user.getLoginName() == null || user.getLoginName().isEmpty()
				|| accounts.containsKey(user.getLoginName())) {
			return Json.FALSE;
		}
		Account a = new Account();
		a.loginName = user.getLoginName();
		a.name = user.getName();
		a.pswd = user.getPswd() == null ? "" : user.getPswd();
		accounts.put(a.loginName, a);
		return Json.TRUE;
	}

	@Override
	public synchronized String userModifyInfo(User user, long userId) {
		Account a = sessions.get(userId);
		boolean ok = a != null && user != null;
		if (ok) {
			a.name = user.getName();
		}
		return ok(ok);
	}

	@Override
	public synchronized String userModifyPassword(String oldPassword, String newPassword, long userId) {
		Account a = sessions.get(userId);
		boolean ok = a != null && a.pswd.equals(oldPassword) && newPassword != null && !newPassword.isEmpty();
		if (ok) {
			a.pswd = newPassword;
		}
		return ok(ok);
	}

	@Override
	public synchronized String feedback(long userId, String content) {
		Account a = sessions.get(userId);
		boolean ok = a != null && content != null && !content.isEmpty();
		if (ok) {
			add(a.feedback, nextFeedbackId++, content, System.currentTimeMillis());
		}
		return ok(ok);
	}

	/** Stores the content and the ranks' words (优/良/差); the time is the feedback's createTime, else now. */
	@Override
	public synchronized String feedback2(long userId, Feedback fb) {
		Account a = sessions.get(userId);
		if (a == null || fb == null) {
			return Json.FALSE;
		}
		Item i = add(a.feedback, nextFeedbackId++, fb.getContent() == null ? "" : fb.getContent(),
				fb.getCreateTime() == null ? System.currentTimeMillis() : fb.getCreateTime().getTime());
		i.accuracyRank = fb.getAccuracyRank() == null ? null : fb.getAccuracyRank().getName();
		i.speedRank = fb.getSpeedRank() == null ? null : fb.getSpeedRank().getName();
		i.friendlinessRank = fb.getFriendlinessRank() == null ? null : fb.getFriendlinessRank().getName();
		return Json.TRUE;
	}

	@Override
	public synchronized String userFeedbackDetail(long userId, Integer feedbackId) {
		Account a = sessions.get(userId);
		for (Item i : a == null ? new ArrayList<Item>() : a.feedback) {
			if (feedbackId != null && i.id == feedbackId) {
				return data(i.json(true));
			}
		}
		return Json.FALSE;
	}

	/** The user's feedback, newest first. */
	@Override
	public synchronized String userFeedbackList(long userId) {
		Account a = sessions.get(userId);
		if (a == null) {
			return Json.FALSE;
		}
		List<String> items = new ArrayList<>();
		for (int i = a.feedback.size() - 1; i >= 0; i--) {
			items.add(a.feedback.get(i).json(true));
		}
		return data(Json.array(items));
	}

	/** Newest first; pageNo from 0 (null: 0), pageSize null or below 1: all. */
	@Override
	public synchronized String queyrHistories(long userId, Integer pageNo, Integer pageSize) {
		Account a = sessions.get(userId);
		if (a == null) {
			return Json.FALSE;
		}
		int total = a.histories.size();
		int size = pageSize == null || pageSize < 1 ? Math.max(total, 1) : pageSize;
		long from = (long) (pageNo == null || pageNo < 0 ? 0 : pageNo) * size;
		List<String> items = new ArrayList<>();
		for (long i = from; i < Math.min(total, from + size); i++) {
			items.add(a.histories.get(total - 1 - (int) i).json(false));
		}
		return data(Json.obj().raw("items", Json.array(items)).toString());
	}

	@Override
	public synchronized String deleteHistory(long userId, Integer historyId) {
		Account a = sessions.get(userId);
		return ok(a != null && historyId != null && a.histories.removeIf(i -> i.id == historyId));
	}
}
