/*
 * Resolves DNS records through the dnsjava library. getResponse turns a host name or IPv4 address
 * into a query name, sends one query and returns the answer, authority and additional records
 * together. The MX, PTR, A, SOA and LOC lookups each call getResponse and keep records of their
 * type. getByName chains a PTR lookup into an A lookup for numeric input. SOA and LOC are
 * serializable value holders copied from the matching records, and main is a command-line probe
 * driven by system properties.
 */
package com.telnorix.util;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.LOCRecord;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SOARecord;
import org.xbill.DNS.Type;
import org.xbill.DNS.dns;

public class DnsUtil {
    /**
     * The constructor lowercases admin and host, so neither may be null; toString shows only
     * admin, host, expire, minimum and refresh.
     */
    public static class SOA implements Serializable {
        public SOA(String admin, String host, int expire, int minimum,
                int refresh, int retry, int serial) {
            this.admin = admin.toLowerCase();
            this.host = host.toLowerCase();
            this.expire = expire;
            this.minimum = minimum;
            this.refresh = refresh;
            this.retry = retry;
            this.serial = serial;
        }

        public String toString() {
            return "SOA(" + admin + "," + host + "," + expire + "," + minimum
                    + "," + refresh + ")";
        }

        public final String admin;

        public final String host;

        public final int expire;

        public final int minimum;

        public final int refresh;

        public final int retry;

        public final int serial;
    }

    /**
     * Holds the LOCRecord getter values unchanged.
     */
    static public class LOC implements Serializable {
        public LOC(double latitude, double longitude, double altitude,
                double size, double hprecision, double vprecision) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
            this.size = size;
            this.hprecision = hprecision;
            this.vprecision = vprecision;
        }

        public final double latitude;

        public final double longitude;

        public final double altitude;

        public final double size;

        public final double hprecision;

