/*
 * Decides whether certificate chains are trusted. A handler installed with setSecureTrustHandler
 * answers first for every instance; otherwise the chain goes to the wrapped X509 trust manager. A
 * client chain it rejects is refused, while a rejected server chain is still accepted when the
 * configuration trusts all server certificates. The check methods turn a false answer into a
 * SecurityException.
 */
package com.telnorix.fcrypt.util;

import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SecureTrustManager implements X509TrustManager {
	/**
	 * Static, so setting it changes the decision of every instance, including ones already built.
	 */
	private static SecureTrustHandler handler;
    private X509TrustManager xMgr;

    public SecureTrustManager(TrustManager[] mrs) {
        // Keeps the last X509TrustManager in the array. With none, xMgr stays null, and the
        // NullPointerException from the check is caught like any other rejection.
        for(int ix=0; ix<mrs.length; ix++) {
            if (mrs[ix] instanceof X509TrustManager)
                xMgr = (X509TrustManager)mrs[ix];
        }
    }

    public boolean isClientTrusted(X509Certificate[] chain) {
        if (handler != null) {
        	boolean b = handler.isClientTrusted(chain);
            System.out.println("SecureTrustManager.isClientTrusted() returning (handler) " + b);
            return b;
        }

        try {
            // the chain must lead to a certificate in the key store
            xMgr.checkClientTrusted(chain, "UNKNOWN");
            System.out.println("SecureTrustManager.isClientTrusted() returning TRUE");
            return true;
        } catch (Exception ex) {
        }
        boolean b = false;
        System.out.println("SecureTrustManager.isClientTrusted() returning " + b);
        return b;
    }

    public boolean isServerTrusted(X509Certificate[] chain) {
        if (handler != null) {
            boolean b = handler.isServerTrusted(chain);
            System.out.println("SecureTrustManager.isServerTrusted() returning (handler) " + b);
            return b;
        }

        try {
            // the chain must lead to a certificate in the key store
            xMgr.checkServerTrusted(chain, "UNKNOWN");
            System.out.println("SecureTrustManager.isServerTrusted() returning TRUE");
            return true;
        } catch (Exception ex) {
        }
        boolean b = ConfigManager.getInstance().isTrustAllServerCertificates();
        System.out.println("SecureTrustManager.isServerTrusted() returning " + b);
        return b;
    }


    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        if (! isClientTrusted(chain)) {
            throw new SecurityException("Untrusted client");
        }
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        if (! isServerTrusted(chain)) {
            throw new SecurityException("Untrusted server");
        }
    }

    /**
     * Returns an empty array, never null, so no acceptable issuers are listed.
     */
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
    
	public static void setSecureTrustHandler(SecureTrustHandler handler) {
		SecureTrustManager.handler = handler;
	}
}
