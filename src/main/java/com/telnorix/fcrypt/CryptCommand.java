/*
 * Command-line entry point that parses an action, certificate alias, algorithm and input and
 * output files, checks them, runs one operation through Archiver and CryptFacade, and exits.
 * Encryption zips the inputs into a temporary file before encrypting it; decryption reverses this.
 * Digest and signature actions use only the first input, with the output file holding the digest
 * or signature.
 */
package com.telnorix.fcrypt;

import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.event.ErrorEvent;
import com.telnorix.fcrypt.event.ErrorListener;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.fcrypt.util.CryptFacade;
import com.telnorix.util.Archiver;
import com.telnorix.util.StringHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Command class const command for various operations such as encrypting,
 * decrypting, zip, unzip, create message digest, verify message digest, create
 * signature, and verify signature etc.
 * 
 */

public class CryptCommand {

	/**
	 * The codes only need to differ from each other and from -1, which main uses for no action
	 * given.
	 */
	public final static int ACTION_ENCRYPT = 101;
	public final static int ACTION_DECRYPT = 102;
	public final static int ACTION_ZIP = 103;
	public final static int ACTION_UNZIP = 104;
	public final static int ACTION_DIGEST = 105;
	public final static int ACTION_VDIGEST = 106;
	public final static int ACTION_SIGNATURE = 107;
	public final static int ACTION_VSIGNATURE = 108;

	/**
	 * Printing of the chosen action is enabled only when this system property is exactly "true".
	 */
	private static boolean debug = System.getProperty("mailicep.debug",
			"false").equals("true");

	protected static void usage(String msg) {
		System.err.println(msg);
		System.err
				.println("Usage: java -cp plexcrypt.jar "
						+ CryptCommand.class.getName()
						+ " -a [encrypt,decrypt,zip,unzip,digest,vdigest,signature,vsignature]"
						+ " -c [certificate-alias]" + " -l [algoritm]"
						+ " -i \"inputfile1,inputfile2,...\"" + " -o "
						+ "output-file");
		// Ends the JVM here, so main never continues past a failed check.
		System.exit(0);
	}

