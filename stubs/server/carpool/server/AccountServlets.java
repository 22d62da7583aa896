// Stand-in for the app's server: account servlets of the server replacement — SMS codes (get_code,
// check_code; the code goes to the log as "SMS <mobile> <type> <code>"), register, login, logout,
// change_role, change_password, reset_password, query_user_info and edit_user_info.
package carpool.server;

import carpool.server.Req.Reply;
import carpool.server.Store.Code;
import carpool.server.Store.Session;
import carpool.server.Store.User;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Account servlets are registered into the server's name-to-servlet map and keep their users, SMS
 * codes and sessions in Store. A code passes through three calls: get_code stores a six-digit code
 * per mobile and refuses a new one within 60 seconds of the last; check_code marks it checked;
 * then register, reset_password or edit_user_info accept it only if it is checked and made for
 * that use, and remove it. Register and reset_password also reject codes older than CODE_LIFE.
 * Register and login open a session under a fresh token, which is sent back as the cookie.
 */
final class AccountServlets {
	/** How long a code may be checked and then used. */
	private static final long CODE_LIFE = 30 * 60_000;
	private static final List<String> PROFILE_KEYS = List.of("mobile", "nickname", "sex", "birth", "email", "wechat",
			"qq", "introduction", "drive_age", "address", "addrlat", "addrlng", "company", "complat", "complng");

	private AccountServlets() {
	}

	static User byMobile(String mobile) {
		for (User u : Store.users.values()) {
			if (mobile.equals(u.get("mobile")))
				return u;
		}
		return null;
	}

	private static boolean nicknameTaken(String nickname, long except) {
		for (User u : Store.users.values()) {
			if (u.id != except && nickname != null && nickname.equals(u.get("nickname")))
				return true;
		}
		return false;
	}

	/** A birth whose year lies outside 1900..this year. */
	private static boolean badBirth(String birth) {
		Matcher m = Pattern.compile("\\d{4}").matcher(birth == null ? "" : birth);
		if (!m.find())
			return false;
		int year = Integer.parseInt(m.group());
		return year < 1900 || year > LocalDate.now().getYear();
	}

	/** The code sent to mobile, checked by check_code for that use and still fresh, or null. */
	private static Code checked(String mobile, String code, String use) {
		Code c = Store.codes.get(mobile);
		boolean ok = c != null && c.checked && c.code.equals(code) && c.type.equals(use)
				&& System.currentTimeMillis() - c.time < CODE_LIFE;
		return ok ? c : null;
	}

	private static Reply login(long user, String role) {
		Reply r = Reply.ok(new LinkedHashMap<>(Map.of("user", user)));
		r.cookie = Store.token();
		Store.sessions.put(r.cookie, new Session(user, role));
		return r;
	}

