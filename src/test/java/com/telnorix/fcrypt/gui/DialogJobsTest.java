package com.telnorix.fcrypt.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.fcrypt.CryptCommandTest;
import com.telnorix.fcrypt.ProgressUpdater;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.fcrypt.util.CryptFacade;
import com.telnorix.gui.ReTextField;
import com.telnorix.util.Archiver;
import com.telnorix.util.IOHelper;
import com.telnorix.util.Overrider;
import com.telnorix.util.Shredder;

/** The jobs of the window's dialogs, through the calls each dialog makes. */
public class DialogJobsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createCertificates() throws Exception {
		CryptCommandTest.createCertificate("carol");
		CryptCommandTest.createCertificate("dave");
	}

	/** Two files and a folder, as the dialogs' file lists hold them. */
	ArrayList inputs() throws Exception {
		File dir = folder.newFolder("in");
		IOHelper.save("alpha".getBytes(), new File(dir, "a.txt"));
		IOHelper.save("beta".getBytes(), new File(dir, "b.txt"));
		new File(dir, "docs").mkdir();
		IOHelper.save("inner".getBytes(), new File(dir, "docs/inner.txt"));
		return new ArrayList(Arrays.asList(new File[] { new File(dir, "a.txt"),
				new File(dir, "b.txt"), new File(dir, "docs") }));
	}

	@Test
	public void encryptForACertificateThenDecryptAskingBeforeOverwriting() throws Exception {
		ArrayList files = inputs();
		File cwd = ((File) files.get(0)).getParentFile();
		File zip = folder.newFile("arc.zip");
		Archiver.archive(zip, cwd, files);
		final List progress = new ArrayList();
		ProgressUpdater updater = new ProgressUpdater() {
			public void updateProgress(String message, int value) {
				progress.add(new Integer(value));
			}

			public void updateProgress(String message, int value, int min, int max) {
			}
		};
		File ecp = new File(folder.getRoot(), "files.ecp");
		assertEquals(null, CryptFacade.SIG_CRYPTION[0].sigEncrypt(zip, ecp, "carol", "dave",
				false, updater));
		assertFalse(progress.isEmpty());

		File out = folder.newFolder("out");
		IOHelper.save("old".getBytes(), new File(out, "a.txt"));
		File tmp = folder.newFile("tmp.zip");
		CryptFacade.SIG_CRYPTION[0].sigDecrypt(ecp, tmp, "carol");
		final List asked = new ArrayList();
		Archiver.unzip(tmp, out, new Overrider() {
			public boolean override(File file) {
				asked.add(file.getName());
				return false;
			}
		});
		assertEquals("[a.txt]", asked.toString());
		assertEquals("old", IOHelper.loadString(new File(out, "a.txt")));
		assertEquals("inner", IOHelper.loadString(new File(out, "docs/inner.txt")));
	}

	@Test
	public void aPassphraseJarNamesItsCommandAndAWrongPassphraseIsRefused() throws Exception {
		ArrayList files = inputs();
		File zip = folder.newFile("arc.zip");
		Archiver.archive(zip, ((File) files.get(0)).getParentFile(), files);
		File jar = new File(folder.getRoot(), "files.jar");
		String command = CryptFacade.encryptSelfFile(zip, jar, CryptFacade.PBE_ALGORITHMS[1],
				"secret123", null);
		assertEquals("java -jar " + jar + " -p <passphrase> -a PBEWithMD5AndTripleDES -o <out-dir>",
				command);
		File ecp = new File(folder.getRoot(), "files.ecp");
		CryptFacade.encryptFile(zip, ecp, CryptFacade.PBE_ALGORITHMS[1], "secret123");
		try {
			CryptFacade.decryptFile(ecp, folder.newFile("x.zip"), CryptFacade.PBE_ALGORITHMS[1],
					"secret12");
			fail();
		} catch (GeneralSecurityException expected) {
		}
	}

	@Test
	public void unzipStartsWithTheSelectedZip() throws Exception {
		ArrayList files = inputs();
		File zip = new File(folder.getRoot(), "all.zip");
		Archiver.archive(zip, ((File) files.get(0)).getParentFile(), files);
		UnZipDialog dialog = new UnZipDialog(new File[] { zip });
		ReTextField input = (ReTextField) CryptDesktopTest.find(dialog, ReTextField.class,
				new ArrayList()).get(0);
		assertEquals(zip.getAbsolutePath(), input.getText());
	}

	@Test
	public void shredRemovesEveryFileOfTheFilesAndFoldersChosen() throws Exception {
		ArrayList files = inputs();
		File[] expanded = Shredder.toFiles(files);
		for (int i = 0; i < expanded.length; i++) {
			Shredder.doShred(expanded[i], ConfigManager.getInstance().getShredIterations());
		}
		File dir = ((File) files.get(0)).getParentFile();
		assertFalse(new File(dir, "a.txt").exists());
		assertFalse(new File(dir, "docs/inner.txt").exists());
	}

	@Test
	public void preferencesListTheCertificatesAndRemoveOne() throws Exception {
		CryptCommandTest.createCertificate("erin");
		PreferencesDialog preferences = new PreferencesDialog();
		final JList list = (JList) CryptDesktopTest.find(preferences, JList.class,
				new ArrayList()).get(0);
		List aliases = new ArrayList();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			aliases.add(list.getModel().getElementAt(i));
		}
		assertTrue(aliases.toString(), aliases.contains("erin"));
		list.setSelectedValue("erin", false);
		CryptDesktopTest.item(preferences, "Remove Certificate").doClick();
		assertFalse(ConfigManager.getInstance().hasCertificate("erin"));
		for (int i = 0; i < list.getModel().getSize(); i++) {
			assertFalse("erin".equals(list.getModel().getElementAt(i)));
		}
	}

	@Test
	public void aSettingEditedInPropertiesIsTheOneTheProgramReads() throws Exception {
		ConfigManager config = ConfigManager.getInstance();
		int passes = config.getShredIterations();
		config.setProperty("shredIterations", String.valueOf(passes + 1));
		assertEquals(passes + 1, config.getShredIterations());
		config.setProperty("shredIterations", String.valueOf(passes));
	}
}
