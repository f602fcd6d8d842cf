/*
 * Sends form-encoded HTTP requests through HttpURLConnection, follows 3xx redirects itself, and
 * returns the body stream of the final 200 response. Callers set a URL, add name/value parameters
 * and optional request properties, then call submit. When parameters exist they are posted as a
 * URL-encoded body; otherwise a plain request is made. Response headers are kept in a Properties
 * map, and Set-Cookie values go to an optional CookieManager, which also supplies the Cookie
 * header for each request. Each redirect overwrites url and recurses into submit while counting
 * down maxRedirects; proxy and authenticator settings apply to the whole JVM.
 */
package com.telnorix.web;

import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.util.StringHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This class handles posts and redirects. It works with SSL if available.
 * 
 */
public class UrlSubmission {
    /**
     * Maximum number of redirects
     */
    public static final int MAX_REDIRECTS = 20;

    /**
     * ParamValue specifies url parameter name and value.
     */
    public static class ParamValue {
        final public String name;
        final public String value;

        public ParamValue(String name, String value) {
            if (name == null) {
                throw new IllegalArgumentException("No name specified!");
            }
            if (value == null) {
                throw new IllegalArgumentException("No value specified!");
            }
            this.name = name;
            this.value = value;
        }

        /**
         * Hashes on the name alone, which stays consistent with equals because equal pairs share a
         * name.
         */
        public int hashCode() {
            return name.hashCode();
        }

        public boolean equals(Object obj) {
            ParamValue pv = (ParamValue) obj;
            return pv != null && name.equals(pv.name) && value.equals(pv.value);
        }

        /**
         * Unencoded name=value, used only by getParamsAsString; submit encodes values separately
         * when building the body.
         */
        public String toString() {
            return name + "=" + value;
        }
    }

    protected URL url;
    protected ArrayList params;
    /**
     * Redirects still allowed, counted down once per redirect followed and restored to
     * MAX_REDIRECTS after a 200 response or by reset().
     */
    protected int maxRedirects;
    protected String method;
    protected CookieManager cookieManager;
    /**
     * Set to url at the start of each attempt and to the connection's final URL after a 200
     * response.
     */
    protected URL redirectUrl;
    protected Properties properties;
    /**
     * Headers of the latest response, null until a submit reaches the header loop; repeated keys
     * hold newline-joined values.
     */
    protected Properties headers;
    protected boolean hasSsl;
    /**
     * Status of the most recent response read by submit, including the redirect or unexpected code
     * that ended it.
     */
    protected int code;
    protected String contentType;
    /**
     * When true, the query part of a Location header is dropped before following it; the params
     * list itself is untouched.
     */
    protected boolean stripParamsUponRedirect;

    public UrlSubmission() {
        this((CookieManager) null, (URL) null);
    }

    public UrlSubmission(URL url) {
        this((CookieManager) null, url);
    }

    public UrlSubmission(CookieManager cookieManager) {
        this(cookieManager, (URL) null);
    }

    /**
     * Both arguments may be null, but submit throws IllegalArgumentException until a URL is set.
     */
    public UrlSubmission(CookieManager cookieManager, URL url) {
        this.cookieManager = cookieManager;
        this.url = url;
        this.maxRedirects = MAX_REDIRECTS;
        this.params = new ArrayList(5);
        this.properties = new Properties();
        try {
            // make sure we can handle ssl
            hasSsl = true;
        } catch (Throwable t) { // just in case
        }
    }

