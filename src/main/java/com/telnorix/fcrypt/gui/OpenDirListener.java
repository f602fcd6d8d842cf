/*
 * Calls the FileTable's fireDirSelected on a double-click while a row is selected; single clicks
 * and clicks with no selection are ignored.
 */
package com.telnorix.fcrypt.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This mouse listener will handle dir selection changes
 *
 */
class OpenDirListener extends MouseAdapter
{
    OpenDirListener(FileTable table) {
        this.table = table;
    }
    public void mouseClicked(MouseEvent e)
    {
        if(this.table.getSelectedRow() != -1) {
            if(e.getClickCount() >= 2) {
                this.table.fireDirSelected(); 
            }
        }
    }
    private final FileTable table;
}
