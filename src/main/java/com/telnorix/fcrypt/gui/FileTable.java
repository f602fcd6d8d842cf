/*
 * Shows the contents of one directory, or a single file, as a four-column table of name, size,
 * type and modified date, and reports the user's selections to the rest of the program.
 * FileTableModel keeps the rows as File objects in a SortedList, and each column has its own label
 * renderer that works out its text from the File at draw time. refreshTable(Comparator) changes
 * the sort order. It swaps in one of the model's four comparators, and choosing the same
 * comparator again flips the shared ascending flag that all four comparators read. When a
 * selection settles, the chosen File objects go as a list to the DispatcherSupport singleton, and
 * fireDirSelected sends only the chosen directories. The static getType maps a file-name suffix to
 * a description through FILE_TYPES, and both the type column renderer and TypeComparator use it.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.gui.actions.CreateDigestAction;
import com.telnorix.fcrypt.gui.actions.CreateSignatureAction;
import com.telnorix.fcrypt.gui.actions.DecryptAction;
import com.telnorix.fcrypt.gui.actions.EncryptAction;
import com.telnorix.fcrypt.gui.actions.ShredAction;
import com.telnorix.fcrypt.gui.actions.SymDecryptAction;
import com.telnorix.fcrypt.gui.actions.SymEncryptAction;
import com.telnorix.fcrypt.gui.actions.UnZipAction;
import com.telnorix.fcrypt.gui.actions.VerifyDigestAction;
import com.telnorix.fcrypt.gui.actions.VerifySignatureAction;
import com.telnorix.fcrypt.gui.actions.ZipAction;
import com.telnorix.fcrypt.gui.tree.JExplorer;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericPopup;
import com.telnorix.util.SortedList;

import java.awt.Component;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * FileTable class displays files and folder in a table.
 */
public class FileTable extends JTable implements ListSelectionListener {
	/**
	 * Date and time format for the visible text of the modified column. It is static, so every
	 * DateRenderer shares it, and it takes its locale when the class loads.
	 */
	private static DateFormat shortDF = DateFormat.getDateTimeInstance(
			DateFormat.SHORT, DateFormat.SHORT);
	/**
	 * Longer date and time format of the same locale, used only for the tooltip of a modified
	 * cell, so hovering shows more detail than the short cell text.
	 */
	private static DateFormat longDF = DateFormat.getDateTimeInstance(
			DateFormat.LONG, DateFormat.LONG);

	/**
	 * Context menu of file operations for the table. The constructor passes the table to
	 * GenericPopup and then adds the actions in the order they appear in the menu, in groups
	 * separated by lines: asymmetric and symmetric encryption and decryption, signatures, digests,
	 * archiving, and shredding.
	 */
	static class FilePopupMenu extends GenericPopup {
		/**
		 * The table this menu was built for, saved at construction time.
		 */
		private final FileTable fileTable;

		FilePopupMenu(FileTable fileTable) {
			// GenericPopup is given the table before any items are added.
			super(fileTable);
			this.fileTable = fileTable;
			// Each action is a new instance owned by this menu, and the add order sets the menu
			// order, so putting an item in a different group means moving its add call between the
			// separators.
			add(new EncryptAction());
			add(new SymEncryptAction());
			add(new DecryptAction());
			add(new SymDecryptAction());
			// The separators mark the boundaries between the groups, so an action added after a
			// separator starts or joins the next group.
			addSeparator();
			add(new CreateSignatureAction());
			add(new VerifySignatureAction());
			addSeparator();
			add(new CreateDigestAction());
			add(new VerifyDigestAction());
			addSeparator();
			add(new ZipAction());
			add(new UnZipAction());
			addSeparator();
			add(new ShredAction());
		}
	}

	/**
	 * Renderer for column 0. One JLabel instance is reused for every name cell, so each call must
	 * set everything that changes from row to row: text, tooltip, icon and colours.
	 */
	public static class NameRenderer extends JLabel implements TableCellRenderer {
		public NameRenderer() {
			// A JLabel is transparent by default. Without setOpaque(true) the selection background
			// set below would never be painted.
			setOpaque(true);
			setHorizontalAlignment(SwingConstants.LEFT);
		}

		/**
		 * Column 0 passes the File itself, not a string. The visible text is the bare name, the
		 * tooltip is the full absolute path, and the icon is chosen from the file kind or suffix.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			File file = null;
			String filename;
			if (value instanceof File) {
				file = (File) value;
				// The lowercase copy is used only for the suffix tests, so "REPORT.ZIP" and
				// "report.zip" get the same icon, while the cell still shows the name in its
				// original case.
				filename = file.getName().toLowerCase();
				setText(file.getName());
				setToolTipText(file.getAbsolutePath());

				// Directories are checked first, so a folder named "backup.zip" shows the folder
				// icon and not the zip icon. Only files reach the suffix tests.
				if (file.isDirectory()) {
					setIcon(JExplorer.folderIcon);
				} else if (filename.endsWith(".zip")) {
					setIcon(JExplorer.zipIcon);
				} else if (filename.endsWith(".dig")) {
					setIcon(JExplorer.checkIcon);
				} else if (filename.endsWith(".ecp")) {
					setIcon(JExplorer.lockIcon);
				} else if (filename.endsWith(".sig")) {
					setIcon(JExplorer.certIcon);
				} else {
					setIcon(JExplorer.fileIcon);
				}
			}

			// Both branches set both colours. Because the label is shared, skipping either one
			// would let a selected row's colours carry over into the next cell drawn.
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			return this;
		}
	}

	/**
	 * Renderer for column 2. Like the others, it is a single opaque label reused for all rows, and
	 * it takes the File and derives a description from it.
	 */
	public static class TypeRenderer extends JLabel implements TableCellRenderer {
		public TypeRenderer() {
			setOpaque(true);
			setHorizontalAlignment(SwingConstants.LEFT);
		}

