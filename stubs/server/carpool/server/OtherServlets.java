// Stand-in for the app's server: the remaining servlets of the server replacement — car info, car
// pictures and car verification, watched drivers, evaluations and grades, complaints, suggestions, app
// error reports, the four reminder settings, GPS and nearby people, newest version, companies, private
// lines and the reverse address of a point.
package carpool.server;

import carpool.server.Req.Reply;
import carpool.server.Store.Evaluation;
import carpool.server.Store.Join;
import carpool.server.Store.Line;
import carpool.server.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class OtherServlets {
	private static final int MAX_CAR_PICTURES = 5;

	private OtherServlets() {
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> pictures(Map<String, Object> holder) {
		return (List<Map<String, Object>>) holder.computeIfAbsent("pictures", k -> new ArrayList<>());
	}

	private static Map<String, Object> copy(Map<String, Object> m) {
		return new LinkedHashMap<>(m);
	}

	private static Map<String, Object> report(Req r, String kind) {
		Map<String, Object> m = new LinkedHashMap<>(r.p);
		Store.Session s = r.session();
		m.put("kind", kind);
		m.put("user", s == null ? null : s.user);
		m.put("time", Store.now());
		Store.reports.add(m);
		CarpoolServer.log(kind.toUpperCase() + " " + Json.write(m));
		return m;
	}

	/** A reminder setting: the query answers ret 1 until the set servlet has stored one. */
	private static void setting(Map<String, Req.Servlet> m, String set, String query) {
		m.put(set, r -> {
			Store.settings.put(query + ":" + r.need().user, copy(r.p));
			return Reply.ok(null);
		});
		m.put(query, r -> {
			Map<String, Object> s = Store.settings.get(query + ":" + r.need().user);
			return s == null ? Reply.ret(1) : Reply.ok(copy(s));
		});
	}

	static void register(Map<String, Req.Servlet> m) {
		// driver 0 = the session user
		m.put("query_car_info", r -> {
			long me = r.need().user, driver = r.lng("driver");
			User u = Store.users.get(driver == 0 ? me : driver);
			return u == null || u.car == null ? Reply.ret(1) : Reply.ok(copy(u.car));
		});
		// The first edit makes the car (status 1: not verified).
		m.put("edit_car_info", r -> {
			User u = r.me();
			for (String k : r.p.keySet()) {
				if (!k.equals("model") && !k.equals("description"))
					throw new Req.BadRequest(k);
			}
			if (u.car == null) {
				u.car = new LinkedHashMap<>();
				u.car.put("status", 1);
				u.car.put("pictures", new ArrayList<>());
			}
			u.car.putAll(r.p);
			return Reply.ok(null);
		});
		m.put("remove_car_info", r -> {
			User u = r.me();
			if (u.car == null)
				return Reply.ret(1);
			u.car = null;
			return Reply.ok(null);
		});
		// multipart: file picture
		m.put("add_car_picture", r -> {
			User u = r.me();
			Req.Upload f = r.files.get("picture");
			if (f == null)
				throw new Req.BadRequest("picture");
			if (u.car == null)
				return Reply.ret(1);
			if (pictures(u.car).size() >= MAX_CAR_PICTURES)
				return Reply.ret(2);
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("id", Store.next());
			p.put("url", Store.saveUpload(f));
			pictures(u.car).add(p);
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("picture", p.get("id"));
			out.put("url", p.get("url"));
			return Reply.ok(out);
		});
		m.put("delete_car_picture", r -> {
			User u = r.me();
			long id = r.lng("picture");
			boolean removed = u.car != null && pictures(u.car).removeIf(p -> ((Number) p.get("id")).longValue() == id);
			return removed ? Reply.ok(null) : Reply.ret(1);
		});
		// Status scale: 1 not verified, 2 being verified (after car_verify), 3 verified, 4 rejected (reason).
		m.put("car_verify", r -> {
			User u = r.me();
			if (u.car == null)
				return Reply.ret(1);
			u.car.put("carno", r.str("carno"));
			u.car.put("vinno", r.str("vinno"));
			u.car.put("engineno", r.str("engineno"));
			u.car.put("status", 2);
			u.car.remove("reason");
			return Reply.ok(null);
		});
		m.put("query_driver_verify", r -> {
			r.need();
			User u = Store.users.get(r.lng("user"));
			if (u == null)
				return Reply.ret(1);
			return Reply.ok(new LinkedHashMap<>(Map.of("car_verify", u.car == null ? 0 : u.car.get("status"))));
		});
		// A driver is a user who has published a driver line.
		m.put("watch_driver", r -> {
			long me = r.need().user, driver = r.lng("driver");
			boolean isDriver = false;
			for (Line l : Store.lines.values())
				isDriver |= l.user == driver && !l.demand;
			if (!isDriver || driver == me)
				return Reply.ret(1);
			if (!Store.watches.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(driver))
				return Reply.ret(2);
			return Reply.ok(null);
		});
		m.put("unwatch_driver", r -> {
			Set<Long> w = Store.watches.get(r.need().user);
			return w != null && w.remove(r.lng("driver")) ? Reply.ok(null) : Reply.ret(1);
		});
		m.put("query_watch_driver", r -> {
			List<Object> out = new ArrayList<>();
			for (long d : Store.watches.getOrDefault(r.need().user, Set.of())) {
				Map<String, Object> e = new LinkedHashMap<>();
				e.put("driver", d);
				Store.person(e, d);
				e.remove("mobile");
				boolean active = false;
				for (Line l : Store.lines.values())
					active |= l.user == d && !l.demand && Store.active(l);
				e.put("has_active_lines", active);
				out.add(e);
			}
			return Reply.ok(out);
		});
		// The passenger grades the driver of a checked-in booking, once.
		m.put("evaluation", r -> {
			long me = r.need().user;
			Join j = Store.joins.get(r.lng("join"));
			if (j == null || j.passenger != me)
				return Reply.ret(3);
			Line l = Store.lines.get(j.line);
			if (r.lng("user") != l.user)
				return Reply.ret(2);
			int grade = r.integer("grade");
			if (grade < 1 || grade > 5)
				return Reply.ret(1);
			if (!j.status.equals("ticket_checked"))
				return Reply.ret(4);
			if (j.evaluation != 0)
				return Reply.ret(5);
			Evaluation e = new Evaluation();
			e.id = Store.next();
			e.user = l.user;
			e.from = me;
			e.join = j.id;
			e.grade = grade;
			e.description = r.has("description") ? r.str("description") : "";
			Store.evaluations.add(e);
			j.evaluation = e.id;
			return Reply.ok(null);
		});
		m.put("query_evaluation", r -> {
			r.need();
			long user = r.lng("user");
			List<Object> out = new ArrayList<>();
			for (Evaluation e : Store.evaluations) {
				if (e.user == user) {
					Map<String, Object> o = new LinkedHashMap<>();
					Store.person(o, e.from);
					o.remove("mobile");
					o.put("grade", e.grade);
					o.put("description", e.description);
					out.add(0, o);
				}
			}
			return Reply.ok(out);
		});
		m.put("query_grade_peoples", r -> {
			r.need();
			long user = r.lng("user");
			List<Object> out = new ArrayList<>();
			for (int g = 1; g <= 5; g++) {
				int n = 0;
				for (Evaluation e : Store.evaluations)
					n += e.user == user && e.grade == g ? 1 : 0;
				Map<String, Object> o = new LinkedHashMap<>();
				o.put("grade", g);
				o.put("peoples", n);
				out.add(o);
			}
			return Reply.ok(out);
		});
		// Only about a finished booking (ticket checked or refused) with that driver.
		m.put("complaint", r -> {
			Join j = Store.joins.get(r.lng("join"));
			if (j == null || j.passenger != r.need().user)
				return Reply.ret(2);
			if (r.lng("driver") != Store.lines.get(j.line).user)
				return Reply.ret(1);
			if (Store.LIVE.contains(j.status))
				return Reply.ret(3);
			if (j.status.equals("quit") || j.status.equals("give_up"))
				return Reply.ret(4);
			r.str("description");
			report(r, "complaint");
			return Reply.ok(null);
		});
		m.put("suggestion", r -> {
			r.need();
			r.str("description");
			report(r, "suggestion");
			return Reply.ok(null);
		});
		m.put("report_app_error", r -> {
			r.str("trace");
			report(r, "app_error");
			return Reply.ok(null);
		});
		setting(m, "carpooling_remind_set", "carpooling_remind_query");
		setting(m, "driver_msg_remind_set", "driver_msg_remind_query");
		setting(m, "pessanger_msg_remind_set", "pessanger_msg_remind_query");
		setting(m, "realtime_service_set", "realtime_service_query");
		m.put("update_gps", r -> {
			User u = r.me();
			u.gpsLat = r.dbl("latitude");
			u.gpsLng = r.dbl("longitude");
			u.gpsDescription = r.opt("description");
			return Reply.ok(null);
		});
		// People whose last GPS update lies within 10 km, nearest first.
		m.put("query_lbs", r -> {
			long me = r.need().user;
			double lat = r.dbl("latitude"), lng = r.dbl("longitude");
			List<User> near = new ArrayList<>();
			for (User u : Store.users.values()) {
				if (u.id != me && u.gpsLat != null && Store.distance(lat, lng, u.gpsLat, u.gpsLng) <= 10000)
					near.add(u);
			}
			near.sort(Comparator.comparing(u -> Store.distance(lat, lng, u.gpsLat, u.gpsLng)));
			List<Object> out = new ArrayList<>();
			for (User u : near) {
				Map<String, Object> e = new LinkedHashMap<>();
				e.put("user", u.id);
				e.put("longitude", u.gpsLng);
				e.put("latitude", u.gpsLat);
				e.put("description", u.gpsDescription == null ? "" : u.gpsDescription);
				Store.person(e, u.id);
				out.add(e);
			}
			return Reply.ok(out);
		});
		m.put("get_newest_version", r -> Reply.ok(copy(Store.version)));
		m.put("query_privateline", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> p : Store.privatelines)
				out.add(copy(p));
			return Reply.ok(out);
		});
		m.put("query_company_by_privateline", r -> {
			long privateline = r.lng("privateline");
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : Store.companies) {
				if (((Number) c.get("privateline")).longValue() == privateline) {
					Map<String, Object> o = copy(c);
					o.remove("pictures");
					out.add(o);
				}
			}
			return out.isEmpty() ? Reply.ret(1) : Reply.ok(out);
		});
		m.put("query_company_car_picture", r -> {
			long company = r.lng("company");
			for (Map<String, Object> c : Store.companies) {
				if (((Number) c.get("id")).longValue() == company && !pictures(c).isEmpty())
					return Reply.ok(new ArrayList<>(pictures(c)));
			}
			return Reply.ret(1);
		});
		// "province city district street" of the nearest seed place
		m.put("query_ll_address", r -> {
			double lat = r.dbl("latitude"), lng = r.dbl("longitude");
			Map<String, Object> best = null;
			for (Map<String, Object> p : Store.places) {
				if (best == null || Store.distance(lat, lng, Store.num(p, "latitude"), Store.num(p, "longitude"))
						< Store.distance(lat, lng, Store.num(best, "latitude"), Store.num(best, "longitude")))
					best = p;
			}
			return Reply.ok(best.get("address"));
		});
	}
}
