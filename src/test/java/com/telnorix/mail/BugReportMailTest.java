package com.telnorix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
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

import com.telnorix.mail.icep.util.ByteDataSource;
import com.telnorix.util.IOHelper;

/**
 * Job G17: the mail that CryptMain._reportBug builds (a text with the
 * properties, the log attached) sent to bugs@support.example as BulkMailer
 * sends it.
 */
public class BugReportMailTest {
	static final String LOG = "2026.01.02 10:00:00 [main] started\n"
			+ "java.io.IOException: broken\n\tat com.telnorix.Some.where(Some.java:1)\n"
			+ ".a line with a dot\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Built as CryptMain._reportBug builds it. */
	static Message reportMail(Session session) throws Exception {
		Message msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress("user@customer.example"));
		msg.setSubject("Reporting Bug PlexCrypt");
		msg.setSentDate(new Date());
		MimeBodyPart mbp1 = new MimeBodyPart();
		ByteArrayOutputStream report = new ByteArrayOutputStream(8192);
		PrintStream out = new PrintStream(report);
		out.println("User Ann [user@customer.example] from host test sent following report");
		out.println("----- License properties ------");
		Properties license = new Properties();
		license.setProperty("licenseKey", "demo");
		license.list(out);
		out.println("\n----- Config properties ------");
		Properties config = new Properties();
		config.setProperty("keySize", "2048");
		config.list(out);
		mbp1.setText(report.toString());
		Multipart mp = new MimeMultipart();
		mp.addBodyPart(mbp1);
		MimeBodyPart mbp2 = new MimeBodyPart();
		ByteDataSource ds = new ByteDataSource(LOG.getBytes("ISO-8859-1"), "application/octet-stream");
		mbp2.setDataHandler(new DataHandler(ds));
		mbp2.setFileName(ds.getName());
		mp.addBodyPart(mbp2);
		msg.setContent(mp);
		msg.setRecipients(Message.RecipientType.TO, new InternetAddress[] {
				new InternetAddress("bugs@support.example") });
		return msg;
	}

	/** Sends the report through the stand-ins; run by the test in a JVM of its own. */
	public static void main(String[] args) throws Exception {
		Session session = Session.getDefaultInstance(System.getProperties(), null);
		ArrayList bounced = BulkMailer.sendMessage(new String[] { "bugs@support.example" },
				reportMail(session), session, null);
		System.out.println("bounced " + bounced.size());
	}

	@Test
	public void theReportArrivesReadableWithTheLogAttached() throws Exception {
		SmtpClientTest.Sink sink = new SmtpClientTest.Sink("250 ok");
		Session session = Session.getInstance(new Properties());
		ArrayList bounced = sink.client("support.example").send(
				new String[] { "bugs@support.example" }, reportMail(session));
		assertEquals(0, bounced.size());
		MimeMessage received = sink.received();
		assertEquals("Reporting Bug PlexCrypt", received.getSubject());
		Multipart parts = (Multipart) received.getContent();
		assertEquals(2, parts.getCount());
		String text = (String) parts.getBodyPart(0).getContent();
		assertTrue(text, text.indexOf("licenseKey=demo") != -1);
		assertTrue(text, text.indexOf("----- Config properties ------\r\n-- listing properties --\r\nkeySize=2048") != -1);
		// sent as 7bit text: SMTP ends each line with CRLF
		assertEquals(LOG.replaceAll("\n", "\r\n"),
				IOHelper.loadString(parts.getBodyPart(1).getInputStream()));
	}

	@Test
	public void theReportReachesTheSupportMxThroughTheStandIns() throws Exception {
		BulkMailerTest.assumeStandIns(true);
		assertEquals("bounced 0\n", BulkMailerTest.runWithStandIns(folder.getRoot(),
				new String[] { BugReportMailTest.class.getName() }));
	}
}
