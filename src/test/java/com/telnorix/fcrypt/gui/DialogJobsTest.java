/*
 * Drives the main window's jobs through their dialogs: each test selects files through
 * DispatcherSupport events, opens a menu item, fills fields by index, presses buttons and checks
 * files on disk or the text of the resulting message. It starts the same window as
 * CryptDesktopTest and reuses that class's helpers along with those of Dialogs. A window-event
 * listener records the titles of closed windows that contain a progress bar, so a test can wait
 * for background work that outlives its dialog. After each test, closeAll must report an empty
 * list. Tests that change settings or certificates restore the values they read or delete what
 * they added.
 */
package com.telnorix.fcrypt.gui;

import static com.telnorix.fcrypt.gui.CryptDesktopTest.find;
import static com.telnorix.fcrypt.gui.CryptDesktopTest.item;
import static com.telnorix.fcrypt.gui.CryptDesktopTest.onScreen;
import static com.telnorix.fcrypt.gui.CryptDesktopTest.waitFor;
import static com.telnorix.fcrypt.gui.Dialogs.closeAll;
import static com.telnorix.fcrypt.gui.Dialogs.closed;
import static com.telnorix.fcrypt.gui.Dialogs.dialog;
import static com.telnorix.fcrypt.gui.Dialogs.menu;
import static com.telnorix.fcrypt.gui.Dialogs.message;
import static com.telnorix.fcrypt.gui.Dialogs.press;
import static com.telnorix.fcrypt.gui.Dialogs.type;
import static com.telnorix.util.IOHelper.loadString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.fcrypt.CryptCommand;
import com.telnorix.fcrypt.CryptCommandTest;
import com.telnorix.fcrypt.JavaProcess;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DirSelectionListener;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.event.FileSelectionEvent;
import com.telnorix.fcrypt.event.FileSelectionListener;
import com.telnorix.fcrypt.gui.actions.ShowDigestAction;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.security.KeyStoreManager;
import com.telnorix.util.IOHelper;

/**
 * The window's jobs through their dialogs as the window opens them: the menu
 * item's action on the files selected, the dialog's fields and buttons, and
 * the result on disk or in the message (needs a display).
 */
public class DialogJobsTest {
	/**
	 * Each test gets a fresh root, so the names "in", "out" and "out.d" are free in every test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Titles of the progress dialogs closed, until a test waits for one. */
	static final List progressed = Collections.synchronizedList(new ArrayList());

	@BeforeClass
	public static void start() throws Exception {
		// Reuses the shared frame setup, including the skip on a headless system.
		CryptDesktopTest.start();
		// Ensures a certificate exists in the store for the certificate jobs; the decrypt test
		// uses the store's first alias.
		CryptCommandTest.createCertificate("carol");
		// a dialog that closes before its work ends: the work ends with its progress dialog
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent event) {
				if (event.getID() == WindowEvent.WINDOW_CLOSED
						&& find((Container) event.getSource(), JProgressBar.class, new ArrayList()).size() > 0) {
					progressed.add(((Dialog) event.getSource()).getTitle());
				}
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
	}

	@After
	public void nothingWasThrown() throws Exception {
		// closeAll's result must be the text of an empty list; a test that leaves something behind
		// fails here rather than in the next test.
		assertEquals("[]", closeAll());
	}

	/** Two files and a folder, selected in the file table. */
	File[] inputs() throws Exception {
		File dir = folder.newFolder("in");
		IOHelper.save("alpha".getBytes(), new File(dir, "a.txt"));
		IOHelper.save("beta".getBytes(), new File(dir, "b.txt"));
		new File(dir, "docs").mkdir();
		IOHelper.save("inner".getBytes(), new File(dir, "docs/inner.txt"));
		// The order matters: a.txt is at index 0, b.txt at 1 and the docs folder at 2, and tests
		// rely on this for inputs()[0] and for the Zip list's indices 0 and 1.
		File[] files = { new File(dir, "a.txt"), new File(dir, "b.txt"), new File(dir, "docs") };
		select(files);
		return files;
	}

	/** What the actions are told. */
	static class Seen extends Vector implements FileSelectionListener, DirSelectionListener {
		public void filesSelectionChanged(FileSelectionEvent event) {
			add(event);
		}

		public void dirSelectionChanged(DirSelectionEvent event) {
			add(event);
		}
	}

