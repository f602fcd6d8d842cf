/*
 * Event that carries selected files, copied from the given List into a File array; a non-File
 * element makes toArray throw ArrayStoreException.
 */
package com.telnorix.fcrypt.event;

import java.io.File;
import java.util.EventObject;
import java.util.List;

public class FileSelectionEvent extends EventObject {
    public final File[] files;

    public FileSelectionEvent(Object source, List files) {
        super(source);
        this.files = (File[]) files.toArray(new File[files.size()]);
    }
}
