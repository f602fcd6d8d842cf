package com.telnorix.mail;

import com.telnorix.util.SmtpUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

import java.util.Base64;

/**
 * Speaks SMTP itself over a plain socket. JavaMail is used only to build the message and to encode
 * its body.
 */
public class SmtpClient {
	public static final int SMTP_PORT = 25;
	public static final int RETRY_COUNT = 10;
	public static final String EOL = "\r\n";
	public static final String HELO = "HELO";
	public static final String AUTH_LOGIN = "AUTH LOGIN";
	public static final String QUIT = "QUIT";
	public static final String DATA = "DATA";
	public static final String END_OF_DATA = ".";

	protected int port;
	protected String domain;
	protected String[] mxServers;
	protected String hostname;
	protected Socket socket;
	protected BufferedReader in;
	protected OutputStream out;
	protected String lastRequest;
	private Properties properties;
	private Session session;
	private Store store;
	private PasswordAuthentication auth;

	// Create a default object to represent local domain's MX server
	public SmtpClient() {
		this(MxHelper.getLocalDomain(), MxHelper.lookupLocal(), SMTP_PORT,
				null, null);
	}

	public SmtpClient(String domain) {
		this(domain, MxHelper.lookup(domain), SMTP_PORT, null, null);
	}

	// Create client object that connects to a specific SMTP server
	public SmtpClient(String domain, String mxServer) {
		this(domain, new String[] { mxServer }, SMTP_PORT, null, null);
	}

	public SmtpClient(String domain, String[] mxServers) {
		this(domain, mxServers, SMTP_PORT, null, null);
	}

	public SmtpClient(String domain, String[] mxServers, int port,
			Session session, PasswordAuthentication auth) {
		if (domain == null)
			throw new IllegalArgumentException("No domain");
		if (mxServers == null || mxServers.length == 0)
			throw new IllegalArgumentException("No MX servers");

		// If domain is an email address, strip off username and leave domain
		int pos = domain.indexOf('@');
		if (pos != -1)
			domain = domain.substring(pos + 1);

		this.domain = domain;
		this.mxServers = mxServers;
		this.port = port;
		this.session = session;
		this.auth = auth; // must use javax.mail.PasswordAuthentication
	}

	/**
	 * Session.getDefaultInstance returns the JVM-wide default session, so these properties only
	 * apply if no default session exists yet.
	 */
	public synchronized Session getSession() {
		if (session == null) {
			properties = new Properties();
			properties.setProperty("mail.transport.protocol", "smtp");
			properties
					.setProperty("mail.smtp.connectiontimeout",
							"60000");
			properties.setProperty("mail.smtp.sendpartial", "true");
			session = Session.getDefaultInstance(properties, null);
		}
		return session;

	}

	public Message newMessage() {
		return new MimeMessage(getSession());
	}

	// Send an already constructed message to the specified recipients
	public ArrayList send(String[] recipients, Message message)
			throws IOException, MessagingException {
		String from = SmtpUtil.getEmail(message.getFrom());
		connect(from);
		try {
			sendHeader();
			ArrayList bouncedList = sendBody(recipients, from, message);
			sendFooter();
			return bouncedList;
		} finally {
			close();
		}
	}

	// Establish a connection to one of the array of mxServers.
	// If unable to connect to a server, try the next one in the list.
	protected void connect(String from) throws IOException {
		// Holds the most recent failure. Only the failure from the last server is thrown; earlier
		// ones are just printed.
		IOException exc = null;

		for (int i = 0; i < mxServers.length; i++) {
			try {
				socket = new Socket(mxServers[i], port);
				try {
					in = new BufferedReader(new InputStreamReader(
							socket.getInputStream()));
					out = socket.getOutputStream();
				} catch (IOException e) {
					close();
				}
				hostname = mxServers[i];
				break;
			} catch (IOException e) {
				// Try the next server, saving this exception in case
				// we don't succeed with *any* of the servers.
				System.out.println("Unable to connect to " + mxServers[i]
						+ ": " + e);
				exc = e;
				if (i == mxServers.length - 1)
					throw exc;
			}
		}

		// properties is set only when getSession built the session. Otherwise these values go into
		// the system properties, which every thread in the JVM shares.
		if (properties != null) {
			properties.setProperty("mail.from", from);
			properties.setProperty("mail.user", from);
			properties.setProperty("mail.name", from);
			properties.setProperty("mail.smtp.user", from);
			properties.setProperty("mail.smtp.host", hostname);
			properties.setProperty("mail.host", hostname);
		} else {
			System.getProperties().setProperty("mail.from", from);
			System.getProperties().setProperty("mail.user", from);
			System.getProperties().setProperty("mail.name", from);
			System.getProperties().setProperty("mail.smtp.user", from);
			System.getProperties().setProperty("mail.smtp.host", hostname);
			System.getProperties().setProperty("mail.host", hostname);
		}
	}

