/*
 * Builds a TLS socket factory from the application's key store and forwards every socket and
 * cipher-suite call to it, printing a trace line for each call. The constructor uses the same key
 * store both for the local key managers, unlocked with the configured password, and for the trust
 * managers. It wraps those trust managers in one SecureTrustManager, so every peer check goes
 * through that class's rules.
 */
package com.telnorix.fcrypt.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SecureSocketFactory extends SSLSocketFactory {
    /**
     * Stays null when construction fails; the exception is only printed, and later calls on this
     * factory then throw NullPointerException.
     */
    private SSLSocketFactory factory;
    public SecureSocketFactory() {
        try {
            System.out.println("SecureSocketFactory initializing...");
            System.out.flush();
            SSLContext ctx = SSLContext.getInstance("TLS");
            KeyStore ks = ConfigManager.getInstance().getKeyStoreManager().getKeyStore();

            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory
                    .getDefaultAlgorithm());
            kmf.init(ks, ConfigManager.getInstance().getKeyStorePassword().toCharArray());
            KeyManager[] kms = kmf.getKeyManagers();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            tmf.init(ks);
            TrustManager[] tms = tmf.getTrustManagers();
            // Only the wrapper is handed to the context, so the default trust manager is consulted
            // solely through SecureTrustManager's fallback.
            TrustManager[] trustManagers = { new SecureTrustManager(tms) };

            SecureRandom secureRandom = new SecureRandom();
            // A fresh SecureRandom seeds the context; init has to run before getSocketFactory.
            ctx.init(kms, trustManagers, secureRandom);
            factory = ctx.getSocketFactory();
            System.out.println("SecureSocketFactory initialized");
            System.out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call prints a trace and repeats the whole key store and context setup, giving a
     * separate SSL context.
     */
    public static SocketFactory getDefault() {
        System.out.println("SecureSocketFactory.getDefault()");
        System.out.flush();
        return new SecureSocketFactory();
    }

    public Socket createSocket(Socket socket, String s, int i, boolean flag)
            throws IOException {
        System.out.println("SecureSocketFactory.createSocket()");
        return factory.createSocket(socket, s,
                i, flag);
    }

    public Socket createSocket(InetAddress inaddr, int i,
            InetAddress localaddr, int j) throws IOException {
        System.out.println("SecureSocketFactory.createSocket()");
        return factory.createSocket(inaddr, i,
                localaddr, j);
    }

    public Socket createSocket(InetAddress inaddr, int i)
            throws IOException {
        System.out.println("SecureSocketFactory.createSocket()");
        return factory.createSocket(inaddr, i);
    }

    public Socket createSocket(String s, int i, InetAddress localaddr,
            int j) throws IOException {
        System.out.println("SecureSocketFactory.createSocket()");
        return factory.createSocket(s, i, localaddr, j);
    }

    public Socket createSocket(String s, int i) throws IOException {
        System.out.println("SecureSocketFactory.createSocket()");
        return factory.createSocket(s, i);
    }

    public String[] getDefaultCipherSuites() {
        System.out.println("SecureSocketFactory.getDefaultCipherSuites()");
        return factory.getSupportedCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        System.out.println("SecureSocketFactory.getSupportedCipherSuites()");
        return factory.getSupportedCipherSuites();
    }

}
