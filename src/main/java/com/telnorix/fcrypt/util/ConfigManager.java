/*
 * Keeps the program's settings as strings in one Properties object. The object is seeded with
 * built-in defaults, then overlaid by the settings file, and each value is parsed to boolean, int
 * or long only when it is read. Every setter goes through setProperty, which notifies listeners
 * with the old and new value; saveProperties writes the whole object back. Strings come from a
 * resource bundle loaded lazily for the configured locale. The key store is opened on first use
 * and dropped whenever its name or password changes, and the PersistLayerI methods map each key to
 * a file of that name in the folder.
 */
package com.telnorix.fcrypt.util;

import com.telnorix.fcrypt.AbstractManager;
import com.telnorix.security.KeyStoreManager;
import com.telnorix.util.BrowserControl;
import com.telnorix.util.IOHelper;
import com.telnorix.util.PersistLayerI;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Holds the user's settings, strings, files and key store. Every file lives in
 * the folder ~/.plexobjects: the settings in plexcrypt.properties, and each
 * PersistLayerI key in a file of that name.
 */
public class ConfigManager extends AbstractManager implements PersistLayerI {
    public static final String fileSeparator = System.getProperty("file.separator");
    public static final String lineSeparator = System.getProperty("line.separator");
    /**
     * Base name of the resource bundle that getString loads for getLocale().
     */
    private static final String BUNDLE = "resources.PlexCrypt.plexcrypt";
    private static final String PROPERTIES = "plexcrypt.properties";

    private static ConfigManager instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance, whose
     * constructor loads the settings.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /** Installs BouncyCastle once; nothing happens where it is absent. */
    public static synchronized void addSecurityProvider() {
        try {
            // Checks by the provider name "BC" so that repeated calls add it only once; the class
            // is loaded by reflection, and any Throwable, such as a missing class, is swallowed.
            if (Security.getProvider("BC") == null) {
                Security.addProvider((Provider) Class.forName(
                        "org.bouncycastle.jce.provider.BouncyCastleProvider")
                        .newInstance());
            }
        } catch (Throwable t) {
        }
    }

    public static void showDocument(String url) throws Exception {
        BrowserControl.displayURL(url);
    }

    /**
     * Resolved once from user.home in the constructor; a later change of user.home does not move
     * it.
     */
    private File dir;
    private Properties properties = new Properties();
    /**
     * Cached after the first getString, and cleared by setLocale so the next lookup reloads it for
     * the new locale.
     */
    private ResourceBundle bundle;
    /**
     * Null until the first getKeyStoreManager call, and reset to null by the key store name and
     * password setters.
     */
    private KeyStoreManager keyStoreManager;

    private ConfigManager() {
        dir = new File(System.getProperty("user.home"), ".plexobjects");
        // Pairs of key and value. The file loaded below overrides only the keys it contains, and
        // keys in neither place (locale, lnf, appX, appPassword) stay null.
        String[] defaults = { "debug", "false", "devHost", "false",
                "cacheSize", "100", "shredIterations", "3", "checkUpgrade",
                "false", "lastPatch", "0", "lastTipIndex", "-1", "showTips",
                "true", "displayFilesInTree", "false", "passwordProtect",
                "false", "lockTimeout", "600000",
                "trustAllServerCertificates", "false", "keySize", "2048", "keyStoreName",
                "plexcrypt.keystore", "keyStorePassword", "plexcrypt" };
        for (int i = 0; i < defaults.length; i += 2) {
            properties.setProperty(defaults[i], defaults[i + 1]);
        }
        try {
            // A missing file throws FileNotFoundException, an IOException, so on the first start
            // the defaults alone apply.
            InputStream in = getInputStream(PROPERTIES);
            properties.load(in);
            in.close();
        } catch (IOException ex) {
            // first start: the defaults stand
        }
        // Installed during construction, so code that runs after getInstance can find the
        // BouncyCastle provider when its classes are present.
        addSecurityProvider();
        // Registered once, because the constructor runs only for the single instance.
        Runtime.getRuntime().addShutdownHook(new PropertiesSaver(this));
    }

