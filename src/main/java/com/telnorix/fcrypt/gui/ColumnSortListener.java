/*
 * Re-sorts the FileTable when a column is clicked: the click's x position gives a view column,
 * which is mapped to a model column and its comparator is passed to refreshTable. The first row is
 * then selected and scrolled into view.
 */
package com.telnorix.fcrypt.gui;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * This mouse listener will handle column sorting
 *
 */
class ColumnSortListener extends MouseAdapter
{
    ColumnSortListener(FileTable table) {
        this.table = table;
    }
    public void mouseClicked(MouseEvent e)
    {
        int columnIndex =  this.table.getColumnModel()
            .getColumnIndexAtX(e.getX());

        // The user may have dragged columns into a new order, so the view index is converted
        // before it is matched against model columns.
        int modelIndex = this.table.convertColumnIndexToModel(columnIndex);
        FileTable.FileTableModel model = (FileTable.FileTableModel)this.table.getModel();
        // Model columns 0 to 3 choose name, size, type and date order; for example a click on the
        // size header, wherever it now sits, gives model index 1 and SIZE_CMP. Any other index
        // falls back to name order.
        if(modelIndex == 0) {
            this.table.refreshTable(model.NAME_CMP);
        } else if(modelIndex == 1) {
            this.table.refreshTable(model.SIZE_CMP);
        } else if(modelIndex == 2) {
            this.table.refreshTable(model.TYPE_CMP);
        } else if(modelIndex == 3) {
            this.table.refreshTable(model.DATE_CMP);
        } else {
            this.table.refreshTable(model.NAME_CMP);
        }
        // An empty table gets no selection, since there is no row 0.
        if(model.getRowCount() > 0) {
            this.table.getSelectionModel().setSelectionInterval(0,0);
            int	row = this.table.getSelectedRow();  // Get the selected row
            // The selection model can still leave no row selected, in which case nothing is
            // scrolled.
            if (row != -1) {	  // Make sure it is valid
		Rectangle	cellRect = this.table.getCellRect(row, 0, true);
		this.table.scrollRectToVisible(cellRect);
	    }	
        }
    }
    private final FileTable table;
}
