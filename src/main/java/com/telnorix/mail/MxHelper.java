/*
 * Resolves DNS information for mail delivery using dnsjava. lookup turns an address or domain into
 * its MX host names, lowest priority value first, and keeps them in a static cache. getResponse
 * performs the raw query and returns records from every section except the question, which lookup
 * then filters down to MX records. getDomain reduces a host name to its registrable domain with
 * the help of the DOMAIN_EXTENSIONS suffix table. The getLocal methods derive the same details for
 * this machine from an address found once by findLocalInetAddress and kept in a static field.
 */
package com.telnorix.mail;

import com.telnorix.util.StringHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.WeakHashMap;

import org.xbill.DNS.DClass;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;
import org.xbill.DNS.dns;

public class MxHelper {
	/**
	 * Orders MXRecords by ascending priority value, so the most preferred exchanger sorts first;
	 * any argument that is not an MXRecord throws ClassCastException.
	 */
	protected static class MxCmp implements Comparator {
	    public int compare(Object a, Object b) {
	        MXRecord ar = (MXRecord)a;
	        MXRecord br = (MXRecord)b;
	        return ar.getPriority() - br.getPriority();
	    }
	}

	/**
	 * Suffix table consulted by getDomain. There, only entries of the form .xxx.yy can match: a
	 * last label of two letters after a label of at most three, because getDomain builds its
	 * candidate only in that shape.
	 */
	public static final String[] DOMAIN_EXTENSIONS = new String[] { ".a", ".ab.ca", ".ac", ".ac.at", ".ac.cn", 
		".ac.cr", ".ac.cy", ".ac.fj", ".ac.gg", ".ac.id", ".ac.il", ".ac.im", ".ac.in", ".ac.je", ".ac.jp", 
		".ac.kr", ".ac.nz", ".ac.pa", ".ac.th", ".ac.ug", ".ac.uk", ".ac.yu", ".ac.za", ".ad", ".ad.jp", 
		".ae", ".aero", ".af", ".ag", ".ah.cn", ".ai", ".al", ".alderney.gg", ".alt.za", ".am", ".an", 
		".ao", ".aq", ".ar", ".arpa", ".art.br", ".art.do", ".arts.co", ".arts.ve", ".as", ".asn.au", 
		".asn.lv", ".at", ".au", ".aw", ".az", ".ba", ".bb", ".bbs.tr", ".bc.ca", ".bd", ".be", ".bf", 
		".bg", ".bh", ".bi", ".bib.ve", ".bitnet", ".biz", ".bj", ".bj.cn", ".bm", ".bn", ".bo", ".br", 
		".bs", ".bt", ".bv", ".bw", ".by", ".bz", ".ca", ".cc", ".cf", ".cg", ".ch", ".ci", ".ck", ".cl", 
		".cm", ".cn", ".co", ".co.at", ".co.ck", ".co.cr", ".co.gg", ".co.hu", ".co.id", ".co.il", ".co.im", 
		".co.in", ".co.je", ".co.jp", ".co.kr", ".co.nz", ".co.sv", ".co.th", ".co.ug", ".co.uk", ".co.ve", 
		".co.vi", ".co.yu", ".co.za", ".com", ".com.ac", ".com.ae", ".com.ar", ".com.au", ".com.az", 
		".com.bb", ".com.bm", ".com.br", ".com.bs", ".com.cn", ".com.co", ".com.cu", ".com.cy", ".com.do", 
		".com.ec", ".com.eg", ".com.fj", ".com.ge", ".com.gu", ".com.hk", ".com.jo", ".com.kh", ".com.la", 
		".com.lb", ".com.lc", ".com.lv", ".com.ly", ".com.mm", ".com.mo", ".com.mt", ".com.mx", ".com.my", 
		".com.na", ".com.nc", ".com.ni", ".com.np", ".com.pa", ".com.pe", ".com.ph", ".com.pl", ".com.py", 
		".com.ru", ".com.sg", ".com.sh", ".com.sy", ".com.tn", ".com.tr", ".com.tw", ".com.ua", ".com.uy", 
		".com.ve", ".conf.au", ".conf.lv", ".coop", ".cq.cn", ".cr", ".cs", ".csiro.au", ".cu", ".cv", 
		".cx", ".cy", ".cz", ".de", ".dj", ".dk", ".dm", ".do", ".dz", ".ec", ".ed.cr", ".edu", ".edu.ac", 
		".edu.bm", ".edu.cn", ".edu.co", ".edu.do", ".edu.ec", ".edu.eg", ".edu.ge", ".edu.gu", ".edu.jo", 
		".edu.lc", ".edu.lv", ".edu.mm", ".edu.mo", ".edu.my", ".edu.pa", ".edu.py", ".edu.sg", ".edu.sh", 
		".edu.tr", ".edu.tw", ".edu.uy", ".edu.ve", ".edu.yu", ".edu.za", ".edunet.tn", ".ee", ".eg", ".eh", 
		".ens.tn", ".er", ".ernet.in", ".es", ".esp.br", ".et", ".etc.br", ".eu", ".eun.eg", ".fi", ".fi.cr", 
		".fin.ec", ".fin.tn", ".firm.co", ".firm.ve", ".fj", ".fk", ".fm", ".fo", ".fr", ".fx", ".g12.br", 
		".ga", ".gb", ".gd", ".gd.cn", ".ge", ".gen.nz", ".gf", ".gg", ".gh", ".gi", ".gl", ".gm", ".gn", 
		".go.cr", ".go.id", ".go.kr", ".go.th", ".go.ug", ".gob.pa", ".gov", ".gov.ac", ".gov.au", ".gov.bm", 
		".gov.br", ".gov.cn", ".gov.co", ".gov.cy", ".gov.do", ".gov.ec", ".gov.eg", ".gov.fj", ".gov.ge", 
		".gov.gg", ".gov.gu", ".gov.il", ".gov.im", ".gov.in", ".gov.je", ".gov.jo", ".gov.jp", ".gov.lb", 
		".gov.lc", ".gov.lv", ".gov.mm", ".gov.mo", ".gov.my", ".gov.sg", ".gov.sh", ".gov.tn", ".gov.tr", 
		".gov.ua", ".gov.uk", ".gov.ve", ".gov.za", ".gove.tw", ".govt.nz", ".gp", ".gq", ".gr", ".gs", 
		".gs.cn", ".gt", ".gu", ".guernsey.gg", ".gw", ".gx.cn", ".gy", ".gz.cn", ".hb.cn", ".he.cn", ".hi.cn", 
		".hk", ".hk.cn", ".hl.cn", ".hm", ".hn", ".hn.cn", ".hr", ".ht", ".hu", ".id", ".id.au", ".id.fj", 
		".id.lv", ".ie", ".il", ".im", ".in", ".ind.br", ".ind.gg", ".ind.je", ".ind.tn", ".inf.br", ".info", 
		".info.au", ".info.co", ".info.hu", ".info.tn", ".info.ve", ".int", ".int.co", ".int.ve", ".intl.tn", 
		".io", ".iq", ".ir", ".is", ".it", ".je", ".jersey.je", ".jl.cn", ".jm", ".jo", ".jp", ".js.cn", 
		".k12.ec", ".k12.il", ".k12.tr", ".ke", ".kg", ".kh", ".ki", ".km", ".kn", ".kp", ".kr", ".kw", ".ky", 
		".kz", ".la", ".lb", ".lc", ".li", ".lk", ".lkd.co.im", ".ln.cn", ".lr", ".ls", ".lt", ".ltd.gg", 
		".ltd.je", ".ltd.uk", ".lu", ".lv", ".ly", ".ma", ".mb.ca", ".mc", ".md", ".med.ec", ".mg", ".mh", 
		".mil", ".mil.ac", ".mil.br", ".mil.co", ".mil.do", ".mil.ec", ".mil.ge", ".mil.gu", ".mil.id", 
		".mil.lb", ".mil.lv", ".mil.ph", ".mil.sh", ".mil.tr", ".mil.ve", ".mil.za", ".mk", ".ml", ".mm", 
		".mn", ".mo", ".mo.cn", ".mod.uk", ".mp", ".mq", ".mr", ".ms", ".mt", ".mu", ".muni.il", ".museum", 
		".mv", ".mw", ".mx", ".my", ".mz", ".na", ".name", ".nat.tn", ".nato", ".nb.ca", ".nc", ".ne", ".net", 
		".net.ac", ".net.ae", ".net.ar", ".net.au", ".net.az", ".net.bb", ".net.bm", ".net.br", ".net.bs", 
		".net.cn", ".net.cu", ".net.cy", ".net.do", ".net.ec", ".net.eg", ".net.ge", ".net.gg", ".net.gu", 
		".net.hk", ".net.id", ".net.il", ".net.im", ".net.in", ".net.je", ".net.jo", ".net.jp", ".net.kh", 
		".net.la", ".net.lb", ".net.lc", ".net.lv", ".net.ly", ".net.mm", ".net.mo", ".net.mt", ".net.mx", 
		".net.my", ".net.na", ".net.nc", ".net.np", ".net.nz", ".net.pa", ".net.pe", ".net.ph", ".net.pl", 
		".net.py", ".net.ru", ".net.sg", ".net.sh", ".net.sy", ".net.th", ".net.tn", ".net.tr", ".net.tw", 
		".net.ua", ".net.uk", ".net.uy", ".net.ve", ".net.vi", ".net.za", ".nf", ".nf.ca", ".ng", ".ngo.ph", 
		".ngo.za", ".nhs.uk", ".ni", ".nic.im", ".nic.in", ".nl", ".nm.cn", ".nm.kr", ".no", ".nom.co", 
		".nom.ve", ".nom.za", ".np", ".nr", ".ns.ca", ".nt", ".nt.ca", ".nu", ".nui.hu", ".nx.cn", ".nz", 
		".om", ".on.ca", ".or.cr", ".or.id", ".or.kr", ".or.th", ".or.ug", ".org", ".org.ac", ".org.ae", 
		".org.ar", ".org.au", ".org.az", ".org.bb", ".org.bm", ".org.br", ".org.bs", ".org.cn", ".org.co", 
		".org.cu", ".org.cy", ".org.do", ".org.ec", ".org.eg", ".org.fj", ".org.ge", ".org.gg", ".org.gu", 
		".org.hk", ".org.hu", ".org.il", ".org.im", ".org.je", ".org.jp", ".org.kh", ".org.la", ".org.lb", 
		".org.lc", ".org.lv", ".org.ly", ".org.mm", ".org.mo", ".org.mt", ".org.mx", ".org.my", ".org.na", 
		".org.nc", ".org.nz", ".org.pa", ".org.pe", ".org.ph", ".org.pl", ".org.py", ".org.ru", ".org.sg", 
		".org.sh", ".org.sy", ".org.tn", ".org.tr", ".org.tw", ".org.uk", ".org.uy", ".org.ve", ".org.vi", 
		".org.yu", ".org.za", ".ort.np", ".oz.au", ".pa", ".pe", ".pe.ca", ".pf", ".pg", ".ph", ".pk", ".pl", 
		".plc.co.im", ".plc.uk", ".pm", ".pn", ".police.uk", ".pr", ".priv.hu", ".pro", ".psi.br", ".pt", 
		".pvt.ge", ".pw", ".py", ".qa", ".qc.ca", ".qh.cn", ".re", ".re.kr", ".rec.br", ".rec.co", ".rec.ve", 
		".res.in", ".rnrt.tn", ".rns.tn", ".rnu.tn", ".ro", ".ru", ".rw", ".sa", ".sa.cr", ".sark.gg", ".sb", 
		".sc", ".sc.cn", ".sch.gg", ".sch.je", ".sch.uk", ".school.fj", ".school.za", ".sci.eg", ".sd", ".se", 
		".sg", ".sh", ".sh.cn", ".si", ".sj", ".sk", ".sk.ca", ".sl", ".sld.pa", ".sm", ".sn", ".sn.cn", ".so", 
		".sr", ".st", ".store.co", ".store.ve", ".su", ".sv", ".sx.cn", ".sy", ".sz", ".tc", ".td", ".tec.ve", 
		".telememo.au", ".tf", ".tg", ".th", ".tj", ".tj.cn", ".tk", ".tm", ".tm.hu", ".tm.za", ".tmp.br", 
		".tn", ".to", ".tourism.tn", ".tp", ".tr", ".tt", ".tv", ".tw", ".tw.cn", ".tz", ".ua", ".ug", ".uk", 
		".um", ".us", ".uy", ".uz", ".va", ".vc", ".ve", ".vg", ".vi", ".vn", ".vu", ".web.co", ".web.do", 
		".web.ve", ".web.za", ".wf", ".ws", ".xj.cn", ".xz.cn", ".ye", ".yk.ca", ".yn.cn", ".yt", ".yu", 
		".za", ".zj.cn", ".zm", ".zr", ".zw" };

	
	
	
    /**
     * MX hosts for the domain of this machine's host name, as derived by getDomain.
     */
    public static String[] lookupLocal() {
        return lookup(getLocalDomain());
    }

