/*
 * Declares one check that answers true or false for a given File.
 */
package com.telnorix.util;

import java.io.File;

public interface Overrider {
    public boolean override(File file);
}