    /**
     * Returns the flag the constructor always sets to true.
     */
    public boolean supportSsl() {
        return hasSsl;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public URL getUrl() {
        return url;
    }

    public URL getRedirectUrl() {
        return redirectUrl;
    }

    public void addParam(String name, String value) {
        addParam(new ParamValue(name, value));
    }

    /**
     * Tries an exact name-and-value match first, then falls back to the first entry with the same
     * name. Null arguments throw IllegalArgumentException from the ParamValue constructor.
     */
    public boolean removeParam(String name, String value) {
        int pos = params.indexOf(new ParamValue(name, value));
        if (pos != -1) {
            params.remove(pos);
            return true;
        }
        // just check name if value didn't work
        for (int i = 0; i < params.size(); i++) {
            ParamValue pv = (ParamValue) params.get(i);
            if (pv.name.equals(name)) {
                params.remove(i);
                return true;
            }
        }
        return false;
    }

    public synchronized void addParam(ParamValue unit) {
        params.add(unit);
    }

    public synchronized void addProperty(String name, String value) {
        properties.put(name, value);
    }

    public synchronized void removeProperty(String name) {
        properties.remove(name);
    }

    /**
     * Null when no CookieManager was given; otherwise the header the manager builds for the
     * current url.
     */
    public synchronized String getCookies() {
        if (cookieManager == null)
            return null;
        return cookieManager.getCookieHeaderForURL(url);
    }
    
    /**
     * Matches the key case-insensitively and splits the newline-joined value, so three Set-Cookie
     * lines give three entries; before any submit it returns an empty array.
     */
    public synchronized String[] getCookiesReturned() {
        if (headers == null) {
            return new String[0];
        }
        Vector cookies = new Vector();
        Enumeration itr = headers.keys();
        while (itr.hasMoreElements()) {
            String key = (String) itr.nextElement();
            String cookieValue = headers.getProperty(key);
            if (key.equalsIgnoreCase("set-cookie")) {
                cookies.addAll(Arrays.asList(StringHelper.split(cookieValue, "\n")));
            }
        }
        String[] cookieList = new String[cookies.size()];
        cookies.copyInto(cookieList);
        return cookieList;
    }

    /**
     * Writes system properties, so every HTTPS connection in the JVM uses this proxy, not just
     * this instance; plain http is unaffected.
     */
    public synchronized void setProxy(String proxyHost, int proxyPort) {
        System.getProperties().setProperty("https.proxyHost", proxyHost);
        System.getProperties().setProperty("https.proxyPort",
                String.valueOf(proxyPort));
    }

    public void setAuthenticator(final String user, final String password) {
        setAuthenticator(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password
                        .toCharArray());
            }
        });
    }

    /**
     * Replaces the JVM-wide default Authenticator, shared by all connections in the process.
     */
    public synchronized void setAuthenticator(Authenticator authenticator) {
        Authenticator.setDefault(authenticator);
    }

    public synchronized void clearParameters() throws IOException {
        params.clear();
    }

    /**
     * Leaves the cookie manager, method, headers and strip flag as they are.
     */
    public synchronized void reset() throws IOException {
        maxRedirects = MAX_REDIRECTS;
        url = null;
        params.clear();
        properties.clear();
    }

    public synchronized InputStream submit() throws IOException {
        return submit(false);
    }

    /**
     * The redirect flag is passed on recursion but never read. A ConnectException is reported and
     * rethrown with the url in its message; other IOExceptions pass through unchanged.
     */
    public synchronized InputStream submit(boolean redirect) throws IOException {
        HttpURLConnection conn;
        try {
            if (url == null) {
                throw new IllegalArgumentException(
                        "UrlSubmmission.submit() no url specified");
            }
            redirectUrl = url;
            // Starting from 20, twenty redirects bring this to 0, so the next recursive call
            // throws.
            if (maxRedirects <= 0)
                throw new IOException("Too many redirects " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setAllowUserInteraction(false);
            // we'll handle the redirects!
            conn.setInstanceFollowRedirects(false);
            // set post method if there are parameters
            if (params.size() > 0) {
                // The method is applied only when parameters exist; setting doOutput makes
                // HttpURLConnection send POST instead of its GET default.
                if (method != null && method.length() > 0)
                    conn.setRequestMethod(method);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
            }
            // set properties
            Enumeration itr = properties.propertyNames();
            // Applied after Content-Type, so a caller property of the same name replaces the form
            // type.
            while (itr.hasMoreElements()) {
                String name = (String) itr.nextElement();
                conn.setRequestProperty(name, properties.getProperty(name));
            }
            // set cookie property
            if (cookieManager != null) {
                String cookieString = cookieManager.getCookieHeaderForURL(url);
                if (cookieString != null && cookieString.length() > 0) {
                    conn.setRequestProperty("Cookie", cookieString);
                }
            }
            // submit
            if (params.size() > 0) {
                BufferedOutputStream bos = new BufferedOutputStream(conn
                        .getOutputStream());
                StringBuffer data = new StringBuffer();
                // Names are written raw and values UTF-8 encoded; an empty value gives just name=.
                // For a="x y" and b="" the body is a=x+y&b=.
                for (int i = 0; i < params.size(); i++) {
                    if (i > 0)
                        data.append('&');
                    ParamValue pv = (ParamValue) params.get(i);
                    data.append(pv.name).append('=');
                    if (pv.value != null && pv.value.length() > 0) {
                        data.append(URLEncoder.encode(pv.value, "UTF-8"));
                    }
                }
                bos.write(data.toString().getBytes());
                bos.flush();
                bos.close();
            }
            // grab headers
            headers = new Properties();
            // Index 0 is the status line, whose key is null, so scanning starts at 1 and stops at
            // the first missing key.
            for (int i = 1;; i++) {
                String header = conn.getHeaderFieldKey(i);
                if (header == null) {
                    break;
                }
                String value = conn.getHeaderField(i);
                // repeated headers such as set-cookie keep every value, one a line
                headers.setProperty(header, headers.containsKey(header) ? headers
                        .getProperty(header) + "\n" + value : value);
                // get cookie return from server.
                if (header.equalsIgnoreCase("set-cookie")
                        && cookieManager != null) {
                    if (value != null && value.length() > 0) {
                        cookieManager.addCookieFromHeader(value, url);
                    }
                }
            }
            if (params.size() > 0) {
            }
            contentType = conn.getContentType();
            // With redirects disabled, 3xx responses still yield a stream here, so the status can
            // be checked afterwards.
            InputStream in = conn.getInputStream();
            code = 0;
            if ((code = conn.getResponseCode()) != HttpURLConnection.HTTP_OK) {
                // Any code other than 200 outside 300 to 399, such as 204 or 404, ends the call
                // with an IOException.
                if (code < 300 || code > 399) {
                    throw new IOException("Unexpected response code " + code);
                }
                String location = conn.getHeaderField("location");
                // Redirect and strip any parameters.
                if (stripParamsUponRedirect) {
                    int query = location.indexOf("?");
                    if (query != -1) {
                        location = location.substring(0, query);
                    }
                }

                // A Location containing "http" anywhere is treated as absolute; anything else is
                // appended to the current scheme and host.
                if (location.indexOf("http") != -1) {
                    url = new URL(location);
                } else {
                    String origurl = url.toString();
                    int baseLen = origurl.indexOf("/", "https://".length());
                    if (baseLen == -1)
                        baseLen = origurl.length();
                    String base = origurl.substring(0, baseLen);
                    String newurl = base + location;

                    if (debug) {
                        System.out
                                .println("-----------------------Redirecting from\n\t\t"
                                        + url
                                        + "\nto\n\t\t"
                                        + newurl);
                    }
                    url = new URL(newurl);
                }
                // disconnect from previous one
                try {
                    in.close();
                } catch (Exception ex) {
                }
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
                maxRedirects--;
                // params are kept, so the follow-up request sends the same body and method again.
                return submit(true);
            }
            redirectUrl = conn.getURL();
            // Success restores the redirect budget for the next call.
            maxRedirects = MAX_REDIRECTS;
            return in;
        } catch (ConnectException ce) {
            if (debug) {
                System.out.println("Failed to connect to " + url);
            }
            ce.printStackTrace();
            throw new ConnectException("Failed to connect to " + url);
        }
    }
    
    public String getContentType() {
        return contentType;
    }

    /**
     * Reads with the default charset, prints each line, and closes the stream; any error is
     * printed rather than thrown.
     */
    public void print(InputStream in) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in));
            String line;
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
            }
            reader.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
    
    public Properties getHeaders() {
        return headers;
    }
    

    /**
     * Finds name="X", then returns the next quoted string after it. For text input name="id"
     * value="42", with name id, the next quote pair holds 42, which is returned; null if any
     * marker is absent.
     */
    public static String parseParam(String name, String text) {
        String key = "name=\"" + name + "\"";
        int pos = text.indexOf(key);
        if (pos == -1)
            return null;
        int start = text.indexOf("\"", pos + key.length());
        if (start == -1)
            return null;
        int end = text.indexOf("\"", start + 1);
        if (end == -1)
            return null;
        return text.substring(start + 1, end);
    }

    /**
     * Requires url to be set; the query shown is unencoded, so it can differ from the body that
     * submit posts.
     */
    public String toString() {
        String params = getParamsAsString();
        return params.length() > 0 ? (url.toString() + "?" + params) : url
                .toString();
    }

    protected String getParamsAsString() {
        StringBuffer out = new StringBuffer();
        // Joins with '&' between entries only, so two params give a=1&b=2 and none gives an empty
        // string.
        for (int i = 0; params != null && i < params.size(); i++) {
            out.append(params.get(i));
            if (i != params.size() - 1)
                out.append('&');
        }
        return out.toString();
    }

    /**
     * Holds the last status read, not only error codes; 200 after a successful submit.
     */
    public int getErrorCode() {
        return code;
    }

    public boolean isStripParamsUponRedirect() {
        return stripParamsUponRedirect;
    }

    public void setStripParamsUponRedirect(boolean stripParamsUponRedirect) {
        this.stripParamsUponRedirect = stripParamsUponRedirect;
    }

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("Usage: " + UrlSubmission.class.getName() + " URL parmN valueN ...");
            System.exit(1);
        }
        try {
            UrlSubmission urlSubmission = new UrlSubmission(new CookieManager(
                    "plexcrypt.cookies", ConfigManager.getInstance()), new URL(args[0]));
            // Arguments after the URL are taken in pairs; a trailing odd one is ignored, so URL a
            // 1 b adds only a=1.
            for (int i = 1; i < args.length - 1; i += 2) {
                urlSubmission.addParam(args[i], args[i+1]);
            }
            InputStream in = urlSubmission.submit();
            urlSubmission.print(in);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        System.exit(0);
    }
    /**
     * Read once at class load; debug output appears only when the system property equals "true"
     * exactly.
     */
    protected static boolean debug = System.getProperty("plexlotto.debug",
            "false").equals("true");
}
