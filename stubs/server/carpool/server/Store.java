// Stand-in for the app's server: the in-memory state of the server replacement — users and sessions,
// SMS codes, lines and demands, joins, cars, watches, evaluations, notifications, settings and uploaded
// files — loaded from seed.json at start and on reset, and the shared answer shapes the app's parsers
// read (LINE, JOIN, notification). Callers hold the lock on Store.class.
package carpool.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
	static final class User {
		long id;
		String password;
		/** Profile under the keys of query_user_info / edit_user_info. */
		final Map<String, Object> info = new LinkedHashMap<>();
		/** Car under the keys of query_car_info (pictures as [{id, url}]), or null. */
		Map<String, Object> car;
		Double gpsLat, gpsLng;
		String gpsDescription;

		String get(String k) {
			Object v = info.get(k);
			return v == null ? null : String.valueOf(v);
		}

		Double num(String k) {
			Object v = info.get(k);
			return v instanceof Number ? ((Number) v).doubleValue() : null;
		}
	}

	static final class Session {
		final long user;
		String role;

		Session(long user, String role) {
			this.user = user;
			this.role = role;
		}
	}

	/** A driver's line, or a passenger's demand (demand = true). */
	static final class Line {
		long id, user;
		boolean demand, deleted;
		String lineType, starttime, sexlimit, description, frequency, period, special, publishTime;
		String status = "active";
		List<Map<String, Object>> waypoints;
		int seats, originalSeats;
		double cost;
	}

	static final class Join {
		long id, line, passenger, evaluation;
		int seats, ticket;
		String status = "apply", joinTime, reason;
		/** The start time (yyyy-MM-dd HH:mm:ss) the passenger was last reminded of. */
		String reminded;
	}

	static final class Code {
		String code, type;
		long time;
		boolean checked;
	}

	static final class Notice {
		long id, user;
		int type;
		boolean sent;
		Map<String, Object> body;
	}

	static final class Evaluation {
		long id, user, from, join;
		int grade;
		String description;
	}

	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** Join states that hold seats. */
	static final List<String> LIVE = List.of("apply", "active");
	private static final SecureRandom RANDOM = new SecureRandom();

	static final Map<Long, User> users = new LinkedHashMap<>();
	static final Map<String, Session> sessions = new HashMap<>();
	/** Last SMS code sent to each mobile. */
	static final Map<String, Code> codes = new HashMap<>();
	static final Map<Long, Line> lines = new LinkedHashMap<>();
	static final Map<Long, Join> joins = new LinkedHashMap<>();
	static final List<Notice> notices = new ArrayList<>();
	static final List<Evaluation> evaluations = new ArrayList<>();
	/** Passenger id → watched driver ids. */
	static final Map<Long, Set<Long>> watches = new HashMap<>();
	/** "<setting servlet>:<user>" → the settings last sent. */
	static final Map<String, Map<String, Object>> settings = new HashMap<>();
	/** Complaints, suggestions and app error reports, kept as received. */
	static final List<Map<String, Object>> reports = new ArrayList<>();
	/** Uploaded files by path under release/ ("upload/<name>"). */
	static final Map<String, byte[]> uploads = new HashMap<>();
	static List<Map<String, Object>> companies, privatelines, places;
	static Map<String, Object> version;
	private static long seq;

	@SuppressWarnings("unchecked")
	static void reset() {
		users.clear();
		sessions.clear();
		codes.clear();
		lines.clear();
		joins.clear();
		notices.clear();
		evaluations.clear();
		watches.clear();
		settings.clear();
		reports.clear();
		uploads.clear();
		seq = 1000;
		Map<String, Object> seed;
		try {
			seed = (Map<String, Object>) Json.parse(Files.readString(new File(CarpoolServer.dir(), "seed.json").toPath()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (Object o : (List<Object>) seed.get("users")) {
			Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) o);
			User u = new User();
			u.id = ((Number) m.remove("id")).longValue();
			u.password = (String) m.remove("password");
			u.info.putAll(m);
			users.put(u.id, u);
		}
		for (Object o : (List<Object>) seed.get("cars")) {
			Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) o);
			users.get(((Number) m.remove("driver")).longValue()).car = m;
		}
		for (Object o : (List<Object>) seed.get("lines")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Line l = new Line();
			l.id = ((Number) m.get("id")).longValue();
			l.user = ((Number) m.get("user")).longValue();
			l.lineType = (String) m.get("line_type");
			l.frequency = (String) m.get("frequency");
			l.starttime = (String) m.get("starttime");
			l.period = (String) m.get("period");
			l.seats = l.originalSeats = ((Number) m.get("seats")).intValue();
			l.cost = ((Number) m.get("cost")).doubleValue();
			l.sexlimit = (String) m.get("sexlimit");
			l.description = (String) m.get("description");
			l.publishTime = (String) m.get("publish_time");
			l.special = "none";
			l.waypoints = new ArrayList<>();
			for (Object w : (List<Object>) m.get("waypoints"))
				l.waypoints.add(new LinkedHashMap<>((Map<String, Object>) w));
			List<int[]> dd = distanceDuration(l.waypoints);
			for (int i = 0; i < dd.size(); i++) {
				l.waypoints.get(i).put("distance", dd.get(i)[0]);
				l.waypoints.get(i).put("duration", dd.get(i)[1]);
			}
			lines.put(l.id, l);
		}
		companies = (List<Map<String, Object>>) seed.get("companies");
		privatelines = (List<Map<String, Object>>) seed.get("privatelines");
		places = (List<Map<String, Object>>) seed.get("places");
		version = (Map<String, Object>) seed.get("version");
	}

	static long next() {
		return ++seq;
	}

	static String token() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static int random(int bound) {
		return RANDOM.nextInt(bound);
	}

	static String now() {
		return LocalDateTime.now().format(SECOND);
	}

	/** Keeps an uploaded file and answers its path as the app's image urls carry it: "/upload/<name>". */
	static String saveUpload(Req.Upload f) {
		String name = f.filename == null ? "" : f.filename;
		int dot = name.lastIndexOf('.');
		String path = "upload/" + token() + (dot >= 0 ? name.substring(dot).toLowerCase() : ".jpg");
		uploads.put(path, f.data);
		return "/" + path;
	}

	/** A file under release/: uploaded ones first, then stubs/server/release. */
	static byte[] file(String path) throws IOException {
		byte[] b = uploads.get(path);
		if (b != null)
			return b;
		File f = new File(new File(CarpoolServer.dir(), "release"), path);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** Straight-line distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	static double distance(Map<String, Object> a, Map<String, Object> b) {
		return distance(num(a, "latitude"), num(a, "longitude"), num(b, "latitude"), num(b, "longitude"));
	}

	static double num(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
	}

	/**
	 * For each waypoint: metres from the first along the straight legs, and a duration in seconds at
	 * 30 km/h.
	 */
	static List<int[]> distanceDuration(List<Map<String, Object>> waypoints) {
		List<int[]> dd = new ArrayList<>();
		double total = 0;
		for (int i = 0; i < waypoints.size(); i++) {
			if (i > 0)
				total += distance(waypoints.get(i - 1), waypoints.get(i));
			dd.add(new int[] { (int) Math.round(total), (int) Math.round(total / (30000 / 3600.0)) });
		}
		return dd;
	}

	static Map<String, Object> start(Line l) {
		return l.waypoints.get(0);
	}

	static Map<String, Object> end(Line l) {
		return l.waypoints.get(l.waypoints.size() - 1);
	}

	static LocalDateTime dateTime(String s) {
		try {
			return LocalDateTime.parse(s.trim(), MINUTE);
		} catch (DateTimeParseException | NullPointerException e) {
			return null;
		}
	}

	static LocalTime time(String s) {
		try {
			return LocalTime.parse(s.trim());
		} catch (DateTimeParseException | NullPointerException e) {
			LocalDateTime t = dateTime(s);
			return t == null ? null : t.toLocalTime();
		}
	}

	/** Next departure: the date and time of a "once" line, today's or tomorrow's time of a "many" line. */
	static LocalDateTime nextStart(Line l) {
		LocalDateTime t = dateTime(l.starttime);
		if (t != null)
			return t;
		LocalTime lt = time(l.starttime);
		if (lt == null)
			return null;
		t = LocalDate.now().atTime(lt);
		return t.isBefore(LocalDateTime.now()) ? t.plusDays(1) : t;
	}

	/** The stored status, or "expired" for an active once line whose start has passed. */
	static String status(Line l) {
		if ("active".equals(l.status) && !"many".equals(l.frequency)) {
			LocalDateTime t = dateTime(l.starttime);
			if (t != null && t.isBefore(LocalDateTime.now().minusMinutes(5)))
				return "expired";
		}
		return l.status;
	}

	static boolean active(Line l) {
		return !l.deleted && "active".equals(status(l));
	}

	static double grade(long user) {
		int n = 0, sum = 0;
		for (Evaluation e : evaluations) {
			if (e.user == user) {
				n++;
				sum += e.grade;
			}
		}
		return n == 0 ? 0 : Math.round(sum * 10.0 / n) / 10.0;
	}

	/** Puts the publisher's or counterpart's mobile, nickname, portrait, grade and sex into m. */
	static void person(Map<String, Object> m, long id) {
		User u = users.get(id);
		m.put("mobile", u.get("mobile"));
		m.put("nickname", u.get("nickname"));
		if (u.get("portrait") != null)
			m.put("portrait", u.get("portrait"));
		m.put("grade", grade(id));
		if (u.get("sex") != null)
			m.put("sex", u.get("sex"));
	}

	/** LINE object; partic = seats the viewer holds on it. */
	static Map<String, Object> lineJson(Line l, long viewer) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("user", l.user);
		person(m, l.user);
		m.put("line", l.id);
		m.put("publish_time", l.publishTime);
		m.put("line_type", l.lineType);
		m.put("waypoints", l.waypoints);
		m.put("starttime", l.starttime);
		m.put("seats", l.seats);
		m.put("original_seats", l.originalSeats);
		m.put("cost", l.cost);
		m.put("sexlimit", l.sexlimit == null ? "none" : l.sexlimit);
		if (l.description != null)
			m.put("description", l.description);
		m.put("status", status(l));
		m.put("frequency", l.frequency);
		if (l.period != null)
			m.put("period", l.period);
		m.put("longitude", start(l).get("longitude"));
		m.put("latitude", start(l).get("latitude"));
		int partic = 0;
		for (Join j : joins.values()) {
			if (j.line == l.id && j.passenger == viewer && LIVE.contains(j.status))
				partic += j.seats;
		}
		m.put("partic", partic);
		return m;
	}

	/** JOIN object seen by the driver (counterpart = passenger) or by the passenger (counterpart = driver). */
	static Map<String, Object> joinJson(Join j, boolean driverView) {
		Line l = lines.get(j.line);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("join", j.id);
		m.put("passenger", j.passenger);
		m.put("join_time", j.joinTime);
		m.put("seats", j.seats);
		m.put("status", j.status);
		if (!driverView && j.ticket > 0)
			m.put("ticket", j.ticket);
		m.put("line", j.line);
		m.put("start", start(l).get("description"));
		m.put("end", end(l).get("description"));
		person(m, driverView ? j.passenger : l.user);
		m.put("driver", l.user);
		if (j.reason != null)
			m.put("reason", j.reason);
		m.put("evaluation", j.evaluation);
		m.put("cost", l.cost);
		return m;
	}

	/**
	 * Queues a notification for user to, answered once by query_notify.servlet with ret = type:
	 * 1 to a driver (a passenger applied, gave up or quit: status apply / give_up / quit; or a new
	 * passenger demand matches the driver's line: requirement set), 2 to a passenger about a booking
	 * (status join = confirmed, refuse = refused, canceled = line canceled, with reason), 3 to a
	 * passenger: a watched driver published a line, 4 to a passenger: a new line matches the
	 * passenger's demand (requirement set). actor is the other party (nickname, portrait, sex).
	 */
	static void notify(long to, int type, Line l, long actor, String status, String reason, Long requirement,
			Long passenger) {
		Notice n = new Notice();
		n.id = next();
		n.user = to;
		n.type = type;
		User a = users.get(actor);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("notify_id", n.id);
		m.put("line", l.id);
		m.put("nickname", a.get("nickname"));
		if (a.get("portrait") != null)
			m.put("portrait", a.get("portrait"));
		m.put("start", start(l).get("description"));
		m.put("end", end(l).get("description"));
		if (requirement != null)
			m.put("requirement", requirement);
		if (passenger != null)
			m.put("passenger", passenger);
		if (status != null)
			m.put("status", status);
		m.put("starttime", l.starttime);
		if (reason != null)
			m.put("reason", reason);
		m.put("frequency", l.frequency);
		if (a.get("sex") != null)
			m.put("sex", a.get("sex"));
		n.body = m;
		notices.add(n);
	}

	/** A driver line that serves a passenger demand: both active, starts and ends within 3 km. */
	static boolean matches(Line line, Line demand) {
		return !line.demand && demand.demand && active(line) && active(demand) && line.seats > 0
				&& distance(start(line), start(demand)) <= 3000 && distance(end(line), end(demand)) <= 3000;
	}
}