    // //////////////////////////////////////////////////////////////////
    // Strings
    // //////////////////////////////////////////////////////////////////

    /** Returns the text for the key, or the key itself if there is none. */
    public String getString(String key) {
        try {
            // The bundle is loaded on first use with the current locale; a missing bundle or key
            // throws MissingResourceException, and the catch returns the key, for example
            // "plexcrypt.gui.ok" itself.
            if (bundle == null) {
                bundle = ResourceBundle.getBundle(BUNDLE, getLocale());
            }
            return bundle.getString(key);
        } catch (Throwable t) {
            return key;
        }
    }

    public char getChar(String key) {
        String value = getString(key);
        // An empty text gives '\0'; a missing key gives the key's first character, since getString
        // returns the key.
        return value.length() > 0 ? value.charAt(0) : '\0';
    }

    public String messageFormatWithKey(String key, Object[] args) {
        // The text for the key is the pattern; for example "{0} files" with the argument 3 gives
        // "3 files".
        return new MessageFormat(getString(key), getLocale()).format(args);
    }

    public Locale getLocale() {
        String locale = getProperty("locale");
        if (locale == null) {
            return Locale.getDefault();
        }
        // "de_CH" gives Locale("de", "CH") and "de" gives Locale("de", ""); parts after the second
        // are ignored.
        String[] parts = locale.split("_");
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "");
    }

    public void setLocale(Locale locale) {
        // Null is ignored; clearing the bundle makes the next getString load the text for the new
        // locale.
        if (locale != null) {
            setProperty("locale", locale.toString());
            bundle = null;
        }
    }

    // //////////////////////////////////////////////////////////////////
    // Settings
    // //////////////////////////////////////////////////////////////////

    public Properties getProperties() {
        // Returns the live object, so changes made through it skip the change listeners.
        return properties;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /** Sets the value and tells the listeners. */
    public void setProperty(String key, String value) {
        // The old value is read before the set so that listeners get both values; Properties
        // rejects a null value with NullPointerException.
        String old = properties.getProperty(key);
        properties.setProperty(key, value);
        firePropertyChange(key, old, value);
    }

    protected boolean getBoolean(String key) {
        // True only for "true" in any case; a missing key or any other text gives false.
        return Boolean.valueOf(getProperty(key)).booleanValue();
    }

    protected int getInt(String key) {
        // Surrounding spaces are trimmed; a missing key throws NullPointerException and a
        // non-numeric value throws NumberFormatException.
        return Integer.parseInt(getProperty(key).trim());
    }

    public boolean isDebug() {
        return getBoolean("debug");
    }

    public boolean isDevHost() {
        return getBoolean("devHost");
    }

    public int getCacheSize() {
        return getInt("cacheSize");
    }

    public int getShredIterations() {
        return getInt("shredIterations");
    }

    /** The key length of the certificates the user makes. */
    public int getKeySize() {
        return getInt("keySize");
    }

    public void setKeySize(int size) {
        setProperty("keySize", String.valueOf(size));
    }

    public boolean isCheckUpgrade() {
        return getBoolean("checkUpgrade");
    }

    public void setCheckUpgrade(boolean check) {
        setProperty("checkUpgrade", String.valueOf(check));
    }

    public int getLastPatch() {
        return getInt("lastPatch");
    }

    public void setLastPatch(int patch) {
        setProperty("lastPatch", String.valueOf(patch));
    }

    public int getLastTipIndex() {
        return getInt("lastTipIndex");
    }

    public void setLastTipIndex(int index) {
        setProperty("lastTipIndex", String.valueOf(index));
    }

    public boolean showTips() {
        return getBoolean("showTips");
    }

    public void setShowTips(boolean show) {
        setProperty("showTips", String.valueOf(show));
    }

    public boolean isDisplayFilesInTree() {
        return getBoolean("displayFilesInTree");
    }

    public boolean isPasswordProtect() {
        return getBoolean("passwordProtect");
    }

    public void setPasswordProtect(boolean protect) {
        setProperty("passwordProtect", String.valueOf(protect));
    }

    /** The password that the lock screen asks for, kept as salt:hash. */
    public void setAppPassword(String password) {
        // The salt is a random long written in hex, up to 16 digits, and it holds no colon, so the
        // first colon always separates salt from hash.
        String salt = Long.toHexString(new SecureRandom().nextLong());
        setProperty("appPassword", salt + ":" + hashPassword(password, salt));
    }

    public String getEncryptingPassword() {
        return getProperty("appPassword");
    }

    /** True for the kept password (also one kept plain, before salt:hash). */
    public boolean isAppPassword(String password) {
        String kept = getEncryptingPassword();
        int colon = kept.indexOf(':');
        // Without a colon the kept value is compared as plain text; otherwise the text before the
        // colon is the salt and the text after it is the expected hash.
        return colon == -1 ? kept.equals(password) : kept.substring(colon + 1)
                .equals(hashPassword(password, kept.substring(0, colon)));
    }

    private static String hashPassword(String password, String salt) {
        try {
            // PBKDF2 with HMAC-SHA256, 10000 iterations and 256 bits, read as a positive number in
            // hex; leading zero digits are dropped, but both sides use this same method, so the
            // comparison holds.
            return new BigInteger(1, SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt.getBytes(),
                            10000, 256)).getEncoded()).toString(16);
        } catch (GeneralSecurityException ex) {
            // A missing algorithm becomes an unchecked exception, so callers need no checked
            // catch.
            throw new IllegalStateException(ex.toString());
        }
    }

    /** Idle milliseconds before the screen locks. */
    public long getLockTimeout() {
        // Parsed as a long; the default of 600000 is ten minutes.
        return Long.parseLong(getProperty("lockTimeout").trim());
    }

    public boolean isTrustAllServerCertificates() {
        return getBoolean("trustAllServerCertificates");
    }

    public void setTrustAllServerCertificates(boolean trust) {
        setProperty("trustAllServerCertificates", String.valueOf(trust));
    }

    public String getLnf() {
        return getProperty("lnf");
    }

    public void setLnf(String lnf) {
        setProperty("lnf", lnf);
    }

    public String getTheme() {
        return getProperty("theme");
    }

    public void setTheme(String theme) {
        setProperty("theme", theme);
    }

    public File getLastLoadDir() {
        String path = getProperty("lastLoadDir");
        // Null when no folder has been stored yet.
        return path == null ? null : new File(path);
    }

    public void setLastLoadDir(File dir) {
        // The absolute path is stored, so a relative folder still resolves to the same place
        // later.
        setProperty("lastLoadDir", dir.getAbsolutePath());
    }

    /** The main window's place, or null before it was first moved. */
    public Point getAppLocation() {
        // Only appX is checked; setAppLocation always writes appX and appY together.
        if (getProperty("appX") == null) {
            return null;
        }
        return new Point(getInt("appX"), getInt("appY"));
    }

    public void setAppLocation(Point location) {
        setProperty("appX", String.valueOf(location.x));
        setProperty("appY", String.valueOf(location.y));
    }

    /** The main window's size, or null before it was first sized. */
    public Dimension getAppSize() {
        // Only appWidth is checked; setAppSize always writes the width and height together.
        if (getProperty("appWidth") == null) {
            return null;
        }
        return new Dimension(getInt("appWidth"), getInt("appHeight"));
    }

    public void setAppSize(Dimension size) {
        setProperty("appWidth", String.valueOf(size.width));
        setProperty("appHeight", String.valueOf(size.height));
    }

    /**
     * Synchronized so that two saves do not write the file at the same time; the stream is closed
     * even when store fails.
     */
    public synchronized void saveProperties() throws IOException {
        OutputStream out = getOutputStream(PROPERTIES);
        try {
            properties.store(out, "PlexCrypt settings");
        } finally {
            out.close();
        }
        // Cleared only after the store succeeds, so a failed save leaves it set.
        dirty = false;
    }

    public void save() throws Exception {
        saveProperties();
    }

    // //////////////////////////////////////////////////////////////////
    // Key store
    // //////////////////////////////////////////////////////////////////

    public String getKeyStoreName() {
        return getProperty("keyStoreName");
    }

    /** The key store to open; the next getKeyStoreManager() opens it. */
    public synchronized void setKeyStoreName(String name) {
        setProperty("keyStoreName", name);
        // Dropping the manager makes the next getKeyStoreManager open the key store under the new
        // name; the name reaches the disk only at the next saveProperties.
        keyStoreManager = null;
    }

    public String getKeyStorePassword() {
        return getProperty("keyStorePassword");
    }

    public synchronized void setKeyStorePassword(String password) {
        setProperty("keyStorePassword", password);
        keyStoreManager = null;
    }

    /** Opens the key store, or creates it empty. */
    public synchronized KeyStoreManager getKeyStoreManager() throws Exception {
        if (keyStoreManager == null) {
            // The key store file sits in the settings folder under the configured name and opens
            // with the current password.
            keyStoreManager = new KeyStoreManager(new File(dir,
                    getKeyStoreName()), getKeyStorePassword());
        }
        return keyStoreManager;
    }

    public X509Certificate getCertificate(String alias) throws Exception {
        return getKeyStoreManager().getCertificate(alias);
    }

    public boolean hasCertificate(String alias) throws Exception {
        // Checks the loaded key store, so an entry added or deleted through this class shows at
        // once.
        return getKeyStoreManager().getKeyStore().containsAlias(alias);
    }

    /** Trusts the certificate under the alias. */
    public void addCertificate(String alias, X509Certificate certificate)
            throws Exception {
        // KeyStore replaces an existing trusted certificate under the same alias, and throws
        // KeyStoreException when the alias holds a key entry.
        getKeyStoreManager().getKeyStore().setCertificateEntry(alias,
                certificate);
        // The whole key store is written after each change, so the entry survives a restart.
        getKeyStoreManager().save();
    }

    /** Trusts the certificate in the file, under its subject's name. */
    public void importCertificate(String path) throws Exception {
        InputStream in = new FileInputStream(path);
        try {
            X509Certificate certificate = (X509Certificate) CertificateFactory
                    .getInstance("X.509").generateCertificate(in);
            // The alias is the subject's distinguished name, such as "CN=host, O=Org"; importing
            // the same certificate twice replaces the entry.
            addCertificate(certificate.getSubjectDN().getName(), certificate);
        } finally {
            in.close();
        }
    }

    public void exportCertificate(String alias, String path) throws Exception {
        // getEncoded gives the certificate's DER bytes, which are written to the path as they are.
        IOHelper.save(getCertificate(alias).getEncoded(), new File(path));
    }

    public void deleteCertificate(String alias) throws Exception {
        getKeyStoreManager().getKeyStore().deleteEntry(alias);
        // Saved at once, as in addCertificate, so the removal survives a restart.
        getKeyStoreManager().save();
    }

    /** Writes a PKCS#10 request for the alias's key; null means SHA256withRSA. */
    public void generateCsr(String alias, String path, String alg)
            throws Exception {
        // The key store password also unlocks the alias's private key.
        getKeyStoreManager().generateCsr(alias, getKeyStorePassword(), path,
                alg == null ? "SHA256withRSA" : alg);
    }

    // //////////////////////////////////////////////////////////////////
    // PersistLayerI: each key is a file in the folder
    // //////////////////////////////////////////////////////////////////

    public InputStream getInputStream(String key) throws IOException {
        // A missing file throws FileNotFoundException; the constructor and LicenseManager treat
        // that as a first start and an unregistered copy.
        return new FileInputStream(new File(dir, key));
    }

    public OutputStream getOutputStream(String key) throws IOException {
        // Creates the folder on the first write; when it already exists, nothing changes.
        dir.mkdirs();
        return new FileOutputStream(new File(dir, key));
    }

    public Reader getReader(String key) throws IOException {
        return new FileReader(new File(dir, key));
    }

    public Writer getWriter(String key) throws IOException {
        // The folder is created first here too, so a first write works before any settings were
        // saved.
        dir.mkdirs();
        return new FileWriter(new File(dir, key));
    }
}
