/*
 * Encrypts and decrypts zip files in a versioned format, using either a passphrase-based cipher or
 * a random session key wrapped with an RSA public key. It also makes file digests and detached
 * signatures. The static methods, and the Cryption and Digester instances built in the static
 * block, all go through writeHeader/readHeader, writeBytes/readBytes and copy. The file layout is
 * therefore set by the order of calls in encryptFile/decryptFile and encrypt/decrypt, and each
 * reader must take the fields in the order its writer puts them. Self-decrypting jars are built by
 * writeSelfJar from a temporary .ecp file and read back at run time through getPayload; aliases
 * resolve through ConfigManager or a JKS file opened by loadKeyStore.
 */
package com.telnorix.fcrypt.util;

import com.telnorix.crypto.MacInputStream;
import com.telnorix.crypto.MacOutputStream;
import com.telnorix.crypto.SignatureInputStream;
import com.telnorix.crypto.SignatureOutputStream;
import com.telnorix.fcrypt.ProgressUpdater;
import com.telnorix.util.Archiver;
import com.telnorix.util.IOHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts, decrypts, digests and signs files. Every encrypted file (.ecp)
 * starts with a header: magic, version, mode and algorithm. A passphrase file
 * then holds the salt and iteration count; a certificate file the session key
 * wrapped with the recipient's RSA key, the IV, the signer's certificate (for
 * a signature) and the MAC or signature of the plain data. The encrypted data
 * follows. A self-decrypting jar holds the classes DecryptMain needs and the
 * .ecp data as the entry plexcrypt.ecp.
 */
public class CryptFacade {
    /**
     * The crypt arrays are parallel by index: CRYPT_ALGORITHMS[i] is generated with
     * CRYPT_KEY_SIZES[i] bits and described by CRYPT_ALGORITHMS_LENGTH[i]. That index is what
     * Cryption holds and what getCryptAlgorithm returns.
     */
    public static final String[] CRYPT_ALGORITHMS = { "AES", "Blowfish",
            "DESede" };
    public static final String[] CRYPT_ALGORITHMS_LENGTH = { "256 bits",
            "128 bits", "168 bits" };
    /**
     * Passed to KeyGenerator.init in encrypt; for example, index 2 makes a 168-bit DESede session
     * key.
     */
    private static final int[] CRYPT_KEY_SIZES = { 256, 128, 168 };
    /**
     * A name from here is passed to both Cipher.getInstance and SecretKeyFactory.getInstance, and
     * is written in the header so decryptFile can reject a file made with another one.
     */
    public static final String[] PBE_ALGORITHMS = { "PBEWithMD5AndDES",
            "PBEWithMD5AndTripleDES", "PBEWithSHA1AndDESede" };
    public static final String[] PBE_ALGORITHMS_LENGTH = { "56 bits",
            "168 bits", "168 bits" };
    /**
     * DIGESTERS[i] is built with DIGEST_ALGORITHMS[i]; the MD5 shortcut methods use index 0.
     */
    public static final String[] DIGEST_ALGORITHMS = { "MD5", "SHA-1",
            "SHA-256" };
    /**
     * Index 0 is the default of createSignature and the fixed algorithm for signatures inside
     * certificate-encrypted files, on both the encrypt and the decrypt side.
     */
    public static final String[] SIG_ALGORITHMS = { "SHA256withRSA",
            "SHA1withRSA", "MD5withRSA" };

    /**
     * First int of every header; readHeader refuses any stream that does not start with it.
     */
    private static final int MAGIC = 0x504C5843; // "PLXC"
    /**
     * Written as one byte after MAGIC; readHeader needs an exact match, so a file of another
     * version is refused rather than read.
     */
    private static final int VERSION = 1;
    /**
     * The mode byte follows the version; readHeader also uses it to index its array of mode texts,
     * which has entries for 1 to 3.
     */
    private static final int MODE_PBE = 1;
    private static final int MODE_HMAC = 2;
    private static final int MODE_SIG = 3;
    private static final String MAC_ALGORITHM = "HmacSHA256";
    private static final String WRAP_ALGORITHM = "RSA/ECB/PKCS1Padding";
    /**
     * Iteration count written into each passphrase file; decryptFile uses the count read from the
     * file, not this constant.
     */
    private static final int ITERATIONS = 1000;
    /** Begins the plain data of a passphrase file, to tell a wrong passphrase */
    private static final byte[] CHECK = "PlexCrpt".getBytes();
    /**
     * Name of the jar entry holding the .ecp data; writeSelfJar skips a copied-in entry or root
     * file of this name, so it cannot clash with the payload added last.
     */
    private static final String PAYLOAD = "plexcrypt.ecp";
    /**
     * Used by writeSelfJar when the target is a folder.
     */
    private static final String JAR_NAME = "plexdecrypt.jar";

