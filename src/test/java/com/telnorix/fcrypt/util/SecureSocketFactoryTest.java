/*
 * Runs real TLS handshakes between SecureSocketFactory and a one-shot server on a free local port,
 * with trust-all switched off. They show that the factory accepts a server only when that server's
 * own certificate is in ConfigManager's key store. serverKeyStore makes a new self-signed
 * certificate for each test, startServer serves it, and handshake returns the byte 42 the server
 * writes. ConfigManager is a shared singleton, so each test restores the trust-all flag and
 * deletes the alias it added in a finally block.
 */
package com.telnorix.fcrypt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.security.KeyStoreManager;

/**
 * TLS handshakes of SecureSocketFactory with a server on this machine whose
 * certificate is, or is not, in the ConfigManager's key store.
 */
public class SecureSocketFactoryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A TLS server on a free port that answers one byte to one client. */
	static SSLServerSocket startServer(KeyStoreManager server) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory
				.getDefaultAlgorithm());
		// The key password "server" must match the one that serverKeyStore passes to
		// generateSelfSignedCertificate.
		kmf.init(server.getKeyStore(), "server".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		final SSLServerSocket serverSocket = (SSLServerSocket) ctx
				.getServerSocketFactory().createServerSocket(0);
		new Thread() {
			public void run() {
				try {
					// Accepts one client only; a refused handshake lands in the catch, and the
					// thread ends.
					Socket socket = serverSocket.accept();
					// The client reads this 42 only when the handshake succeeded.
					socket.getOutputStream().write(42);
					socket.close();
				} catch (IOException ex) {
					// the client refused the handshake
				}
			}
		}.start();
		return serverSocket;
	}

	/** Connects with SecureSocketFactory and reads the server's byte. */
	static int handshake(int port) throws IOException {
		SSLSocket socket = (SSLSocket) new SecureSocketFactory().createSocket(
				"localhost", port);
		try {
			// Starting the handshake here makes a refusal throw an IOException
			// (SSLHandshakeException is one) before the read.
			socket.startHandshake();
			return socket.getInputStream().read();
		} finally {
			socket.close();
		}
	}

	KeyStoreManager serverKeyStore() throws Exception {
		KeyStoreManager server = new KeyStoreManager(new File(folder.getRoot(),
				"server.jks"), "server");
		// The nanoTime in the subject gives every certificate made here a different name.
		server.generateSelfSignedCertificate("server", "CN=localhost, O="
				+ getClass().getName() + " " + System.nanoTime(), "server",
				2048, "SHA256withRSA", new Date(), new Date(System
						.currentTimeMillis() + 86400000L));
		return server;
	}

	@Test
	public void aServerWhoseCertificateIsInTheKeyStoreIsTrusted() throws Exception {
		ConfigManager config = ConfigManager.getInstance();
		boolean trustAll = config.isTrustAllServerCertificates();
		KeyStoreManager server = serverKeyStore();
		X509Certificate certificate = server.getCertificate("server");
		// The certificate is stored under its subject name, which the second test reuses.
		String alias = certificate.getSubjectDN().getName();
		SSLServerSocket serverSocket = startServer(server);
		try {
			config.setTrustAllServerCertificates(false);
			config.addCertificate(alias, certificate);
			// Succeeds only because the served certificate was added just before.
			assertEquals(42, handshake(serverSocket.getLocalPort()));
		} finally {
			serverSocket.close();
			config.deleteCertificate(alias);
			config.setTrustAllServerCertificates(trustAll);
		}
	}

	@Test
	public void aServerWithAnUnknownCertificateIsRefusedThoughAnotherOfItsNameIsStored() throws Exception {
		ConfigManager config = ConfigManager.getInstance();
		boolean trustAll = config.isTrustAllServerCertificates();
		KeyStoreManager server = serverKeyStore();
		String alias = server.getCertificate("server").getSubjectDN().getName();
		// A different key pair, given the server's subject as its own, so name and key don't
		// match.
		KeyStoreManager other = new KeyStoreManager(new File(folder.getRoot(), "other.jks"), "other");
		other.generateSelfSignedCertificate("other", alias, "other", 1024, "SHA256withRSA",
				new Date(), new Date(System.currentTimeMillis() + 86400000L));
		SSLServerSocket serverSocket = startServer(server);
		try {
			config.setTrustAllServerCertificates(false);
			// Stored under the server's subject name, yet it is not the certificate the server
			// presents.
			config.addCertificate(alias, other.getCertificate("other"));
			// The handshake must throw; reaching fail means the certificate name alone was enough.
			handshake(serverSocket.getLocalPort());
			fail("an unknown server certificate must be refused");
		} catch (IOException expected) {
		} finally {
			serverSocket.close();
			config.deleteCertificate(alias);
			config.setTrustAllServerCertificates(trustAll);
		}
	}
}