    /**
     * Accepts either a full address or a bare domain; everything up to and including the first '@'
     * is dropped before the cache and DNS are consulted. Returns null when the query fails or
     * yields no MX records, otherwise the target host names sorted by preference.
     */
    public static String[] lookup(String address) {
    	int i = address.indexOf('@');
    	if (i != -1) address = address.substring(i + 1);
    	
        String[] result = (String[])cache.get(address);
        // A cached array is used only if its first name is non-empty; otherwise the query runs
        // again and overwrites the entry.
        if (result != null && result.length > 0 && result[0].length() > 0) return result;
        ArrayList recordList = getResponse(address, Type.MX);
        if (recordList == null || recordList.size() == 0) return null;
        ArrayList mxRecords = new ArrayList();
        for (int j = 0; j < recordList.size(); j++) {
            Object r = recordList.get(j);
            // Records from the authority and additional sections arrive here too, so anything that
            // is not an MX record is dropped.
            if (r instanceof MXRecord) {
                mxRecords.add(r);
            }
        }
        if (mxRecords.size() == 0) return null;
        // Example: records with priority 20 for b.example and 10 for a.example come out as
        // a.example, then b.example.
        Collections.sort(mxRecords, new MxCmp());
        result = new String[mxRecords.size()];
        for (int j = 0; j < mxRecords.size(); j++) {
            MXRecord r = (MXRecord)mxRecords.get(j);
			result[j] = r.getTarget().toString();
        }
        // Keyed by the stripped domain, so later lookups for any address at that domain reuse this
        // array. A WeakHashMap may drop the entry once the key string is no longer referenced
        // elsewhere, after which the query is repeated.
        cache.put(address, result);
        return result;
    }
    
