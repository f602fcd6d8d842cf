/*
 * Runs SmtpClient against Sink, a one-session SMTP server in a background thread. Sink answers
 * "250 ok", or "354 go on" after DATA, except to one chosen command, and it collects the DATA
 * lines. Each test aims a client at the sink's port and sends one message. It then checks the
 * exception, that the sink's thread ended, or the decoded body.
 */
package com.telnorix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * SmtpClient's error paths and the body it sends, against a small SMTP server
 * of the test's own on a free port; mail that arrives is BulkMailerTest's and
 * BugReportMailTest's.
 */
public class SmtpClientTest {
	/**
	 * Serves one SMTP session, keeps the message it gets and answers the command
	 * given with the reply given, or closes the connection if that is null.
	 */
	static class Sink extends Thread {
		final ServerSocket server;
		final String command;
		final String commandReply;
		final StringBuffer data = new StringBuffer();

		Sink(String command, String commandReply) throws IOException {
			// Port 0 lets the system pick a free port, which the tests read back through
			// getLocalPort.
			server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			this.command = command;
			this.commandReply = commandReply;
			setDaemon(true);
			// Starting here means accept is already waiting when the constructor returns; as a
			// daemon, a sink that never gets a connection does not hold the JVM open.
			start();
		}

		public void run() {
			try {
				Socket socket = server.accept();
				// ISO-8859-1 maps each byte to one char and back, so the collected body keeps its
				// exact bytes for the MIME parse in aBodyGoesOutEncodedAsItsHeadersSay.
				BufferedReader in = new BufferedReader(new InputStreamReader(
						socket.getInputStream(), "ISO-8859-1"));
				OutputStream out = socket.getOutputStream();
				reply(out, "220-sink on 127.0.0.1\r\n220 ready");
				boolean inData = false;
				// readLine drops the line end, so each data line gets CRLF back when stored.
				for (String line; (line = in.readLine()) != null;) {
					if (inData && !line.equals(".")) {
						data.append(line).append("\r\n");
						continue;
					}
					// Set before the command check: on DATA it selects the 354 reply, and on the
					// closing "." it turns false, so a command of "." is matched right there.
					inData = line.equals("DATA");
					if (line.startsWith(command)) {
						// A null reply closes the socket without answering, so the client loses
						// the connection mid-session.
						if (commandReply == null)
							break;
						reply(out, commandReply);
					} else if (line.equals("QUIT")) {
						reply(out, "221 bye");
						break;
					} else
						reply(out, inData ? "354 go on" : "250 ok");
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

		Sink sink = new Sink("MAIL FROM:", "451 try later");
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
		// The thread ends only when its loop ends, through QUIT or end of stream, so a live thread
		// means the client left the connection open after the 451.
		sink.join(5000);
		assertFalse("connection left open", sink.isAlive());
	}

	@Test
	public void aConnectionClosedInsteadOfTheReplyIsNoSuccess() throws Exception {
		// Accepts everything up to the end of DATA, then closes instead of confirming the message;
		// send must throw rather than count it as sent.
		Sink sink = new Sink(".", null);
		SmtpClient smtp = new SmtpClient("relay.example", new String[] { "127.0.0.1" },
				sink.server.getLocalPort(), null, null);
		Message msg = smtp.newMessage();
		msg.setFrom(new InternetAddress("from@sender.example"));
		msg.setText("text");
		try {
			smtp.send(new String[] { "root@relay.example" }, msg);
			fail("message counted as sent");
		} catch (IOException e) {
		} finally {
			sink.server.close();
		}
	}

	@Test
	public void aBodyGoesOutEncodedAsItsHeadersSay() throws Exception {
		Sink sink = new Sink("MAIL FROM:", "250 ok");
		SmtpClient smtp = new SmtpClient("relay.example", new String[] { "127.0.0.1" },
				sink.server.getLocalPort(), null, null);
		Message msg = smtp.newMessage();
		msg.setFrom(new InternetAddress("from@sender.example"));
		((MimeMessage) msg).setText("\u041f\u0440\u0438\u0432\u0435\u0442, 1+1=2", "UTF-8");
		try {
			smtp.send(new String[] { "root@relay.example" }, msg);
		} finally {
			sink.server.close();
		}
		sink.join(5000);
		// The collected lines are turned back into bytes and parsed, so getContent decodes by the
		// charset and transfer encoding the client wrote into the headers.
		MimeMessage received = new MimeMessage(null, new ByteArrayInputStream(sink.data
				.toString().getBytes("ISO-8859-1")));
		assertEquals("\u041f\u0440\u0438\u0432\u0435\u0442, 1+1=2", received.getContent());
	}
}