	static void register(Map<String, Req.Servlet> m) {
		m.put("get_code", r -> {
			String mobile = r.str("mobile"), type = r.str("code_type");
			if (!mobile.matches("1\\d{10}"))
				return Reply.ret(5);
			if (!List.of("registration", "reset_password", "modify_mobile").contains(type))
				return Reply.ret(2);
			boolean registered = byMobile(mobile) != null;
			if (type.equals("reset_password") && !registered)
				return Reply.ret(3);
			if (!type.equals("reset_password") && registered)
				return Reply.ret(4);
			Code old = Store.codes.get(mobile);
			if (old != null && System.currentTimeMillis() - old.time < 60_000)
				return Reply.ret(1);
			Code c = new Code();
			c.code = String.format("%06d", Store.random(1000000));
			c.type = type;
			c.time = System.currentTimeMillis();
			Store.codes.put(mobile, c);
			CarpoolServer.log("SMS " + mobile + " " + type + " " + c.code);
			return Reply.ok(null);
		});
		m.put("check_code", r -> {
			Code c = Store.codes.get(r.str("mobile"));
			if (c == null || !c.code.equals(r.str("code")) || !c.type.equals(r.str("code_type"))
					|| System.currentTimeMillis() - c.time >= CODE_LIFE)
				return Reply.ret(1);
			c.checked = true;
			return Reply.ok(null);
		});
		// multipart: mobile, code, password, nickname, sex, birth; file portrait
		m.put("register", r -> {
			String mobile = r.str("mobile");
			if (checked(mobile, r.str("code"), "registration") == null)
				return Reply.ret(1);
			if (byMobile(mobile) != null)
				return Reply.ret(2);
			if (badBirth(r.opt("birth")))
				return Reply.ret(3);
			if (nicknameTaken(r.opt("nickname"), 0))
				return Reply.ret(4);
			User u = new User();
			u.id = Store.next();
			u.password = r.str("password");
			u.info.put("mobile", mobile);
			u.info.put("nickname", r.opt("nickname") == null ? mobile : r.opt("nickname"));
			u.info.put("sex", r.opt("sex") == null ? "male" : r.opt("sex"));
			u.info.put("birth", r.opt("birth") == null ? "" : r.opt("birth"));
			Req.Upload portrait = r.files.get("portrait");
			if (portrait != null)
				u.info.put("portrait", Store.saveUpload(portrait));
			Store.users.put(u.id, u);
			Store.codes.remove(mobile);
			Reply reply = login(u.id, "passenger");
			if (portrait != null)
				((Map<String, Object>) reply.result).put("portrait", u.get("portrait"));
			return reply;
		});
		// ret 3 (already logged in): the request itself carries a live session of this user.
		m.put("login", r -> {
			User u = byMobile(r.str("mobile"));
			if (u == null)
				return Reply.ret(1);
			if (!u.password.equalsIgnoreCase(r.str("password")))
				return Reply.ret(2);
			Session s = r.session();
			if (s != null && s.user == u.id)
				return Reply.ret(3);
			String role = r.opt("login_role");
			return login(u.id, "driver".equals(role) ? "driver" : "passenger");
		});
		m.put("logout", r -> {
			for (String c : r.cookies)
				Store.sessions.remove(c);
			return Reply.ok(null);
		});
		m.put("change_role", r -> {
			Session s = r.need();
			String role = r.str("login_role");
			if (!role.equals("driver") && !role.equals("passenger"))
				throw new Req.BadRequest("login_role");
			if (role.equals(s.role))
				return Reply.ret(1);
			s.role = role;
			return Reply.ok(null);
		});
		m.put("change_password", r -> {
			User u = r.me();
			if (!u.password.equalsIgnoreCase(r.str("current_password")))
				return Reply.ret(1);
			u.password = r.str("new_password");
			return Reply.ok(null);
		});
		m.put("reset_password", r -> {
			String mobile = r.str("mobile");
			User u = byMobile(mobile);
			if (u == null || checked(mobile, r.str("code"), "reset_password") == null)
				return Reply.ret(1);
			u.password = r.str("password");
			Store.codes.remove(mobile);
			return Reply.ok(null);
		});
		m.put("query_user_info", r -> {
			r.need();
			User u = Store.users.get(r.lng("user"));
			if (u == null)
				return Reply.ret(1);
			Map<String, Object> info = new LinkedHashMap<>();
			for (String k : List.of("mobile", "nickname", "sex", "birth"))
				info.put(k, u.get(k) == null ? "" : u.get(k));
			info.putAll(u.info);
			info.put("grade", Store.grade(u.id));
			return Reply.ok(info);
		});
		// multipart: one profile key (address / company with their coordinates), or file portrait.
		// A new mobile needs a code checked for it (CheckCodeActivity) and must be free.
		m.put("edit_user_info", r -> {
			User u = r.me();
			for (String k : r.p.keySet()) {
				if (!PROFILE_KEYS.contains(k))
					throw new Req.BadRequest(k);
			}
			String mobile = r.opt("mobile");
			if (mobile != null) {
				Code c = Store.codes.get(mobile);
				if (!mobile.matches("1\\d{10}") || c == null || !c.checked || !c.type.equals("modify_mobile")
						|| (byMobile(mobile) != null && byMobile(mobile) != u))
					return Reply.ret(-2, "手机号未验证");
				Store.codes.remove(mobile);
			}
			if (r.has("nickname") && nicknameTaken(r.opt("nickname"), u.id))
				return Reply.ret(3);
			if (r.has("birth") && badBirth(r.opt("birth")))
				return Reply.ret(2);
			for (String k : r.p.keySet()) {
				if (k.equals("drive_age"))
					u.info.put(k, r.integer(k));
				else if (k.matches("addrlat|addrlng|complat|complng"))
					u.info.put(k, r.dbl(k));
				else
					u.info.put(k, r.str(k));
			}
			Req.Upload portrait = r.files.get("portrait");
			if (portrait == null)
				return Reply.ok(null);
			u.info.put("portrait", Store.saveUpload(portrait));
			return Reply.ok(new LinkedHashMap<>(Map.of("portrait", u.get("portrait"))));
		});
	}
}
