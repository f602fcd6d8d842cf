/*
 * Runs BulkMailer's main end to end in a separate JVM that resolves names through a local DNS
 * server and delivers to a local SMTP server. The test is skipped through JUnit assumptions when
 * either server is absent. assumeStandIns probes the servers and runWithStandIns builds the
 * child's command line. DnsUtilTest, SmtpUtilTest and TimedExecTest reuse both helpers.
 */
package com.telnorix.mail;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

import com.telnorix.fcrypt.JavaProcess;

/**
 * BulkMailer's main against the stand-ins that stubs/start runs:
 * dnsmasq on 127.0.0.1:53 and the SMTP stand-in on 127.0.0.1:25, which
 * refuses user@mailer.example. Skipped when they are not running.
 */
public class BulkMailerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Skips the test unless the DNS stand-in answers (and the SMTP stand-in greets, if asked). */
	public static void assumeStandIns(boolean smtp) {
		// Any IOException, a timeout included, leaves dns false, so Assume marks the test skipped
		// rather than failed; an empty answer section skips it too.
		boolean dns = false;
		try {
			SimpleResolver resolver = new SimpleResolver("127.0.0.1");
			// dnsjava takes this timeout in seconds, so a dead server costs about two seconds.
			resolver.setTimeout(2);
			Message response = resolver.send(Message.newQuery(Record.newRecord(
					new Name("support.example."), Type.MX, DClass.IN)));
			dns = response.getSectionArray(Section.ANSWER).length > 0;
		} catch (IOException e) {
		}
		Assume.assumeTrue("DNS stand-in on 127.0.0.1:53 not running", dns);
		if (!smtp)
			return;
		String greeting = null;
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress("127.0.0.1", 25), 2000);
			// Without a read timeout, a server that accepts but never greets would block readLine
			// forever.
			socket.setSoTimeout(2000);
			greeting = new BufferedReader(new InputStreamReader(
					socket.getInputStream())).readLine();
			socket.close();
		} catch (IOException e) {
		}
		// A multi-line greeting such as "220-..." also passes, since only the reply code is
		// checked.
		Assume.assumeTrue("SMTP stand-in on 127.0.0.1:25 not running",
				greeting != null && greeting.startsWith("220"));
	}

	/**
	 * Runs a main with -Ddns.server=127.0.0.1 and the hosts file that
	 * stubs/start writes.
	 */
	public static String runWithStandIns(File dir, String[] args) throws Exception {
		File hosts = new File("stubs/run/hosts");
		Assume.assumeTrue("stubs/start not run", hosts.exists());
		// Five JVM options come first and the caller's args follow, so args[0] must be the main
		// class and the rest are its arguments.
		String[] command = new String[args.length + 5];
		// Pointing user.home at the temporary folder keeps whatever the child writes under its
		// home out of the real home directory.
		command[0] = "-Duser.home=" + dir;
		// jdk.net.hosts.file makes the child's InetAddress lookups read this file instead of the
		// system resolver.
		command[1] = "-Djdk.net.hosts.file=" + hosts.getAbsolutePath();
		command[2] = "-Ddns.server=127.0.0.1";
		command[3] = "-cp";
		command[4] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, command, 5, args.length);
		return new JavaProcess(dir, command).output;
	}

	@Test
	public void mainSendsWithAttachmentAndListsTheRefusedRecipient() throws Exception {
		assumeStandIns(true);
		File file = folder.newFile("notes.txt");
		FileWriter out = new FileWriter(file);
		out.write("attached\n");
		out.close();
		String output = runWithStandIns(folder.getRoot(), new String[] {
				BulkMailer.class.getName(), file.getPath() });
		assertTrue(output, output.startsWith("Bounced: user@mailer.example due to "));
		assertTrue(output, output.indexOf("550") != -1);
		assertTrue(output, output.indexOf("root@mailer.example") == -1);
		assertTrue(output, output.endsWith("Sent completed\n"));
	}
}