	/**
	 * Selects the files as the file table does, once every action knows them.
	 * No folder is chosen in the tree, so no action lists one anew after its
	 * dialog (and changes the selection while a test runs).
	 */
	static void select(File[] files) throws Exception {
		// The listener is registered before firing, so reaching a count of two means both the
		// empty folder selection and the file selection have been delivered to it.
		final Seen seen = new Seen();
		DispatcherSupport dispatcher = DispatcherSupport.getInstance();
		dispatcher.addDirSelectionListener(seen);
		dispatcher.addFileSelectionListener(seen);
		// An empty folder selection is sent first, then the files as a fresh mutable list.
		dispatcher.fireDirSelectionEvent(new ArrayList());
		dispatcher.fireFileSelectionEvent(new ArrayList(Arrays.asList(files)));
		waitFor("the selection", new CryptDesktopTest.Condition() {
			public boolean holds() {
				return seen.size() == 2;
			}
		});
		// Removing the listener keeps later selections from collecting in it.
		dispatcher.removeDirSelectionListener(seen);
		dispatcher.removeFileSelectionListener(seen);
	}

	/** Waits until no temporary archive made for that output is left. */
	static void noArchiveLeft(final File out) throws Exception {
		// The temporary folder is scanned on each poll, because the archive is deleted after the
		// job's dialog has already closed.
		final File tmp = new File(System.getProperty("java.io.tmpdir"));
		waitFor("the archive of " + out + " to go", new CryptDesktopTest.Condition() {
			public boolean holds() {
				String[] names = tmp.list();
				for (int i = 0; i < names.length; i++) {
					// An entry starting with "zip" that contains the output name after its first
					// character keeps the wait going; for an output named files, a name like
					// zip123files.tmp blocks it.
					if (names[i].startsWith("zip") && names[i].indexOf(out.getName()) > 0) {
						return false;
					}
				}
				return true;
			}
		});
	}

	static void progressed(final String title) throws Exception {
		waitFor(title, new CryptDesktopTest.Condition() {
			public boolean holds() {
				// remove returns true only once that title has been recorded, and it consumes the
				// entry, so each recorded close satisfies one wait.
				return progressed.remove(title);
			}
		});
	}

	@Test
	public void aCertificateJarIsNamedWithItsExtensionAndTheCommandThatOpensIt() throws Exception {
		inputs();
		// The output is typed without an extension; the expected command shows the jar name with
		// .jar added.
		File jar = new File(folder.newFolder("out.d"), folder.getRoot().getName());
		press(menu("Encrypt"));
		JDialog encrypt = dialog("Encrypt", EncryptDialog.class);
		press(item(encrypt, "Self-decrypting JAR"));
		press(item(encrypt, "Signature"));
		type(encrypt, 0, jar.getPath());
		press(item(encrypt, "Encrypt"));
		// The result is a dialog titled "java -jar" holding a text area with the full command,
		// including placeholders for the key store, passwords, alias and output folder.
		JDialog command = dialog("java -jar", JTextArea.class);
		assertEquals("java -jar " + jar + ".jar -f <key-store-file> -sig -p <key-password>"
				+ " -s <store-password> -n <alias> -a AES -o <out-dir>", message(command));
		press(item(command, "OK"));
		// The test waits for the temporary archive to go, so nothing is still working when
		// closeAll runs.
		noArchiveLeft(jar);
	}

	@Test
	public void decryptForACertificateAsksBeforeOverwriting() throws Exception {
		File dir = inputs()[0].getParentFile();
		File ecp = new File(folder.getRoot(), "files.ecp");
		// The file is encrypted in a child JVM for the store's first alias; -i takes
		// comma-separated names relative to the input folder.
		String alias = ConfigManager.getInstance().getKeyStoreManager().getAliases()[0];
		assertEquals(0, JavaProcess.main(dir, CryptCommand.class.getName(),
				("-a encrypt -c " + alias + " -i a.txt,docs -o " + ecp).split(" ")).exitCode);
		File out = folder.newFolder("out");
		// An existing a.txt holding "old" makes decryption ask before overwriting it.
		IOHelper.save("old".getBytes(), new File(out, "a.txt"));
		select(new File[] { ecp });
		press(menu("Decrypt"));
		JDialog decrypt = dialog("Decrypt", DecryptDialog.class);
		type(decrypt, 1, out.getPath());
		press(item(decrypt, "Decrypt"));
		// Answering No keeps the old a.txt, while docs/inner.txt, which had no conflict, is still
		// written.
		press(item(dialog("File Already Exists", String.class), "No"));
		closed(decrypt);
		assertEquals("old", loadString(new File(out, "a.txt")));
		assertEquals("inner", loadString(new File(out, "docs/inner.txt")));
	}

