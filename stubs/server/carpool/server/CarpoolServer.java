// Stand-in for the app's server: starts the server replacement on this machine — POST
// /carpooling/<servlet> on http 8080 and https 8443 (key and certificate for CN=carpool.example in
// server.p12; the app ships the certificate as assets/server.crt), uploaded pictures and the apk by GET on
// 8081 under /carpooling/release/ — and answers every servlet with {"ret", "msg", "result"} JSON.
// Log: one line per event on stderr, appended to the file named by -Dcarpool.server.log (default
// target/server.log); a call is logged as "POST <http|https> <servlet> ret=<ret>", an SMS code as
// "SMS <mobile> <type> <code>".
// Stand-alone: java -cp target/test-classes carpool.server.CarpoolServer (from the repo root).
package carpool.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CarpoolServer {
	private static final String KEYSTORE_PASSWORD = "carpool";
	private static final Map<String, Req.Servlet> SERVLETS = new HashMap<>();
	private static boolean started;
	/** Tests: requests to the servlet named here wait until it is set back to null (reset does). */
	public static volatile String hold;

	static {
		AccountServlets.register(SERVLETS);
		LineServlets.register(SERVLETS);
		OtherServlets.register(SERVLETS);
	}

	private CarpoolServer() {
	}

	/** Starts the three listeners once per JVM, with the seed state. */
	public static synchronized void start() {
		if (started)
			return;
		try {
			reset();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(new File(dir(), "server.p12"))) {
				ks.load(in, KEYSTORE_PASSWORD.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);

			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "carpool-server");
				t.setDaemon(true);
				return t;
			});
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8443), 0);
			HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 8081), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			http.createContext("/carpooling/", CarpoolServer::post);
			https.createContext("/carpooling/", CarpoolServer::post);
			files.createContext("/carpooling/release/", CarpoolServer::get);
			for (HttpServer s : new HttpServer[] { http, https, files }) {
				s.setExecutor(pool);
				s.start();
			}
			started = true;
			log("START http 8080, https 8443, files 8081");
		} catch (IOException | java.security.GeneralSecurityException e) {
			throw new IllegalStateException("carpool server did not start", e);
		}
	}

	/** Back to the seed state: seed users, cars and lines; no sessions, codes, joins or uploads. */
	public static synchronized void reset() {
		hold = null;
		synchronized (Store.class) {
			Store.reset();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	/** The folder holding seed.json, server.p12 and release/: stubs/server of the repo. */
	static File dir() {
		File f = new File("stubs/server");
		if (f.isDirectory())
			return f;
		try {
			// target/test-classes → ../../stubs/server
			File classes = new File(CarpoolServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return new File(classes.getParentFile().getParentFile(), "stubs/server");
		} catch (Exception e) {
			return f;
		}
	}

	static synchronized void log(String line) {
		System.err.println(line);
		File f = new File(System.getProperty("carpool.server.log", "target/server.log"));
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		try (PrintWriter w = new PrintWriter(new FileWriter(f, StandardCharsets.UTF_8, true))) {
			w.println(line);
		} catch (IOException e) {
			System.err.println("server log: " + e);
		}
	}

	private static void post(HttpExchange ex) throws IOException {
		try {
			String servlet = ex.getRequestURI().getPath().substring("/carpooling/".length());
			byte[] body = ex.getRequestBody().readAllBytes();
			Req.Servlet s = SERVLETS.get(servlet);
			if (s == null || !"POST".equals(ex.getRequestMethod())) {
				log(ex.getRequestMethod() + " " + servlet + " 404");
				send(ex, 404, "text/plain", "no such servlet".getBytes(StandardCharsets.UTF_8));
				return;
			}
			while (servlet.equals(hold))
				LockSupport.parkNanos(20000000L);
			Req.Reply reply;
			try {
				Req req = new Req(servlet, ex.getRequestHeaders(), body);
				synchronized (Store.class) {
					reply = s.serve(req);
				}
			} catch (Req.NoSession e) {
				reply = Req.Reply.ret(-1, "请先登录");
			} catch (Req.BadRequest e) {
				reply = Req.Reply.ret(-2, "参数错误: " + e.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = Req.Reply.ret(-3, "服务器错误");
			}
			if (reply.cookie != null)
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + reply.cookie + "; Path=/");
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("ret", reply.ret);
			if (reply.msg != null)
				m.put("msg", reply.msg);
			if (reply.result != null)
				m.put("result", reply.result);
			log("POST " + (ex instanceof HttpsExchange ? "https " : "http ") + servlet + " ret=" + reply.ret);
			send(ex, 200, "application/json; charset=UTF-8", Json.write(m).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void get(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/carpooling/release/".length());
			path = path.replaceAll("/+", "/").replaceFirst("^/", "");
			byte[] b = null;
			if ("GET".equals(ex.getRequestMethod()) && !path.contains("..")) {
				synchronized (Store.class) {
					b = Store.file(path);
				}
			}
			log("GET " + path + (b == null ? " 404" : " 200"));
			if (b == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String type = path.endsWith(".png") ? "image/png"
					: path.endsWith(".apk") ? "application/vnd.android.package-archive"
					: path.matches(".*\\.(jpe?g|JPE?G)$") ? "image/jpeg" : "application/octet-stream";
			send(ex, 200, type, b);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
