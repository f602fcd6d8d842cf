package com.telnorix.fcrypt.gui.tree;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DirSelectionListener;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.gui.FileTable;
import com.telnorix.fcrypt.gui.actions.CreateDigestAction;
import com.telnorix.fcrypt.gui.actions.CreateSignatureAction;
import com.telnorix.fcrypt.gui.actions.DecryptAction;
import com.telnorix.fcrypt.gui.actions.EncryptAction;
import com.telnorix.fcrypt.gui.actions.UnZipAction;
import com.telnorix.fcrypt.gui.actions.VerifyDigestAction;
import com.telnorix.fcrypt.gui.actions.VerifySignatureAction;
import com.telnorix.fcrypt.gui.actions.ZipAction;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericPopup;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * JExplorer provides tree, popup menu and file table
 */
public class JExplorer extends JPanel implements DirSelectionListener {
	/**
	 * Static and shared by all explorers. It holds the absolute path shown in the table and is set
	 * before every refreshTable call.
	 */
	public static String selectedDiskObjectName = "";
	public static ImageIcon folderIcon;
	public static ImageIcon fileIcon;
	public static ImageIcon driveIcon;
	public static ImageIcon computerIcon;
	public static ImageIcon zipIcon;
	public static ImageIcon keyIcon;
	public static ImageIcon lockIcon;
	public static ImageIcon certIcon;
	public static ImageIcon checkIcon;

	/**
	 * Field initializers run before the constructor body, so getRoot already sees this flag.
	 */
	public boolean displayFilesInTree = ConfigManager.getInstance()
			.isDisplayFilesInTree();
	private JSplitPane splitPane;
	private FileTable table;
	private JTree tree;
	private JScrollPane scrollPane2;
	private File[] drives;
	private ArrayList paths = new ArrayList();
	private DefaultMutableTreeNode root;
	private Dimension lastDim;

	static {
		// getResource returns null for a missing image, and ImageIcon then throws. Every icon
		// after the failing one stays null.
		try {
			folderIcon = new ImageIcon(
					JExplorer.class
							.getResource("/resources/images/Folder.gif"));
			fileIcon = new ImageIcon(
					JExplorer.class
							.getResource("/resources/images/MyFile.gif"));
			driveIcon = new ImageIcon(
					JExplorer.class
							.getResource("/resources/images/Drive.gif"));
			computerIcon = new ImageIcon(
					JExplorer.class
							.getResource("/resources/images/MyComputer.gif"));
			zipIcon = new ImageIcon(
					JExplorer.class
							.getResource("/resources/images/winzip.gif"));
			keyIcon = new ImageIcon(
					JExplorer.class.getResource("/resources/images/Key.gif"));
			lockIcon = new ImageIcon(
					JExplorer.class
							.getResource("/resources/images/DocumentLock.gif"));
			certIcon = new ImageIcon(
					JExplorer.class
							.getResource("/resources/images/cert24.gif"));
			checkIcon = new ImageIcon(
					JExplorer.class
							.getResource("/resources/images/check.gif"));
		} catch (Exception e) {
			System.err.println("***** Unable to load image");
			e.printStackTrace();
		}
	}