	@Test
	public void aPassphraseOfEightOrMoreEncryptsAndOnlyItDecrypts() throws Exception {
		inputs();
		File ecp = new File(folder.newFolder("out.d"), folder.getRoot().getName());
		press(menu("Encrypt with Passphrase"));
		JDialog encrypt = dialog("Encrypt with Passphrase", SymEncryptDialog.class);
		// In this dialog, field 1 is the output path and field 0 the passphrase.
		type(encrypt, 1, ecp.getPath());
		// Seven characters are refused with a message, and the dialog stays open so the passphrase
		// can be typed again.
		type(encrypt, 0, "secret1");
		press(item(encrypt, "Encrypt with Passphrase"));
		press(item(dialog("Please specify pass-phrase of at least 8 characters", String.class), "OK"));
		type(encrypt, 0, "secret123");
		press(item(encrypt, "Encrypt with Passphrase"));
		// Encryption finishes after its dialog closes, so the test waits for its progress dialog
		// and then for its temporary archive.
		progressed("Encrypt with Passphrase");
		noArchiveLeft(ecp);

		File out = folder.newFolder("out");
		// The extension .ecp is added to the name typed without one.
		select(new File[] { new File(ecp + ".ecp") });
		press(menu("Decrypt with Passphrase"));
		JDialog decrypt = dialog("Decrypt with Passphrase", SymDecryptDialog.class);
		type(decrypt, 1, out.getPath());
		// In the decrypt dialog the passphrase is field 2; a wrong one brings a message and leaves
		// the output folder empty.
		type(decrypt, 2, "secret12");
		press(item(decrypt, "Decrypt with Passphrase"));
		press(item(dialog("Wrong passphrase", String.class), "OK"));
		assertEquals(0, out.list().length);
		type(decrypt, 2, "secret123");
		press(item(decrypt, "Decrypt with Passphrase"));
		closed(decrypt);
		assertEquals("alpha", loadString(new File(out, "a.txt")));
		assertEquals("inner", loadString(new File(out, "docs/inner.txt")));
	}

	@Test
	public void aSignatureMadeInTheWindowMatchesItsFile() throws Exception {
		File a = inputs()[0];
		// The signature file is named without an extension; .sig is added, as the expected message
		// shows.
		File sig = new File(folder.newFolder("out.d"), "a");
		assertEquals("The signature in " + sig + ".sig matches " + a + ".", createAndVerify(
				"Signature", CreateSignatureDialog.class, VerifySignatureDialog.class, sig, ".sig"));
	}

	/** Creates the file into out (no extension typed), verifies it; the message. */
	static String createAndVerify(String what, Class createType, Class verifyType, File out,
			String extension) throws Exception {
		// Field 1 holds the output path in both the create and the verify dialogs; the verify
		// dialog is given the name with the extension added by creation.
		press(menu("Create " + what));
		JDialog create = dialog("Create " + what, createType);
		type(create, 1, out.getPath());
		press(item(create, "Create " + what));
		closed(create);
		press(menu("Verify " + what));
		JDialog verify = dialog("Verify " + what, verifyType);
		type(verify, 1, out + extension);
		press(item(verify, "Verify " + what));
		JDialog result = dialog("Verify " + what, String.class);
		String message = message(result);
		press(item(result, "OK"));
		return message;
	}

	@Test
	public void aDigestMadeInTheWindowMatchesItsFileAndATextWithASlashHasItsDigest() throws Exception {
		File a = inputs()[0];
		File dig = new File(folder.newFolder("out.d"), "a");
		assertEquals("The digest of " + a + " matches " + dig + ".dig.", createAndVerify(
				"Digest", CreateDigestDialog.class, VerifyDigestDialog.class, dig, ".dig"));

		// The digest action is run through a throwaway button rather than a menu item.
		press(new JButton(new ShowDigestAction()));
		JDialog show = dialog("Show Digest", ShowDigestDialog.class);
		type(show, 0, "a/b");
		press(item(show, "Show Digest"));
		// The second text field shows the digest of what was typed into the first; it is polled
		// because the digest appears later.
		final JTextField digest = (JTextField) find(show, JTextField.class, new ArrayList()).get(1);
		waitFor("the digest", new CryptDesktopTest.Condition() {
			public boolean holds() {
				return "a7e86136543b019d72468ceebf71fb8e".equals(digest.getText());
			}
		});
	}