		/**
		 * Directories show a localized folder label from ConfigManager. Files show the result of
		 * getType, and the same text is used as the tooltip so long descriptions can be read in
		 * full.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			File file = null;
			String type;
			// Text and tooltip are cleared first. A file whose suffix is not in FILE_TYPES gets ""
			// from getType, and a value that is not a File reaches no setter, so each shows a
			// blank cell rather than a value left over from the row drawn before.
			setText("");
			setToolTipText("");
			if (value instanceof File) {
				file = (File) value;
				if (file.isDirectory()) {
					// The same ConfigManager key is read for both the text and the tooltip, so a
					// folder's type cell and its hover text always match.
					setText(ConfigManager.getInstance().getString(
							"plexcrypt.gui.filefolder"));
					setToolTipText(ConfigManager.getInstance().getString(
							"plexcrypt.gui.filefolder"));
				} else {
					// For example, "notes.TXT" uppercases to "NOTES.TXT", matches the ".TXT"
					// entry, and shows "ASCII text file".
					type = getType(file);
					setText(type);
					setToolTipText(type);
				}
			}

			// The selection colours come from the table, so this column follows the table's look
			// whether or not the row is selected.
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			return this;
		}
	}

	/**
	 * Renderer for column 3, the only column whose value is a Date built by the model rather than
	 * the File itself. The text is centred.
	 */
	public static class DateRenderer extends JLabel implements TableCellRenderer {
		public DateRenderer() {
			setOpaque(true);
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		/**
		 * The short format goes in the cell and the long format in the tooltip. Both format the
		 * same instant, taken from File.lastModified.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Date date = null;
			// Only a Date changes the text. File.lastModified returns 0 for a file that no longer
			// exists, so such a row shows the epoch moment in the local time zone.
			if (value instanceof Date) {
				date = (Date) value;
				setText(shortDF.format(date));
				setToolTipText(longDF.format(date));
			}

			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			return this;
		}
	}

	/**
	 * Renderer for column 1. It turns the file length into a whole number of B, KB or MB using the
	 * KB and MB constants declared on FileTable.
	 */
	public static class SizeRenderer extends JLabel implements TableCellRenderer {
		public SizeRenderer() {
			setOpaque(true);
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		/**
		 * The cell shows a rounded-down size with a unit, and the tooltip gives the exact byte
		 * count so the precise value is always available. Directories get an empty cell and
		 * tooltip.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			File file = null;
			long size;

			if (value instanceof File) {
				file = (File) value;
				// The length is read before the directory test. The value File.length gives for a
				// directory is never shown, because both branches below blank the cell for
				// directories.
				size = file.length();
				if (file.isDirectory()) {
					setText("");
				} else if (size > MB) {
					setText(String.valueOf(size / MB) + " MB");
				} else if (size > KB) {
					setText(String.valueOf(size / KB) + " KB");
				} else {
					setText(String.valueOf(size) + " B");
				}

				if (file.isDirectory()) {
					setToolTipText("");
				} else {
					// The exact length, for example "1500000" for the 1 MB example above, lets the
					// user see what the truncated cell text hides.
					setToolTipText(String.valueOf(size));
				}
			}
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			return this;
		}
	}

	/**
	 * Table model over an ordered list of File rows. The four comparator inner classes and the
	 * refreshTable methods of the enclosing table share the cmp and ascending fields, and every
	 * column's value is derived from the same File.
	 */
	public static class FileTableModel extends AbstractTableModel {
		/**
		 * Orders by name with directories first. It is an inner class, so each instance reads the
		 * ascending flag of its own model at every comparison, and a direction change takes effect
		 * the next time the list is ordered.
		 */
		public class NameComparator implements Comparator {
			public int compare(Object o1, Object o2) throws ClassCastException {
				// A null argument is placed before the other one: null first returns -1, otherwise
				// a null second returns 1.
				if (o1 == null)
					return -1;
				if (o2 == null)
					return 1;

				// The casts throw ClassCastException, as the throws clause says, if anything other
				// than a File is put into the list.
				File f1 = (File) o1;
				File f2 = (File) o2;
				// Read on every call, not cached in the comparator, so refreshTable can flip the
				// direction without creating new comparators.
				boolean ascending = FileTableModel.this.ascending;

				// Directories are ordered among themselves by name and come before files
				if (f1.isDirectory() && f2.isDirectory()) {
					// String.compareTo compares UTF-16 code units, so the order is case-sensitive:
					// "Zeta" sorts before "alpha" when ascending.
					if (ascending)
						return f1.getName().compareTo(f2.getName());
					else
						return f2.getName().compareTo(f1.getName());
				}
				// Directories come before files whatever the direction, so a descending sort
				// reverses each group on its own and does not move the folders to the bottom.
				if (f1.isDirectory())
					return -1;
				if (f2.isDirectory())
					return 1;
				if (ascending)
					return f1.getName().compareTo(f2.getName());
				else
					return f2.getName().compareTo(f1.getName());
			}
		}

		/**
		 * Orders plain files by length. Directories still come first and are ordered among
		 * themselves by name, since their length is not meaningful as a sort key.
		 */
		public class SizeComparator implements Comparator {
			public int compare(Object o1, Object o2) throws ClassCastException {
				if (o1 == null)
					return -1;
				if (o2 == null)
					return 1;

				File f1 = (File) o1;
				File f2 = (File) o2;
				boolean ascending = FileTableModel.this.ascending;

				// This block matches the one in NameComparator, so switching from name to size
				// sort leaves the directory rows in the same order, apart from a possible
				// direction change.
				if (f1.isDirectory() && f2.isDirectory()) {
					if (ascending)
						return f1.getName().compareTo(f2.getName());
					else
						return f2.getName().compareTo(f1.getName());
				}
				if (f1.isDirectory())
					return -1;
				if (f2.isDirectory())
					return 1;
				// The long lengths are compared explicitly instead of subtracted and cast to int.
				// A difference above Integer.MAX_VALUE would overflow and return the wrong sign.
				// Files of equal length compare as 0.
				if (ascending) {
					if (f1.length() < f2.length())
						return -1;
					else if (f1.length() > f2.length())
						return 1;
					else
						return 0;
				} else {
					// The descending branch swaps the two tests rather than negating a result. For
					// files of 10 and 20 bytes it returns 1, so the 20-byte file comes first.
					if (f1.length() > f2.length())
						return -1;
					else if (f1.length() < f2.length())
						return 1;
					else
						return 0;
				}
			}
		}

		/**
		 * Orders plain files by the description getType returns, with directories first and
		 * ordered by name as in the other comparators.
		 */
		public class TypeComparator implements Comparator {
			public int compare(Object o1, Object o2) throws ClassCastException {
				if (o1 == null)
					return -1;
				if (o2 == null)
					return 1;

				File f1 = (File) o1;
				File f2 = (File) o2;
				boolean ascending = FileTableModel.this.ascending;

				if (f1.isDirectory() && f2.isDirectory()) {
					if (ascending)
						return f1.getName().compareTo(f2.getName());
					else
						return f2.getName().compareTo(f1.getName());
				}
				if (f1.isDirectory())
					return -1;
				if (f2.isDirectory())
					return 1;

				// getType is the static method of the enclosing FileTable, so this sort follows
				// the same FILE_TYPES text the type column shows. Unknown suffixes yield "", which
				// sorts before every description when ascending and after them when descending.
				String type1 = getType(f1);
				String type2 = getType(f2);
				if (ascending)
					return type1.compareTo(type2);
				else
					return type2.compareTo(type1);
			}
		}

		/**
		 * Orders plain files by modification time, with directories first and ordered by name.
		 */
		public class DateComparator implements Comparator {
			public int compare(Object o1, Object o2) throws ClassCastException {
				if (o1 == null)
					return -1;
				if (o2 == null)
					return 1;

				File f1 = (File) o1;
				File f2 = (File) o2;
				boolean ascending = FileTableModel.this.ascending;

				if (f1.isDirectory() && f2.isDirectory()) {
					if (ascending)
						return f1.getName().compareTo(f2.getName());
					else
						return f2.getName().compareTo(f1.getName());
				}
				if (f1.isDirectory())
					return -1;
				if (f2.isDirectory())
					return 1;

				// File.lastModified returns 0 for a missing file or on an I/O error, so such a
				// file sorts as the oldest when ascending. The values are compared directly,
				// avoiding overflow from subtracting longs.
				if (ascending) {
					if (f1.lastModified() < f2.lastModified())
						return -1;
					else if (f1.lastModified() > f2.lastModified())
						return 1;
					else
						return 0;
				} else {
					if (f1.lastModified() > f2.lastModified())
						return -1;
					else if (f1.lastModified() < f2.lastModified())
						return 1;
					else
						return 0;
				}
			}
		}

		/**
		 * The current rows in display order. Row indices passed to getValueAt refer to positions
		 * in this list, and refreshTable(Comparator) replaces the whole reference rather than
		 * changing it in place.
		 */
		SortedList rowData;
		/**
		 * The comparator now in effect. refreshTable(Comparator) compares it by identity (==) to
		 * decide whether a request repeats the current sort and should flip the direction.
		 */
		Comparator cmp;
		/**
		 * Direction flag that all four comparators read through FileTableModel.this. It starts
		 * ascending and is reset to true whenever a different comparator is chosen.
		 */
		boolean ascending = true;

		/**
		 * NAME_CMP can be used here although it is declared further down. Instance field
		 * initializers run before the constructor body, so it is already set. With initFileSystem
		 * false the model starts empty, and rows come only through addFile.
		 */
		public FileTableModel(String dirName, boolean initFileSystem) {
			cmp = NAME_CMP;
			rowData = new SortedList(NAME_CMP);
			if (initFileSystem) {
				initFileSystem(dirName);
			}
		}

		/**
		 * The names come from the static columnNames array, so an index outside 0 to 3 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public String getColumnName(int column) {
			return columnNames[column].toString();
		}

		/**
		 * The class is taken from the value in row 0. That gives File for columns 0 to 2 and Date
		 * for column 3, which tells JTable which kind of default renderer would apply.
		 */
		public Class getColumnClass(int column) {
			return getValueAt(0, column).getClass();
		}

		public int getRowCount() {
			return rowData.size();
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		/**
		 * Columns 0 to 2 all return the File itself, so the name, size and type renderers can each
		 * derive their own text. Column 3 returns a new Date from lastModified. An index past the
		 * end of rowData, or a non-File row, raises a RuntimeException that is caught here and
		 * turned into null, as is any column above 3.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				File f = (File) rowData.get(rowIndex);
				switch (columnIndex) {
				case 0:
					return f;
				case 1:
					return f;
				case 2:
					return f;
				case 3:
					return new Date(f.lastModified());
				}
			} catch (RuntimeException e) {
				return null;
			}
			return null;
		}

		/**
		 * Every cell is read-only, so JTable never starts an editor and double-clicks are left to
		 * the mouse listeners.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		/**
		 * A null or empty name returns before anything is cleared, so the current rows stay.
		 * Otherwise the rows are replaced by the directory's entries or, for a path to a plain
		 * file, by that single file.
		 */
		public void initFileSystem(String dirName) {
			if (dirName == null || dirName.length() == 0)
				return;
			rowData.clear();
			File f = new File(dirName);
			if (!f.isFile()) {
				// listFiles returns null when the path is not a readable directory, for example
				// when it does not exist. The message goes to standard error and the method
				// returns with the rows already cleared.
				File[] files = f.listFiles();
				if (files == null) {
					System.err.println(this.getClass().getName()
							+ ".initFileSystem(" + dirName
							+ ") Unable to get files for directory " + f);
					return;
				}
				// Two passes over the same array: the first adds only directories and the second
				// only non-directories, so folders are added ahead of plain files.
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.isDirectory()) {
						rowData.add(file);
					}
				}
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (!file.isDirectory()) {
						rowData.add(file);
					}
				}
			} else {
				// A path that names a file shows just that one row.
				rowData.add(f);
			}
			// A full data-changed event makes JTable re-read the row count and all cells.
			fireTableDataChanged();
		}

		/**
		 * One instance of each comparator per model, bound to this model's ascending flag.
		 * refreshTable(Comparator) toggles the direction only when it receives the same object as
		 * cmp, so callers must pass these instances, not new ones.
		 */
		Comparator NAME_CMP = new NameComparator();
		Comparator SIZE_CMP = new SizeComparator();
		Comparator TYPE_CMP = new TypeComparator();
		Comparator DATE_CMP = new DateComparator();

		/**
		 * Localized headers, loaded once from ConfigManager when the class is initialized. Their
		 * order fixes the column indices used throughout: 0 name, 1 size, 2 type, 3 modified. That
		 * order must match getValueAt and the renderers installed in the FileTable constructor.
		 */
		private static final Object[] columnNames = {
				ConfigManager.getInstance().getString("plexcrypt.gui.name"),
				ConfigManager.getInstance().getString("plexcrypt.gui.size"),
				ConfigManager.getInstance().getString("plexcrypt.gui.type"),
				ConfigManager.getInstance().getString("plexcrypt.gui.modified"), };
	}

	/**
	 * The model is built first, and may already be filled from disk, because super() must come
	 * first. The renderers are then installed by column index, in the order fixed by columnNames.
	 */
	public FileTable(String dirName, boolean initFileSystem) {
		super(new FileTableModel(dirName, initFileSystem));
		getColumnModel().getColumn(0).setCellRenderer(new NameRenderer());
		getColumnModel().getColumn(1).setCellRenderer(new SizeRenderer());
		getColumnModel().getColumn(2).setCellRenderer(new TypeRenderer());
		getColumnModel().getColumn(3).setCellRenderer(new DateRenderer());

		// Several separate ranges of rows can be selected at once, so valueChanged and
		// fireDirSelected must handle any number of rows, including zero.
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Selection changes reach the overridden valueChanged below, which passes them on to the
		// dispatcher.
		getSelectionModel().addListSelectionListener(this);
		// Mouse events on the table body go to an OpenDirListener, which is given this table.
		addMouseListener(new OpenDirListener(this));
		// Clicks on the column headers go to a ColumnSortListener, which is given this table.
		getTableHeader().addMouseListener(new ColumnSortListener(this));
		// The menu is not stored here. The table is passed to it when it is constructed.
		new FilePopupMenu(this);
	}

	/**
	 * The file goes into the current row list, and then a full data-changed event is fired. That
	 * event also clears the selection.
	 */
	public void addFile(File f) {
		((FileTableModel) getModel()).rowData.add(f);
		refreshTable();
	}

	/**
	 * Empties the current row list in place. The comparator and direction are kept, so later
	 * addFile calls are still ordered the same way.
	 */
	public void clearFiles() {
		((FileTableModel) getModel()).rowData.clear();
		refreshTable();
	}

	/**
	 * fireTableDataChanged reports every row as changed, not the structure, so JTable keeps its
	 * columns and the custom renderers, re-reads every cell, and clears the selection.
	 */
	public void refreshTable() {
		((FileTableModel) getModel()).fireTableDataChanged();
	}

	/**
	 * Choosing the comparator already in use flips the direction, and choosing another one starts
	 * it ascending. Starting from the initial name sort, passing NAME_CMP gives a descending name
	 * sort, passing NAME_CMP again gives ascending, and then passing SIZE_CMP gives an ascending
	 * size sort.
	 */
	public void refreshTable(Comparator cmp) {
		FileTableModel model = (FileTableModel) getModel();
		// Selecting the same comparator again toggles the sort direction
		if (model.cmp == cmp)
			model.ascending = !model.ascending;
		else
			model.ascending = true;

		// ascending and cmp are both set before the copy. The comparators read the flag while the
		// new list is built, so the copy is made with the new direction.
		model.cmp = cmp;
		// The row list is replaced by a copy made with the new comparator, and the old list is
		// dropped. Code that kept a reference to the old rowData would not see later changes.
		model.rowData = model.rowData.copy(cmp);
		model.fireTableDataChanged();
	}

	/**
	 * Each finished selection change becomes one file-selection event. The list holds the column 0
	 * value, the File, of every selected row in ascending row order.
	 */
	public void valueChanged(ListSelectionEvent event) {
		// JTable's own handling runs first, so the table repaints the changed rows before the
		// dispatcher is told.
		super.valueChanged(event);
		// Events with getValueIsAdjusting true are skipped, so dragging across rows sends one
		// notification when the drag ends rather than one per row passed.
		if (event.getValueIsAdjusting()) {
			return;
		}

		int[] selectedRows = getSelectedRows();
		TableModel model = getModel();
		final ArrayList list = new ArrayList();
		StringBuffer buf = new StringBuffer();
		// getSelectedRows returns the rows in ascending order. An empty selection leaves the list
		// empty, and it is still dispatched below.
		for (int i = 0; i < selectedRows.length; i++) {
			list.add(model.getValueAt(selectedRows[i], 0));
			buf.append(model.getValueAt(selectedRows[i], 0)).append(",");
		}
		// The same list object is passed to the dispatcher singleton, and this method keeps no
		// other reference to it.
		DispatcherSupport.getInstance().fireFileSelectionEvent(list);
	}

	/**
	 * Passes on only the selected directories, for example when a folder should be opened. Plain
	 * files are left out, and no event is sent when the selection holds no directory.
	 */
	protected void fireDirSelected() {
		int[] selectedRows = getSelectedRows();
		TableModel model = getModel();
		final ArrayList list = new ArrayList();
		for (int i = 0; i < selectedRows.length; i++) {
			// Column 0 is used because it returns the File itself.
			final File file = (File) model.getValueAt(selectedRows[i], 0);
			if (file.isDirectory())
				list.add(file);
		}
		// Unlike valueChanged, an empty result sends nothing.
		if (list.size() > 0) {
			DispatcherSupport.getInstance().fireDirSelectionEvent(list);
		}
	}

	/**
	 * The name is uppercased so that it can be compared with the uppercase suffixes in FILE_TYPES.
	 * The table is searched from the top and the first matching suffix wins; a name matching none,
	 * including a name with no dot, gives "".
	 */
	public static String getType(File file) {
		String name = file.getName().toUpperCase();

		for (int i = 0; i < FILE_TYPES.length; i++) {
			// endsWith tests the whole suffix, so ".TAR.GZ" can match. The first-match rule
			// decides shared endings: "backup.tar.gz" matches ".GZ" first because that entry comes
			// earlier in the table, and ".TAR.GZ" is never reached. For a suffix listed twice,
			// such as ".BIN", only the first description is ever returned.
			if (name.endsWith(FILE_TYPES[i][0])) {
				return FILE_TYPES[i][1];
			}
		}
		return "";
	}

	/**
	 * Divisor and threshold for the KB unit in SizeRenderer.
	 */
	public static final int KB = 1024;
	/**
	 * Equals 1000 × KB, so SizeRenderer switches to MB above 1,024,000 bytes and divides by that
	 * same number.
	 */
	public static final int MB = 1024000;
	/**
	 * Each row pairs a suffix, written in uppercase with its leading dot, with the description
	 * shown in the type column. The suffixes must stay uppercase because getType matches against
	 * the uppercased name. Row order matters because the first match wins, so a longer suffix that
	 * shares an ending with a shorter one must come before it to be reached. The descriptions also
	 * set the order of TypeComparator.
	 */
	public static final String[][] FILE_TYPES = {
			{ ".$$$", "Temporary file" },
			{
					".2GR",
					"A file that allows Windows to display text and graphics in standard mode on a 286 or 386 computer (filename extension)." },
			{
					".386",
					"Swap file; enables computer running in enhanced mode to use Windows with virtual memory (filename extension)." },
			{
					".3GR",
					"A file that allows Windows to display text and graphics in enhanced mode on a 386, 486, or Pentium computer (filename extension)." },
			{ ".906", "Calcomp plotter" },
			{ ".A3W", "MacroMedia Authorware Windows 3.5 (filename extension)." },
			{ ".ABK", "AutoBackup, Corel Draw (filename extension)." },
			{ ".ABR", "Brush - Adobe Photoshop (filename extension)." },
			{ ".ACL", "Keyboard accelerator, Corel Draw 6 (filename extension)." },
			{ ".ACM", "Windows system directory file (filename extension)." },
			{
					".ACV",
					"Drivers for compressing or decompressing audio files, OS/2 (filename extension)." },
			{ ".AD", "After Dark" },
			{
					".ADB",
					"1. Appointment DataBase, HP 100LX (filename extension). 2. Body file type, Ada language (filename extension)." },
			{ ".ADD", "Adapter Driver - OS/2 (filename extension)." },
			{ ".ADM", "AfterDark MultiModule (filename extension)." },
			{
					".ADR",
					"AfterDark Randomizer (filename extension). AfterDark is a screensaver program that can be set to randomly display a variety of screensaver patterns one after another." },
			{ ".ADS", "Specification file type, Ada language (filename extension)." },
			{ ".AFM", "Adobe Font Metrics - Type 1 font metrics (filename extension)." },
			{ ".AG4", "Access G4" },
			{ ".AI", "Adobe Illustrator" },
			{
					".AIF",
					"Audio Interchange File Format or AIFF (filename extension). A format developed by Apple Computer for storing high-quality sampled audio and musical instrument information. It can be played on PC and Mac." },
			{
					".AIFF",
					"Audio Interchange File Format. An uncompressed sound format developed by Apple Computer for storing high-quality sampled audio and musical instrument information. It can be played on PC and Mac, using QuickTime or Sound Player." },
			{ ".ALL", "Arts and Letters Library (filename extension)." },
			{ ".ANI", "Animated cursor (filename extension)." },
			{ ".ANS", "ANSI text (filename extension)." },
			{
					".API",
					"Application Program Interface (filename extension). An interface between the operating system and application programs." },
			{ ".APP", "MacroMedia Authorware package (filename extension)." },
			{ ".ARC", "ARC or ARC+ compressed" },

			{
					".ARJ",
					"A PC compressed format found on European sites (filename extension), which can be decoded with unArjMac, DeArj, and SITEX10.EXE (win)." },
			{
					".ART",
					"An art file, in some draw or paint applications (filename extension)." },
			{ ".ASC", "ASCII text file" },
			{ ".ASF", "Active Streaming File - HoTMetaL Pro (filename extension)." },
			{ ".ASM", "Assembly Source Code" },
			{ ".ASP", "Active Server Page - Microsoft (filename extension)." },
			{
					".AST",
					"Assistant file - Claris Works (filename extension). Assistants guide the user through a task by asking a series of questions and then use the answers to perform a task. Assistants in Claris Works can be used to create such useful items as calendars, newsletters, stationery, labels, and address lists, to make footnotes within a file, to find documents, etc." },
			{ ".ATT", "AT&T" },
			{ ".AU", "A sound file format used on Sun Microsystems or other UNIX computers" },
			{ ".AVI", "AVI movie format" },
			{
					".AVS",
					"Intel video capture format (filename extension)." },
			{
					".B64",
					"Base 64 (filename extension), the encoding format used by the Multipurpose Internet Mail Extension." },
			{ ".BAK", "Backup copy in DOS or OS/2" },
			{ ".BAS", "BASIC program file" },
			{ ".BAT", "Batch" },
			{
					".BFC",
					"Briefcase document - Windows 95 (filename extension)." },
			{
					".BG",
					"Backgammon game (filename extension)." },
			{
					".BI",
					"Binary file (filename extension)." },
			{ ".BIN", "Driver" },
			{
					".BIN",
					"A MacBinary II encoded file (filename extension). This file type, downloaded as MacBinary or Binary, can be decompressed with Stuffit Expander. " },
			{ ".BK", "Backup copy" },
			{
					".BK$",
					"Backup file (filename extension)." },
			{
					".BLT",
					"Wordperfect for DOS (filename extension)." },
			{ ".BMP", "Bitmap" },
			{ ".BNK", "Sim City game file (filename extension)." },
			{
					".BRX",
					"Browse Index (filename extension). Found on multimedia CD-ROMs." },
			{
					".BTM",
					"Batch file - Norton Utilities (filename extension)." },
			{ ".C", "C program file" },
			{ ".CAB", "Microsoft compressed format" },
			{ ".CAL", "Calendar or CALS" },
			{ ".CAP", "Caption" },
			{
					".CBT",
					"Computer-Based Training; a tutorial file (filename extension)." },
			{
					".CCH",
					"Corel chart (filename extension)." },
			{
					".CCM",
					"Lotus cc:Mail (filename extension)." },
			{
					".CDA",
					"CD Audio track (filename extension)." },
			{ ".CDR", "CorelDraw" },
			{
					".CDT",
					"Corel Draw template (filename extension)." },
			{
					".CDX",
					"Corel Draw compressed file (file extension)." },
			{
					".CDX",
					"Visual FoxPro database index (filename extension)." },
			{
					".CFB",
					"Comptons multimedia encyclopedia (filename extension)." },
			{ ".CFG", "Configuration" },
			{
					".CFL",
					"Corel Flow (filename extension)." },
			{
					".CGI",
					"Common Gateway Interface (filename extension). A file that makes it possible for HTTP servers to interface with computer programs to provide interactive functions like fill-out forms." },
			{ ".CGM", "CGM graphics" },
			{ ".CHK", "Checkdisk - DOS" },
			{ ".CHP", "Chapter - Ventura" },
			{ ".CIF", "Chapter Information - Venture" },
			{
					".CIM",
					"Sim City file (filename extension)." },
			{ ".CIT", "Intergraph scanned image" },
			{ ".CLP", "Clipboard" },
			{ ".CMD", "Command file -- OS/2" },
			{
					".CMF",
					"Corel MetaFile (filename extension)." },
			{
					".CMF",
					"SoundBlaster file (filename extension)." },
			{ ".CMP", "LEAD Technologies graphics" },
			{
					".CMV",
					"Corel Move animation (filename extension)." },
			{
					".CNF",
					"Configuration file (filename extension)." },
			{
					".CNQ",
					"Compuworks Design Shop (filename extension)." },
			{ ".COB", "COBOL source code" },
			{ ".COM", "Command file - small version of .EXE" },
			{
					".CPE",
					"Fax Cover document (filename extension)." },
			{ ".CPI", "Code Page - DOS" },
			{ ".CPL", "Control Panel - Windows" },
			{ ".CPP", "C++ program file" },
			{
					".CPR",
					"Knowledge Access graphics" },
			{ ".CPT", "Compact Pro" },
			{
					".CPX",
					"Corel Presentation Exchange compressed file (filename extension)." },
			{
					".CRD",
					"Windows Cardfile (filename extension)." },
			{
					".CSC",
					"Corel Script (filename extension)." },
			{
					".CSS",
					"Cascading Style Sheet (filename extension)." },
			{ ".CSV", "Comma delimited" },
			{
					".CTL",
					"Control file (filename extension)." },
			{
					".CTY",
					"City file - SimCity (filename extension)." },
			{ ".CUR", "Windows cursor image" },
			{ ".CUT", "Dr. Halo graphics" },
			{
					".CV",
					"Microsoft CodeView (filename extension)." },
			{ ".CWK", "Claris Works (filename extension)." },
			{
					".CWS",
					"Claris Works template (filename extension)." },
			{ ".DAT", "Data" },
			{ ".DB", "Table - Paradox" },
			{
					".DBC",
					"Visual FoxPro database (filename extension)." },
			{ ".DBF", "Database File - dBASE" },
			{ ".DBT", "Database text - dBASE" },
			{ ".DBX", "DATABEAM graphics" },
			{ ".DCA", "IBM text" },
			{ ".DCS", "Color Separation - EPS" },
			{ ".DCT", "Dictionary" },
			{ ".DD", "Disk Doubler" },
			{
					".DDI",
					"Disk Doubler Image (filename extension)." },
			{
					".DEF",
					"Definition - C++ (filename extension)." },
			{
					".DER",
					"Certificate (filename extension)." },
			{
					".DEV",
					"Device driver file (filename extension)." },
			{ ".DG", "Autotrol graphics" },
			{ ".DGN", "Intergraph graphics" },
			{ ".DIB", "DIB graphics - Windows" },
			{ ".DIC", "Dictionary" },
			{ ".DIF", "Data Interchange Format spreadsheet" },
			{ ".DIG", "Digest File" },
			{ ".DLL", "Dynamic link library" },
			{ ".DOC", "Document file" },
			{
					".DOT",
					"Document Template - Microsoft Word (filename extension)." },
			{ ".DOX", "MultiMate document" },
			{ ".DPI", "Dots Per Inch - graphics" },
			{
					".DPR",
					"Delphi project file (filename extension)." },
			{ ".DRV", "Driver" },
			{ ".DRW", "Designer graphics" },
			{ ".DS4", "Designer graphics, version 4" },
			{ ".DSF", "Designer graphics, version 6" },
			{ ".DWG", "AutoCAD vector format" },
			{
					".DWG",
					"Drawing - AutoCAD (filename extension)." },
			{ ".DX", "Document Imaging" },
			{ ".DXF", "AutoCAD vector format" },
			{ ".ECP", "Encrypted file" },
			{ ".ED5", "EDMICS graphics" },
			{
					".EMF",
					"Enhanced Windows Metafile (filename extension)." },
			{
					".EML",
					"Electronic mail" },
			{ ".ENC", "Encoded" },
			{
					".EPS",
					"Encapsulated PostScript format" },
			{
					".ESI",
					"Esri plot file" },
			{ ".EXE", "Executable file -- machine code" },
			{ ".FAX", "Fax" },
			{ ".FDX", "Force Index" },
			{
					".FH3",
					"Aldus Freehand 3 (filename extension)." },
			{
					".FLC",
					"AutoDesk animation" },
			{
					".FLD",
					"Thumbnail folder - Hijaak" },
			{
					".FLI",
					"AutoDesk animation" },
			{
					".FLR",
					"Live3D (filename extension)." },
			{
					".FLT",
					"Filter - graphics conversion" },
			{
					".FM",
					"Framemaker (filename extension)." },
			{
					".FM3",
					"Format for 1-2-3 Version 3" },
			{ ".FMT", "Format - dBASE" },
			{ ".FNT", "Font" },
			{
					".FOG",
					"Fontographer font (filename extension)." },
			{
					".FON",
					"1. Bitmapped Font - Windows 2. Phone" },
			{ ".FOR", "FORTRAN" },
			{ ".FOT", "Windows TrueType font" },
			{ ".FOX", "FoxBase" },
			{ ".FP",
					"Claris FileMaker Pro (filename extension)." },
			{ ".FP1",
					"Flying Pigs (filename extension)." },
			{ ".FP3", "Filemaker Pro 3" },
			{ ".FPX",
					"FlashPix bitmap (filename extension)." },
			{ ".FRM", "Form design -- Visual Basic" },
			{ ".FRS", "WordPerfect Graphics Driver" },
			{ ".G4", "GTX RasterCAD" },
			{ ".GCA", "GOCA graphics" },
			{ ".GED", "Arts & Letters graphics" },
			{ ".GEM", "GEM graphics" },
			{ ".GEO",
					"VideoScope (filename extension)." },
			{ ".GIF", "Graphics Interchange Format" },
			{ ".GLY", "Glossary" },
			{ ".GP3",
					"CCITT compressed Group 3 TIFF file (filename extension)." },
			{
					".GP4",
					"Group 4 - CALS, ITU (filename extension). CCITT compressed Group 4 TIFF file." },
			{ ".GRA", "Microsoft Graph (filename extension)." },
			{
					".GRF",
					"Graph" },
			{ ".GRP", "Group" },
			{ ".GX1", "Show Partner graphics" },
			{ ".GX2", "Show Partner graphics" },
			{ ".GZ", "GNU gzip compressed file - Unix" },
			{ ".H",
					"Header (filename extension -- C)." },
			{
					".HDF",
					"Hierarchical Data File" },
			{
					".HED",
					"HighEdit document (filename extension)." },
			{
					".HEL",
					"Microsoft Hellbender game file (filename extension)." },
			{
					".HGL",
					"HP Graphics Language (filename extension)." },
			{
					".HLP",
					"Help" },
			{
					".HPJ",
					"Help Project - Visual Basic (filename extension)." },
			{
					".HPL",
					"HP Graphics" },
			{
					".HQX",
					"BinHex (filename extension -- Macintosh)." },
			{
					".HST",
					"Host" },
			{
					".HT",
					"HyperTerminal (filename extension)." },
			{
					".HTM",
					"DOS filename extension for a document with HTML coding, which can be read by WWW browsers." },
			{
					".HTML",
					"Filename extension for a document with HTML coding, which can be read by WWW browsers." },
			{
					".HWP",
					"Hangul Word Processor (filename extension)." },
			{ ".HYC", "Hyphenation - WordPerfect" },
			{
					".HYP",
					"Hyphenation" },
			{
					".ICA",
					"IOCA graphics" },
			{
					".ICB",
					"Targa bitmap (filename extension)." },
			{
					".ICM",
					"Image Colour Matching (filename extension)." },
			{ ".ICO", "Icon - Windows or OS/2" },
			{ ".ICON", "Sun icon and cursor" },
			{
					".IDD",
					"Instrument Definition - MIDI (filename extension)." },
			{
					".IDE",
					"Integrated Development Environment configuration (filename extension)" },
			{ ".IDX",
					"Index" },
			{ ".IFF",
					"Amiga" },
			{ ".IGF",
					"Inset Systems graphics - Hijaak" },
			{
					".IIF",
					"Interchange File - QuickBooks for Windows (filename extension)." },
			{ ".IL", "Icon Library" },
			{
					".IMA",
					"Winimage compressed format These files can be decoded or mounted by ShrinkWrap." },
			{
					".IMAGE",
					"Mac disk image (filename extension); a compressed format which can be decoded or mounted by DiskCopy, Disk Image Mounter, Disk Charmer, and ShrinkWrap (ImageMaster)." },
			{
					".IMG",
					"Image. This file is a Macintosh Disk Image. Disk Copy can be used to mount the disk image on the Macintosh desktop. The mounted disk image will behave like a read-only disk." },
			{ ".IND",
					"Index" },
			{ ".INF",
					"Information" },
			{
					".INI",
					"Initialization - configuration settings" },
			{
					".IOB",
					"Imagine file (filename extension)." },
			{
					".ISU",
					"Netscape file (filename extension)." },
			{
					".IT",
					"MOD music file format (filename extension)." },
			{
					".IW",
					"Idlewild screensaver (filename extension)." },
			{
					".IX",
					"Index File - Framemaker (filename extension)." },
			{
					".JFF",
					"or .JFIF JPEG File Interchange Format; a 24-bit graphic format. It can be opened with QuickTime, a WWW browser, or a graphics viewer such as JPEGView." },
			{
					".JIF",
					"JPEG Image Format (filename extension)." },
			{
					".JPEG",
					"JPEG bitmap (filename extension)." },
			{
					".JPG",
					"file extension for JPEG (Joint Photographic Experts Group). A file stored in JPEG format. JPEG,an ISO/ITU standard for storing images with high compression capability, uses a discreet cosine transform that can achieve compression rates of 100:1 (significant loss of data from original) and 20:1 (minimal loss). C-Cube Microsystems introduced the first JPEG chip. " },
			{ ".JT", "JT Fax" },
			{
					".JTF",
					"JPEG bitmap (filename extension)." },
			{
					".KDC",
					"Kodak Photo-Enhancer (filename extension)." },
			{
					".KFX",
					"Kofax" },
			{
					".LBL",
					"Label - dBASE" },
			{
					".LBM",
					"Deluxe Paint graphics file" },
			{
					".LDB",
					"Lock file - Microsoft Access (filename extension)." },
			{
					".LEG",
					"Legacy document (filename extension)." },
			{
					".LHA",
					"Filename extension for a PC/Amiga compression format decodable by LHA Expander or MacLHA." },
			{
					".LHS",
					"Literate Haskell source file" },
			{
					".LHZ",
					"LHA compression file" },
			{
					".LIB",
					"Library" },
			{
					".LIC",
					"License file - shareware (filename extension)." },
			{
					".LOG",
					"Log" },
			{
					".LST",
					"List (filename extension)." },
			{
					".LWP",
					"Lotus Word Pro document (filename extension)." },
			{
					".LZH",
					"LHARC compression" },
			{
					".LZS",
					"PC/Amiga compression format" },
			{
					".M3D",
					"Motion 3D - Corel (filename extension)." },
			{
					".MAC",
					"MacPaint" },
			{
					".MAF",
					"Microsoft Access Form (filename extension)." },
			{
					".MAK",
					"Makefile" },
			{
					".MAM",
					"Microsoft Access Macro (filename extension)." },
			{
					".MAP",
					"Map - linkage editor" },
			{
					".MAQ",
					"Microsoft Access Query (filename extension)." },
			{
					".MAR",
					"Microsoft Access Report (filename extension)." },
			{
					".MAT",
					"Microsoft Access Table (filename extension)." },
			{
					".MCS",
					"MathCAD format" },
			{
					".MCW",
					"Microsoft Word for Macintosh (filename extension)." },
			{
					".MDB",
					"Access database" },
			{
					".MDX",
					"Multi-index" },
			{
					".MET",
					"Metafile - OS/2" },
			{
					".MEU",
					"Menu" },
			{
					".MFF",
					"MIDI File Format (filename extension)." },
			{
					".MGF",
					"Micrografx Draw Font (filename extension)." },
			{
					".MI",
					"Miscellaneous (filename extension)." },
			{
					".MIC",
					"Microsoft Image Composer (filename extension)." },
			{
					".MID",
					"MIDI" },
			{
					".MIL",
					"Group 4" },
			{
					".MIME",
					"MIME (filename extension); the encoding format used by the Multipurpose Internet Mail Extension." },
			{
					".MME",
					"Mime encoded file (filename extension); the encoding format used by the Multipurpose Internet Mail Extension." },
			{
					".MMF",
					"Microsoft Mail File (filename extension)." },
			{
					".MMM",
					"Macromind animation" },
			{
					".MOD",
					"(For module). A music file format that contains digitized sound samples A .MOD file takes more memory than a MIDI file because a MIDI file contains instructions for making sounds but not the actual sound samples. There are .MOD players for Amiga, PC, and Macintosh computers." },
			{
					".MOOV",
					"QuickTime movie. This file can be viewed with QuickTime Player." },
			{
					".MOV",
					"Movie - QuickTime" },
			{
					".MOVIE",
					"QuickTime movie. This file can be viewed with QuickTime Player." },
			{
					".MOZ",
					"Mozilla - Netscape cache file (filename extension)." },
			{
					".MP2",
					"MPEG Layer II compressed audio. This file can be played using QuickTime Player and some other sound players." },
			{
					".MP3",
					"MPEG Layer III compressed audio. This file can be played with QuickTime Player, Real Player, and some other sound players." },
			{
					".MPE",
					"MPEG (filename extension)." },
			{
					".MPEG",
					"MPEG movie or animation file. This file can be played with QuickTime Player." },
			{
					".MPG",
					"MPEG encoded file. This file is an MPEG movie, and can be played with QuickTime Player." },
			{
					".MPNT",
					"Macintosh MacPaint" },
			{
					".MPP",
					"Microsoft Project project file (filename extension)." },
			{
					".MPT",
					"Microsoft Project template file (filename extension)." },
			{
					".MPX",
					"Microsoft Project export file (filename extension)." },
			{
					".MRK",
					"Markup - Informative Graphics" },
			{
					".MSG",
					"Message file" },
			{
					".MSN",
					"Microsoft Network document (filename extension)." },
			{
					".MSP",
					"Microsoft Paint" },
			{
					".MUS",
					"Music (filename extension)." },
			{
					".MVB",
					"Microsoft Multimedia Viewer (filename extension)." },
			{
					".MYS",
					"Myst saved game file (filename extension)." },
			{
					".NDX",
					"Index - dBASE" },
			{
					".NET",
					"Network file (filename extension)." },
			{
					".NG",
					"Norton Guides" },
			{
					".NLM",
					"NLM program - NetWare" },
			{
					".NTF",
					"Notes Template File - Lotus Notes database (filename extension)." },
			{
					".OAB",
					"Outlook Address Book - Microsoft (filename extension)." },
			{
					".OAZ",
					"OAZ Fax" },
			{
					".OBD",
					"Microsoft Office Binder (filename extension)." },
			{
					".OBJ",
					"Object module" },
			{
					".OCX",
					"Object Linking and Embedding (OLE) Custom Control (filename extension)." },
			{
					".OLB",
					"OLE Object Library (filename extension)." },
			{
					".OLE",
					"OLE object (filename extension)." },
			{
					".ONX",
					"Onyx Graphics Postershop (filename extension)." },
			{
					".ORI",
					"Original" },
			{
					".OVL",
					"Overlay module" },
			{
					".OVR",
					"Overlay module" },
			{
					".OZM",
					"Sharp Organizer memo bank" },
			{
					".OZP",
					"Sharp Organizer telephone bank" },
			{
					".P10",
					"Tektronix Plot10" },
			{
					".PAB",
					"Personal Address Book - Microsoft (filename extension)." },
			{
					".PAK",
					"Quake game data (filename extension)." },
			{
					".PAL",
					"Paintbrush palette (filename extension)." },
			{
					".PAS",
					"Pascal program file" },
			{
					".PAT",
					"Pattern - Corel Draw (filename extension)." },
			{
					".PBK",
					"Microsoft Phonebook (filename extension)." },
			{
					".PBM",
					"Portable Bit Map" },
			{
					".PCD",
					"Photo CD format" },
			{
					".PCL",
					"HP LaserJet" },
			{
					".PCM",
					"LaserJet cartridge information" },
			{
					".PCS",
					"PICS animation (filename extension)." },
			{
					".PCT",
					"PC Paint" },
			{
					".PCW",
					"PC Write" },
			{
					".PCX",
					"1. PC Paintbrush 2. Graphics file - Zsoft format" },
			{
					".PDG",
					"PrintShop Deluxe (filename extension)." },
			{
					".PDV",
					"PC Paintbrush printer driver" },
			{
					".PFA",
					"Type 1 font - ASCII" },
			{
					".PFB",
					"Type 1 font - encrypted" },
			{
					".PFM",
					"Postscript Font Metrics; Windows Type 1 font metrics" },
			{
					".PGL",
					"HPGL 7475A plotter - vector graphics" },
			{
					".PGM",
					"Portable Gray Map bitmap (filename extension)." },
			{
					".PHTML",
					"HTML document with preprocessing instructions (PPIs) (filename extension)." },
			{
					".PIC",
					"PICT graphics format, or PIXAR picture file" },
			{
					".PICT",
					"Macintosh QuickDraw/PICT This kind of file stores images in QuickDraw vector format. PICT2 can have grayscale bitmapped images also." },
			{
					".PIF",
					"Program Information File - Windows" },
			{
					".PIT",
					"PackIt - Macintosh compression" },
			{
					".PIX",
					"Inset Systems graphics" },
			{
					".PJX",
					"Project file - Visual FoxPro (filename extension)." },
			{
					".PKG",
					"AppleLink package compression format These files are decodable by StuffIt Expander." },
			{
					".PL",
					"Perl script (filename extension)." },
			{
					".PLT",
					"Plotter drawing (filename extension)." },
			{
					".PM",
					"PageMaker" },
			{
					".PM3",
					"PageMaker 3 document" },
			{
					".PM4",
					"PageMaker 4 document" },
			{
					".PM5",
					"PageMaker 5 document" },
			{
					".PNG",
					"1. Portable Network Graphics bitmap (filename extension). 2. Paint Shop Pro Browser (filename extension)." },
			{
					".POV",
					"Persistence Of Vision raytracer (filename extension)." },
			{
					".PPA",
					"PowerPoint Add-in - Microsoft (filename extension)." },
			{
					".PPD",
					"PostScript Printer Description" },
			{
					".PPM",
					"Portable PixelMap (filename extension)." },
			{
					".PPS",
					"PowerPoint Slideshow (filename extension)." },
			{
					".PPT",
					"PowerPoint presentation (filename extension)." },
			{
					".PRD",
					"Printer driver - Microsoft Word, Word Perfect, Microsoft Works (filename extension)." },
			{
					".PRG",
					"A dBASE source code file" },
			{
					".PRJ",
					"Project file" },
			{
					".PRN",
					"1. Print file - temporary 2. XyWrite printer driver 3. PostScript file" },
			{
					".PRS",
					"WordPerfect printer driver" },
			{
					".PRT",
					"Formatted text" },
			{
					".PS",
					"PostScript. This is a plain text file." },
			{
					".PSD",
					"Photoshop Document" },
			{
					".PUB",
					"Publication - Ventura Publisher, Microsoft Publisher (filename extension)." },
			{
					".PWD",
					"Pocket Word document - Microsoft (filename extension)." },
			{
					".PWZ",
					"Microsoft PowerPoint Wizard (filename extension)." },
			{
					".PXL",
					"Microsoft Pocket Excel (filename extension)." },
			{
					".QBW",
					"QuickBooks for Windows (filename extension)." },
			{
					".QDK",
					"Quarterdeck Qemm (filename extension)." },
			{
					".QLB",
					"Quick Library (filename extension)." },
			{
					".QLC",
					"ATM font information" },
			{
					".QRY",
					"Microsoft Query (filename extension)." },
			{
					".QT",
					"QuickTime movie, binary file type (filename extension). " },
			{
					".QTM",
					"QuickTime Movie (filename extension)." },
			{
					".R8L",
					"LaserJet landscape font" },
			{
					".R8P",
					"LaserJet portrait font" },
			{
					".RA",
					"RealAudio" },
			{
					".RAM",
					"Real Audio" },
			{
					".RAS",
					"Raster graphics - Sun" },
			{
					".RAW",
					"Raw file format - bitmap (filename extension)." },
			{
					".RC",
					"A filename extension found in many UNIX files (.newsrc, etc.) which means run commands." },
			{
					".REC",
					"Windows Recorder macro file (filename extension)." },
			{
					".REG",
					"Registration file (filename extension)." },
			{
					".REP",
					"Report file (filename extension)." },
			{
					".RFT",
					"RFT-DCA (filename extension)." },
			{
					".RGB",
					"An SGI RGB image file" },
			{
					".RIA",
					"Alpharel Group IV raster graphics" },
			{
					".RIB",
					"Renderman graphics" },
			{
					".RIC",
					"Roch FaxNet" },
			{
					".RIF",
					"Fractal Painter bitmap (filename extension)." },
			{
					".RIFF",
					"Resource Interchange File Format A multimedia file format; the Microsoft equivalent to Amiga IFF format." },
			{
					".RIX",
					"RIX virtual screen" },
			{
					".RLA",
					"Wavefront raster image" },
			{
					".RLC",
					"CAD Overlay ESP - Image Systems" },
			{
					".RLE",
					"Run Length Encoded" },
			{
					".RM",
					"Real Media." },
			{
					".RMI",
					"RIFF MIDI file" },
			{
					".RND",
					"AutoShade format" },
			{
					".RNL",
					"GTX Runlength raster graphics" },

			{
					".RPT",
					"Report file (filename extension)." },
			{
					".RTF",
					"Microsoft text and graphics" },
			{
					".S",
					"Assembly language file - Unix" },
			{
					".S3M",
					"MOD music file (filename extension)." },
			{
					".SAM",
					"AmiPro" },
			{
					".SAV",
					"Saved game (filename extension)." },
			{
					".SBP",
					"IBM Storyboard graphics / Superbase text" },
			{
					".SC",
					"Source Code - Paradox" },
			{
					".SCM",
					"ScreenCam movie" },
			{
					".SCP",
					"Dial-up networking script (filename extension)." },
			{
					".SCR",
					"1. Screensaver - Windows. 2. Screen Layout - dBASE. 3. Script for Apple's Disk Copy utility." },
			{
					".SCT",
					"Screen Capture Text - Lotus" },
			{
					".SDL",
					"SmartDraw Library (filename extension)." },
			{
					".SEA",
					"Self-Extracting Archive (Stuffit or Compact Pro)" },
			{
					".SEG",
					"Segment (of a compressed file saved in segments with Stuffit or Compact Pro)" },
			{
					".SEP",
					"TIFF bitmap (filename extension)." },
			{
					".SET",
					"Setup parameters" },
			{
					".SFL",
					"LaserJet landscape font" },
			{
					".SFP",
					"LaserJet portrait font" },
			{
					".SFS",
					"PCL 5 scalable font" },
			{
					".SHAR",
					"UNIX shell archive (filename extension), which can be decoded by Unshar." },
			{
					".SHTML",
					"HTML file with embedded server-side includes (SSIs) (filename extension)." },
			{
					".SI",
					"SoftImage image file" },
			{
					".SIG",
					"Digital Signature file" },
			{
					".SIT",
					"Stuffit compressed file" },
			{
					".SLD",
					"AutoCAD slide" },
			{
					".SLK",
					"Symbolic Link (SYLK) spreadsheet (filename extension)." },
			{
					".SMI",
					"Self-Mounting Image. This file is a Macintosh Disk Image, similar to an .img file, but it does not require the use of Disk Copy. When the file is downloaded, a disk image appears on the desktop. The disk image will behave like a read-only disk." },
			{
					".SND",
					"Sound file" },
			{
					".SNM",
					"Netscape mail (filename extension)." },
			{
					".SPD",
					"Speedo scalable font" },
			{
					".SPX",
					"Screen Peace Extension" },
			{
					".SQB",
					"SyQuest Backup (filename extension)." },
			{
					".SRC",
					"A file used in the creation of .INI files for configuration settings (filename extension)." },
			{
					".STY",
					"Style sheet - Ventura" },
			{
					".SVX",
					"Amiga 8SVX sound (filename extension)." },
			{
					".SWP",
					"Swap - temporary file (filename extension)." },
			{
					".SYD",
					"Sysedit backup file (filename extension)." },
			{
					".SYL",
					"SYLK spreadsheet format" },
			{
					".SYNU",
					"SDSC Synu image" },
			{
					".SYS",
					"System file" },
			{
					".TAL",
					"Adobe Type Align" },
			{
					".TAR",
					"Tar - Tape ARchive (filename extension). Tar is a UNIX method of archiving files, which can also be used by PCs. Tar archives files but does not compress them, so sometimes .tar files are compressed with other utilities, which produces extensions like .tar.gz, .tar.Z, and .tgz. Archive files with the .tar extension can be extracted in UNIX with tar or on a PC with WinZip or on the Mac with the program Tar." },
			{
					".TAR.GZ",
					"Combined filename extension for a file that has been archived using tar and then gzipped." },
			{
					".TAR.Z",
					"or .tar.Z Combined filename extension for a file that has been archived using tar and then zipped." },
			{
					".TAZ",
					"Another way of writing .tar.Z" },
			{
					".TBK",
					"Asymetrix Toolbook (filename extension)." },
			{
					".TDF",
					"Typeface definition - Speedo" },
			{
					".TEX",
					"Tex or LaTex document" },
			{
					".TFM",
					"Font metrics - Intellifont" },
			{
					".TGA",
					"TARGA graphics" },
			{
					".TGZ",
					"Another name for .tar.z and .tar.gz" },
			{
					".THEME",
					"Desktop theme - Windows 95 (filename extension)." },
			{
					".THN",
					"Thumbnail (filename extension)." },
			{
					".TIF",
					"TIFF graphics file" },
			{
					".TIFF",
					"TIFF graphics file (filename extension)." },
			{
					".TLB",
					"OLE Type Library (filename extension)." },
			{
					".TMP",
					"Temporary file" },
			{
					".TOC",
					"Table Of Contents (filename extension)." },
			{
					".TRM",
					"Terminal settings - Windows (filename extension)." },
			{
					".TTC",
					"TrueType compressed font" },
			{
					".TTF", "TrueType font" },
			{
					".TWF",
					"TabWorks File (file extension)." },
			{
					".TX8",
					"MS-DOS text (filename extension)." },
			{
					".TXT", "ASCII text file" },
			{
					".USL", "LaserJet landscape font" },
			{
					".USP", "LaserJet portrait font" },
			{
					".UU",
					"Uuencode compressed file" },
			{
					".UUE",
					"Uuencode file" },
			{
					".VBP",
					"Visual Basic Project (filename extension)." },
			{
					".VBX",
					"Visual Basic Extension" },
			{
					".VDA",
					"Targa bitmap (filename extension)." },
			{
					".VGR",
					"Ventura" },
			{
					".VIFF",
					"Khoros Visualization image file" },
			{
					".VLB",
					"Ventura Library (filename extension)." },
			{
					".VOC",
					"Sound Blaster" },
			{
					".VP",
					"Ventura Publisher (filename extension)." },
			{
					".VST",
					"Targa bitmap (filename extension)." },
			{
					".VUE",
					"Relational View - dBASE" },
			{
					".VXD",
					"Virtual Device Driver (filename extension)." },
			{
					".WAB",
					"Windows Address Book (filename extension)." },
			{
					".WAV",
					"Sound file" },
			{
					".WBK",
					"Microsoft Word Backup (filename extension)." },
			{
					".WDB",
					"Microsoft Works Database (filename extension)." },
			{
					".WID",
					"Ventura width table (filename extension)." },
			{
					".WIN",
					"Windows backup file (filename extension)." },
			{
					".WIZ",
					"Microsoft Word Wizard (filename extension)." },
			{
					".WK1",
					"Lotus 1-2-3, up to 2.01" },
			{
					".WK3",
					"Lotus version 3" },
			{
					".WK4",
					"Lotus version 4" },
			{
					".WKQ",
					"Quattro spreadsheet" },
			{
					".WKS",
					"1. Lotus Worksheet (filename extension). 2. Microsoft Works document (filename extension)." },
			{
					".WLR",
					"VRML page" },
			{
					".WMF",
					"Windows Metafile" },
			{
					".WP",
					"WordPerfect" },
			{
					".WPD",
					"1. Windows Printer Description (filename extension). 2. WordPerfect Demo (filename extension). 3. WordPerfect Document (filename extension)." },
			{
					".WPG",
					"WordPerfect Graphics" },
			{
					".WPM",
					"WordPerfect macro" },
			{
					".WPS",
					"Microsoft Works document" },
			{
					".WPT",
					"WordPerfect Template (filename extension)." },
			{
					".WRI",
					"Windows Write document" },
			{
					".WRK",
					"Symphony spreadsheet" },
			{
					".WS1",
					"WordStar for Windows 1 document (filename extension)." },
			{
					".WS2",
					"WordStar for Windows 2 document (filename extension)." },
			{
					".WS3",
					"WordStar for Windows 3 document (filename extension)." },
			{
					".WS4",
					"WordStar for Windows 4 document (filename extension)." },
			{
					".WS5",
					"WordStar for Windows 5 document (filename extension)." },
			{
					".WS6",
					"WordStar for Windows 6 document (filename extension)." },
			{
					".WS7",
					"WordStar for Windows 7 document (filename extension)." },
			{
					".WVL",
					"Wavelet compressed bitmap (filename extension)." },
			{
					".X",
					"AVS X image file" },
			{
					".XAR",
					"Corel Xara drawing (filename extension)." },
			{
					".XBM",
					"X Bitmap" },
			{
					".XFX",
					"JetFax" },
			{
					".XIF",
					"Xerox Image Format (filename extension)." },
			{
					".XLC",
					"Excel chart" },
			{
					".XLK",
					"Microsoft Excel backup (filename extension)." },
			{
					".XLM",
					"Microsoft Excel macro (filename extension)." },
			{
					".XLS",
					"Excel worksheet" },
			{
					".XLT",
					"Microsoft Excel template (filename extension)." },
			{
					".XM",
					"MOD music format (filename extension)." },
			{
					".XPM",
					"X Pixelmap" },
			{
					".XWD",
					"X Window System window dump image" },
			{
					".XXE",
					"Xxencoded file (filename extension)." },
			{
					".YAL",
					"Arts & Letters click art (filename extension)." },
			{
					".Z",
					"Unix compress file" },
			{ ".ZIP",
					"File compressed" },
			{ ".ZOO",
					"Zoo" },
	};
}