    /** Encryption for a certificate, with a MAC or a signature. */
    public static class Cryption {
        /**
         * Index into CRYPT_ALGORITHMS and CRYPT_KEY_SIZES.
         */
        private final int index;

        Cryption(int index) {
            this.index = index;
        }

        /**
         * Encrypts the zip for hisAlias's certificate, with a MAC. Returns the
         * command that decrypts a self-decrypting jar, or null.
         */
        public String hmacEncrypt(File zip, File out, String hisAlias,
                boolean selfJar, ProgressUpdater pu) throws Exception {
            // With no signer, encrypt tags the data with an HMAC keyed by the session key and
            // writes MODE_HMAC; no jar comment is set.
            return encrypt(zip, out, index, getStoreCertificate(hisAlias)
                    .getPublicKey(), null, null, selfJar, null, pu);
        }

        public void hmacDecrypt(File in, File outZip, String myAlias)
                throws Exception {
            // hmac is true, so readHeader refuses a signature-mode file; no key store is passed
            // because the MAC path never checks a signer certificate.
            decrypt(new FileInputStream(in), outZip, index, true,
                    getStoreKey(myAlias), null);
        }

        /** Encrypts for hisAlias's certificate, signed with myAlias's key. */
        public String sigEncrypt(File zip, File out, String hisAlias,
                String myAlias, boolean selfJar, ProgressUpdater pu)
                throws Exception {
            // The signer's certificate is embedded in the header so the recipient can verify with
            // it, provided it is also in their key store.
            return encrypt(zip, out, index, getStoreCertificate(hisAlias)
                    .getPublicKey(), getStoreKey(myAlias),
                    getStoreCertificate(myAlias), selfJar, null, pu);
        }

        public void sigDecrypt(File in, File outZip, String myAlias)
                throws Exception {
            // The configured key store is passed so decrypt can require the embedded signer
            // certificate to be one of its entries.
            decrypt(new FileInputStream(in), outZip, index, false,
                    getStoreKey(myAlias), ConfigManager.getInstance()
                            .getKeyStoreManager().getKeyStore());
        }
    }

    /**
     * Filled in the static block with one Cryption per crypt algorithm.
     */
    public static final Cryption[] HMAC_CRYPTION = new Cryption[CRYPT_ALGORITHMS.length];
    /**
     * The same array object as HMAC_CRYPTION: each Cryption has both MAC and signature methods, so
     * one instance per algorithm serves both.
     */
    public static final Cryption[] SIG_CRYPTION = HMAC_CRYPTION;

    /** Digests of files, kept as hex text (or as bytes) in a digest file. */
    public static class Digester {
        /**
         * Passed to MessageDigest.getInstance on every digest call.
         */
        private final String algorithm;

        Digester(String algorithm) {
            this.algorithm = algorithm;
        }

        public void createDigest(File in, File digestFile, boolean hex)
                throws Exception {
            byte[] digest = digest(in);
            // In hex mode the file holds the lowercase hex text from toHex; otherwise it holds the
            // raw digest bytes.
            IOHelper.save(hex ? toHex(digest).getBytes() : digest, digestFile);
        }

        public boolean verifyDigest(File in, File digestFile, boolean hex)
                throws Exception {
            byte[] stored = IOHelper.load(new FileInputStream(digestFile));
            if (hex) {
                // Surrounding whitespace is trimmed and case ignored, so a hex file ending in a
                // newline or written in uppercase still matches.
                return new String(stored).trim().equalsIgnoreCase(
                        toHex(digest(in)));
            }
            // Raw mode compares whole arrays, so a digest file with any extra byte fails.
            return MessageDigest.isEqual(stored, digest(in));
        }

