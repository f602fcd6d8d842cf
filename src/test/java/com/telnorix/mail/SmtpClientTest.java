package com.telnorix.mail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;

import org.junit.Test;

/**
 * SmtpClient's error path against a small SMTP server of the test's own on a
 * free port; mail that arrives is BulkMailerTest's and BugReportMailTest's.
 */
public class SmtpClientTest {
	/** Serves one SMTP session and answers MAIL FROM with the reply given. */
	static class Sink extends Thread {
		final ServerSocket server;
		final String mailReply;

		Sink(String mailReply) throws IOException {
			server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			this.mailReply = mailReply;
			setDaemon(true);
			start();
		}

		public void run() {
			try {
				Socket socket = server.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						socket.getInputStream(), "ISO-8859-1"));
				OutputStream out = socket.getOutputStream();
				reply(out, "220-sink on 127.0.0.1\r\n220 ready");
				for (String line; (line = in.readLine()) != null;) {
					if (line.startsWith("MAIL FROM:"))
						reply(out, mailReply);
					else if (line.equals("QUIT")) {
						reply(out, "221 bye");
						break;
					} else
						reply(out, "250 ok");
				}
				socket.close();
			} catch (IOException e) {
			}
		}

		void reply(OutputStream out, String text) throws IOException {
			out.write((text + "\r\n").getBytes("ISO-8859-1"));
			out.flush();
		}
	}

	@Test
	public void repliesOtherThan2xxOr3xxRaiseBadResponse() throws Exception {
		assertTrue(SmtpClient.isResponseOk("250 ok\r\n"));
		assertTrue(SmtpClient.isResponseOk("354 end with ."));
		assertFalse(SmtpClient.isResponseOk("451 try later"));
		assertFalse(SmtpClient.isResponseOk("550 no"));
		assertFalse(SmtpClient.isResponseOk(""));
		assertFalse(SmtpClient.isResponseOk(null));

		Sink sink = new Sink("451 try later");
		SmtpClient smtp = new SmtpClient("relay.example", new String[] { "127.0.0.1" },
				sink.server.getLocalPort(), null, null);
		Message msg = smtp.newMessage();
		msg.setFrom(new InternetAddress("from@sender.example"));
		msg.setSubject("refused");
		msg.setText("text");
		try {
			smtp.send(new String[] { "root@relay.example" }, msg);
			fail("451 accepted");
		} catch (BadResponseException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("451 try later") != -1);
		} finally {
			sink.server.close();
		}
	}
}
