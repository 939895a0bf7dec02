/*
 * Boots one peer for the test run and offers HTTP helpers against it. start brings up the two stub
 * services and Jetty once, servlet reaches the servlets the container built, put and get talk to
 * the peer's eXist REST interface, and waitFor polls until a condition holds. start must run
 * before servlet, which reads the static web application.
 */
package fr.inria.gemo.axml;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts, once for all tests, the web application from src/main/webapp in Jetty on the peer's port, with
 * a fresh database under target/, and the two stand-in services of stubs/ as the README does.
 */
public class PeerFixture {

	public static final String BASE = "http://localhost:6969";
	private static WebAppContext webapp = null;

	/**
	 * Synchronized and guarded by the static field, so later calls, from any test class, return
	 * the running application without starting another.
	 */
	public static synchronized WebAppContext start() throws Exception {
		if (webapp == null) {
			File data = new File("target/test-exist-data");
			// The database directory is wiped and its path set as a system property before the
			// server starts, so the peer's database opens empty under target.
			deleteAll(data);
			System.setProperty("org.exist.db-connection.files", data.getAbsolutePath());
			startStub(8091, "stub1");
			startStub(8092, "stub2");
			Server server = new Server(6969);
			// Adds Jetty's plus configurations after the fragment configuration, so the web
			// application's environment and resource entries are processed.
			Configuration.ClassList.setServerDefault(server).addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
					"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			// Classes come from the test class path first, so the servlet the container builds has
			// the same ActiveXMLFacadeImpl class that the tests cast to.
			context.setParentLoaderPriority(true);
			context.setThrowUnavailableOnStartupException(true);
			server.setHandler(context);
			server.start();
			// Set before waiting, because the condition reaches the servlet through this field.
			webapp = context;
			waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return servlet("axml", fr.inria.gemo.axml.ui.server.controller.ActiveXMLFacadeImpl.class).isRunning();
				}
			});
		}
		return webapp;
	}

	private static void startStub(int port, String name) throws Exception {
		// Runs the stub source file with the same Java installation on the given port, kills it
		// when the JVM exits, and returns only once the port accepts a connection.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/ServiceStub.java",
				String.valueOf(port), name).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		waitFor(() -> {
			try (Socket s = new Socket("localhost", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}

	/**
	 * @return the servlet that the container made from web.xml
	 */
	public static <T> T servlet(String name, Class<T> type) throws Exception {
		Servlet s = webapp.getServletHandler().getServlet(name).getServlet();
		// The container may hand back a wrapper around the servlet; it is unwrapped before the
		// cast.
		return type.cast(s instanceof ServletHolder.Wrapper ? ((ServletHolder.Wrapper) s).getWrapped() : s);
	}

	/**
	 * Stores a file into the peer's collection as the README does: an eXist REST PUT as admin.
	 */
	public static void put(String name, byte[] content) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/exist/rest/db/axml/" + name).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/xml");
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:".getBytes()));
		try (OutputStream out = c.getOutputStream()) {
			out.write(content);
		}
		if (c.getResponseCode() != 201) {
			throw new IllegalStateException("PUT " + name + ": " + c.getResponseCode());
		}
	}

	public static void putExample(String example, String name) throws Exception {
		put(name, Files.readAllBytes(new File("examples", example).toPath()));
	}

	/**
	 * @return the status code, then the body
	 */
	public static String[] get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		// Redirects are not followed, so a 3xx code reaches the caller as is. Bodies of codes 400
		// and above come from the error stream, and when there is no stream the body is empty.
		c.setInstanceFollowRedirects(false);
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		return new String[] { String.valueOf(code), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8) };
	}

	/**
	 * @return the stored document, without the white space between tags
	 */
	public static String stored(String name) throws Exception {
		return get("/exist/rest/db/axml/" + name + "?_indent=no")[1].replaceAll(">\\s+<", "><");
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Tries up to 200 times, 100 ms apart, about 20 s in all; an exception from the condition
		// ends the wait at once.
		for (int i = 0; i < 200; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("condition not met within 20 s");
	}

	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteAll(c);
			}
		}
		f.delete();
	}
}