	/** Constructs JExplorer with dir dispatcher */
	public JExplorer() {
		splitPane = new JSplitPane();
		splitPane.setOneTouchExpandable(true);
		// Matches the minimum divider position applied in refit.
		splitPane.setDividerLocation(300);
		root = getRoot();
		// tree renderer
		tree = new JTree(root);
		tree.setCellRenderer(new FileTreeRenderer());
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			// The field paths mirrors the tree selection, updated incrementally from the added and
			// removed paths of each event.
			public synchronized void valueChanged(TreeSelectionEvent event) {
				TreePath[] paths = event.getPaths();
				for (int i = 0; paths != null && i < paths.length; i++) {
					if (event.isAddedPath(paths[i])) {
						JExplorer.this.paths.add(paths[i]);
					} else {
						int index = JExplorer.this.paths.indexOf(paths[i]);
						if (index != -1) {
							JExplorer.this.paths.remove(index);
						}
					}
				}

				// ComputerNode is also a FileNode, so selecting it adds a null file.
				ArrayList files = new ArrayList();
				for (int i = 0; i < JExplorer.this.paths.size(); i++) {
					TreePath tp = (TreePath) JExplorer.this.paths.get(i);
					Object node = tp.getLastPathComponent();
					if (node instanceof FileNode) {
						FileNode fn = (FileNode) node;
						files.add(fn.getFile());
					}
				}
				if (files.size() > 0) {
					DispatcherSupport.getInstance().fireFileSelectionEvent(files);
					// The source is this explorer, so its own dirSelectionChanged skips the event.
					DispatcherSupport.getInstance().fireDirSelectionEvent(
							new DirSelectionEvent(JExplorer.this, files));
				}

				DefaultMutableTreeNode node = (DefaultMutableTreeNode) JExplorer.this.tree
						.getLastSelectedPathComponent();
				// Children are loaded only when a node is selected, which keeps the initial tree
				// to one level below each drive.
				JExplorer.this.getChildren(node);
			}
		});
		JScrollPane scrollPane = new JScrollPane(tree);
		table = new FileTable(selectedDiskObjectName, true);
		scrollPane2 = new JScrollPane(table);
		splitPane.add(scrollPane, JSplitPane.LEFT);
		splitPane.add(scrollPane2, JSplitPane.RIGHT);
		add(splitPane);
		// The popup attaches itself to the tree and is not kept here.
		new FilePopupMenu(this);
		DispatcherSupport.getInstance().addDirSelectionListener(this);
	}

	/**
	 * Same-sized calls are ignored. Example: 1250x900 gives a preferred size of 1200x820 and a
	 * divider at 1200/4 = 300. 1650 wide gives a divider at 400.
	 */
	public void refit(Dimension dim) {
		if (dim == null) {
			return;
		}
		if (lastDim != null && dim.equals(lastDim)) {
			return;
		}
		lastDim = dim;
		Dimension d2 = new Dimension(dim.width - 50, dim.height - 80);
		splitPane.setPreferredSize(d2);
		int divLoc = d2.width / 4;
		if (divLoc < 300) {
			divLoc = 300;
		}
		splitPane.setDividerLocation(divLoc);
	}

	public void dirSelectionChanged(DirSelectionEvent event) {
		try {
			// Own events are ignored to avoid a select-fire-select loop. Only the first directory
			// is used.
			if (event != null && event.getSource() != this && event.dirs != null && event.dirs.length > 0) {
				tree.clearSelection();
				// Only nodes already loaded into the tree can be found. Otherwise nothing is
				// selected.
				FileNode fn = findDir(event.dirs[0]);
				if (fn != null) {
					TreePath path = new TreePath(fn.getPath());
					tree.scrollPathToVisible(path);
					tree.setSelectionPath(path);
				}
			}
		} catch (Exception e) {
			CryptMain.getInstance().log("explorer failed to select dir", e);
		}
	}

	private void getChildren(DefaultMutableTreeNode node) {
		if (node == null)
			return;
		// The computer root has no file to list.
		if (node.getUserObject() == null)
			return;
		File dir = (File) node.getUserObject();
		// A selected file only updates the table; its tree children are left alone.
		if (dir.isFile()) {
			selectedDiskObjectName = dir.getAbsolutePath();
			refreshTable();
			return;
		} else {
			// An absolute path that is not a directory continues. listFiles then returns null and
			// the node is left without children.
			if (!dir.isDirectory() && !dir.isAbsolute()) {
				return;
			}
		}
		selectedDiskObjectName = dir.getAbsolutePath();

		File[] files = dir.listFiles();
		// Every selection reloads from disk and discards any deeper subtrees loaded earlier.
		node.removeAllChildren();
		if (files != null) {
			for (File f : files) {
				// Roots are checked first so they become DriveNodes.
				if (isRoot(f))
					node.add(new DriveNode(f));
				else if (f.isDirectory())
					node.add(new FileNode(f));
				else if (this.displayFilesInTree)
					node.add(new FileNode(f));
			}
		}
		((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
		refreshTable();
	}

	private void refreshTable() {
		try {
			FileTable.FileTableModel model = (FileTable.FileTableModel) table
					.getModel();
			model.initFileSystem(selectedDiskObjectName);
			scrollPane2.repaint();
		} catch (Exception e) {
			CryptMain.getInstance().log("explorer failed to update", e);
		}
	}

	/**
	 * Builds the computer root with one DriveNode per root, skipping roots whose path contains
	 * "A:".
	 */
	private DefaultMutableTreeNode getRoot() {
		DefaultMutableTreeNode root = new ComputerNode(null);
		drives = File.listRoots();
		ArrayList realDrives = new ArrayList();
		for (int i = 0; i < drives.length; i++) {
			if (drives[i].toString().indexOf("A:") == -1) {
				realDrives.add(drives[i]);
			}
		}

		drives = new File[realDrives.size()];
		for (int i = 0; i < drives.length; i++) {
			drives[i] = (File) realDrives.get(i);
		}

		// Throws if no roots remain after filtering.
		selectedDiskObjectName = drives[0].getAbsolutePath();
		// Drives are the root of the tree
		for (int k = 0; k < drives.length; k++) {
			File file = drives[k];
			DefaultMutableTreeNode nroot = new DriveNode(file);
			root.add(nroot);
			File[] nfiles = file.listFiles();
			// An unreadable root yields null and keeps no children.
			if (nfiles == null) {
				continue;
			}
			int len = nfiles.length;
			for (int i = 0; i < len; i++) {
				File f = nfiles[i];
				if (f.isDirectory()) {
					nroot.add(new FileNode(f));
				}
			}
			// Files are added after all directories, so folders come first within a level.
			if (displayFilesInTree) {
				for (int i = 0; i < len; i++) {
					File f = nfiles[i];
					if (!f.isDirectory()) {
						nroot.add(new FileNode(f));
					}
				}
			}
		}
		return root;
	}

	private synchronized FileNode findDir(File dir) {
		return findDir(this.root, dir);
	}

	private boolean isRoot(File dir) {
		for (int i = 0; drives != null && i < drives.length; i++) {
			if (drives[i].equals(dir))
				return true;
		}
		return false;
	}

	/**
	 * Depth-first search that returns the first node whose file equals dir.
	 */
	private synchronized FileNode findDir(TreeNode root, File dir) {
		if (root == null || dir == null)
			return null;
		if (root instanceof FileNode) {
			FileNode node = (FileNode) root;
			if (node.file != null && node.file.equals(dir)) {
				return node;
			}
		}

		int len = root.getChildCount();
		for (int i = 0; i < len; i++) {
			TreeNode n = root.getChildAt(i);
			if (n instanceof FileNode) {
				FileNode node = (FileNode) n;
				if (node.file != null && node.file.equals(dir)) {
					return node;
				}
			}
			if (n.getChildCount() > 0) {
				FileNode node = findDir(n, dir);
				if (node != null) {
					return node;
				}
			}
		}
		return null;
	}

	/** File popup menu */
	static class FilePopupMenu extends GenericPopup {

		private final JExplorer explorer;

		FilePopupMenu(JExplorer e) {
			super(e.tree);
			this.explorer = e;

			add(new EncryptAction());
			add(new DecryptAction());
			addSeparator();
			add(new CreateSignatureAction());
			add(new VerifySignatureAction());
			addSeparator();
			add(new CreateDigestAction());
			add(new VerifyDigestAction());
			addSeparator();
			// Each new action registers its own selection listeners with the dispatcher.
			add(new ZipAction());
			add(new UnZipAction());
		}
	}
}
