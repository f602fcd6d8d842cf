package com.telnorix.fcrypt.gui;

import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractListModel;

/**
 * This class  provides file lists  to input and  output involved  in such
 * operations as key loading, encryption and decryption.
 */
public class FileListModel
    extends AbstractListModel
    implements FileChangeListener
{
    // ----------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------

    /**
     * Constructor -- takes reference to the file manager.
     */
    public FileListModel(FileManager fm)
    {
        // The model registers itself with the manager here, so the manager keeps a reference to it
        // until dispose() removes it.
        this.fileManager = fm;
        this.fileManager.addFileChangeListener(this);
        // Takes the initial snapshot of the manager's files, so a new model is never empty while
        // the manager holds files.
        refresh();
    }

    public void addFile(File file)
    {
        // This fires no event by itself; refresh() notifies listeners once, after all files are
        // added.
        files.add(file);
    }

    /**
     * DO NOT FORGET TO CALL THIS METHOD.
     */
    public void dispose()
    {
        this.fileManager.removeFileChangeListener(this);
    }

    public File get(int index)
    {
        return (File)files.get(index);
    }

    public void refresh()
    {
        // Clearing first means every refresh is a fresh copy of the manager's list and files are
        // not added twice.
        files.clear();
        for (int i = 0; i < this.fileManager.getSize(); i++) {
            addFile(this.fileManager.get(i));            
        }
        fireContentsChanged(this, 0, files.size());
    }

    // ----------------------------------------------------------------------
    // INTERFACE MANAGMENT
    // ----------------------------------------------------------------------

    public Object getElementAt(int index)
    {
        return files.get(index);
    }

    public int getSize()
    {
        return files.size();
    }

    /**
     * Any add, remove or clear in the manager rebuilds this whole list.
     */
    public void handleFileChange(FileManager fm)
    {
        refresh();
    }

    // ----------------------------------------------------------------------
    // INSTANCE MEMBERS
    // ----------------------------------------------------------------------
    private ArrayList files = new ArrayList(5); // file list

    private FileManager fileManager;
}
