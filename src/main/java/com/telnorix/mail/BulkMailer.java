/*
 * Sends one prepared JavaMail message to many recipients by delivering straight to each recipient
 * domain's mail exchangers. sendMessage splits the addresses into per-domain groups with
 * createGroups, resolves each domain's MX hosts through MxHelper.lookup, and hands each group to
 * sendEmails, which opens one SmtpClient for that domain. Per-recipient failures come back as
 * address and reason String pairs, collected into a single list. main is a sample driver that
 * builds a message and prints those pairs.
 */
package com.telnorix.mail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class BulkMailer {
    /**
     * Returns the results of all groups in one list. A domain with no MX host gets one {address,
     * reason} pair per recipient instead of a delivery attempt, while exceptions from sending
     * propagate and stop the remaining groups.
     */
    public static ArrayList sendMessage(String[] recipients,
    						Message message,
    						Session session,
    						PasswordAuthentication auth) 
    								throws AddressException,
    								MessagingException,
    								IOException {
    	ArrayList resultsAll = new ArrayList();
    	
	    String[][] groups = createGroups(recipients);
	    for (int i = 0; i < groups.length; i++) {
	        String domain = groups[i][0].substring(groups[i][0].indexOf('@') + 1);
	        
	        // Only an address ending in '@' makes this empty; such a group is skipped and its
	        // recipients get no entry in the results.
	        if (domain == null || domain.length() == 0) continue;
	        
	        String[] mxHosts = MxHelper.lookup(domain);
	        
	        // A null or empty array, or a blank first name, means the lookup found nothing usable
	        // for this domain.
	        if (mxHosts == null || mxHosts.length == 0 || mxHosts[0].length() == 0) {
	        	for (int j = 0; j < groups[i].length; j++) {
	        		String[] bounce = new String[] {groups[i][j], "Mail Server not found for domain " + domain};
	        		resultsAll.add(bounce); 
	        	}
	        } else {			         
		        ArrayList results = sendEmails(groups[i], domain, mxHosts, message, session, auth);
		        // A null list from send adds nothing.
		        for (int j = 0; results != null && j < results.size(); j++) {
		            resultsAll.add(results.get(j)); 
		        }
	        }
	    }
    	return resultsAll;
    }
    
    
    public static ArrayList sendEmails(String[] recipients, 
                        String domain,
                        String[] mxHosts,
                        Message message,
			    		Session session,
			    		PasswordAuthentication auth)
    								throws AddressException,
    								MessagingException,
    								IOException 
    {  
        // One client per domain, given that domain's MX hosts in priority order along with the
        // shared session and credentials, on SmtpClient.SMTP_PORT.
        SmtpClient smtp = new SmtpClient(domain, mxHosts, SmtpClient.SMTP_PORT, session, auth);
		return smtp.send(recipients, message);
    }
    
    protected static String[][] createGroups(String[] list) {
        HashMap groups = new HashMap();
        for (int i = 0; list != null && i < list.length; i++) {
	        String address = list[i];
	        String domain = address.substring(address.indexOf('@') + 1);
	        ArrayList internalList = (ArrayList)groups.get(domain);
	        if (internalList == null)   internalList = new ArrayList();
	        internalList.add(address);
	        // Putting the same list back is harmless for an existing key and stores it the first
	        // time a domain is seen.
	        groups.put(domain, internalList);
        }
        String[][] groupsArray = new String[groups.size()][];
        int i = 0;
        Iterator position = groups.values().iterator();
        while (position.hasNext()) {
	        ArrayList addr = (ArrayList)position.next();
	        groupsArray[i] = new String[addr.size()];
	        for (int j = 0; j < addr.size(); j++) 
	            groupsArray[i][j] = (String)addr.get(j);
	        i++;
        }
        return groupsArray;
    }
    
    /**
     * Sample entry point: with no argument it sends a plain-text body, and with one argument it
     * adds the named file as a second MIME part after the text.
     */
    public static void main(String[] args) throws Exception {
       	String from = "from@somehost.com";
    	String[] recipients = {"user@mailer.example", "root@mailer.example"
};
        
		Session session = Session.getDefaultInstance(System.getProperties(), null);
	    
		Message message = new MimeMessage(session);
	    message.setFrom(new InternetAddress(from));
	    // The visible To header holds a single placeholder address; the actual delivery targets
	    // come from the recipients array passed to sendMessage, not from this header.
	    InternetAddress[] dest = {new InternetAddress("Undisclosed-Recipients@mailer.example")};
	    message.setRecipients(Message.RecipientType.TO, dest);
	    message.setSentDate(new Date());
	    message.setHeader("X-Mailer", "PlexBulkMailer");
	    
	    if (args.length == 0) {
		    message.setSubject("main subject - " + new Date());
		    message.setText("main -my text");	    
	    } else {
		    message.setSubject("main subject w/att - " + new Date());
		    MimeBodyPart mbp1 = new MimeBodyPart ();
		    mbp1.setText ("main -my text/w att");
			
	        MimeBodyPart mbp2 = new MimeBodyPart ();
	        FileDataSource fds = new FileDataSource (args[0]);
	        mbp2.setDataHandler (new DataHandler (fds));
	        mbp2.setFileName (fds.getName ());
	        
	        Multipart mp = new MimeMultipart ();
	        mp.addBodyPart (mbp1);
	        mp.addBodyPart (mbp2);
	        
	        message.setContent (mp);	    
	    }
        
        // Null credentials are passed unchanged to each SmtpClient.
        PasswordAuthentication auth = null;
        
        ArrayList results = sendMessage(recipients, message, session, auth);
        for (int i = 0; i < results.size(); i++) {
            // Each result is read as an address and reason pair, matching the bounce entries that
            // sendMessage builds.
            String[] bounce = (String[])results.get(i);
            System.out.println("Bounced: " + bounce[0] + " due to " + bounce[1]);
        }
		System.out.println("Sent completed");
    }
}
