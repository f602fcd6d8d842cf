/*
 * Event that carries selected directories as a File array; the List constructor copies into a new
 * array, and a non-File element makes toArray throw ArrayStoreException.
 */
package com.telnorix.fcrypt.event;

import java.io.File;
import java.util.EventObject;
import java.util.List;

public class DirSelectionEvent extends EventObject {
    public final File[] dirs;

    public DirSelectionEvent(Object source, File[] dirs) {
        super(source);
        this.dirs = dirs;
    }

    public DirSelectionEvent(Object source, List dirs) {
        this(source, (File[]) dirs.toArray(new File[dirs.size()]));
    }
}