	@Test
	public void theEntriesLeftInTheZipListAreZippedAndUnzipAsksBeforeOverwriting() throws Exception {
		inputs();
		File zip = new File(folder.newFolder("out.d"), "files");
		press(menu("Zip"));
		JDialog zipping = dialog("Zip", ZipDialog.class);
		final JList list = (JList) find(zipping, JList.class, new ArrayList()).get(0);
		onScreen(new Runnable() {
			public void run() {
				// Indices 0 and 1 are a.txt and b.txt, in the order inputs selected them; removing
				// them leaves only docs to be zipped.
				list.setSelectedIndices(new int[] { 0, 1 });
			}
		});
		press(item(zipping, "Remove"));
		type(zipping, 0, zip.getPath());
		press(item(zipping, "Zip"));
		closed(zipping);

		File out = folder.newFolder("out");
		// An existing docs/inner.txt holding "old" triggers the overwrite question, and Yes
		// replaces it with the archived content.
		new File(out, "docs").mkdir();
		IOHelper.save("old".getBytes(), new File(out, "docs/inner.txt"));
		select(new File[] { new File(zip + ".zip") });
		press(menu("Unzip"));
		JDialog unzip = dialog("Unzip", UnZipDialog.class);
		type(unzip, 1, out.getPath());
		press(item(unzip, "Unzip"));
		press(item(dialog("File Already Exists", String.class), "Yes"));
		closed(unzip);
		// Only docs is expected, because the removed files were not zipped.
		assertEquals("[docs]", Arrays.asList(out.list()).toString());
		assertEquals("inner", loadString(new File(out, "docs/inner.txt")));
	}