        public final double vprecision;
    }

    private DnsUtil() {
    }

    /**
     * Collects the MX targets from every returned section in response order, without their
     * preference values, as lowercase names with no trailing dot; no MX records gives an empty
     * array.
     */
    static public String[] getMailExchanger(String host) throws Exception {
        Vector v = new Vector();
        for (Enumeration r = getResponse(host, Type.MX); r.hasMoreElements();) {
            Record rec = (Record) r.nextElement();
            if (rec instanceof MXRecord) {
                Name mx = ((MXRecord) rec).getTarget();
                v.addElement(toString(mx));
            }
        }
        String[] res = new String[v.size()];
        v.copyInto(res);
        return res;
    }

    /**
     * Returns the first PTR target, or null if there is none; a dotted IPv4 host is reversed by
     * getResponse into its in-addr.arpa name.
     */
    static public String ptrLookup(String host) throws Exception {
        for (Enumeration r = getResponse(host, Type.PTR); r.hasMoreElements();) {
            Record rec = (Record) r.nextElement();
            if (rec instanceof PTRRecord) {
                return toString(((PTRRecord) rec).getTarget());
            }
        }
        return null;
    }

    /**
     * For example "Mail.Example.COM." becomes "mail.example.com".
     */
    static public String toString(Name name) {
        String s = name.toString().toLowerCase();
        if (s.endsWith(".")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * For a dotted IPv4 address, this resolves the PTR name and returns that name's A address,
     * which need not equal the input. For a name, it returns the A lookup result, which can be
     * null.
     */
    static public InetAddress getByName(String host) throws UnknownHostException {
        try {
            if (isIpAddress(host)) {
                String name = ptrLookup(host);
                if (name == null) {
                    throw new UnknownHostException(host + " not found");
                }
                return lookup(name);
            } else {
                return lookup(host);
            }
        } catch (UnknownHostException ex) {
            throw ex;
        } catch (Throwable t) {
            throw new UnknownHostException(host + " not found: " + t);
        }
    }

    /**
     * Returns the first A record address, or null if there is none.
     */
    static public InetAddress lookup(String host) throws Exception {
        for (Enumeration r = getResponse(host, Type.A); r.hasMoreElements();) {
            Record rec = (Record) r.nextElement();
            if (rec instanceof ARecord) {
                return ((ARecord) rec).getAddress();
            }
        }
        return null;
    }

    /**
     * Returns an SOA built from the first SOA record in any returned section, or null if there is
     * none. Because authority records are included, a name may yield its zone's SOA. Failures are
     * printed, then rethrown.
     */
    static public SOA soa(String host) throws Exception {
        if (host == null) {
            throw new IllegalArgumentException("Null address");
        }

        try {
            for (Enumeration r = getResponse(host, Type.SOA); r
                    .hasMoreElements();) {
                Record rec = (Record) r.nextElement();
                if (rec instanceof SOARecord) {
                    SOARecord soa = (SOARecord) rec;
                    return new SOA(toString(soa.getAdmin()),
                            toString(soa.getHost()), soa.getExpire(), soa
                                    .getMinimum(), soa.getRefresh(), soa
                                    .getRetry(), soa.getSerial());
                }
            }
            return null;
        } catch (Exception ex) {
            System.out.println("DnsUtil.soa(" + host + ") failed " + ex);
            throw ex;
        }
    }

    /**
     * Same pattern as soa, for the first LOC record.
     */
    static public LOC loc(String host) throws Exception {
        if (host == null) {
            throw new IllegalArgumentException("Null address");
        }

        try {
            for (Enumeration r = getResponse(host, Type.LOC); r
                    .hasMoreElements();) {
                Record rec = (Record) r.nextElement();
                if (rec instanceof LOCRecord) {
                    LOCRecord loc = (LOCRecord) rec;
                    return new LOC(loc.getLatitude(), loc.getLongitude(), loc
                            .getAltitude(), loc.getSize(), loc.getHPrecision(),
                            loc.getVPrecision());
                }
            }
            return null;
        } catch (Exception ex) {
            System.out.println("DnsUtil.loc(" + host + ") failed " + ex);
            throw ex;
        }
    }

    /**
     * True for any non-empty string ending in a digit, such as "10.1" or "host1".
     */
    public static boolean canbeIpAddress(String host) {
        if (host == null || host.length() == 0) {
            return false;
        }
        return Character.isDigit(host.charAt(host.length() - 1));
    }

    public static boolean isIpAddress(String host) {
        if (host == null || host.length() == 0) {
            return false;
        }

        if (host.charAt(0) == '.' || host.charAt(host.length() - 1) == '.') {
            return false;
        }

        int numDots = 0;
        for (int i = 0; i < host.length(); i++) {
            if (Character.isDigit(host.charAt(i)) || host.charAt(i) == '.') {
                // ignore
            } else {
                return false;
            }
            if (host.charAt(i) == '.') {
                numDots++;
            }
        }
        return numDots == 3;
    }

    static public Enumeration getResponse(String host, short type)
            throws Exception {
        if (host == null) {
            throw new IllegalArgumentException("Null address");
        }
        host = host.trim();
        Name name = null;
        // A full address is handed to dns.inaddrString to build its reverse-lookup name.
        if (isIpAddress(host)) {
            String s = dns.inaddrString(host);
            name = new Name(s);
        } else if (canbeIpAddress(host)) {
            String[] str = StringHelper.split(host, ".");
            if (str.length == 0) {
                throw new IllegalArgumentException("Illegal host " + host);
            } else if (str.length == 1) {
                name = new Name(str[0] + ".0.0.0.IN-ADDR.ARPA.");
            } else if (str.length == 2) {
                name = new Name(str[1] + ".0.0." + str[0] + ".IN-ADDR.ARPA.");
            } else if (str.length == 3) {
                name = new Name(str[2] + ".0." + str[1] + "." + str[0]
                        + ".IN-ADDR.ARPA.");
            } else if (str.length == 4) {
                name = new Name(str[3] + "." + str[2] + "." + str[1] + "."
                        + str[0] + ".IN-ADDR.ARPA.");
            }
        } else {
            name = new Name(host);
        }
        if (DEBUG) {
            System.out.println("getResponse(" + host
                    + ") calling Record.newRecord(" + name + "," + type + ","
                    + org.xbill.DNS.DClass.IN + ")");
        }
        Message query = Message.newQuery(Record.newRecord(name, type,
                org.xbill.DNS.DClass.IN));
        // Each call builds its own ExtendedResolver and sends one query through it.
        Resolver res = new ExtendedResolver();
        Message response = res.send(query);
        Vector v = new Vector();
        // Section 0 is the question section and is skipped; sections 1 to 3 (answer, authority,
        // additional) are merged in that order.
        for (int j = 0; j < 4; j++) {
            if (j == 0) {
                continue;
            }
            for (Enumeration r = response.getSection(j); r.hasMoreElements();) {
                Object o = r.nextElement();
                if (DEBUG) {
                    System.out.println("Next " + o.getClass().getName() + ":"
                            + o);
                }
                v.addElement(o);
            }
        }
        return v.elements();
    }

    /**
     * The mx, soa, lookup and ptr system properties pick the queries run for each argument, with
     * only soa on by default; the first exception stops the remaining arguments.
     */
    public static void main(String[] args) {
        try {
            boolean mx = System.getProperty("mx", "false").equals("true");
            boolean soa = System.getProperty("soa", "true").equals("true");
            boolean lookup = System.getProperty("lookup", "false")
                    .equals("true");
            boolean ptr = System.getProperty("ptr", "false").equals("true");
            for (int i = 0; i < args.length; i++) {
                if (mx) {
                    System.out.println("MX(" + args[i] + "): "
                            + StringHelper.join(getMailExchanger(args[i]), ","));
                }
                if (soa) {
                    System.out.println("SOA(" + args[i] + "): "
                            + DnsUtil.soa(args[i]));
                }
                if (lookup) {
                    System.out.println("InetAddress(" + args[i] + "): "
                            + java.net.InetAddress.getByName(args[i]));
                    System.out.println("A lookup (" + args[i] + "): "
                            + getByName(args[i]));
                }
                if (ptr) {
                    System.out.println("PTR(" + args[i] + "): "
                            + ptrLookup(args[i]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same "debug" property as DebugTimer and turns on query tracing to standard output.
     */
    final static boolean DEBUG = System.getProperty("debug", "false").equals(
            "true");

    final static boolean ANY_RECORD = System.getProperty("dnsutil.anyrecord",
            "true").equals("true");
}
