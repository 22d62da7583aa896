// Stand-in for the app's server: line and join servlets of the server replacement — publish (a driver's
// line or a passenger's demand, by the session role), query, search, near, commute, recommended and
// matching lines, delete, cancel, distance and duration; joins with their states (apply, active,
// ticket_checked, give_up, quit, refuse), tickets, badge totals, unreminded carpools, and
// query_notify.servlet, which hands out each queued notification once.
package carpool.server;

import carpool.server.Req.Reply;
import carpool.server.Store.Join;
import carpool.server.Store.Line;
import carpool.server.Store.Notice;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LineServlets {
	/** Search radius around a searched start or end, metres. */
	private static final double NEAR = 5000;

	private LineServlets() {
	}

	/** Active driver lines that others can join. */
	private static List<Line> offers(long viewer) {
		List<Line> list = new ArrayList<>();
		for (Line l : Store.lines.values()) {
			if (!l.demand && l.user != viewer && Store.active(l))
				list.add(l);
		}
		return list;
	}

	/** The optional filters frequency, line_type, sex (publisher's) and starttime (within an hour, same day). */
	private static boolean filters(Line l, Req r) {
		String f = r.opt("frequency"), t = r.opt("line_type"), sex = r.opt("sex"), st = r.opt("starttime");
		if (f != null && !f.equals(l.frequency))
			return false;
		if (t != null && !t.equals(l.lineType))
			return false;
		if (sex != null && !sex.equals(Store.users.get(l.user).get("sex")))
			return false;
		if (st != null) {
			LocalTime a = Store.time(st), b = Store.time(l.starttime);
			if (a != null && b != null && Math.abs(Duration.between(a, b).toMinutes()) > 60)
				return false;
			LocalDateTime da = Store.dateTime(st), db = Store.dateTime(l.starttime);
			if (da != null && db != null && !da.toLocalDate().equals(db.toLocalDate()))
				return false;
		}
		return true;
	}

	/**
	 * Metres the passenger walks: from "from" to the nearest waypoint before the last, plus (when to is
	 * not null) from a later waypoint to "to"; -1 when either is farther than radius.
	 */
	private static double reach(Line l, Map<String, Object> from, Map<String, Object> to, double radius) {
		int n = l.waypoints.size(), best = -1;
		double d = Double.MAX_VALUE;
		for (int i = 0; i < n - 1; i++) {
			double x = Store.distance(l.waypoints.get(i), from);
			if (x < d) {
				d = x;
				best = i;
			}
		}
		if (d > radius)
			return -1;
		if (to == null)
			return d;
		double e = Double.MAX_VALUE;
		for (int i = best + 1; i < n; i++)
			e = Math.min(e, Store.distance(l.waypoints.get(i), to));
		return e > radius ? -1 : d + e;
	}

	private static Map<String, Object> point(Object lat, Object lng) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("latitude", lat);
		m.put("longitude", lng);
		return m;
	}

	/** Lines reachable from start (and to end), filtered, nearest first, paged by offset/limit. */
	private static Reply search(Req r, Map<String, Object> start, Map<String, Object> end, double radius,
			boolean paged) {
		long viewer = r.need().user;
		List<Line> found = new ArrayList<>();
		Map<Line, Double> cost = new LinkedHashMap<>();
		for (Line l : offers(viewer)) {
			double d = reach(l, start, end, radius);
			if (d >= 0 && filters(l, r)) {
				found.add(l);
				cost.put(l, d);
			}
		}
		found.sort(Comparator.comparing(cost::get));
		// A search (paged) that reaches no line at all answers ret 1, "no line found".
		if (paged && found.isEmpty())
			return Reply.ret(1);
		return Reply.ok(page(found, r, viewer, paged));
	}

	private static List<Object> page(List<Line> found, Req r, long viewer, boolean paged) {
		int offset = paged && r.has("offset") ? r.integer("offset") : 0;
		int limit = paged && r.has("limit") ? r.integer("limit") : 50;
		List<Object> out = new ArrayList<>();
		for (int i = offset; i < found.size() && out.size() < limit; i++)
			out.add(Store.lineJson(found.get(i), viewer));
		return out;
	}

	private static Join ownJoin(Req r) {
		Join j = Store.joins.get(r.lng("join"));
		return j != null && j.passenger == r.need().user ? j : null;
	}

	/** A join on one of the session driver's lines. */
	private static Join driverJoin(Req r) {
		Join j = Store.joins.get(r.lng("join"));
		return j != null && Store.lines.get(j.line).user == r.need().user ? j : null;
	}

	static void register(Map<String, Req.Servlet> m) {
		m.put("publish_line", r -> {
			long user = r.need().user;
			boolean demand = !r.driver();
			List<Object> sent = r.list("waypoints");
			if (sent.size() < 2)
				return Reply.ret(4);
			String frequency = r.str("frequency"), starttime = r.str("starttime");
			if ("many".equals(frequency) ? Store.time(starttime) == null
					: Store.dateTime(starttime) == null
							|| Store.dateTime(starttime).isBefore(LocalDateTime.now().minusMinutes(5)))
				return Reply.ret(3);
			int mine = 0;
			for (Line l : Store.lines.values()) {
				if (l.user == user && l.demand == demand && Store.active(l))
					mine++;
			}
			if (mine >= 10)
				return Reply.ret(2);
			Line l = new Line();
			l.id = Store.next();
			l.user = user;
			l.demand = demand;
			l.waypoints = new ArrayList<>();
			for (Object o : sent) {
				@SuppressWarnings("unchecked")
				Map<String, Object> w = (Map<String, Object>) o;
				Map<String, Object> p = point(Store.num(w, "latitude"), Store.num(w, "longitude"));
				p.put("description", w.get("description") == null ? "" : w.get("description"));
				p.put("distance", w.get("distance") == null ? 0 : ((Number) w.get("distance")).intValue());
				p.put("duration", w.get("duration") == null ? 0 : ((Number) w.get("duration")).intValue());
				l.waypoints.add(p);
			}
			if (((Number) Store.end(l).get("distance")).intValue() == 0) {
				List<int[]> dd = Store.distanceDuration(l.waypoints);
				for (int i = 0; i < dd.size(); i++) {
					l.waypoints.get(i).put("distance", dd.get(i)[0]);
					l.waypoints.get(i).put("duration", dd.get(i)[1]);
				}
			}
			l.lineType = r.has("line_type") ? r.str("line_type") : "none";
			l.frequency = frequency;
			l.starttime = starttime;
			l.seats = l.originalSeats = r.has("seats") ? r.integer("seats") : 1;
			l.cost = r.has("cost") ? r.dbl("cost") : 0;
			l.sexlimit = r.opt("sexlimit");
			l.description = r.opt("description");
			l.period = r.opt("period");
			l.special = r.opt("special");
			l.publishTime = LocalDateTime.now().format(Store.MINUTE);
			Store.lines.put(l.id, l);
			Set<Long> told = new HashSet<>();
			for (Line other : new ArrayList<>(Store.lines.values())) {
				if (demand && Store.matches(other, l))
					Store.notify(other.user, 1, other, user, null, null, l.id, user);
				if (!demand && Store.matches(l, other) && told.add(other.user))
					Store.notify(other.user, 4, l, user, null, null, other.id, null);
			}
			if (!demand) {
				for (Map.Entry<Long, Set<Long>> w : Store.watches.entrySet()) {
					if (w.getValue().contains(user) && told.add(w.getKey()))
						Store.notify(w.getKey(), 3, l, user, null, null, null, null);
				}
			}
			return Reply.ok(new LinkedHashMap<>(Map.of("line", l.id)));
		});
		m.put("query_line", r -> {
			Line l = Store.lines.get(r.lng("line"));
			return l == null ? Reply.ret(1) : Reply.ok(Store.lineJson(l, r.need().user));
		});
		// user = own id: the session role's lines (driver) or demands (passenger); another id: that
		// driver's active lines. Newest first.
		m.put("query_all_lines", r -> {
			long viewer = r.need().user, user = r.lng("user");
			boolean demands = user == viewer && !r.driver();
			List<Line> found = new ArrayList<>();
			for (Line l : Store.lines.values()) {
				if (l.user == user && l.demand == demands && !l.deleted && (user == viewer || Store.active(l)))
					found.add(0, l);
			}
			return Reply.ok(page(found, r, viewer, true));
		});
		m.put("search_line", r -> search(r, r.map("start"), r.map("end"), NEAR, true));
		m.put("simple_search_line", r -> search(r, r.map("start"), null, NEAR, true));
		m.put("query_near_lines", r -> search(r, r.map("start"), r.has("end") ? r.map("end") : null, 2 * NEAR, false));
		// Lines between the user's home and company (edit_user_info address / company), either way.
		m.put("query_homework_lines", r -> {
			Store.User u = r.me();
			if (u.num("addrlat") == null || u.num("complat") == null)
				return Reply.ok(new ArrayList<>());
			Map<String, Object> home = point(u.num("addrlat"), u.num("addrlng"));
			Map<String, Object> work = point(u.num("complat"), u.num("complng"));
			List<Line> found = new ArrayList<>();
			Map<Line, Double> cost = new LinkedHashMap<>();
			for (Line l : offers(u.id)) {
				double a = reach(l, home, work, NEAR), b = reach(l, work, home, NEAR);
				double d = a < 0 ? b : b < 0 ? a : Math.min(a, b);
				if (d >= 0 && filters(l, r)) {
					found.add(l);
					cost.put(l, d);
				}
			}
			found.sort(Comparator.comparing(cost::get));
			return Reply.ok(page(found, r, u.id, true));
		});
		// recommend_type: requirement (serves one of the user's demands), watch (a watched driver),
		// system (starts within 10 km of the point).
		m.put("query_recommend_lines", r -> {
			long viewer = r.need().user;
			Map<String, Object> here = point(r.dbl("latitude"), r.dbl("longitude"));
			Set<Long> watched = Store.watches.getOrDefault(viewer, Set.of());
			List<Line> found = new ArrayList<>();
			Map<Line, Double> rank = new LinkedHashMap<>();
			Map<Line, String> type = new LinkedHashMap<>();
			for (Line l : offers(viewer)) {
				String t = null;
				for (Line d : Store.lines.values()) {
					if (d.user == viewer && Store.matches(l, d))
						t = "requirement";
				}
				if (t == null && watched.contains(l.user))
					t = "watch";
				double d = reach(l, here, null, 2 * NEAR);
				if (t == null && d >= 0)
					t = "system";
				if (t != null) {
					found.add(l);
					type.put(l, t);
					rank.put(l, List.of("requirement", "watch", "system").indexOf(t) * 1e9 + Math.max(d, 0));
				}
			}
			found.sort(Comparator.comparing(rank::get));
			List<Object> out = new ArrayList<>();
			for (Line l : found.subList(0, Math.min(20, found.size()))) {
				Map<String, Object> j = Store.lineJson(l, viewer);
				j.put("recommend_type", type.get(l));
				out.add(j);
			}
			return Reply.ok(out);
		});
		m.put("query_line_match_requirement", r -> {
			long viewer = r.need().user;
			Line d = Store.lines.get(r.lng("requirement"));
			if (d == null || !d.demand)
				return Reply.ret(1);
			List<Line> found = new ArrayList<>();
			for (Line l : offers(viewer)) {
				if (Store.matches(l, d))
					found.add(l);
			}
			found.sort(Comparator.comparing(l -> reach(l, Store.start(d), Store.end(d), NEAR)));
			return Reply.ok(page(found, r, viewer, true));
		});
		m.put("remove_line", r -> {
			Line l = Store.lines.get(r.lng("line"));
			if (l == null || l.deleted || l.user != r.need().user)
				return Reply.ret(1);
			if (Store.active(l))
				return Reply.ret(2);
			l.deleted = true;
			return Reply.ok(null);
		});
		// Bookings on a canceled line are refused with the reason and their passengers told (type 2).
		m.put("cancel_line", r -> {
			Line l = Store.lines.get(r.lng("line"));
			if (l == null || l.deleted || l.user != r.need().user)
				return Reply.ret(1);
			if (!Store.active(l))
				return Reply.ret(2);
			l.status = "canceled";
			String reason = r.opt("reason");
			for (Join j : Store.joins.values()) {
				if (j.line == l.id && Store.LIVE.contains(j.status)) {
					j.status = "refuse";
					j.reason = reason;
					l.seats += j.seats;
					Store.notify(j.passenger, 2, l, l.user, "canceled", reason, null, j.passenger);
				}
			}
			return Reply.ok(null);
		});
		m.put("get_distance_duration", r -> {
			List<Map<String, Object>> w = new ArrayList<>();
			for (Object o : r.list("waypoints")) {
				@SuppressWarnings("unchecked")
				Map<String, Object> p = (Map<String, Object>) o;
				w.add(p);
			}
			if (w.size() < 2)
				return Reply.ret(1);
			List<int[]> dd = Store.distanceDuration(w);
			List<Object> out = new ArrayList<>();
			for (int i = 0; i < dd.size(); i++) {
				Map<String, Object> e = new LinkedHashMap<>();
				e.put("index", i);
				e.put("distance", dd.get(i)[0]);
				e.put("duration", dd.get(i)[1]);
				out.add(e);
			}
			return Reply.ok(out);
		});
		m.put("join_line", r -> {
			long me = r.need().user;
			Line l = Store.lines.get(r.lng("line"));
			if (l == null || l.demand || !Store.active(l))
				return Reply.ret(1);
			int seats = r.integer("seats");
			if (seats < 1 || seats > l.seats)
				return Reply.ret(2);
			for (Join j : Store.joins.values()) {
				if (j.line == l.id && j.passenger == me && Store.LIVE.contains(j.status))
					return Reply.ret(3);
			}
			Join j = new Join();
			j.id = Store.next();
			j.line = l.id;
			j.passenger = me;
			j.seats = seats;
			j.joinTime = LocalDateTime.now().format(Store.MINUTE);
			Store.joins.put(j.id, j);
			l.seats -= seats;
			Store.notify(l.user, 1, l, me, "apply", null, null, me);
			return Reply.ok(null);
		});
		m.put("passenger_give_up", r -> {
			Join j = ownJoin(r);
			if (j == null || !j.status.equals("apply"))
				return Reply.ret(1);
			j.status = "give_up";
			Line l = Store.lines.get(j.line);
			l.seats += j.seats;
			Store.notify(l.user, 1, l, j.passenger, "give_up", null, null, j.passenger);
			return Reply.ok(null);
		});
		m.put("quit_line", r -> {
			Join j = ownJoin(r);
			if (j == null || !j.status.equals("active"))
				return Reply.ret(1);
			j.status = "quit";
			j.reason = r.opt("reason");
			Line l = Store.lines.get(j.line);
			l.seats += j.seats;
			Store.notify(l.user, 1, l, j.passenger, "quit", j.reason, null, j.passenger);
			return Reply.ok(null);
		});
		// Confirming gives the booking a ticket number that the driver checks at boarding (check_ticket).
		m.put("driver_confirm", r -> {
			Join j = driverJoin(r);
			if (j == null || !j.status.equals("apply"))
				return Reply.ret(1);
			j.status = "active";
			Set<Integer> used = new HashSet<>();
			for (Join o : Store.joins.values())
				used.add(o.ticket);
			do {
				j.ticket = 100000 + Store.random(900000);
			} while (used.contains(j.ticket));
			Line l = Store.lines.get(j.line);
			Store.notify(j.passenger, 2, l, l.user, "join", null, null, j.passenger);
			return Reply.ok(null);
		});
		m.put("driver_refuse", r -> {
			Join j = driverJoin(r);
			if (j == null || !j.status.equals("apply"))
				return Reply.ret(1);
			j.status = "refuse";
			Line l = Store.lines.get(j.line);
			l.seats += j.seats;
			Store.notify(j.passenger, 2, l, l.user, "refuse", null, null, j.passenger);
			return Reply.ok(null);
		});
		m.put("remove_line_join", r -> {
			Join j = ownJoin(r);
			if (j == null)
				return Reply.ret(1);
			if (Store.LIVE.contains(j.status))
				return Reply.ret(2);
			Store.joins.remove(j.id);
			return Reply.ok(null);
		});
		m.put("get_line_joins", r -> {
			r.need();
			long line = r.lng("line");
			if (!Store.lines.containsKey(line))
				return Reply.ret(1);
			List<Object> out = new ArrayList<>();
			for (Join j : Store.joins.values()) {
				if (j.line == line)
					out.add(Store.joinJson(j, true));
			}
			return Reply.ok(out);
		});
		// The passenger's bookings, or (driver role) the bookings on the driver's lines; newest first.
		m.put("query_join_infos", r -> {
			long me = r.need().user;
			boolean driver = r.driver();
			List<Join> found = new ArrayList<>();
			for (Join j : Store.joins.values()) {
				if (driver ? Store.lines.get(j.line).user == me : j.passenger == me)
					found.add(0, j);
			}
			int offset = r.has("offset") ? r.integer("offset") : 0, limit = r.has("limit") ? r.integer("limit") : 20;
			List<Object> out = new ArrayList<>();
			for (int i = offset; i < found.size() && out.size() < limit; i++)
				out.add(Store.joinJson(found.get(i), driver));
			return Reply.ok(out);
		});
		m.put("check_ticket", r -> {
			long me = r.need().user;
			int ticket = r.integer("ticket");
			for (Join j : Store.joins.values()) {
				if (j.ticket == ticket && j.status.equals("active") && Store.lines.get(j.line).user == me) {
					j.status = "ticket_checked";
					Map<String, Object> out = Store.joinJson(j, true);
					out.put("ticket", j.ticket);
					return Reply.ok(out);
				}
			}
			return Reply.ret(1);
		});
		m.put("total_apply_carpoolings", r -> {
			long me = r.need().user;
			int n = 0;
			for (Join j : Store.joins.values()) {
				if (j.status.equals("apply") && Store.lines.get(j.line).user == me)
					n++;
			}
			return Reply.ok(new LinkedHashMap<>(Map.of("nums", n)));
		});
		m.put("total_active_carpoolings", r -> {
			long me = r.need().user;
			int n = 0;
			for (Join j : Store.joins.values()) {
				if (j.status.equals("active") && j.passenger == me)
					n++;
			}
			return Reply.ok(new LinkedHashMap<>(Map.of("nums", n)));
		});
		// Active bookings whose next departure has not been reminded yet (update_carpooling_remind).
		m.put("query_unremind_carpooling", r -> {
			long me = r.need().user;
			List<Object> out = new ArrayList<>();
			for (Join j : Store.joins.values()) {
				Line l = Store.lines.get(j.line);
				LocalDateTime t = Store.nextStart(l);
				if (j.passenger == me && j.status.equals("active") && t != null && t.isAfter(LocalDateTime.now())
						&& !t.format(Store.SECOND).equals(j.reminded)) {
					Map<String, Object> e = new LinkedHashMap<>();
					e.put("join", j.id);
					e.put("start", Store.start(l).get("description"));
					e.put("end", Store.end(l).get("description"));
					e.put("starttime", t.format(Store.SECOND));
					out.add(e);
				}
			}
			return Reply.ok(out);
		});
		m.put("update_carpooling_remind", r -> {
			Join j = ownJoin(r);
			if (j == null)
				return Reply.ret(1);
			LocalDateTime t = Store.nextStart(Store.lines.get(j.line));
			j.reminded = t == null ? null : t.format(Store.SECOND);
			return Reply.ok(null);
		});
		// ret = the type of the oldest waiting notification; result = all waiting ones of that type,
		// each answered once. ret 0 = nothing new.
		m.put("query_notify.servlet", r -> {
			long me = r.need().user;
			List<Object> out = new ArrayList<>();
			int type = 0;
			for (Notice n : Store.notices) {
				if (n.user == me && !n.sent && (type == 0 || n.type == type)) {
					type = n.type;
					n.sent = true;
					out.add(n.body);
				}
			}
			if (type == 0)
				return Reply.ok(null);
			Reply reply = Reply.ret(type);
			reply.result = out;
			return reply;
		});
	}
}
