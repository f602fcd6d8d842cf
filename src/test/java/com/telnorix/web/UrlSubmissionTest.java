/*
 * Runs UrlSubmission's main in separate JVMs, through JavaProcess, against HttpServer instances
 * bound to a free local port. The test then compares what each run prints. One server echoes the
 * method, the request body and the Cookie header it received. Another answers /old with a cookie
 * and a 302 to /new. A last test drives one UrlSubmission instance directly and checks the cookies
 * it reports.
 */
package com.telnorix.web;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telnorix.fcrypt.JavaProcess;
import com.telnorix.util.IOHelper;

/**
 * UrlSubmission's main run twice against a server that sets a cookie: the
 * second run, a new JVM, sends it back from ~/.plexobjects/plexcrypt.cookies;
 * and against one that redirects.
 */
public class UrlSubmissionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theCookieSetOnAGetGoesBackWithTheNextPost() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress() to build
		// the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The page echoes the method, the body in brackets and the first Cookie header,
				// which is null when none was sent.
				byte[] page = (exchange.getRequestMethod() + " ["
						+ IOHelper.loadString(exchange.getRequestBody()) + "] "
						+ exchange.getRequestHeaders().getFirst("Cookie")).getBytes();
				// The one-hour Max-Age makes the cookie outlive the first JVM so the second run
				// can send it.
				exchange.getResponseHeaders().add("Set-Cookie", "id=42; Max-Age=3600; Path=/");
				exchange.sendResponseHeaders(200, page.length);
				exchange.getResponseBody().write(page);
				exchange.close();
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/form";
			// The first run has no extra arguments, so it is expected to send a GET with an empty
			// body and no cookie.
			assertEquals("GET [] null\n", submit(new String[] { url }));
			// Extra arguments form name/value pairs sent as a form-encoded POST, so the space in
			// Ann Lee arrives as +. The id=42 cookie is expected to come back from the cookie file
			// the first run saved.
			assertEquals("POST [name=Ann+Lee] id=42\n", submit(new String[] { url, "name", "Ann Lee" }));
		} finally {
			server.stop(0);
		}
	}

	/** /old sets a cookie and redirects to /new, which sets two and shows the Cookie header. */
	HttpServer redirectingServer() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// String.valueOf turns a missing Cookie header into the text null.
				byte[] page = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).getBytes();
				if (exchange.getRequestURI().getPath().equals("/old")) {
					exchange.getResponseHeaders().add("Set-Cookie", "id=42");
					exchange.getResponseHeaders().add("Location", "/new");
					// A length of -1 tells HttpServer that the response has no body.
					exchange.sendResponseHeaders(302, -1);
				} else {
					exchange.getResponseHeaders().add("Set-Cookie", "a=1");
					exchange.getResponseHeaders().add("Set-Cookie", "b=2");
					exchange.sendResponseHeaders(200, page.length);
					exchange.getResponseBody().write(page);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	@Test
	public void theFirstRedirectOfARunIsFollowedWithItsCookie() throws Exception {
		HttpServer server = redirectingServer();
		try {
			// The output is the Cookie header seen by /new, so id=42 shows that the redirect was
			// followed and carried the cookie /old set.
			assertEquals("id=42\n", submit(new String[] { "http://127.0.0.1:"
					+ server.getAddress().getPort() + "/old" }));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aReusedSubmissionFollowsEachRedirectAndReturnsEveryCookie() throws Exception {
		HttpServer server = redirectingServer();
		try {
			UrlSubmission submission = new UrlSubmission();
			// The same instance runs MAX_REDIRECTS + 1 times against /old. After the last run,
			// only /new's two cookies, in header order, are expected from getCookiesReturned,
			// without /old's id=42.
			for (int i = 0; i <= UrlSubmission.MAX_REDIRECTS; i++) {
				submission.setUrl(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/old"));
				submission.submit().close();
			}
			assertEquals(Arrays.asList(new String[] { "a=1", "b=2" }),
					Arrays.asList(submission.getCookiesReturned()));
		} finally {
			server.stop(0);
		}
	}

	String submit(String[] args) throws Exception {
		// The four leading slots are JVM arguments and the main class, and the caller's arguments
		// follow from index 4. user.home points at the temporary folder, so the cookie file is
		// shared by the runs of one test and is gone in the next test. The class path is copied
		// from the running JVM.
		String[] command = new String[args.length + 4];
		command[0] = "-Duser.home=" + folder.getRoot();
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = UrlSubmission.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		return new JavaProcess(folder.getRoot(), command).output;
	}
}
