/*
 * Application-wide services created lazily on first request under the object's lock: a logger, a
 * cookie manager and a cache. Keyed persistence goes through ConfigManager's streams, and the
 * model passes itself as the PersistLayerI to the cookie manager and file cache so they store data
 * the same way. Debug output is gated by ConfigManager's debug flag.
 */
package com.telnorix.fcrypt;

import com.telnorix.cache.FileCacher;
import com.telnorix.cache.ICacher;
import com.telnorix.cache.TransientCacher;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.util.Logger;
import com.telnorix.util.PersistLayerI;
import com.telnorix.web.CookieManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;

public class ApplicationModel implements ApplicationI, PersistLayerI {
	/**
	 * Returns the list of target locales.
	 */
	public static Locale[] getG7Locales() {
		// Returns the shared static array itself, so a caller that changes an element changes it
		// for every other caller.
		return localeList;
	}

	private static Locale[] localeList = new Locale[] { new Locale("DA", "DK"),
			new Locale("EN", "US"), new Locale("EN", "GB"),
			new Locale("EN", "CA"), new Locale("FR", "FR"),
			new Locale("FR", "CA"), new Locale("DE", "DE"),
			new Locale("IT", "IT"), new Locale("ES", "ES"),
			new Locale("ZH", "CN"), new Locale("JA", "JP"),
			new Locale("KO", "KO"), new Locale("PT", "PT"),
			new Locale("RU", "RU") };

	/**
	 * Closes and drops the current logger so the next getLogger call opens a fresh one; close
	 * errors are ignored because the logger is discarded anyway.
	 */
	protected void init() {
		try {
			if (logger != null) {
				logger.close();
			}

		} catch (Throwable t) {
		}
		logger = null;

	}

	public synchronized Logger getLogger() {
		if (logger == null) {
			// A non-empty system property naming a file overrides the default log stream obtained
			// through getOutputStream.
			String logListener = System.getProperty("plexcrypt.log.file");
			try {
				PrintStream ps = null;

				if (logListener == null || logListener.length() == 0) {
					ps = new PrintStream(getOutputStream("plexcrypt.log"));
				} else {
					ps = new PrintStream(new FileOutputStream(logListener));
				}

				logger = new Logger(ps, true);
			} catch (Throwable t) {
				// If opening fails, logging falls back to System.out; should that also throw,
				// logger stays null and creation is tried again on the next call.
				t.printStackTrace(System.out);
				try {
					// no log file: log to the console
					logger = new Logger(System.out, false);
				} catch (IOException ex) {
				}
			}
		}
		return logger;
	}

	public final void debug(Object message) {
		// The debug flag is read from ConfigManager on each call rather than cached here.
		if (ConfigManager.getInstance().isDebug())
			log(message);
	}

	public final void debug(Throwable error) {
		if (ConfigManager.getInstance().isDebug())
			log(error);
	}

	public final void debug(String msg, Throwable error) {
		if (ConfigManager.getInstance().isDebug())
			log(msg, error);
	}

	public final void log(Object message) {
		getLogger().log(message);
	}

	public final void log(String message) {
		getLogger().log(message);
	}

	public final void log(Throwable error) {
		getLogger().log(error);
	}

	public final void log(String msg, Throwable error) {
		getLogger().log(msg, error);
	}

	public synchronized CookieManager getCookieManager() {
		if (cookieManager == null) {
			cookieManager = new CookieManager("plexcrypt.cookies", this);
		}
		return cookieManager;
	}

	public synchronized ICacher getCache() {
		if (cache == null) {
			try {
				// The file-backed cache is tried first; any failure creating it is printed and a
				// TransientCacher with the same configured size is used instead.
				cache = new FileCacher(ConfigManager.getInstance()
						.getCacheSize(), "plexcrypt.cache", 60, 43200L, this);
			} catch (Throwable t) {
				t.printStackTrace(System.out);
				cache = new TransientCacher(ConfigManager.getInstance()
						.getCacheSize(), 60 * 60L);
			}
		}
		return cache;
	}

	public InputStream getInputStream(String key) throws IOException {
		return ConfigManager.getInstance().getInputStream(key);
	}

	public OutputStream getOutputStream(String key) throws IOException {
		return ConfigManager.getInstance().getOutputStream(key);
	}

	public Reader getReader(String key) throws IOException {
		return ConfigManager.getInstance().getReader(key);
	}

	public Writer getWriter(String key) throws IOException {
		return ConfigManager.getInstance().getWriter(key);
	}

	protected ApplicationModel() {
		try {
			// The hook closes whatever logger exists when the JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread() {

				public void run() {
					try {
						if (logger != null)
							logger.close();
					} catch (Throwable t) {
					}
				}
			});

		} catch (Throwable t) {
		}
		printables = new HashMap();
		// At this point logger is still null, so init only resets state; the logger itself is
		// created on first use.
		init();
	}

	protected Logger logger;
	protected CookieManager cookieManager;
	protected ICacher cache;

	protected HashMap printables;
	protected boolean validLicense;

}
