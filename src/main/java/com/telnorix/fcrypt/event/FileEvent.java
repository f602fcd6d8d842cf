/*
 * Carries one File, stored as given, to FileListener callbacks.
 */
package com.telnorix.fcrypt.event;

import java.io.File;
import java.util.EventObject;

public class FileEvent extends EventObject {
    public final File file;

    public FileEvent(Object source, File file) {
        super(source);
        this.file = file;
    }
}
