/*
 * Reports where a class was loaded from. which loads the class by name, which also initializes it,
 * and returns its code source location as a string. It returns an empty string when no location is
 * recorded, as for bootstrap classes.
 */
package com.telnorix.util;

import java.security.CodeSource;

public class Jwhich {
    public static String which(String className) throws Exception {
        Class cls = Class.forName(className);
        CodeSource codeSource = cls.getProtectionDomain().getCodeSource();
        
        if(codeSource==null || codeSource.getLocation()==null){
            return "";
        }
        else if (codeSource.getLocation().toExternalForm().endsWith(".jar")){
            return codeSource.getLocation().toExternalForm();            
        }
        else {
            return codeSource.getLocation().toExternalForm();
        }
       
    }
    
    /**
     * Prints one location line per argument; a failure for one name is printed with its stack
     * trace, and the loop moves on to the next name.
     */
    public static void main(String[] args) {
        for (int i=0; i<args.length; i++) {
            try {
                System.out.println(which(args[i]));
            } catch (Exception e) {
                System.out.println("Unable to find code source for "+args[i]+": " + e);
                e.printStackTrace(System.out);
            }
        }
    }
    
    private static final char separator = 
        System.getProperty("file.separator").charAt(0);
}
