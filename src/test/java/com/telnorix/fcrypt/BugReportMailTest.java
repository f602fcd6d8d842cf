package com.telnorix.fcrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.mail.BulkMailerTest;
import com.telnorix.util.IOHelper;

/**
 * The bug report that Tools > Report Bug sends (CryptMain._reportBug),
 * in a JVM of its own that reaches the DNS and SMTP stand-ins of stubs/start,
 * read back from the folder where the SMTP stand-in keeps it. Skipped when
 * the stand-ins or a display are missing.
 */
public class BugReportMailTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Logs a line, then reports the bug as Tools > Report Bug does. */
	public static void main(String[] args) {
		// The second line starts with '.', which SMTP dot-stuffing must carry through unchanged.
		CryptMain.getInstance().log("reporting\n.a line with a dot");
		CryptMain._reportBug();
		System.exit(0);
	}

	@Test
	public void theReportArrivesReadableWithTheLogAttached() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		BulkMailerTest.assumeStandIns(true);
		File mails = new File("stubs/run/mail/new");
		Assume.assumeTrue("stubs/start not run here", mails.isDirectory());
		// Mails already in the folder are noted, so that only the one this run sends is counted.
		List before = Arrays.asList(mails.list());
		String output = BulkMailerTest.runWithStandIns(folder.getRoot(),
				new String[] { BugReportMailTest.class.getName() });
		List received = new ArrayList(Arrays.asList(mails.list()));
		received.removeAll(before);
		// The child's output is the message, so a failed send shows why.
		assertEquals(output, 1, received.size());
		MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()),
				new FileInputStream(new File(mails, (String) received.get(0))));
		assertEquals("bugs@support.example", mail.getRecipients(Message.RecipientType.TO)[0]
				.toString());
		assertEquals("Reporting Bug PlexCrypt", mail.getSubject());
		Multipart parts = (Multipart) mail.getContent();
		// Part 0 is the report text and part 1 is the attached log.
		String text = (String) parts.getBodyPart(0).getContent();
		assertTrue(text, text.indexOf("----- License properties ------") != -1
				&& text.indexOf("keySize=2048") != -1);
		assertEquals("plexcrypt.log", parts.getBodyPart(1).getFileName());
		String log = IOHelper.loadString(parts.getBodyPart(1).getInputStream());
		// Line ends are made "\n" first. The logged text follows a prefix that ends in "] ".
		assertTrue(log, log.replaceAll("\r\n", "\n").indexOf("] reporting\n.a line with a dot\n") != -1);
	}
}