        /**
         * Reads in 8192-byte chunks and closes the file even when a read fails.
         */
        private byte[] digest(File in) throws Exception {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            InputStream stream = new FileInputStream(in);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = stream.read(buffer)) != -1) {
                    md.update(buffer, 0, n);
                }
            } finally {
                stream.close();
            }
            return md.digest();
        }
    }

    public static final Digester[] DIGESTERS = new Digester[DIGEST_ALGORITHMS.length];

    static {
        // Fills the public arrays once, so that each Cryption or Digester index lines up with the
        // same index in its name array.
        for (int i = 0; i < CRYPT_ALGORITHMS.length; i++) {
            HMAC_CRYPTION[i] = new Cryption(i);
        }
        for (int i = 0; i < DIGEST_ALGORITHMS.length; i++) {
            DIGESTERS[i] = new Digester(DIGEST_ALGORITHMS[i]);
        }
    }

    /** Returns the index of the algorithm in CRYPT_ALGORITHMS. */
    public static int getCryptAlgorithm(String name) {
        // Case is ignored, so "aes" gives 0; an unknown name throws rather than returning -1.
        for (int i = 0; i < CRYPT_ALGORITHMS.length; i++) {
            if (CRYPT_ALGORITHMS[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown algorithm " + name);
    }

    public static void _createMD5Digest(File in, File digestFile, boolean hex)
            throws Exception {
        DIGESTERS[0].createDigest(in, digestFile, hex);
    }

    public static boolean _verifyMD5Digest(File in, File digestFile,
            boolean hex) throws Exception {
        return DIGESTERS[0].verifyDigest(in, digestFile, hex);
    }

    /**
     * Signs the file with myAlias's key; the signature file holds the
     * algorithm's name and the signature. A null algorithm means the first of
     * SIG_ALGORITHMS.
     */
    public static void createSignature(File in, File sigFile, String sigAlg,
            String myAlias) throws Exception {
        // The resolved name is written into the signature file so verifySignature can find it
        // without being told.
        String algorithm = sigAlg != null ? sigAlg : SIG_ALGORITHMS[0];
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(getStoreKey(myAlias));
        // The file is read only for the signature that the filter stream computes as the bytes
        // pass; read closes the stream, and sign() must come after it.
        read(new SignatureInputStream(new FileInputStream(in), signature));
        DataOutputStream out = new DataOutputStream(new FileOutputStream(
                sigFile));
        try {
            // Layout: the algorithm name as UTF, then an int length and the signature bytes;
            // verifySignature reads them in this order.
            out.writeUTF(algorithm);
            writeBytes(out, signature.sign());
        } finally {
            out.close();
        }
    }

    /**
     * Checks the file against the signature with hisAlias's certificate. A null
     * algorithm means the one named in the signature file.
     */
    public static boolean verifySignature(File in, File sigFile,
            String sigAlg, String hisAlias) throws Exception {
        // The stored name and signature are read and the signature file closed before the signed
        // file is opened.
        DataInputStream stored = new DataInputStream(new FileInputStream(
                sigFile));
        String algorithm;
        byte[] bytes;
        try {
            algorithm = stored.readUTF();
            bytes = readBytes(stored);
        } finally {
            stored.close();
        }
        // A given sigAlg overrides the stored name; a name the platform does not know makes
        // getInstance throw instead of returning false.
        Signature signature = Signature.getInstance(sigAlg != null ? sigAlg
                : algorithm);
        signature.initVerify(getStoreCertificate(hisAlias).getPublicKey());
        read(new SignatureInputStream(new FileInputStream(in), signature));
        // verify can throw on malformed signature bytes; that is reported as a mismatch (false),
        // not as an error.
        try {
            return signature.verify(bytes);
        } catch (GeneralSecurityException ex) {
            return false;
        }
    }

    // //////////////////////////////////////////////////////////////////
    // Passphrase
    // //////////////////////////////////////////////////////////////////

    /** Encrypts the zip with the passphrase into a .ecp file. */
    public static void encryptFile(File zip, File out, String pbeAlg,
            String passphrase) throws Exception {
        // This public overload reports no progress.
        encryptFile(zip, out, pbeAlg, passphrase, null);
    }

    private static void encryptFile(File zip, File out, String pbeAlg,
            String passphrase, ProgressUpdater pu) throws Exception {
        // A fresh 8-byte salt per file means the same passphrase and zip give different
        // ciphertext; the salt is stored so decryption can rebuild the key.
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        Cipher cipher = Cipher.getInstance(pbeAlg);
        cipher.init(Cipher.ENCRYPT_MODE, pbeKey(pbeAlg, passphrase),
                new PBEParameterSpec(salt, ITERATIONS));
        // Layout after the header: the salt with its length prefix, the iteration count, then the
        // ciphertext of CHECK followed by the zip bytes.
        DataOutputStream header = writeHeader(out, MODE_PBE, pbeAlg);
        writeBytes(header, salt);
        header.writeInt(ITERATIONS);
        // The cipher stream wraps the header stream, so the fields above stay in clear text and
        // every byte written after them is encrypted.
        OutputStream data = new CipherOutputStream(header, cipher);
        try {
            // CHECK goes first so decryptFile can test the passphrase before it creates any
            // output.
            data.write(CHECK);
            // copy closes the zip input; data.close in the finally block writes the last padded
            // cipher block and closes the file, so the output is incomplete until it runs.
            copy(new FileInputStream(zip), data, zip.length(), pu);
        } finally {
            data.close();
        }
    }

    /** Decrypts a .ecp file made by encryptFile into the zip it holds. */
    public static void decryptFile(File in, File outZip, String pbeAlg,
            String passphrase) throws Exception {
        decryptFile(new FileInputStream(in), outZip, pbeAlg, passphrase);
    }

    private static void decryptFile(InputStream in, File outZip,
            String pbeAlg, String passphrase) throws Exception {
        // readHeader refuses files made in certificate mode or with another PBE algorithm.
        DataInputStream header = readHeader(in, MODE_PBE, pbeAlg);
        byte[] salt = readBytes(header);
        Cipher cipher = Cipher.getInstance(pbeAlg);
        // The iteration count is read from the file right after the salt, in the order encryptFile
        // wrote them.
        cipher.init(Cipher.DECRYPT_MODE, pbeKey(pbeAlg, passphrase),
                new PBEParameterSpec(salt, header.readInt()));
        DataInputStream data = new DataInputStream(new CipherInputStream(
                header, cipher));
        byte[] check = new byte[CHECK.length];
        try {
            data.readFully(check);
        } catch (IOException ex) {
            // too short to hold the check: a wrong passphrase
        }
        // This check runs before outZip is created, so a wrong passphrase leaves no output file
        // behind.
        if (!Arrays.equals(CHECK, check)) {
            data.close();
            throw new GeneralSecurityException("Wrong passphrase");
        }
        OutputStream out = new FileOutputStream(outZip);
        try {
            // What follows CHECK is the zip; a total of 0 turns off progress, and copy closes
            // data.
            copy(data, out, 0, null);
        } finally {
            out.close();
        }
    }

    private static SecretKey pbeKey(String pbeAlg, String passphrase)
            throws Exception {
        // The key spec carries only the passphrase; salt and iteration count reach the cipher
        // through the PBEParameterSpec at init.
        return SecretKeyFactory.getInstance(pbeAlg).generateSecret(
                new PBEKeySpec(passphrase.toCharArray()));
    }

    /**
     * Writes a self-decrypting jar of the zip, encrypted with the passphrase,
     * to out (a file, or a folder to put plexdecrypt.jar in). Returns the
     * command that decrypts it.
     */
    public static String encryptSelfFile(File zip, File out, String pbeAlg,
            String passphrase, ProgressUpdater pu) throws Exception {
        // The .ecp is built in a temp file that the finally block removes, whether or not the jar
        // was written.
        File ecp = File.createTempFile("plexcrypt", ".ecp");
        try {
            encryptFile(zip, ecp, pbeAlg, passphrase, pu);
            File jar = writeSelfJar(ecp, out, null);
            // The command names the algorithm so DecryptMain is run with the matching -a value;
            // the angle-bracket parts are for the user to fill in.
            return "java -jar " + jar.getPath() + " -p <passphrase> -a "
                    + pbeAlg + " -o <out-dir>";
        } finally {
            ecp.delete();
        }
    }

    /** Decrypts the data of the running self-decrypting jar into the folder. */
    public static void decryptSelfFile(File outputDir, String pbeAlg,
            String passphrase) throws Exception {
        // Decrypts into a temp zip, then unpacks it; the temp zip is deleted on success and on
        // failure.
        File zip = File.createTempFile("zip", ".zip");
        try {
            // getPayload reads the .ecp entry from the classpath of the running jar.
            decryptFile(getPayload(), zip, pbeAlg, passphrase);
            Archiver.unzip(zip, outputDir, null);
        } finally {
            zip.delete();
        }
    }

    // //////////////////////////////////////////////////////////////////
    // Certificates
    // //////////////////////////////////////////////////////////////////

    /**
     * Writes a self-decrypting jar of the zip, encrypted for alias's
     * certificate in the key store file (and signed with its key when hmac is
     * false), to outDirOrFile. Returns the jar's name.
     */
    public static String encryptSelfFile(File zip, File outDirOrFile,
            File keyStoreFile, String alg, String storePassword,
            String keyPassword, boolean hmac, String alias, String hint)
            throws Exception {
        // The key store comes from the given file, not from ConfigManager.
        KeyStore keyStore = loadKeyStore(keyStoreFile, storePassword);
        // The alias's certificate is both the recipient and, when signing, the signer certificate,
        // so the data is encrypted for and signed by the same entry.
        X509Certificate certificate = (X509Certificate) keyStore
                .getCertificate(alias);
        // The key password is used only when signing; with hmac true it is never read.
        PrivateKey signer = hmac ? null : (PrivateKey) keyStore.getKey(alias,
                keyPassword.toCharArray());
        File ecp = File.createTempFile("plexcrypt", ".ecp");
        try {
            // selfJar is false because this method builds the jar itself from the temp file, so it
            // can set the hint.
            encrypt(zip, ecp, getCryptAlgorithm(alg), certificate
                    .getPublicKey(), signer, certificate, false, null, null);
            return writeSelfJar(ecp, outDirOrFile, hint).getPath();
        } finally {
            ecp.delete();
        }
    }

    /**
     * Decrypts the data of the running self-decrypting jar with alias's key
     * in the key store file, and unpacks it into the folder.
     */
    public static void decryptFile(File outputDir, File keyStoreFile,
            String alg, String storePassword, String keyPassword,
            boolean hmac, String alias) throws Exception {
        KeyStore keyStore = loadKeyStore(keyStoreFile, storePassword);
        // This private key is used to unwrap the session key.
        PrivateKey key = (PrivateKey) keyStore.getKey(alias, keyPassword
                .toCharArray());
        File zip = File.createTempFile("zip", ".zip");
        try {
            // In signature mode the embedded signer certificate must be an entry of this same
            // loaded store.
            decrypt(getPayload(), zip, getCryptAlgorithm(alg), hmac, key,
                    keyStore);
            Archiver.unzip(zip, outputDir, null);
        } finally {
            zip.delete();
        }
    }

    /**
     * Encrypts the zip with a new session key, wrapped for the recipient. With
     * no signer, a MAC guards the data; else the signer's signature.
     */
    private static String encrypt(File zip, File out, int index,
            PublicKey recipient, PrivateKey signer,
            X509Certificate signerCertificate, boolean selfJar, String hint,
            ProgressUpdater pu) throws Exception {
        // index picks both the algorithm name and its key size.
        String alg = CRYPT_ALGORITHMS[index];
        KeyGenerator generator = KeyGenerator.getInstance(alg);
        generator.init(CRYPT_KEY_SIZES[index]);
        SecretKey key = generator.generateKey();
        // RSA with PKCS#1 padding wraps the session key under the recipient's public key; only the
        // matching private key can unwrap it.
        Cipher wrapper = Cipher.getInstance(WRAP_ALGORITHM);
        wrapper.init(Cipher.WRAP_MODE, recipient);
        // Given no IV, Cipher.init picks a random one for CBC; it is read back with getIV and
        // stored in the header.
        Cipher cipher = Cipher.getInstance(alg + "/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        byte[] tag;
        // The tag is computed over the plain zip in a first full pass before any output is
        // written, so the zip is read twice.
        if (signer == null) {
            Mac mac = Mac.getInstance(MAC_ALGORITHM);
            // The HMAC key is the session key's raw bytes, so the same secret keys both the cipher
            // and the MAC; decrypt rebuilds the MAC key the same way after unwrapping.
            mac.init(new SecretKeySpec(key.getEncoded(), MAC_ALGORITHM));
            read(new MacInputStream(new FileInputStream(zip), mac));
            tag = mac.doFinal();
        } else {
            Signature signature = Signature.getInstance(SIG_ALGORITHMS[0]);
            signature.initSign(signer);
            read(new SignatureInputStream(new FileInputStream(zip), signature));
            tag = signature.sign();
        }

        // For a jar, the .ecp goes to a temp file deleted in the finally block; otherwise it is
        // written straight to out.
        File ecp = selfJar ? File.createTempFile("plexcrypt", ".ecp") : out;
        try {
            // After the header come the wrapped key, the IV, the signer certificate (signature
            // mode only) and the tag, each with a length prefix, then the ciphertext; decrypt
            // reads them in this order.
            DataOutputStream header = writeHeader(ecp, signer == null ? MODE_HMAC
                    : MODE_SIG, alg);
            writeBytes(header, wrapper.wrap(key));
            writeBytes(header, cipher.getIV());
            if (signer != null) {
                writeBytes(header, signerCertificate.getEncoded());
            }
            writeBytes(header, tag);
            OutputStream data = new CipherOutputStream(header, cipher);
            try {
                copy(new FileInputStream(zip), data, zip.length(), pu);
            } finally {
                // close writes the final padded block and must finish before writeSelfJar reads
                // the temp file.
                data.close();
            }
            if (!selfJar) {
                // Without a jar there is no command to return.
                return null;
            }
            File jar = writeSelfJar(ecp, out, hint);
            return "java -jar " + jar.getPath() + " -f <key-store-file> "
                    + (signer == null ? "-hmac" : "-sig")
                    + " -p <key-password> -s <store-password> -n <alias> -a "
                    + alg + " -o <out-dir>";
        } finally {
            if (selfJar) {
                ecp.delete();
            }
        }
    }

    /**
     * Decrypts certificate-encrypted data into outZip with the recipient's
     * key, and checks its MAC (hmac) or signature, whose signer's certificate
     * must be in the key store; a file that fails the check is removed.
     */
    private static void decrypt(InputStream in, File outZip, int index,
            boolean hmac, PrivateKey key, KeyStore keyStore) throws Exception {
        String alg = CRYPT_ALGORITHMS[index];
        // The expected mode follows from hmac; a file of the other mode is refused by readHeader
        // with a message naming both modes.
        DataInputStream header = readHeader(in, hmac ? MODE_HMAC : MODE_SIG,
                alg);
        byte[] wrapped = readBytes(header);
        byte[] iv = readBytes(header);
        X509Certificate signerCertificate = null;
        if (!hmac) {
            // The embedded certificate is rebuilt from its encoded bytes, as encrypt wrote them
            // with getEncoded.
            signerCertificate = (X509Certificate) CertificateFactory
                    .getInstance("X.509").generateCertificate(
                            new ByteArrayInputStream(readBytes(header)));
            // getCertificateAlias gives null when no entry holds an equal certificate, so data
            // signed by anyone outside the store is refused before any unwrapping.
            if (keyStore.getCertificateAlias(signerCertificate) == null) {
                in.close();
                throw new GeneralSecurityException(
                        "The signer's certificate is not in the key store");
            }
        }
        byte[] tag = readBytes(header);

        Cipher unwrapper = Cipher.getInstance(WRAP_ALGORITHM);
        unwrapper.init(Cipher.UNWRAP_MODE, key);
        SecretKey sessionKey;
        try {
            // A private key that does not match the recipient usually fails here; the input is
            // closed before the exception is rethrown.
            sessionKey = (SecretKey) unwrapper.unwrap(wrapped, alg,
                    Cipher.SECRET_KEY);
        } catch (GeneralSecurityException ex) {
            in.close();
            throw ex;
        }
        Cipher cipher = Cipher.getInstance(alg + "/CBC/PKCS5Padding");
        // The IV must be the one used for encryption, or the first block decrypts wrongly.
        cipher.init(Cipher.DECRYPT_MODE, sessionKey, new IvParameterSpec(iv));

        // Plain data is written to outZip while it is fed to the MAC or signature, so whether the
        // tag matches is known only after all of it is on disk.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(
                outZip));
        // valid stays false if anything in the try throws, so the finally block also deletes a
        // partly written file.
        boolean valid = false;
        try {
            if (hmac) {
                Mac mac = Mac.getInstance(MAC_ALGORITHM);
                mac.init(new SecretKeySpec(sessionKey.getEncoded(),
                        MAC_ALGORITHM));
                copy(new CipherInputStream(header, cipher),
                        new MacOutputStream(out, mac), 0, null);
                // The stored tag is compared with the MAC computed over the decrypted bytes.
                valid = MessageDigest.isEqual(tag, mac.doFinal());
            } else {
                Signature signature = Signature.getInstance(SIG_ALGORITHMS[0]);
                // Verifies with the public key of the embedded certificate already checked against
                // the key store.
                signature.initVerify(signerCertificate);
                copy(new CipherInputStream(header, cipher),
                        new SignatureOutputStream(out, signature), 0, null);
                valid = signature.verify(tag);
            }
        } finally {
            // The stream is closed before the delete so the file is no longer held open.
            out.close();
            if (!valid) {
                outZip.delete();
            }
        }
        // Thrown after the finally block has removed the file.
        if (!valid) {
            throw new GeneralSecurityException("The encrypted data was changed: its "
                    + (hmac ? "MAC" : "signature") + " does not match");
        }
    }

    // //////////////////////////////////////////////////////////////////
    // Helpers
    // //////////////////////////////////////////////////////////////////

    private static X509Certificate getStoreCertificate(String alias)
            throws Exception {
        // A null certificate from ConfigManager is turned into an exception naming the alias.
        X509Certificate certificate = ConfigManager.getInstance()
                .getCertificate(alias);
        if (certificate == null) {
            throw new GeneralSecurityException("No certificate for " + alias);
        }
        return certificate;
    }

    private static PrivateKey getStoreKey(String alias) throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        // The same configured password opens both the store and the key entry.
        PrivateKey key = (PrivateKey) config.getKeyStoreManager().getKeyStore()
                .getKey(alias, config.getKeyStorePassword().toCharArray());
        if (key == null) {
            throw new GeneralSecurityException("No private key for " + alias);
        }
        return key;
    }

    private static KeyStore loadKeyStore(File file, String password)
            throws Exception {
        // The file must be a JKS key store; the stream is closed even if load fails.
        KeyStore keyStore = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(file);
        try {
            keyStore.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        return keyStore;
    }

    private static DataOutputStream writeHeader(File out, int mode, String alg)
            throws IOException {
        // Returned open and buffered so the caller appends the mode's fields and then the
        // ciphertext to the same stream.
        DataOutputStream header = new DataOutputStream(
                new BufferedOutputStream(new FileOutputStream(out)));
        // Layout: 4-byte MAGIC, 1-byte VERSION, 1-byte mode, then the algorithm name as modified
        // UTF-8 with a 2-byte length.
        header.writeInt(MAGIC);
        header.writeByte(VERSION);
        header.writeByte(mode);
        header.writeUTF(alg);
        return header;
    }

    private static DataInputStream readHeader(InputStream in, int mode,
            String alg) throws IOException {
        DataInputStream header = new DataInputStream(new BufferedInputStream(
                in));
        // Magic is read first; the version byte is read only if the magic matches.
        if (header.readInt() != MAGIC || header.readByte() != VERSION) {
            header.close();
            throw new IOException("Not a PlexCrypt encrypted file");
        }
        int fileMode = header.readByte();
        String fileAlg = header.readUTF();
        // The algorithm name is compared ignoring case, as getCryptAlgorithm does.
        if (fileMode != mode || !fileAlg.equalsIgnoreCase(alg)) {
            header.close();
            // Index 0 is empty because modes start at 1, so a mode number indexes its text
            // directly.
            String[] modes = { "", "a passphrase", "a certificate with HMAC",
                    "a certificate with signature" };
            throw new IOException("The file was encrypted with "
                    + modes[fileMode] + " and " + fileAlg + ", not with "
                    + modes[mode] + " and " + alg);
        }
        // Returned positioned just after the algorithm name; the caller reads the mode-specific
        // fields next.
        return header;
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes)
            throws IOException {
        // The length prefix is a 4-byte int, so, for example, a 16-byte IV takes 20 bytes.
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        // The array is sized from the int just read; readFully throws EOFException if fewer bytes
        // follow.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }

    /** Reads the stream to its end, for what a filter on it computes. */
    private static void read(InputStream in) throws IOException {
        // A null output means the bytes are only read, then dropped.
        copy(in, null, 0, null);
    }

    /**
     * Copies the stream to its end, telling the progress as a share of total
     * when it is known, and closes it.
     */
    private static void copy(InputStream in, OutputStream out, long total,
            ProgressUpdater pu) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // done is a long so done * 100 does not overflow int on large files.
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (out != null) {
                    out.write(buffer, 0, n);
                }
                done += n;
                // Progress is skipped with no updater or a total of 0; otherwise the percentage is
                // capped at 99, so 5000 of 5000 bytes reports 99, not 100.
                if (pu != null && total > 0) {
                    pu.updateProgress("Encrypting...", (int) Math.min(99,
                            done * 100 / total));
                }
            }
        } finally {
            // The input is closed in every case, so callers hand over streams they no longer need.
            in.close();
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // OR-ing with 0x100 forces three hex digits and substring(1) keeps the last two, with
            // a leading zero: byte 0x0a gives "10a", then "0a". A byte of -1 is masked to 0xff,
            // giving "1ff", then "ff".
            hex.append(Integer.toHexString((bytes[i] & 0xff) | 0x100)
                    .substring(1));
        }
        return hex.toString();
    }

    /** The encrypted data that the running self-decrypting jar holds. */
    private static InputStream getPayload() throws IOException {
        // The leading slash makes the name absolute, so it is looked up at the classpath root,
        // where writeSelfJar puts the entry.
        InputStream in = CryptFacade.class.getResourceAsStream("/" + PAYLOAD);
        if (in == null) {
            throw new FileNotFoundException(
                    "No encrypted data: run this from a self-decrypting jar");
        }
        return in;
    }

    /**
     * Writes an executable jar of the classes that run this code and the
     * encrypted file; its Main-Class is DecryptMain. out is the jar, or a
     * folder to write plexdecrypt.jar in. The hint is the jar's comment.
     */
    private static File writeSelfJar(File ecp, File out, String hint)
            throws Exception {
        // An existing folder gets plexdecrypt.jar inside it; any other path is used as the jar
        // file itself.
        File jar = out.isDirectory() ? new File(out, JAR_NAME) : out;
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION,
                "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS,
                "com.telnorix.fcrypt.DecryptMain");
        // The code source of this class is either a classes folder or a jar; all of it is copied
        // so DecryptMain can run from the new jar.
        File code = new File(CryptFacade.class.getProtectionDomain()
                .getCodeSource().getLocation().toURI());
        JarOutputStream zip = new JarOutputStream(new FileOutputStream(jar),
                manifest);
        try {
            if (hint != null) {
                zip.setComment(hint);
            }
            if (code.isDirectory()) {
                addTree(zip, code, "");
            } else {
                JarFile codeJar = new JarFile(code);
                try {
                    for (Enumeration en = codeJar.entries(); en
                            .hasMoreElements();) {
                        JarEntry entry = (JarEntry) en.nextElement();
                        // Upper-cased so the checks below ignore case.
                        String name = entry.getName().toUpperCase();
                        // Skips folders, an older payload, and manifest and signature files under
                        // META-INF; copying META-INF/MANIFEST.MF would repeat the entry that
                        // JarOutputStream already wrote from the new manifest.
                        if (!entry.isDirectory() && !name.equals(PAYLOAD.toUpperCase())
                                && !(name.startsWith("META-INF/") && (name
                                        .endsWith(".MF") || name.endsWith(".SF")
                                        || name.endsWith(".RSA") || name.endsWith(".DSA")))) {
                            zip.putNextEntry(new JarEntry(entry.getName()));
                            copyEntry(codeJar.getInputStream(entry), zip);
                        }
                    }
                } finally {
                    codeJar.close();
                }
            }
            // The payload is added last, after all the code entries.
            zip.putNextEntry(new JarEntry(PAYLOAD));
            copyEntry(new FileInputStream(ecp), zip);
        } finally {
            zip.close();
        }
        return jar;
    }

    private static void addTree(JarOutputStream zip, File dir, String prefix)
            throws IOException {
        // listFiles gives no fixed order, so the order of entries in the jar can vary.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            // Entry names are relative to the code root and joined with "/", as jar entries need.
            String name = prefix + files[i].getName();
            if (files[i].isDirectory()) {
                addTree(zip, files[i], name + "/");
            } else if (!name.equals(PAYLOAD)) {
                zip.putNextEntry(new JarEntry(name));
                copyEntry(new FileInputStream(files[i]), zip);
            }
        }
    }

    /** Copies the stream into the open jar entry, and closes the entry. */
    private static void copyEntry(InputStream in, JarOutputStream zip)
            throws IOException {
        // copy closes the input stream but not zip, which is its output and stays open for the
        // next entry.
        copy(in, zip, 0, null);
        zip.closeEntry();
    }
}