	@Test
	public void unzipKeepsTheFileWhenItsOverwriteQuestionIsClosed() throws Exception {
		File dir = inputs()[0].getParentFile();
		File zip = new File(folder.getRoot(), "files.zip");
		assertEquals(0, JavaProcess.main(dir, CryptCommand.class.getName(),
				("-a zip -i a.txt,docs -o " + zip).split(" ")).exitCode);
		File out = folder.newFolder("out");
		IOHelper.save("old".getBytes(), new File(out, "a.txt"));
		select(new File[] { zip });
		press(menu("Unzip"));
		JDialog unzip = dialog("Unzip", UnZipDialog.class);
		type(unzip, 1, out.getPath());
		press(item(unzip, "Unzip"));
		final JDialog question = dialog("File Already Exists", String.class);
		onScreen(new Runnable() {
			public void run() {
				// The question is closed by a window-closing event rather than a button, and the
				// old file is expected to be kept, just as with No.
				question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING));
			}
		});
		closed(unzip);
		assertEquals("old", loadString(new File(out, "a.txt")));
		assertEquals("inner", loadString(new File(out, "docs/inner.txt")));
	}

	@Test
	public void theFileListsModelTellsItsViewsOfEachFileAddedAndRemoved() throws Exception {
		FileManager files = new FileManager();
		final List told = new ArrayList();
		files.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				told.add("+" + e.getIndex0());
			}

			public void intervalRemoved(ListDataEvent e) {
				// Removals record index0 followed by index1, so removing entries 0 to 1 is written
				// as -01.
				told.add("-" + e.getIndex0() + e.getIndex1());
			}

			public void contentsChanged(ListDataEvent e) {
				told.add("~");
			}
		});
		files.addFile(folder.newFile("a"));
		files.addFile(folder.newFile("b"));
		files.remove(0);
		files.addFile(folder.newFile("c"));
		files.clear();
		// Trace: adding a and then b gives +0 and +1; remove(0) gives -00 and leaves b; adding c
		// gives +1; clear removes both entries as -01; no change events are expected.
		assertEquals("[+0, +1, -00, +1, -01]", told.toString());
	}

	@Test
	public void aProgressWhoseWorkFailsThrowsTheFailure() throws Exception {
		// download is expected to rethrow the work's exception on the caller's thread as the very
		// same object, which assertSame checks.
		final IllegalStateException failure = new IllegalStateException("disk full");
		try {
			new Progresser() {
				public void work() {
					throw failure;
				}
			}.download("Failing", false);
			fail();
		} catch (IllegalStateException e) {
			assertSame(failure, e);
		}
	}

	@Test
	public void cancelInAProgressDialogCancelsItsWork() throws Exception {
		// A one-element array lets the anonymous classes set the flag.
		final boolean[] cancelled = { false };
		Progresser progresser = new Progresser() {
			public void work() {
				// The work runs for up to 100 sleeps of 100 ms, about ten seconds, and stops early
				// once the flag is set.
				for (int i = 0; i < 100 && !cancelled[0]; i++) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}

			public void cancelled() {
				cancelled[0] = true;
				// Calling super keeps the default cancel handling after the flag is set.
				super.cancelled();
			}
		};
		// download blocks this thread until the work ends, so Cancel is pressed from another
		// thread; if pressing fails there, the work runs its full ten seconds and the assertion
		// fails.
		new Thread() {
			public void run() {
				try {
					press(item(dialog("Cancellable", Object[].class), "Cancel"));
				} catch (Exception e) {
				}
			}
		}.start();
		progresser.download("Cancellable", false);
		assertTrue(cancelled[0]);
	}

	@Test
	public void shredRemovesEveryFileOfTheFilesAndFoldersChosen() throws Exception {
		File[] files = inputs();
		press(menu("Shred"));
		JDialog shred = dialog("Shred", ShredDialog.class);
		// Shred is pressed with no further input; every selected file and every file inside a
		// selected folder must be gone afterwards.
		press(item(shred, "Shred"));
		closed(shred);
		assertFalse(files[0].exists());
		assertFalse(files[1].exists());
		assertFalse(new File(files[2], "inner.txt").exists());
	}

	@Test
	public void preferencesRemoveACertificateAndKeepTheKeyLength() throws Exception {
		// An extra certificate is created only to be removed, and the key size is saved so it can
		// be restored at the end.
		CryptCommandTest.createCertificate("erin");
		ConfigManager config = ConfigManager.getInstance();
		String keySize = config.getProperty("keySize");
		press(menu("Preferences"));
		JDialog preferences = dialog("Preferences", PreferencesDialog.class);
		final JList list = (JList) find(preferences, JList.class, new ArrayList()).get(0);
		final JSpinner length = (JSpinner) find(preferences, JSpinner.class, new ArrayList()).get(0);
		onScreen(new Runnable() {
			public void run() {
				list.setSelectedValue("erin", false);
				// Both changes are made on the event thread before Remove Certificate, and OK then
				// saves the key length.
				length.setValue(new Integer(1024));
			}
		});
		press(item(preferences, "Remove Certificate"));
		press(item(preferences, "OK"));
		closed(preferences);
		assertFalse(config.hasCertificate("erin"));
		for (int i = 0; i < list.getModel().getSize(); i++) {
			assertFalse("erin".equals(list.getModel().getElementAt(i)));
		}
		// The key length is read back through the typed getter, then the raw property is put back.
		assertEquals(1024, config.getKeySize());
		config.setProperty("keySize", keySize);
	}

	@Test
	public void aSelfSignedCertificateIsSignedWithSha256AndViewedAsItIs() throws Exception {
		ConfigManager config = ConfigManager.getInstance();
		press(menu("Preferences"));
		JDialog preferences = dialog("Preferences", PreferencesDialog.class);
		// The alias looked up afterwards is the name typed into field 0, in lower case.
		press(item(preferences, "Create Self-Signed"));
		JDialog create = dialog("", CreateCertDialog.class);
		type(create, 0, "Frank");
		type(create, 1, "Smith, Jones <Labs>");
		press(item(create, "OK"));
		closed(create);
		X509Certificate certificate = config.getCertificate("frank");
		assertEquals("SHA256withRSA", certificate.getSigAlgName());
		final JList list = (JList) find(preferences, JList.class, new ArrayList()).get(0);
		onScreen(new Runnable() {
			public void run() {
				list.setSelectedValue("frank", false);
			}
		});
		press(item(preferences, "View Certificate"));
		JDialog view = dialog("", CertificateHandler.CertificateViewer.class);
		Document shown = ((JEditorPane) find(view, JEditorPane.class, new ArrayList()).get(0)).getDocument();
		String text = shown.getText(0, shown.getLength());
		// The viewer must show the field 1 text with its comma and angle brackets unchanged, and
		// the SHA-256 fingerprint of the encoded certificate in CertificateHandler's hex form.
		assertTrue(text, text.indexOf("Smith, Jones <Labs>") != -1);
		assertTrue(text, text.indexOf(CertificateHandler.getHex(MessageDigest.getInstance("SHA-256")
				.digest(certificate.getEncoded()))) != -1);
		press(item(view, "OK"));
		press(item(preferences, "OK"));
		closed(preferences);
		// The certificate is deleted so later runs start without it.
		config.deleteCertificate("frank");
	}

	@Test
	public void anotherCertificateUnderAStoredNameIsAskedAbout() throws Exception {
		// A separate key store in the temporary folder makes two different certificates with the
		// same subject, each valid for one day (86 400 000 ms).
		KeyStoreManager peers = new KeyStoreManager(new File(folder.getRoot(), "peers.jks"), "peers");
		final X509Certificate[] certificates = new X509Certificate[2];
		for (int i = 0; i < 2; i++) {
			peers.generateSelfSignedCertificate("peer" + i, "CN=Peer", "peers", 1024, "SHA256withRSA",
					new Date(), new Date(System.currentTimeMillis() + 86400000L));
			certificates[i] = peers.getCertificate("peer" + i);
		}
		ConfigManager config = ConfigManager.getInstance();
		// The first certificate is stored under its subject name, so checking that same
		// certificate is trusted without a question.
		config.addCertificate("CN=Peer", certificates[0]);
		final CertificateHandler handler = new CertificateHandler();
		assertTrue(handler.isServerTrusted(new X509Certificate[] { certificates[0] }));
		final boolean[] trusted = { true };
		// A different certificate under a stored name makes isServerTrusted ask and wait for the
		// answer, so it runs on its own thread while this thread presses No.
		Thread asking = new Thread() {
			public void run() {
				trusted[0] = handler.isServerTrusted(new X509Certificate[] { certificates[1] });
			}
		};
		asking.start();
		press(item(dialog("", CertificateHandler.CertificateValidater.class), "No"));
		// The flag starts as true, so only an answer of false passes; the join gives up after ten
		// seconds.
		asking.join(10000);
		assertFalse(trusted[0]);
		config.deleteCertificate("CN=Peer");
	}

	@Test
	public void aSettingEditedInPropertiesIsTheOneTheProgramReads() throws Exception {
		ConfigManager config = ConfigManager.getInstance();
		// The raw value is saved so it can be restored after the test.
		String passes = config.getProperty("shredIterations");
		press(menu("Properties"));
		JDialog properties = dialog("Properties", PropertyEditer.class);
		// The first spinner chooses the key to edit, field 1 takes its new value, and Change
		// applies it before Close.
		final JSpinner keys = (JSpinner) find(properties, JSpinner.class, new ArrayList()).get(0);
		onScreen(new Runnable() {
			public void run() {
				keys.setValue("shredIterations");
			}
		});
		type(properties, 1, "7");
		press(item(properties, "Change"));
		press(item(properties, "Close"));
		closed(properties);
		// The program's typed getter must now return the edited value as a number.
		assertEquals(7, config.getShredIterations());
		config.setProperty("shredIterations", passes);
	}

	@Test
	public void aKeyTheVendorDidNotSignIsRefusedWithAMessage() throws Exception {
		// The message is cleared first, so text left by an earlier job cannot satisfy the wait.
		final StatusBar bar = (StatusBar) find(CryptDesktopTest.frame, StatusBar.class, new ArrayList()).get(0);
		bar.clearMessageStatus();
		press(menu("Registration"));
		JDialog registration = dialog("Registration", Registration.class);
		// Field 1 takes the registration key.
		type(registration, 1, "not-a-key");
		press(item(registration, "OK"));
		closed(registration);
		waitFor("the refusal", new CryptDesktopTest.Condition() {
			public boolean holds() {
				return bar.messageStatus.getText().startsWith("Registration refused");
			}
		});
		// A refused key must not leave a license file in the user's home folder, and the window
		// keeps its unregistered title.
		assertFalse(new File(System.getProperty("user.home"), ".plexobjects/plexcrypt.license").exists());
		assertEquals("PlexCrypt 4.2.4 (Unregistered)", CryptDesktopTest.frame.getTitle());
	}
}
