package com.telnorix.fcrypt;

/**
 * This interface defines various static strings that are used in application
 * 
 */
public interface ApplicationI {
	public static final String RESOURCE_STATUS = "plexcrypt.gui.status";

	public static final String APP_NAME = "PlexCrypt";
	public static final String APP_VERSION = "4.2.4";
	/**
	 * Takes the text before the first dot, so a version "7.1" yields "7"; a version with no dot
	 * would make substring(0, -1) throw while the interface is initialised.
	 */
	public static final String MAJOR_VERSION = APP_VERSION.substring(0,
			APP_VERSION.indexOf('.'));

	public static final String APP_AUTHORS = "John Doe";
	public static final String APP_VENDOR = "Example Vendor Corp.";
	public static final String APP_VENDOR_URL = "http://www.vendor.example/software/plexcrypt";
	public static final String BUY_URL = "http://www.vendor.example/software/plexcrypt";
	public static final String APP_EMAIL = "plexcrypt@vendor.example";
	public static final String[] APP_VENDOR_ADDRESS = { "100 Sample Street",
			"Sampletown, XX 00000", "USA" };

	public static final String APP_TRADEMARKS = "PlexCrypt is trademark or registered trade mark of Example Vendor Corp..\n"
			+ "This software is protected by international copyright laws.";
	public static final String APP_COPYRIGHTS = "Copyright (C) 1998-2003 Example Vendor Corp. All rights reserved.";
}
