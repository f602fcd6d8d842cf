/*
 * SecureSocketExample: opens SecureSocketFactory sockets to a TLS server and
 * shows which server certificates PlexCrypt trusts: an unknown one is
 * refused, and accepted with "trust all server certificates" set; one in the
 * key store (~/.plexobjects/plexcrypt.keystore, under its subject's name) is
 * accepted. With "ask", CertificateHandler asks the user about the unknown
 * one in a dialog over the main window (needs a display); Yes adds it to
 * the key store.
 *
 *   java -Duser.home=<scratch> -cp target/plexcrypt.jar \
 *       examples/tls/SecureSocketExample.java host port server-cert.pem [ask]
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;

import com.telnorix.fcrypt.gui.CertificateHandler;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.fcrypt.util.SecureSocketFactory;
import com.telnorix.fcrypt.util.SecureTrustManager;

public class SecureSocketExample {
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("usage: SecureSocketExample host port server-cert.pem [ask]");
            System.exit(2);
        }
        String host = args[0];
        int port = Integer.parseInt(args[1]);
        InputStream in = new FileInputStream(args[2]);
        X509Certificate certificate = (X509Certificate) CertificateFactory
                .getInstance("X.509").generateCertificate(in);
        in.close();
        // PlexCrypt trusts a server whose certificate is in the key store
        String alias = certificate.getSubjectDN().getName();
        ConfigManager config = ConfigManager.getInstance();
        // The user's setting is kept here and restored before exit, since the steps below change
        // it.
        boolean trustAll = config.isTrustAllServerCertificates();
        // Removing an earlier copy makes the first connection meet a certificate that is not in
        // the key store.
        if (config.hasCertificate(alias)) {
            config.deleteCertificate(alias);
        }
        config.setTrustAllServerCertificates(false);

        if (args.length > 3 && args[3].equals("ask")) {
            // The handler is set before the connection, so the unknown certificate reaches the
            // dialog.
            SecureTrustManager.setSecureTrustHandler(new CertificateHandler());
            connect("unknown certificate, the user is asked", host, port);
            System.out.println("in the key store now: " + config.hasCertificate(alias));
        } else {
            connect("unknown certificate", host, port);
            config.setTrustAllServerCertificates(true);
            connect("unknown certificate, trust all server certificates", host, port);
            // Trust-all is off again before the certificate is added, so the last connection is
            // accepted by the key store alone. The certificate stays in the key store after exit.
            config.setTrustAllServerCertificates(false);
            config.addCertificate(alias, certificate);
            connect("certificate in the key store", host, port);
        }
        config.setTrustAllServerCertificates(trustAll);
        // Ends the run even when AWT threads started by the dialog are still alive.
        System.exit(0);
    }

    /** One handshake with a new factory (a new context: no session to resume). */
    static void connect(String title, String host, int port) {
        System.out.println("== " + title);
        try {
            SSLSocket socket = (SSLSocket) new SecureSocketFactory().createSocket(host, port);
            try {
                socket.startHandshake();
                System.out.println("== handshake succeeded: " + socket.getSession().getProtocol()
                        + " " + socket.getSession().getCipherSuite());
                OutputStream out = socket.getOutputStream();
                // Only the status line of the reply is read; it shows that data passes both ways.
                out.write("GET / HTTP/1.0\r\n\r\n".getBytes());
                out.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                System.out.println("== server answered: " + reader.readLine());
            } finally {
                socket.close();
            }
        } catch (Exception ex) {
            System.out.println("== handshake refused: " + ex);
        }
    }
}