    /**
     * Resolves the local address lazily on first use. Returns null if both resolution attempts in
     * findLocalInetAddress failed, and getLocalAddress and getLocalName then throw
     * NullPointerException.
     */
    public static InetAddress getLocalInetAddress() {
        if (local == null) findLocalInetAddress();
        return local;
    }
    
    public static String getLocalAddress() {
        return getLocalInetAddress().getHostAddress();
    }
    
    public static String getLocalName() {
        return getLocalInetAddress().getHostName();
    }

    /**
     * Null when getDomain cannot reduce the local host name.
     */
    public static String getLocalDomain() {
        return getDomain(getLocalName());
    }

    /**
     * Returns the registrable part of a host or address. IP addresses come back unchanged;
     * otherwise it returns the last two labels, or three when the last two form a listed country
     * suffix. Any exception, including the one raised for a null or empty argument, is caught and
     * turns into null.
     */
    public static String getDomain(String address) {
    	try {
	        if (address == null || address.length() == 0) 
	        	throw new IllegalArgumentException("Address not specified");
	        
	        int i = address.indexOf('@');
	    	if (i != -1) address = address.substring(i + 1);
	    	
	        if (isIpAddress(address)) return address;
	        
	        address.toLowerCase().trim();
	        
	        // These lower-cased, trimmed labels drive all of the counting below.
	        String[] list = StringHelper.split(address.toLowerCase().trim(), ".");
	        int limit = 2;
	        
	        // known two-part suffixes such as .co.uk keep one more label
	        if (list.length > 2 &&  
	        	list[list.length - 1].length() == 2 &&
	        	list[list.length - 2].length() <= 3) {
	        
	            // Only reached for names of three or more labels that end in a two-letter label
	            // after a label of at most three letters, e.g. mail.example.co.uk gives .co.uk.
	            String countryCode = "." + list[list.length - 2] + "." + list[list.length - 1];
	        	for (int j = 0; j < DOMAIN_EXTENSIONS.length; j++) {
	        		if (DOMAIN_EXTENSIONS[j].equals(countryCode)) {
	        			limit++;
	        			break;
	        		}
	        	}
	        }
	        
	        StringBuffer buffer = new StringBuffer(128);
	        int start = 0;
	        // Names with fewer labels than limit, such as localhost, are returned whole rather
	        // than indexed below zero.
	        if (list.length - limit >= 0) start = list.length - limit;
	        for (int j = start; j < list.length; j++) {
	            buffer.append(list[j]);
	            if (j != list.length - 1) buffer.append('.');
	        }
	        return buffer.toString();
    	} catch (Exception e) {
    		return null;
    	}
    }
    
