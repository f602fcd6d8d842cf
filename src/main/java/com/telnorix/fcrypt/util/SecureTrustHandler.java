/*
 * Callback that decides whether a server or client certificate chain is trusted.
 */
package com.telnorix.fcrypt.util;

import java.security.cert.X509Certificate;

public interface SecureTrustHandler {
	boolean isServerTrusted(X509Certificate[] chain);
	boolean isClientTrusted(X509Certificate[] chain);
}
