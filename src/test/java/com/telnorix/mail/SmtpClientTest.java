package com.telnorix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.util.IOHelper;

/** SmtpClient against a small SMTP server of the test's own on a free port (job U6). */
public class SmtpClientTest {
	/**
	 * Serves one SMTP session: refuses recipients whose name starts with
	 * "nobody", answers MAIL FROM with the reply given, keeps the data.
	 */
	static class Sink extends Thread {
		final ServerSocket server;
		final String mailReply;
		String data;

		Sink(String mailReply) throws IOException {
			server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			this.mailReply = mailReply;
			setDaemon(true);
			start();
		}

		SmtpClient client(String domain) {
			return new SmtpClient(domain, new String[] { "127.0.0.1" },
					server.getLocalPort(), null, null);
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
					else if (line.startsWith("RCPT TO: <nobody"))
						reply(out, "550 no such user");
					else if (line.equals("DATA")) {
						reply(out, "354 end with .");
						StringBuffer text = new StringBuffer();
						for (String l; !(l = in.readLine()).equals(".");)
							text.append(l.startsWith(".") ? l.substring(1) : l).append("\r\n");
						data = text.toString();
						reply(out, "250 kept");
					} else if (line.equals("QUIT")) {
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

		/** The message as received, parsed again. */
		MimeMessage received() throws Exception {
			join(5000);
			server.close();
			return new MimeMessage(Session.getInstance(new Properties()),
					new ByteArrayInputStream(data.getBytes("ISO-8859-1")));
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static Message newMessage(SmtpClient smtp, String subject) throws Exception {
		Message msg = smtp.newMessage();
		msg.setFrom(new InternetAddress("from@sender.example"));
		msg.setRecipients(Message.RecipientType.TO, new InternetAddress[] {
				new InternetAddress("Undisclosed-Recipients@relay.example") });
		msg.setSubject(subject);
		return msg;
	}

	@Test
	public void aMailWithAnAttachmentArrivesReadableAsSent() throws Exception {
		String attached = "first line\r\n    indented line\r\n.starts with a dot\r\n\tlast line\r\n";
		File file = folder.newFile("notes.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(attached.getBytes("ISO-8859-1"));
		out.close();
		Sink sink = new Sink("250 ok");
		SmtpClient smtp = sink.client("relay.example");
		Message msg = newMessage(smtp, "with attachment");
		MimeBodyPart text = new MimeBodyPart();
		text.setText("the text");
		MimeBodyPart attachment = new MimeBodyPart();
		FileDataSource source = new FileDataSource(file);
		attachment.setDataHandler(new DataHandler(source));
		attachment.setFileName(source.getName());
		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(text);
		multipart.addBodyPart(attachment);
		msg.setContent(multipart);

		assertEquals(0, smtp.send(new String[] { "root@relay.example" }, msg).size());
		MimeMessage message = sink.received();
		String type = message.getContentType();
		assertTrue(type, type.indexOf("boundary=\"") != -1);
		Multipart received = (Multipart) message.getContent();
		assertEquals(2, received.getCount());
		assertEquals("the text", received.getBodyPart(0).getContent());
		BodyPart part = received.getBodyPart(1);
		assertEquals("notes.txt", part.getFileName());
		assertEquals(attached, IOHelper.loadString(part.getInputStream()));
	}

	@Test
	public void aPlainMailArrivesAndARefusedRecipientIsListedAsBounced() throws Exception {
		Sink sink = new Sink("250 ok");
		SmtpClient smtp = sink.client("relay.example");
		Message msg = newMessage(smtp, "plain");
		msg.setText("main -my text");

		ArrayList bounced = smtp.send(new String[] { "nobody@relay.example",
				"root@relay.example" }, msg);
		assertEquals(1, bounced.size());
		String[] bounce = (String[]) bounced.get(0);
		assertEquals("nobody@relay.example", bounce[0]);
		assertTrue(bounce[1], bounce[1].indexOf("550 no such user") != -1);
		MimeMessage received = sink.received();
		assertEquals("plain", received.getSubject());
		assertEquals("main -my text\r\n", received.getContent());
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
		SmtpClient smtp = sink.client("relay.example");
		Message msg = newMessage(smtp, "refused");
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
