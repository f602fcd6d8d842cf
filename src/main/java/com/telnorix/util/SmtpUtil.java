/*
 * Pulls the personal name and the bare address out of mail address values, checks address syntax,
 * and asks a domain's mail server over SMTP whether a user or a list exists. The parsing methods
 * feed the network ones: emailExists and listExists reduce their input with getEmail(String) and
 * split it at the first '@'. They pass the user part through checkCommandArgument and connect to
 * port 25 on the first host that DnsUtil.getMailExchanger returns for the domain. Each network
 * call reads the greeting, sends one VRFY or EXPN command, reads the reply, sends QUIT and closes
 * the connection before it interprets the reply code.
 */
package com.telnorix.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

public class SmtpUtil {
    // the standard SMTP port to establish connection
    public static final int PORT = 25;

    private SmtpUtil() {
        // NOOP
    }

    /**
     * Rejects CR or LF because the value is written straight into a command line ending in CR LF;
     * a line break inside it would end the command early and make the server read the rest as
     * another command.
     */
    private static void checkCommandArgument(String value) {
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '\r' || ch == '\n') {
                throw new IllegalArgumentException(
                        "Line break not allowed in address");
            }
        }
    }

    public static String getName(Address address) {
        if (address instanceof InternetAddress) {
            return ((InternetAddress) address).getPersonal();
        }

        // This is the case for most other subclasses. Need to parse the
        // string for name, email, etc.
        String personal = null;
        String str = address.toString();
        int index1 = str.indexOf('<');
        int index2 = str.indexOf('>');

        if ((index1 != -1) && (index2 != -1)) {
            String str1 = "";
            String str2 = "";
            if (index1 > 0) {
                str1 = str.substring(0, index1);
            }
            if (index2 + 1 < str.length() - 1) {
                str2 = str.substring(index2 + 1);
            }
            personal = str1 + str2;
        } else
            personal = str;

        return personal;
    }

    /**
     * An InternetAddress gives its address with case kept; any other Address goes through
     * getEmail(String), which lower-cases it.
     */
    public static String getEmail(Address address) {
        if (address instanceof InternetAddress) {
            return ((InternetAddress) address).getAddress();
        }
        return getEmail(address.toString());
    }

    /**
     * Only the first address is used; a null or empty array gives null.
     */
    public static String getEmail(Address addresses[]) {
        if (addresses == null || addresses.length == 0)
            return null;
        return getEmail(addresses[0]);
    }

    public static InternetAddress parseEmail(String inLine)
            throws MessagingException {
        if (inLine == null) {
            return null;
        }
        int len = inLine.length();
        int pos = inLine.indexOf('<');
        if (pos != -1) {
            inLine = inLine.substring(pos + 1);
        }

        pos = inLine.indexOf('>');
        if (pos != -1) {
            inLine = inLine.substring(0, pos);
        }
        StringBuffer buf = new StringBuffer(len);
        char ch;

        for (int i = 0; i < inLine.length(); i++) {
            ch = inLine.charAt(i);
            if (Character.isWhitespace(ch))
                continue;

            else if (!Character.isUpperCase(ch) && !Character.isLowerCase(ch)
                    && !Character.isDigit(ch)
                    && ch != '-' && ch != '_' && ch != '%' && ch != '@'
                    && ch != '.')
                continue;

            else
                buf.append(ch);
        }

        return new InternetAddress(buf.toString());
    }

    /**
     * Returns true if email address is valid.
     */
    public static boolean validateEmail(String email) {
        if (email == null) {
            return false;
        }
        // Outer whitespace is ignored, so only whitespace inside the address fails below.
        email = email.trim();
        int length = email.length();
        if (length == 0) {
            return false;
        }
        boolean atSign = false;
        boolean dot = false;
        int dotIndex = -1;
        char c;
        for (int i = 0; i < length; i++) {
            c = email.charAt(i);

            if (Character.isWhitespace(c)) {
                return false;
            }

            // Valid crazy characters in front of @ sign.
            else if (Character.isUpperCase(c) || Character.isLowerCase(c)
                    || Character.isDigit(c)
                    || c == '-' || c == '_' || c == '%')
                continue;
            else if (c == '@') {
                // The '@' must not be first and needs at least two characters after it; for length
                // 6, an '@' at index 4 fails because 4 > 3.
                if (i == 0 || i > length - 3) {
                    return false;
                }

                if (email.charAt(i + 1) == '.') {
                    return false;
                }
                if (atSign) {
                    return false;
                }
                atSign = true;
            }
            // remember the position of the last dot after the @ sign
            else if (atSign && c == '.') {
                // A dot before the '@' passes the last branch without being recorded; only dots
                // after it count, and the last one marks where the top level domain starts.
                dotIndex = i;
                dot = true;
            }

            else if (c != '.')
                return false;
        }
        if (!atSign || !dot) {
            return false;
        }

        // check top level domain above to make sure at least 2 characters
        // long
        if (length - dotIndex < 3) {
            return false;
        }

        // simple check for top level domain to see it holds letters only
        for (int i = dotIndex + 1; i < length; i++) {
            c = email.charAt(i);
            if (!Character.isUpperCase(c) && !Character.isLowerCase(c)) {
                return false;
            }
        }
        return true;
    }

    /*
     * Convert an inet address to just "local@domain"; the whole result is
     * turned into lower case.
     */
    public static String getEmail(String mailHeaderStr) {
        if (mailHeaderStr == null)
            return null;

        int pos = mailHeaderStr.indexOf('<');
        if (pos != -1) {
            int pos2 = mailHeaderStr.indexOf('>');
            if (pos2 != -1)
                mailHeaderStr = mailHeaderStr.substring(pos + 1, pos2);
        }

        return mailHeaderStr.toLowerCase();
    }

    public static String emailExists(Address address) throws Exception {
        return emailExists(address.toString());
    }

    public static String getNameForEmail(String address) throws Exception {
        String name = emailExists(address);

        if (name != null) {
            int pos = name.indexOf('<');
            if (pos == -1) {
                pos = name.length();
            }
            name = name.substring(0, pos).trim();
        }
        return name;
    }

    /** ret name or null */
    public static String emailExists(String address) throws Exception {
        if (address == null) {
            throw new IllegalArgumentException("null address");
        }
        String addressWithOutName = getEmail(address);
        int pos = addressWithOutName.indexOf('@');
        if (pos == -1) {
            throw new IllegalArgumentException("No @ sign in email "
                    + address);
        }
        String user = addressWithOutName.substring(0, pos);
        checkCommandArgument(user);
        String domain = addressWithOutName.substring(pos + 1);

        String[] mx = DnsUtil.getMailExchanger(domain);

        if (mx == null || mx.length == 0) {
            throw new IllegalArgumentException("No Mail Exchange found");
        }

        // Only the first host is tried.
        String mailExchangerHost = mx[0];

        Socket socket = new Socket(mailExchangerHost, PORT);

        BufferedReader in = new BufferedReader(new InputStreamReader(socket
                .getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                socket.getOutputStream()));
        // skip the server greeting
        in.readLine();

        // Ask the mail server to verify the user
        out.writeBytes("VRFY " + user + "\r\n");
        out.flush();

        // Only one reply line is read, so a multi-line reply is judged by its first line.
        String serverReturnCode = in.readLine();
        // The reply to QUIT is not read, and the socket is closed before the code is checked, so
        // the checks below use only the saved line.
        out.writeBytes("QUIT\r\n");
        out.flush();
        in.close();
        out.close();
        socket.close();

        // 550 is what a mail server returns on a nonexistent mail account
        if (serverReturnCode.startsWith("250 ")
                || serverReturnCode.startsWith("251 "))
        // 251: user not local; will forward
        {
            // Drops the three-digit code and its space, and returns the rest of the line.
            return serverReturnCode.substring(4);
        }

        // 550 is the only code that returns null; 551, 553 and any other code throw
        // IllegalArgumentException with the reply line.
        if (serverReturnCode.startsWith("550 ")) {
            return null;
        }

        if (serverReturnCode.startsWith("551 ")) {
            throw new IllegalArgumentException("VRFY Failed: "
                    + serverReturnCode);
        }

        if (serverReturnCode.startsWith("553 ")) {
            throw new IllegalArgumentException("Ambiguous VRFY: "
                    + serverReturnCode);
        }

        throw new IllegalArgumentException("Internal Error: "
                + serverReturnCode);
    }

    public static String[] listExists(String address) throws Exception {
        if (address == null) {
            throw new IllegalArgumentException("null address list");
        }
        String addressWithOutName = getEmail(address);
        int pos = addressWithOutName.indexOf('@');
        if (pos == -1) {
            throw new IllegalArgumentException(
                    "No @ sign in list address " + address);
        }
        String user = addressWithOutName.substring(0, pos);
        checkCommandArgument(user);
        String domain = addressWithOutName.substring(pos + 1);

        String[] mx = DnsUtil.getMailExchanger(domain);

        if (mx == null || mx.length == 0) {
            throw new IllegalArgumentException("No Mail Exchange found");
        }

        String mailExchanger = mx[0];

        Socket lsSocket = new Socket(mailExchanger, PORT);

        BufferedReader in = new BufferedReader(new InputStreamReader(lsSocket
                .getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                lsSocket.getOutputStream()));
        // skip the server greeting
        in.readLine();

        // Ask the mail server to expand the list
        out.writeBytes("EXPN " + user + "\r\n");
        out.flush();

        String line;
        Vector v = new Vector();
        // A line whose fourth character is '-' is a continuation line, so reading goes on; a line
        // shorter than four characters also ends the loop.
        while ((line = in.readLine()) != null) {
            v.addElement(line);
            // the last line of the reply has no hyphen after its code
            if (!line.startsWith("-", 3))
                break;
        }
        out.writeBytes("QUIT\r\n");
        out.flush();
        in.close();
        out.close();
        lsSocket.close();

        // Unlike in emailExists, the 250 and 251 tests below have no trailing space, so a "250-"
        // first line of a multi-line reply matches too.
        String serverReturnCode = (String) v.elementAt(0);

        // 550 is what a mail server returns on a nonexistent mail account
        if (serverReturnCode.startsWith("250")
                || serverReturnCode.startsWith("251"))
        // 251: user not local; will forward
        {
            String[] names = new String[v.size()];
            for (int i = 0; i < v.size(); i++) {
                names[i] = getEmail(((String) v.elementAt(i)).substring(4));
            }
            return names;
        }

        if (serverReturnCode.startsWith("550 ")) {
            throw new IllegalArgumentException("EXPN Authorization failed: "
                    + serverReturnCode);
        }

        if (serverReturnCode.startsWith("551 ")) {
            throw new IllegalArgumentException("EXPN Failed: "
                    + serverReturnCode);
        }

        if (serverReturnCode.startsWith("553 ")) {
            throw new IllegalArgumentException("Ambiguous EXPN: "
                    + serverReturnCode);
        }

        throw new IllegalArgumentException("Internal Error: "
                + serverReturnCode);
    }

    /**
     * Prints good or bad for each argument according to validateEmail.
     */
    public static void main(String[] a) {
        try {
            for (int i = 0; i < a.length; i++) {
                if (SmtpUtil.validateEmail(a[i]))
                    System.out.println("good " + a[i]);
                else
                    System.out.println("bad " + a[i]);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
