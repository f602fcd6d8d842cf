/*
 * Checks SmtpUtil's address check in-process, and its VRFY and EXPN lookups in a child JVM. In the
 * child, a hosts file sends the mail exchanger's name to Server on 127.0.0.2. The child runs this
 * class's main, and the test compares its output.
 */
package com.telnorix.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.fcrypt.JavaProcess;
import com.telnorix.mail.BulkMailerTest;

/** SmtpUtil's main tells good addresses from bad ones. */
public class SmtpUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mainSaysGoodOrBadPerAddress() throws Exception {
		String out = CollectionMainsTest.runMain(SmtpUtil.class, new String[] {
				"bugs@support.example", "bugs.support.example" });
		// Each address gets one line, "good" or "bad", in the order given.
		assertEquals("good bugs@support.example\nbad bugs.support.example\n", out);
	}

	/** Asks the mail exchanger of mail-test.example for a name and a list. */
	public static void main(String[] args) throws Exception {
		System.out.println(SmtpUtil.getNameForEmail("fred@mail-test.example"));
		System.out.println(Arrays.asList(SmtpUtil.listExists("team@mail-test.example")));
	}

	/** One VRFY and one EXPN session, on 127.0.0.2:25 (the port SmtpUtil uses). */
	static class Server extends Thread {
		final ServerSocket server;

		Server() throws IOException {
			server = new ServerSocket(25, 2, InetAddress.getByName("127.0.0.2"));
			setDaemon(true);
			start();
		}

		public void run() {
			try {
				for (int session = 0; session < 2; session++) {
					Socket socket = server.accept();
					socket.setSoTimeout(3000);
					InputStream in = socket.getInputStream();
					OutputStream out = socket.getOutputStream();
					out.write("220 ready\r\n".getBytes());
					try {
						// readLine keeps the \r, so a line ended by a bare LF gets 500; QUIT ends
						// the session, and any command other than VRFY gets the two-line list
						// reply.
						for (String line; (line = readLine(in)) != null && !line.equals("QUIT\r");) {
							if (!line.endsWith("\r"))
								out.write("500 end lines with CRLF\r\n".getBytes());
							else if (line.startsWith("VRFY "))
								out.write("250 Fred Smith <fred@mail-test.example>\r\n".getBytes());
							else
								out.write(("250-Fred Smith <fred@mail-test.example>\r\n"
										+ "250 Ann <ann@mail-test.example>\r\n").getBytes());
						}
					} catch (SocketTimeoutException e) {
						// Reached when the client sends nothing for three seconds, for example
						// when it never sends QUIT.
						out.write("421 no QUIT\r\n".getBytes());
					}
					socket.close();
				}
			} catch (IOException e) {
			}
		}

		static String readLine(InputStream in) throws IOException {
			StringBuffer line = new StringBuffer();
			// Reads byte by byte up to '\n', which it leaves out; end of stream returns null and
			// drops any partial line.
			for (int c; (c = in.read()) != '\n'; line.append((char) c))
				if (c == -1)
					return null;
			return line.toString();
		}
	}

	@Test
	public void vrfyGivesTheNameAndExpnEveryMember() throws Exception {
		BulkMailerTest.assumeStandIns(false);
		Server server = null;
		try {
			server = new Server();
		} catch (IOException e) {
			Assume.assumeNoException("127.0.0.2:25 not free", e);
		}
		File hosts = folder.newFile("hosts");
		FileWriter writer = new FileWriter(hosts);
		// Maps the mail exchanger's name to Server's address so the child's SMTP connection lands
		// there.
		writer.write("127.0.0.2 mx.mail-test.example\n");
		writer.close();
		String out = new JavaProcess(folder.getRoot(), new String[] {
				"-Djdk.net.hosts.file=" + hosts, "-Ddns.server=127.0.0.1", "-cp",
				System.getProperty("java.class.path"), SmtpUtilTest.class.getName() }).output;
		// Closing the server socket ends a thread still waiting in accept.
		server.server.close();
		assertEquals("Fred Smith\n[fred@mail-test.example, ann@mail-test.example]\n", out);
	}
}