	// Close all resources used by the SMTP transaction.
	// Throw away any errors, since they don't matter here.
	protected void close() {
		// Each stream is closed on its own, so a partly opened connection still releases what it
		// has. The fields are cleared so the next connect starts fresh.
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
		}
		try {
			if (out != null)
				out.close();
		} catch (IOException e) {
		}
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}

		// Clear our fields
		in = null;
		out = null;
		socket = null;
		hostname = null;
	}

	// Send header, and return server's response.
	protected String sendHeader() throws IOException {
		// Reads the server greeting first. response() throws if the greeting is not 2xx or 3xx.
		String response = response();

		// Send HELO request and check server reply
		response = request(HELO + " " + domain);
		// Authentication runs only when a session, credentials and mail.smtp.auth=true are all
		// present. Any failure is printed and swallowed, and sending continues without
		// authentication.
		try {
			if (session != null && auth != null
					&& new Boolean(session.getProperties().getProperty(
							"mail.smtp.auth", "false"))
							.booleanValue()) {
				// AUTH LOGIN takes the user name and the password Base64-encoded, each on its own
				// line. The bytes come from the platform default charset.
				String user = new String(Base64.getEncoder().encode(auth
						.getUserName().getBytes()));
				String password = new String(Base64.getEncoder().encode(auth
						.getPassword().getBytes()));
				response = request(AUTH_LOGIN);
				response = request(user);
				// Sent without request() so the password is neither logged
				// nor kept as the last request in error messages
				write(addEOL(password));
				lastRequest = AUTH_LOGIN;
				response = response();
			}
		} catch (Exception e) {
			System.out.println("sendHeader failed: " + e);
		}
		return response;
	}

	protected String FROM(String from) {
		// A null or empty sender gives the null reverse-path "<>".
		if (from != null && from.length() > 0)
			return "MAIL FROM: <" + from + ">";
		else
			return "MAIL FROM: <>";
	}

	protected String RCPT(String to) {
		return "RCPT TO: <" + to + ">";
	}

	// Send the envelope, headers and body of the message and return
	// the list of rejected recipients with the server's reasons
	protected ArrayList sendBody(String[] recipients, String from,
			Message message) throws IOException, MessagingException {
		// This is checked only after connect and HELO. send's finally block still closes the
		// connection.
		if (recipients == null || recipients.length == 0)
			throw new IllegalArgumentException("No recipients");

		message.saveChanges(); // prepares final MIME headers

		request(FROM(from));

		// Send RCPT TO: command for each recipient
		ArrayList bouncedList = new ArrayList();
		// If every RCPT is rejected, DATA is never sent and the list of rejections is returned.
		// send still sends QUIT.
		boolean atLeastOneAccepted = false;
		for (int i = 0; i < recipients.length; i++) {

			try {
				request(RCPT(recipients[i]));
				atLeastOneAccepted = true;
			} catch (BadResponseException e) {
				// Each entry is a pair: the recipient, then the server's reply text.
				bouncedList.add(new String[] { recipients[i], e.getMessage() });
			}
		}
		if (!atLeastOneAccepted)
			return bouncedList;

		// Send DATA command
		request(DATA);

		// Now transmit headers from message up to the first blank line
		for (Enumeration e = message.getAllHeaders(); e.hasMoreElements();) {
			Header h = (Header) e.nextElement();
			write(addEOL(h.getName() + ": " + h.getValue()));
		}
		// The blank line separates the headers from the body.
		write(addEOL(""));

		// Encode the body as its headers declare and transmit it line by line
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The encoding comes from Content-Transfer-Encoding, which saveChanges sets. The encoded
		// bytes are read back as text in the platform charset.
		OutputStream encoder = MimeUtility.encode(body, ((MimePart) message).getEncoding());
		message.getDataHandler().writeTo(encoder);
		encoder.flush();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new ByteArrayInputStream(body.toByteArray())));
		// readLine drops CR and LF, so every line is re-terminated with CRLF and bare LF endings
		// leave as CRLF.
		for (String line; (line = reader.readLine()) != null;) {
			// Lines starting with "." must be quoted
			if (line.length() > 0 && line.charAt(0) == '.')
				write(addEOL("." + line));
			else
				write(addEOL(line));
		}

		// Send final "." and make sure request was ok
		request(END_OF_DATA);
		return bouncedList;
	}

	// Send the QUIT message. The server will close the connection.
	protected String sendFooter() throws IOException {
		return request(QUIT);
	}

	// Send the specified request to the server,
	// and waits for the server's response
	protected String request(final String cmd) throws IOException {
		if (debug)
			System.out.println("command: " + cmd);
		write(addEOL(cmd));
		String response = response();
		if (debug)
			System.out.println("reply: " + response);
		return response;
	}

	// Determine if a response string from the SMTP server
	// indicates success. Returns false if response is null or empty,
	// or code isn't 2xx or 3xx.
	protected static boolean isResponseOk(String response) {
		if (response == null || response.length() == 0)
			return false;
		// 3xx counts as success because DATA answers 354 and each AUTH LOGIN step answers 334.
		return (response.charAt(0) == '2' || response.charAt(0) == '3');
	}

	// Get a (possibly multi-line) response from the server.
	// The only parameter checked is the first three digit number.
	protected String response() throws IOException {
		String response;
		StringBuffer sb = new StringBuffer();
		// A reply line such as "250-SIZE" continues the reply, and "250 OK" ends it. A line of
		// exactly three characters also ends it.
		do {
			response = in.readLine();
			// At end of stream the loop stops. An empty reply then fails isResponseOk and throws.
			if (response == null)
				break;
			else if (response.length() < 3)
				throw new IOException("Bad Response: " + response);
			sb.append(addEOL(response));
		} while (response.length() != 3 && response.charAt(3) == '-');

		response = sb.toString();
		if (!isResponseOk(response))
			throw new BadResponseException("Bad response from Mail Server("
					+ hostname + ") in response to " + lastRequest + ": "
					+ response + ")");
		return response;
	}

	protected String addEOL(String text) {
		// At most one trailing CRLF is removed, so "a" and "a\r\n" both become "a\r\n".
		if (text.endsWith(EOL))
			text = text.substring(0, text.length() - EOL.length());
		return text + EOL;
	}

	protected void write(String text) throws IOException {
		write(text.getBytes());
	}

	protected void write(byte data[]) throws IOException {
		// Every write is recorded here for error messages. During the body this is the last line
		// sent.
		lastRequest = new String(data);
		out.write(data);
	}

	public static void main(String[] args) throws Exception {
		String from = "from@sender.example";
		String[] rcpt = { "user1@mail.example", // configure invalid
													// recipient
				"root@mail.example", };
		SmtpClient smtp = new SmtpClient("relay.example", "mx.relay.example");
		Message msg = smtp.newMessage();
		msg.setFrom(new InternetAddress(from));
		InternetAddress[] address = { new InternetAddress(
				"Undisclosed-Recipients@mail.example") };
		msg.setRecipients(Message.RecipientType.TO, address);
		msg.setSentDate(new Date());
		msg.setHeader("X-Mailer", "main tis-sec");

		// With a file path as the first argument, the message is sent as multipart with that file
		// attached. Otherwise it is plain text.
		if (args.length == 0) {
			msg.setSubject("main subject - " + new Date());
			msg.setText("main -my text");
		} else {
			msg.setSubject("main subject w/att - " + new Date());

			MimeBodyPart msgPart = new MimeBodyPart();
			msgPart.setText("main -my text/w att");

			MimeBodyPart attachmentPart = new MimeBodyPart();
			FileDataSource fileDataSource = new FileDataSource(args[0]);
			attachmentPart.setDataHandler(new DataHandler(fileDataSource));
			attachmentPart.setFileName(fileDataSource.getName());

			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(msgPart);
			multipart.addBodyPart(attachmentPart);
			msg.setContent(multipart);
		}

		ArrayList bouncedAddresses = smtp.send(rcpt, msg);
		for (int i = 0; i < bouncedAddresses.size(); i++) {
			String bouncedMsg[] = (String[]) bouncedAddresses.get(i);
			System.out.println("Bounced: " + bouncedMsg[0] + " due to "
					+ bouncedMsg[1]);
		}
		System.out.println("Sent completed");

	}

	/**
	 * Set -DsessionDebug=true to print every command and reply.
	 */
	private static final boolean debug = System.getProperty("sessionDebug",
			"false").equalsIgnoreCase("true");
}
