package com.telnorix.util;

import java.net.InetAddress;

public class LocalHost {
    private static String name;
    private static String ip;
    private static InetAddress local = null;

    static {
        try {
            InetAddress addresses[] = null;

            String host = InetAddress.getLocalHost().getHostName();
            addresses = InetAddress.getAllByName(host);
            if (addresses.length==0) {
                local = null;
            }
            else if (addresses.length==1) {
                local = addresses[0];
            }
            else {
                // prefer an address other than the loopback one
                for(int i=0; i<addresses.length; i++) {
                    if (!addresses[i].getHostAddress().equals("127.0.0.1")) {
                        local = addresses[i];
                        break;
                    }                    
                }
                if (local==null) {
                    local = addresses[0];
                }
            }
        } catch (Exception e) {
            try {
                local = InetAddress.getLocalHost();
            } catch (Exception e2)
            {
            }
        }
        
        // If no address was found, local is null and these calls throw, so name and ip both fall
        // back to "localhost".
        try {
            name = local.getHostName();
        }
        catch (Exception e)
        {
            name = "localhost";
        }

        try {
            ip = local.getHostAddress();
        }
        catch (Exception e)
        {
            ip = "localhost";
        }
    }

    /**
     * May return null when no address could be resolved.
     */
    public static InetAddress getInetAddress() {
        return local;
    }
    
    public static String getHostAddress() {
        return ip;
    }
    
    public static String getHostName() {
        return name;
    }
    
    public static String getDomainName() {
        // Returns everything after the first dot: "build1.lab.example.org" gives
        // "lab.example.org", and a name with no dot gives "".
        int pos = name.indexOf(".");
        if (pos == -1) {
            return "";
        }        
        return name.substring(pos+1);
    }
    
    public static void main(String[] args) {
        System.out.println("host name " + LocalHost.getHostName() + 
                           ", ip " + LocalHost.getHostAddress() + 
                           ", domain name " + LocalHost.getDomainName()
                           );
    }
}
