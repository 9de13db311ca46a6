/*
 * Stand-in for the app's own server (Hessian over HTTP, port 10001), which cannot be had: a JDK
 * HttpServer on 127.0.0.1:10001 (no servlet container) serving
 *   POST .../hessian/user.spr       IUserHessianService (UserService), Hessian
 *   POST .../hessian/prescribe.spr  IPrescribeHessianService (PrescribeService), Hessian
 *   GET  /image/tcm/<file>          medicine pictures from the class path (appserver/image/tcm/)
 *   GET  /version                   {"version":"<latestVersion>","url":"<download address>"}
 * Medicines and prescriptions come from appserver/data.txt (Catalog); users, sessions, feedback
 * and histories live in memory (UserService).
 */
package appserver;

import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import tcm.jy.tcmandroidapp.Util.IPrescribeHessianService;
import tcm.jy.tcmandroidapp.Util.IUserHessianService;

public final class AppServer {
	public static final int PORT = 10001;
	public static final String DOWNLOAD_URL = "http://service.example:10001/download/tcm.apk";
	private static final Catalog CATALOG = Catalog.load();

	/** The version /version reports; starts as the data file's version line ("5"). A test may set it. */
	public static volatile String latestVersion = CATALOG.version;

	private static boolean started;
	private static HttpServer server;
	private static HessianSkeleton userSkeleton, prescribeSkeleton;
	private static SerializerFactory serializerFactory;

	private AppServer() {
	}

	/**
	 * Starts the server once in this JVM, on daemon threads. When the port is already bound (by
	 * another process) it returns without starting, taking that one for a running stand-in.
	 */
	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), PORT), 0);
		} catch (BindException e) {
			return;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Robolectric sandboxes share the JVM: Hessian resolves classes through this class's loader.
		serializerFactory = new SerializerFactory(AppServer.class.getClassLoader());
		UserService users = new UserService();
		userSkeleton = new HessianSkeleton(users, IUserHessianService.class);
		prescribeSkeleton = new HessianSkeleton(new PrescribeService(users, CATALOG), IPrescribeHessianService.class);
		s.createContext("/", AppServer::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "appserver");
			t.setDaemon(true);
			return t;
		}));
		// The dispatcher thread takes its daemon flag from the thread that starts the server.
		Thread starter = new Thread(s::start, "appserver-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		server = s;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		if (server == null) {
			System.err.println("port " + PORT + " is in use: is a stand-in running there already?");
			System.exit(1);
		}
		System.out.println("app server stand-in on 127.0.0.1:" + PORT);
		new CountDownLatch(1).await();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			// A target such as "//hessian/user.spr" (the user service's URL has "//") parses as
			// authority "hessian" and path "/user.spr": put it back together.
			URI uri = ex.getRequestURI();
			String path = uri.getScheme() == null && uri.getRawAuthority() != null
					? "//" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
			if (path.endsWith("/hessian/user.spr")) {
				hessian(ex, userSkeleton);
			} else if (path.endsWith("/hessian/prescribe.spr")) {
				hessian(ex, prescribeSkeleton);
			} else if (path.equals("/version")) {
				String body = Json.obj().str("version", latestVersion).str("url", DOWNLOAD_URL).toString();
				send(ex, 200, "application/json", body);
			} else if (path.startsWith("/image/tcm/") && path.substring(11).matches("[A-Za-z0-9_-]+\\.png")) {
				InputStream png = AppServer.class.getResourceAsStream("/appserver/image/tcm/" + path.substring(11));
				if (png == null) {
					send(ex, 404, "text/plain", "not found");
				} else {
					try (InputStream in = png) {
						send(ex, 200, "image/png", in.readAllBytes());
					}
				}
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static void hessian(HttpExchange ex, HessianSkeleton skeleton) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain", "Hessian requires POST");
			return;
		}
		Thread thread = Thread.currentThread();
		ClassLoader old = thread.getContextClassLoader();
		thread.setContextClassLoader(AppServer.class.getClassLoader());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			skeleton.invoke(in, out, serializerFactory); // reads the call, writes the reply
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e));
			return;
		} finally {
			thread.setContextClassLoader(old);
		}
		send(ex, 200, "x-application/hessian", out.toByteArray());
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
