/*
 * Command-line tool that either decrypts an archive into a directory or, with -encrypt, zips the
 * named files into a temporary archive and encrypts that. It uses a password-based algorithm, or a
 * key from a keystore when -f names an existing file. main parses the options, checks the required
 * ones and delegates to CryptFacade. It exits with status 0 on success and 1 on any failure, and
 * usage exits with status 2.
 */
package com.telnorix.fcrypt;

import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.fcrypt.util.CryptFacade;
import com.telnorix.util.Archiver;

import java.io.File;
import java.util.ArrayList;

public class DecryptMain {

  /**
   * Lists the accepted names straight from the CryptFacade arrays. It never returns, because it
   * exits with status 2.
   */
  public static void usage() {
    System.err.println("Usage: Decrypt By Pass-Phrase");
    System.err
        .println("\tjava -jar plexdecrypt.jar -p passphrase -a algorthm -o out-dir");
    System.err.println("\t\tWhere algorithm can be");
    for (int i = 0; i < CryptFacade.PBE_ALGORITHMS.length; i++) {
      System.err.println("\t\t\t" + CryptFacade.PBE_ALGORITHMS[i]);
    }
    System.err.println("\tFor Example,");
    System.err
        .println("\t\tjava -jar plexdecrypt.jar -p mypassword -a PBEWithMD5AndDES -o c:\\mydir");
    System.err.println("Usage: Decrypt By Digital Certificate");
    System.err
        .println("\tjava -jar plexdecrypt.jar -f key-store-file [-hmac|-sig] -p key-password -s store-password -n alias-name -a algorthm -o out-dir");
    System.err.println("\t\tWhere algorithm can be");
    for (int i = 0; i < CryptFacade.CRYPT_ALGORITHMS.length; i++) {
      System.err.println("\t\t\t" + CryptFacade.CRYPT_ALGORITHMS[i]);
    }
    System.err.println("\tFor Example,");
    System.err
        .println("\t\tjava -jar plexdecrypt.jar -f .keystore -hmac -p mypassword -s mypassword -n myalias -a AES -o c:\\mydir");
    System.err
        .println("Note: If the output directory already contains files, they may be overwritten if they have same name as file-names in this archive.");
    System.err
        .println("If you don't have Java 1.4 or above install, download it freely from\n\thttp://java.sun.com/j2se/1.4.1/download.html");
    System.exit(2);
  }

  public static void main(String args[]) {
    File outputDir = null;
    String algorithm = null;
    // Defaults to true, the same value that -hmac sets.
    boolean asSignature = true;
    String alias = null;
    String hint = null;
    String password = null;
    String storePassword = null;
    File keyStoreFile = null;
    boolean encrypt = false;
    try {
      // Registers the security provider before any crypto call.
      ConfigManager.addSecurityProvider();
      for (int i = 0; i < args.length; i++) {
        // Any two-character argument in last place ends parsing, so args[++i] cannot run past the
        // end. For example, "-o out -p" stops with password still null, which then triggers usage.
        if (args[i].length() == 2 && i == args.length - 1) {
          break; // an option of two letters without its value
        } else if (args[i].equalsIgnoreCase("-a")) {
          algorithm = args[++i];
        } else if (args[i].equalsIgnoreCase("-o")) {
          outputDir = new File(args[++i]);
        } else if (args[i].equalsIgnoreCase("-f")) {
          keyStoreFile = new File(args[++i]);
        } else if (args[i].equalsIgnoreCase("-p")) {
          password = args[++i];
        } else if (args[i].equalsIgnoreCase("-h")) {
          hint = args[++i];
        } else if (args[i].equalsIgnoreCase("-s")) {
          storePassword = args[++i];
        } else if (args[i].equalsIgnoreCase("-n")) {
          alias = args[++i];
        } else if (args[i].equalsIgnoreCase("-encrypt")) {
          encrypt = true;
        } else if (args[i].equalsIgnoreCase("-hmac")) {
          asSignature = true;
        } else if (args[i].equalsIgnoreCase("-sig")) {
          asSignature = false;
        }
      }
      // Algorithm, output dir and a password of at least 8 characters are required. The store
      // password and alias are not checked.
      if (algorithm == null || outputDir == null || password == null
          || password.length() < 8) {
        usage();
      }
      File tempArchiveFile = null;
      if (encrypt) {
        ArrayList files = new ArrayList();
        // Second pass: skips each option, plus the value after a two-letter option, and keeps only
        // names that exist. For "-encrypt -p secret123 -o out a.txt", only a.txt is collected, if
        // it exists.
        for (int i = 0; i < args.length; i++) {
          File file = new File(args[i]);
          if (args[i].startsWith("-")) {
            // an option; those of two letters take a value
            i += args[i].length() == 2 ? 1 : 0;
          } else if (file.exists()) {
            files.add(file);
          }
        }
        // With nothing to encrypt, main returns without output.
        if (files.size() == 0) {
          return;
        }
        // The temp file is named with prefix "zip" and the output dir name as suffix, and it is
        // removed when the JVM exits.
        tempArchiveFile = File.createTempFile("zip", outputDir.getName());
        tempArchiveFile.deleteOnExit();
        Archiver.archive(tempArchiveFile, null, files);
      }
      // A -f file that does not exist sends control to the password-based branch.
      if (keyStoreFile != null && keyStoreFile.exists()) {
        // using key certificate
        for (int i = 0; i < CryptFacade.CRYPT_ALGORITHMS.length; i++) {
          if (algorithm.equalsIgnoreCase(CryptFacade.CRYPT_ALGORITHMS[i])) {
            algorithm = CryptFacade.CRYPT_ALGORITHMS[i];
            break;
          }
        }
        if (encrypt) {
          String outputFileName = CryptFacade.encryptSelfFile(tempArchiveFile,
              outputDir, keyStoreFile, algorithm, storePassword, password,
              asSignature, alias, hint);
          // Only the keystore variant's returned file name is printed.
          System.out.println(outputFileName);
        } else {
          if (!outputDir.exists()) {
            outputDir.mkdirs();
          }
          CryptFacade.decryptFile(outputDir, keyStoreFile, algorithm,
              storePassword, password, asSignature, alias);
        }
      } else {
        for (int i = 0; i < CryptFacade.PBE_ALGORITHMS.length; i++) {
          if (algorithm.equalsIgnoreCase(CryptFacade.PBE_ALGORITHMS[i])) {
            algorithm = CryptFacade.PBE_ALGORITHMS[i];
            break;
          }
        }
        if (encrypt) {
          CryptFacade.encryptSelfFile(tempArchiveFile, outputDir, algorithm,
              password, null);
        } else {
          if (!outputDir.exists()) {
            outputDir.mkdirs();
          }
          CryptFacade.decryptSelfFile(outputDir, algorithm, password);
        }
      }

      System.exit(0);
    } catch (Throwable ex) {
      ex.printStackTrace(System.out);
      System.exit(1);
    }
  }

}