    public static boolean isIpAddress(String address) {
        if (address == null || address.length() == 0) return false;
        int i = address.indexOf('@');
        if (i != -1) address = address.substring(i + 1);
        if (address.charAt(0) == '.' || address.charAt(address.length() - 1) == '.') return false;
        int dots = 0;
        for (int j = 0; j < address.length(); j++) {
            if (!Character.isDigit(address.charAt(j)) && address.charAt(j) != '.') return false;
            if (address.charAt(j) == '.')   dots++;
        }
        return dots == 3;
    }

    /**
     * Sends one query of the given record type and returns the records of the answer, authority
     * and additional sections, in that order. Returns null if the resolver throws IOException. A
     * null address throws IllegalArgumentException, and text up to '@' is dropped first.
     */
    protected static ArrayList getResponse(String address, short type) {
    	if (address == null) throw new IllegalArgumentException("Null address");
    	int i = address.indexOf('@');
    	if (i != -1) address = address.substring(i + 1);
    	
        Name name;
        address = address.trim();
    	
        // An IP address is turned into its reverse-lookup name, so the query asks about the
        // address itself rather than treating it as a host name.
        if (isIpAddress(address)) {
            String ptr = dns.inaddrString(address);
            name = new Name(ptr);
        } else {
            name = new Name(address);
        }
        Message query = Message.newQuery(Record.newRecord(name, type, DClass.IN));
        try {
            // A new ExtendedResolver is created on each call, using the resolver configuration
            // dnsjava finds for this system.
            Resolver r = new ExtendedResolver();
            Message response = r.send(query);
            ArrayList result = new ArrayList();
            // Sections are numbered 0 to 3, with 0 the question; skipping it leaves only records
            // returned by the server.
            for (int j = 0; j < 4; j++) {
                if (j == Section.QUESTION) continue;
                Enumeration en = response.getSection(j);
                while (en.hasMoreElements()) {
                    result.add(en.nextElement());
                }
            }
            return result;
        } catch (IOException e) {
        }
        return null;
    }
                           
    /**
     * Synchronized, and it rechecks local, so concurrent first callers resolve only once; the
     * result is then kept for the life of the class.
     */
    protected static synchronized void findLocalInetAddress() {
        if (local != null) return;

        try {
            InetAddress[] addrs = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
            if (addrs.length == 0) {
                local = null;
            } else if (addrs.length == 1) {
                local = addrs[0];
            } else {
                for (int i = 0; i < addrs.length; i++) {
                    if (addrs[i].getHostAddress().equals("127.0.0.1")) continue;
                    local = addrs[i];
                    break;
                }

                if (local == null)  local = addrs[0];
            }
            
        } catch (Exception e) {
            // If name resolution throws, the plain local host address is used. If that also fails,
            // local stays null and the next call tries again.
            try {
                local = InetAddress.getLocalHost();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Maps a stripped domain to the sorted MX host array built by lookup.
     */
    private static WeakHashMap cache = new WeakHashMap();

    /**
     * Local address chosen by findLocalInetAddress; null until a resolution attempt succeeds.
     */
    private static InetAddress local;
}
