/*
 * Holds the files picked as operands for encryption and decryption, and serves them as a Swing
 * list model. Every change goes through addFile, remove or clear, which fire the list-model
 * interval event first and then a file change event to each registered FileChangeListener.
 * Listeners such as list models then read the list again through get and getSize. The read methods
 * are synchronized on the manager.
 */
package com.telnorix.fcrypt.gui;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractListModel;

/**
 * This class manages  files, which are added to  input and output lists
 * used to describe operands of encryption/decryption proceedures.
 *
 */
public class FileManager extends AbstractListModel
{
    // ----------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------

    /**
     * Adds file to a list.
     */
    public void addFile(File file) throws IOException
    {
        // The missing-file check runs before the readability check, and a file failing either is
        // neither added nor announced.
        if (!file.exists()) {
            throw new IOException("File failed:" + file.getAbsolutePath() + " does not exist");
        }
        if (!file.canRead()) {            
            throw new IOException("File failed:" + file.getAbsolutePath() + " cannot be read");
        }
        fileList.add(file);
        // The new file is always last, so the interval covers one index; adding a third file fires
        // 2..2.
        fireIntervalAdded(this, fileList.size() - 1, fileList.size() - 1);
        fireFileChangeEvent(this);
    }

    /**
     * Retrieves file out of a FileList.
     */
    public synchronized File get(int i)
    {
        return (File)fileList.get(i);
    }

    public void remove(int i)
    {
        // An index out of range throws from ArrayList.remove before any event fires.
        fileList.remove(i);
        fireIntervalRemoved(this, i, i);
        fireFileChangeEvent(this);
    }

    public void clear()
    {
        // An empty list fires nothing, so listeners are not woken for a no-op.
        if (fileList.size() > 0) {
            // The last index must be taken before clear(), because the size is 0 afterwards; with
            // three files the interval fired is 0..2.
            int last = fileList.size() - 1;
            this.fileList.clear();
            fireIntervalRemoved(this, 0, last);
            fireFileChangeEvent(this);
        }
    }
    /**
     * Adds file change event listener.
     */
    public void addFileChangeListener(FileChangeListener a)
    {
        this.fileChangeListeners.add(a);
    }

    /**
     * Removes file listener.
     */
    public void removeFileChangeListener(FileChangeListener a)
    {
        this.fileChangeListeners.remove(a);
    }

    /**
     * Fires file change event.
     */
    public void fireFileChangeEvent(FileManager fm)
    {
        // Listeners are called in the order they were added, while the listener list's lock is
        // held.
        synchronized (fileChangeListeners) {
            int len = this.fileChangeListeners.size();
            for (int i = 0; i < len; i++) {
                FileChangeListener listener =
                    (FileChangeListener)this.fileChangeListeners.get(i);
                // Each listener gets the manager passed in, which this class's own callers pass as
                // this.
                listener.handleFileChange(fm);
            }
        }
    }

    public synchronized Object getElementAt(int index)
    {
        return fileList.get(index);
    }

    public synchronized int getSize()
    {
        return fileList.size();
    }

    public synchronized ArrayList getFiles()
    {
        // The list field itself is returned, so changes made through it fire no events.
        return fileList;
    }

    // ----------------------------------------------------------------------
    // INSTANCE MEMBERS
    // ----------------------------------------------------------------------
    // File objects
    private ArrayList  fileList = new ArrayList(5); 

    // list of change listeners      
    private ArrayList  fileChangeListeners = new ArrayList(5);
}