	public static void main(String[] args) throws Exception {
		// the thread pool keeps the program alive: an error ends it too
		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable error) {
				error.printStackTrace();
				System.exit(1);
			}
		});
		int action = -1;
		String[] filenames = null;
		String outputFilename = null;
		String algorithm = "AES";
		String alias = null;
		// Options match case-insensitively and each consumes the next argument; unknown options
		// are skipped, a repeated option keeps its last value, and an option given last with no
		// value throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-a")) {
				String arg = args[++i];
				if (arg.equalsIgnoreCase("encrypt")) {
					action = ACTION_ENCRYPT;
				} else if (arg.equalsIgnoreCase("decrypt")) {
					action = ACTION_DECRYPT;
				} else if (arg.equalsIgnoreCase("zip")) {
					action = ACTION_ZIP;
				} else if (arg.equalsIgnoreCase("unzip")) {
					action = ACTION_UNZIP;
				} else if (arg.equalsIgnoreCase("digest")) {
					action = ACTION_DIGEST;
				} else if (arg.equalsIgnoreCase("vdigest")) {
					action = ACTION_VDIGEST;
				} else if (arg.equalsIgnoreCase("signature")) {
					action = ACTION_SIGNATURE;
				} else if (arg.equalsIgnoreCase("vsignature")) {
					action = ACTION_VSIGNATURE;
				}
			} else if (args[i].equalsIgnoreCase("-c")) {
				alias = args[++i];
			} else if (args[i].equalsIgnoreCase("-l")) {
				algorithm = args[++i];
			} else if (args[i].equalsIgnoreCase("-i")) {
				// The list is split on any of space, tab, comma or semicolon.
				filenames = StringHelper.split(args[++i], " \t,;");
			} else if (args[i].equalsIgnoreCase("-o")) {
				outputFilename = args[++i];
			}
		}
		// An unrecognised -a value also leaves action at -1 and lands here.
		if (action == -1) {
			usage("Action not specified, or illegal action");
		} else if (filenames == null || filenames.length == 0) {
			usage("Input files not specified");
		} else if (outputFilename == null || outputFilename.length() == 0) {
			usage("Output file not specified");
		}
		// The alias is checked against the key store before any work starts; when unknown, every
		// known alias is printed to stderr before failing.
		if (alias != null) {
			if (ConfigManager.getInstance().getKeyStoreManager() == null)
				throw new IOException("Key-Store not found");

			if (ConfigManager.getInstance().getKeyStoreManager()
					.getCertificate(alias) == null) {
				String[] aliases = ConfigManager.getInstance()
						.getKeyStoreManager().getAliases();
				for (int i = 0; i < aliases.length; i++) {
					System.err.println(aliases[i]);
				}
				throw new IOException("Certificate for [" + alias
						+ "] not found");
			}
		}

		ArrayList files = new ArrayList();
		File outFile = new File(outputFilename);
		// Relative input names resolve against the working directory, which is also passed to
		// Archiver.archive as the base directory.
		File parentDir = new File(System.getProperty("user.dir"));
		for (int i = 0; i < filenames.length; i++) {
			File file = new File(filenames[i]);
			files.add(file);
		}
		// Only encrypt and zip use the whole list; every other action works on this first file.
		File inFile1 = (File) files.get(0);

		DispatcherSupport.getInstance().addErrorListener(new ErrorListener() {

			public void handleError(ErrorEvent ee) {
				try {
					if (ee.message != null)
						System.err.println(ee.message);
					if (ee.error != null) {
						ee.error.printStackTrace();
					}
				} catch (Throwable t) {
					t.printStackTrace(System.out);
				}
			}
		});

		if (debug)
			System.out.println("action " + action);
		switch (action) {
		case ACTION_ENCRYPT:
		case ACTION_DECRYPT:
			if (alias == null)
				usage("Certificate-alias not specified");

			// The temp name has "zip" as prefix, meeting createTempFile's three-character minimum,
			// and the output file name as suffix; deleteOnExit removes it when the JVM ends.
			File tmpFile = File.createTempFile("zip", outFile.getName());
			tmpFile.deleteOnExit();
			// Maps the algorithm name, "AES" unless -l is given, to an index into HMAC_CRYPTION.
			int cryptAlgorithm = CryptFacade.getCryptAlgorithm(algorithm);
			if (action == ACTION_ENCRYPT) {
				Archiver.archive(tmpFile, parentDir, files);
				CryptFacade.HMAC_CRYPTION[cryptAlgorithm].hmacEncrypt(tmpFile,
						outFile, alias, false, null);
			} else {
				// Decryption writes the zip to the temp file, and unzip then extracts it into
				// outFile.
				CryptFacade.HMAC_CRYPTION[cryptAlgorithm].hmacDecrypt(inFile1,
						tmpFile, alias);
				Archiver.unzip(tmpFile, outFile, null);
			}
			break;
		case ACTION_ZIP:
			Archiver.archive(outFile, parentDir, files);
			break;
		case ACTION_UNZIP:
			Archiver.unzip(inFile1, outFile, null);
			break;
		case ACTION_DIGEST:
			CryptFacade._createMD5Digest(inFile1, outFile, true);
			break;
		case ACTION_VDIGEST:
			String msg = "";
			// For verification outFile names the stored digest, and the outcome is printed either
			// way as a formatted message with both absolute paths.
			if (CryptFacade._verifyMD5Digest(inFile1, outFile, true))
				msg = ConfigManager.getInstance().messageFormatWithKey(
						"plexcrypt.gui.digestmatched",
						new Object[] { inFile1.getAbsolutePath(),
								outFile.getAbsolutePath() });
			else
				msg = ConfigManager.getInstance().messageFormatWithKey(
						"plexcrypt.gui.digestnotmatched",
						new Object[] { inFile1.getAbsolutePath(),
								outFile.getAbsolutePath() });
			System.out.println(msg);
			break;
		case ACTION_SIGNATURE:
		case ACTION_VSIGNATURE:
			if (alias == null)
				usage("Certificate-alias not specified");

			// Signing writes a signature of the first input to outFile; verification checks
			// outFile against it, both with the key under the given alias.
			if (action == ACTION_SIGNATURE)
				CryptFacade.createSignature(inFile1, outFile, null, alias);
			else {
				String msg2 = "";
				boolean verified = CryptFacade.verifySignature(inFile1,
						outFile, null, alias);
				if (verified)
					msg2 = ConfigManager.getInstance()
							.messageFormatWithKey(
									"plexcrypt.gui.signaturematched",
									new Object[] {
											inFile1.getAbsolutePath(),
											outFile.getAbsolutePath() });
				else
					msg2 = ConfigManager.getInstance()
							.messageFormatWithKey(
									"plexcrypt.gui.signaturenotmatched",
									new Object[] {
											inFile1.getAbsolutePath(),
											outFile.getAbsolutePath() });
				System.out.println(msg2);
			}
			break;

		default:
			break;
		}

		// Exits with status 0 once the action returns; a thrown exception instead reaches the
		// handler above and exits with 1.
		System.exit(0);
	}
}
