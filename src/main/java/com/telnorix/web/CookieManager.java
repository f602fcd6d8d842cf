/*
 * Stores cookies from Set-Cookie headers and builds the Cookie header a URL should send, matching
 * by domain, path and the secure flag. addCookieFromHeader parses with HttpCookie, fills missing
 * fields from the URL, replaces any cookie with the same name, domain and path, then rewrites the
 * persisted list, which the constructor loads back. Only cookies with an expiry time are
 * persisted, one tab-separated line each. Expired cookies are dropped on load, on lookup and on
 * add. Both public methods are synchronized because they share the cookies list.
 */
package com.telnorix.web;

import com.telnorix.util.PersistLayerI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpCookie;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the cookies that servers set and returns the ones that a url should
 * send back. Cookies with an expiry date are saved under the persist key.
 */
public class CookieManager {
    /**
     * Mutable record held in the cookies list; replacement uses sameAs, not equals.
     */
    static class Cookie {
        String name;
        String value;
        /** a domain beginning with '.' matches its sub domains too */
        String domain;
        String path;
        /** milliseconds, or -1 for a cookie that lasts the session */
        long expires;
        boolean secure;

        boolean expired() {
            // A session cookie (-1) never expires here; one whose expiry equals the current time
            // already counts as expired.
            return expires != -1 && expires <= System.currentTimeMillis();
        }

        boolean matches(URL url) {
            String host = url.getHost().toLowerCase();
            // A URL with no path is matched as "/".
            String urlPath = url.getPath().length() == 0 ? "/" : url.getPath();
            // The path test is a prefix on a segment boundary: path "/docs" matches "/docs" and
            // "/docs/a" but not "/docsx", because the character after the prefix must be '/'
            // unless the cookie path itself ends in '/'.
            return domainMatches(domain, host)
                    && urlPath.startsWith(path)
                    && (urlPath.length() == path.length() || path.endsWith("/") || urlPath
                            .charAt(path.length()) == '/')
                    && (!secure || "https".equalsIgnoreCase(url.getProtocol()));
        }

        /**
         * Name, domain and path identify a cookie; value, expiry and secure are ignored, so a
         * newer header can replace them.
         */
        boolean sameAs(Cookie cookie) {
            return name.equals(cookie.name) && domain.equals(cookie.domain)
                    && path.equals(cookie.path);
        }
    }

    protected String persistKey;
    protected PersistLayerI store;
    /**
     * Raw list of Cookie, in insertion order; the public methods reach it only under this object's
     * lock.
     */
    protected List cookies = new ArrayList();

    public CookieManager(String persistKey, PersistLayerI store) {
        this.persistKey = persistKey;
        this.store = store;
        // Fills the list before any lookup; a store that cannot be read leaves only the cookies
        // read so far.
        load();
    }

    /** Returns the value of the Cookie header for the url, or "" if none. */
    public synchronized String getCookieHeaderForURL(URL url) {
        StringBuffer header = new StringBuffer();
        for (Iterator it = cookies.iterator(); it.hasNext();) {
            Cookie cookie = (Cookie) it.next();
            // Expired cookies are pruned through the iterator, so the list is not changed behind
            // it.
            if (cookie.expired()) {
                it.remove();
            } else if (cookie.matches(url)) {
                if (header.length() > 0) {
                    header.append("; ");
                }
                // Matching cookies are joined as "a=1; b=2" in list order.
                header.append(cookie.name).append('=').append(cookie.value);
            }
        }
        return header.toString();
    }

    /** Keeps the cookies of a Set-Cookie header that the url returned. */
    public synchronized void addCookieFromHeader(String header, URL url) {
        List parsed;
        try {
            // HttpCookie.parse throws IllegalArgumentException on a malformed header; the whole
            // header is then ignored and nothing is saved.
            parsed = HttpCookie.parse(header);
        } catch (IllegalArgumentException ex) {
            return;
        }
        String host = url.getHost().toLowerCase();
        for (Iterator it = parsed.iterator(); it.hasNext();) {
            HttpCookie httpCookie = (HttpCookie) it.next();
            Cookie cookie = new Cookie();
            cookie.name = httpCookie.getName();
            cookie.value = httpCookie.getValue();
            // Without a Domain attribute the cookie is host-only: its domain is the bare host,
            // which matches only that exact host.
            cookie.domain = host;
            if (httpCookie.getDomain() != null) {
                String domain = httpCookie.getDomain().toLowerCase();
                cookie.domain = domain.startsWith(".") ? domain : "." + domain;
                if (!domainMatches(cookie.domain, host)) {
                    continue;
                }
            }
            cookie.path = httpCookie.getPath();
            // A missing or relative path becomes the request path up to its last slash:
            // "/a/b/page" gives "/a/b", while "/page" or "" gives "/".
            if (cookie.path == null || !cookie.path.startsWith("/")) {
                String urlPath = url.getPath();
                int slash = urlPath.lastIndexOf('/');
                cookie.path = slash > 0 ? urlPath.substring(0, slash) : "/";
            }
            // Max-Age seconds become an absolute time in milliseconds; HttpCookie gives -1 when no
            // expiry is set, which makes a session cookie, and a max-age of 0 yields now, so the
            // cookie is expired at once.
            cookie.expires = httpCookie.getMaxAge() < 0 ? -1 : System
                    .currentTimeMillis()
                    + httpCookie.getMaxAge() * 1000;
            cookie.secure = httpCookie.getSecure();
            // Any stored cookie with the same name, domain and path is removed first, so a new
            // value replaces the old one, and an already expired one just deletes it.
            for (Iterator old = cookies.iterator(); old.hasNext();) {
                if (cookie.sameAs((Cookie) old.next())) {
                    old.remove();
                }
            }
            if (!cookie.expired()) {
                cookies.add(cookie);
            }
        }
        // Saves after every parsed header, even one whose cookies were all rejected.
        save();
    }

    static boolean domainMatches(String domain, String host) {
        if (domain.startsWith(".")) {
            // ".example.com" matches "example.com" and any host ending in ".example.com"; a domain
            // without the dot must equal the host.
            return host.equals(domain.substring(1)) || host.endsWith(domain);
        }
        return host.equals(domain);
    }

    protected void load() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    store.getInputStream(persistKey), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A limit of -1 keeps trailing empty fields, so a cookie with an empty value still
                // yields six fields; lines with any other count are skipped.
                String[] fields = line.split("\t", -1);
                if (fields.length == 6) {
                    Cookie cookie = new Cookie();
                    cookie.domain = fields[0];
                    cookie.path = fields[1];
                    cookie.expires = Long.parseLong(fields[2]);
                    // Any text other than "true", in any case, reads as false.
                    cookie.secure = Boolean.valueOf(fields[3]).booleanValue();
                    cookie.name = fields[4];
                    cookie.value = fields[5];
                    if (!cookie.expired()) {
                        cookies.add(cookie);
                    }
                }
            }
        } catch (IOException ex) {
            // nothing saved yet
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException ex) {
            }
        }
    }

    protected void save() {
        try {
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(store
                    .getOutputStream(persistKey), "UTF-8"));
            for (Iterator it = cookies.iterator(); it.hasNext();) {
                Cookie cookie = (Cookie) it.next();
                // Session cookies are left out, so they last only as long as this object.
                if (cookie.expires != -1) {
                    writer.print(cookie.domain + "\t" + cookie.path + "\t"
                            + cookie.expires + "\t" + cookie.secure + "\t"
                            + cookie.name + "\t" + cookie.value + "\r\n");
                }
            }
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace(System.out);
        }
    }
}
