/*
 * Builds the application's menu bar from nested menu classes whose labels, tooltips and mnemonics
 * come from ConfigManager keys, and whose items are mostly action objects. Building it also
 * applies the saved settings. The View menu selects and applies the stored look and feel right
 * away while it is built. It also starts thread-pool work that applies the stored Metal theme
 * later on the event thread. The Tools menu keeps its password and lock items in step with
 * ConfigManager. The Windows and Locale menus are DynamicMenu subclasses that fill themselves in
 * populateMenu.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.ApplicationI;
import com.telnorix.fcrypt.ApplicationModel;
import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.gui.actions.AboutAction;
import com.telnorix.fcrypt.gui.actions.BuyAction;
import com.telnorix.fcrypt.gui.actions.ConsoleAction;
import com.telnorix.fcrypt.gui.actions.CreateDigestAction;
import com.telnorix.fcrypt.gui.actions.CreateSignatureAction;
import com.telnorix.fcrypt.gui.actions.DecryptAction;
import com.telnorix.fcrypt.gui.actions.EncryptAction;
import com.telnorix.fcrypt.gui.actions.ExitAction;
import com.telnorix.fcrypt.gui.actions.LicenseAction;
import com.telnorix.fcrypt.gui.actions.LicensePropertiesAction;
import com.telnorix.fcrypt.gui.actions.PreferencesAction;
import com.telnorix.fcrypt.gui.actions.PropertiesAction;
import com.telnorix.fcrypt.gui.actions.RegistrationAction;
import com.telnorix.fcrypt.gui.actions.ReportBugAction;
import com.telnorix.fcrypt.gui.actions.ShowDigestAction;
import com.telnorix.fcrypt.gui.actions.ShredAction;
import com.telnorix.fcrypt.gui.actions.SymDecryptAction;
import com.telnorix.fcrypt.gui.actions.SymEncryptAction;
import com.telnorix.fcrypt.gui.actions.TipsAction;
import com.telnorix.fcrypt.gui.actions.UnZipAction;
import com.telnorix.fcrypt.gui.actions.UpgradeAction;
import com.telnorix.fcrypt.gui.actions.VerifyDigestAction;
import com.telnorix.fcrypt.gui.actions.VerifySignatureAction;
import com.telnorix.fcrypt.gui.actions.ZipAction;
import com.telnorix.fcrypt.license.LicenseManager;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.DynamicMenu;
import com.telnorix.gui.GenericMenu;
import com.telnorix.gui.themes.AquaTheme;
import com.telnorix.gui.themes.CharcoalTheme;
import com.telnorix.gui.themes.ContrastTheme;
import com.telnorix.gui.themes.EmeraldTheme;
import com.telnorix.gui.themes.RubyTheme;
import com.telnorix.gui.util.SwingUtil;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The <code>CryptMenu</code> implements the menu bar of the application.
 * 
 */
public class CryptMenu extends JMenuBar {
	/**
	 * File menu: the encrypt/decrypt and signature submenus come first, then a separator, then
	 * digest, archive and shred, then a separator before Exit.
	 */
	static class FileMenu extends GenericMenu {
		static class ArchiveMenu extends GenericMenu {
			ArchiveMenu() {
				super(ConfigManager.getInstance().getString(
						"plexcrypt.gui.archive"));
				setMnemonic(ConfigManager.getInstance().getChar(
						"plexcrypt.gui.archiveMnemonic"));
				add(new ZipAction());
				add(new UnZipAction());
			}
		}

		/**
		 * The show-digest item is offered only when ConfigManager reports debug mode, so the item
		 * count is two or three.
		 */
		static class DigestMenu extends GenericMenu {
			DigestMenu() {
				super(ConfigManager.getInstance().getString(
						"plexcrypt.gui.digest"));
				setMnemonic(ConfigManager.getInstance().getChar(
						"plexcrypt.gui.digestMnemonic"));

				add(new CreateDigestAction());
				add(new VerifyDigestAction());

				if (ConfigManager.getInstance().isDebug()) {
					add(new ShowDigestAction());
				}
			}
		}

		static class SigMenu extends GenericMenu {
			SigMenu() {
				super(ConfigManager.getInstance().getString(
						"plexcrypt.gui.signature"));
				setMnemonic(ConfigManager.getInstance().getChar(
						"plexcrypt.gui.signatureMnemonic"));
				add(new CreateSignatureAction());
				add(new VerifySignatureAction());
			}
		}

		/**
		 * Lists the four crypt actions in this order: encrypt, symmetric encrypt, decrypt,
		 * symmetric decrypt.
		 */
		static class XCryptMenu extends GenericMenu {
			XCryptMenu() {
				super(ConfigManager.getInstance().getString(
						"plexcrypt.gui.crypt"));
				setMnemonic(ConfigManager.getInstance().getChar(
						"plexcrypt.gui.cryptMnemonic"));
				add(new EncryptAction());
				add(new SymEncryptAction());
				add(new DecryptAction());
				add(new SymDecryptAction());
			}
		}

		FileMenu() {
			super(ConfigManager.getInstance().getString("plexcrypt.gui.file"));
			setMnemonic(ConfigManager.getInstance().getChar(
					"plexcrypt.gui.fileMnemonic"));
			add(new XCryptMenu());
			add(new SigMenu());
			addSeparator();
			add(new DigestMenu());
			add(new ArchiveMenu());
			add(new ShredAction());
			addSeparator();
			add(new ExitAction());
		}
	}

	static class EditMenu extends GenericMenu {
		EditMenu() {
			super(ConfigManager.getInstance().getString("plexcrypt.gui.edit"));
			setMnemonic(ConfigManager.getInstance().getChar(
					"plexcrypt.gui.editMnemonic"));
			// The separator is added before the Locale/Language submenu, so it is the Edit menu's
			// first entry.
			addSeparator();
			add(new EncodingMenu());
		}
	}

	static class ViewMenu extends GenericMenu {
		static class LookNFeelMenu extends GenericMenu {
			static class DefaultLnFMenu extends JRadioButtonMenuItem implements
					ActionListener {
				/**
				 * Receives the look-and-feel class name on every selection, before the name is
				 * written to the configuration.
				 */
				protected LnFUpdater updater;

				/**
				 * Fully qualified look-and-feel class name; the configured value is compared
				 * against it as an exact string.
				 */
				protected String lnf;

				DefaultLnFMenu(LnFUpdater updater, String lnf,
						String actionCommand, String nameKey,
						String tooltipKey, String mnemonicKey) {
					super(ConfigManager.getInstance().getString(nameKey));
					this.updater = updater;
					this.lnf = lnf;
					setActionCommand(actionCommand);
					setToolTipText(ConfigManager.getInstance().getString(
							tooltipKey));
					setMnemonic(ConfigManager.getInstance().getChar(mnemonicKey));
					addActionListener(this);
				}

				/**
				 * Also called directly with a null event while the menu is built, so the body must
				 * not use the event.
				 */
				public void actionPerformed(ActionEvent event) {
					updater.update(this.lnf);
					// Persists the choice after the updater has run, so the stored name always
					// matches the last one passed to the updater.
					ConfigManager.getInstance().setLnf(lnf);
				}
			}

			/**
			 * Each subclass fixes one look-and-feel class name, an action command and the three
			 * ConfigManager keys for label, tooltip and mnemonic.
			 */
			static class MacLnFMenu extends DefaultLnFMenu {
				MacLnFMenu(LnFUpdater updater) {
					super(
							updater,
							"com.sun.java.swing.plaf.mac.MacLookAndFeel",
							"macLnF",
							"plexcrypt.gui.macLnF",
							"plexcrypt.gui.macLnFDesc",
							"plexcrypt.gui.macLnFMnemonic");
				}
			}

			static class MetalLnFMenu extends DefaultLnFMenu {
				MetalLnFMenu(LnFUpdater updater) {
					super(
							updater,
							"javax.swing.plaf.metal.MetalLookAndFeel",
							"metalLnF",
							"plexcrypt.gui.metalLnF",
							"plexcrypt.gui.metalLnFDesc",
							"plexcrypt.gui.metalLnFMnemonic");
				}
			}

			static class MotifLnFMenu extends DefaultLnFMenu {
				MotifLnFMenu(LnFUpdater updater) {
					super(
							updater,
							"com.sun.java.swing.plaf.motif.MotifLookAndFeel",
							"motifLnF",
							"plexcrypt.gui.motifLnF",
							"plexcrypt.gui.motifLnFDesc",
							"plexcrypt.gui.motifLnFMnemonic");
				}
			}

			static class WindowsLnFMenu extends DefaultLnFMenu {
				WindowsLnFMenu(LnFUpdater updater) {
					super(
							updater,
							"com.sun.java.swing.plaf.windows.WindowsLookAndFeel",
							"windowsLnF",
							"plexcrypt.gui.windowsLnF",
							"plexcrypt.gui.windowsLnFDesc",
							"plexcrypt.gui.windowsLnFMnemonic");
				}
			}

			/**
			 * Adds one radio item per look and feel that SwingUtil reports as available, in the
			 * order Metal, Mac, Motif, Windows, all in one ButtonGroup.
			 */
			LookNFeelMenu(LnFUpdater updater) {
				super(ConfigManager.getInstance().getString("plexcrypt.gui.lnf"));
				setMnemonic(ConfigManager.getInstance().getChar(
						"plexcrypt.gui.lnfMnemonic"));
				ButtonGroup group = new ButtonGroup();
				boolean defaultMenuExists = false;
				String lnf = ConfigManager.getInstance().getLnf();

				// falls back to Metal when the configured look and feel is not offered
				DefaultLnFMenu defaultMenu = null;

				if (SwingUtil.isMetalAvailable()) {
					DefaultLnFMenu item = new MetalLnFMenu(updater);
					defaultMenu = item;
					group.add(item);
					add(item);
					// A matching item is selected and its action runs at once, so the stored look
					// and feel is applied while the menu is still being built, not when the user
					// clicks.
					if (lnf != null && lnf
							.equals("javax.swing.plaf.metal.MetalLookAndFeel")) {
						item.setSelected(true);
						item.actionPerformed(null);
						defaultMenuExists = true;
					}
				}
				// The Mac, Motif and Windows items never serve as the fallback; only the Metal
				// item is kept in defaultMenu.
				if (SwingUtil.isMacAvailable()) {
					DefaultLnFMenu item = new MacLnFMenu(updater);
					group.add(item);
					add(item);
					if (lnf != null && lnf
							.equals("com.sun.java.swing.plaf.mac.MacLookAndFeel")) {
						item.setSelected(true);
						item.actionPerformed(null);
						defaultMenuExists = true;
					}
				}
				if (SwingUtil.isMotifAvailable()) {
					DefaultLnFMenu item = new MotifLnFMenu(updater);
					group.add(item);
					add(item);
					if (lnf != null && lnf
							.equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
						item.setSelected(true);
						item.actionPerformed(null);
						defaultMenuExists = true;
					}
				}
				if (SwingUtil.isWindowsAvailable()) {
					DefaultLnFMenu item = new WindowsLnFMenu(updater);
					group.add(item);
					add(item);
					if (lnf != null && lnf
							.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) {
						item.setSelected(true);
						item.actionPerformed(null);
						defaultMenuExists = true;
					}
				}
				// Example: the stored name is the Motif class but Motif is unavailable, so no item
				// matched; Metal is then selected and applied. If Metal is also unavailable, no
				// item is selected.
				if (!defaultMenuExists && defaultMenu != null) {
					defaultMenu.setSelected(true);
					defaultMenu.actionPerformed(null);
				}
			}
		}

		/**
		 * Theme radio items; each one pairs a DefaultMetalTheme instance with the class name
		 * stored in the configuration.
		 */
		static class ThemesMenu extends GenericMenu {
			static class DefaultThemeMenu extends JRadioButtonMenuItem
					implements ActionListener {
				/**
				 * Metal theme installed by this item; the subclasses pass their own theme
				 * subclass.
				 */
				protected DefaultMetalTheme theme;

				DefaultThemeMenu() {
					this(new DefaultMetalTheme(),
							ConfigManager.getInstance().getString(
									"plexcrypt.gui.defaultTheme"));
				}

				DefaultThemeMenu(DefaultMetalTheme theme, String string) {
					super(string);
					this.theme = theme;
					// The subclasses call this constructor and then replace the action command,
					// tooltip and mnemonic it sets with their own keys.
					setActionCommand("defaultTheme");
					setToolTipText(ConfigManager.getInstance().getString(
							"plexcrypt.gui.defaultThemeDesc"));
					setMnemonic(ConfigManager.getInstance().getChar(
							"plexcrypt.gui.defaultThemeMnemonic"));
					addActionListener(this);
				}

				public void actionPerformed(final ActionEvent event) {
					// Calls made off the event thread, such as the thread-pool start-up calls,
					// first obtain the CryptMain instance. They then re-post the same call to the
					// event thread and return, so the theme is applied only on the event thread.
					if (!SwingUtilities.isEventDispatchThread()) {
						// at start-up: once CryptMain is built, on the event thread
						CryptMain.getInstance();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								actionPerformed(event);
							}
						});
						return;
					}
					String lnf = ConfigManager.getInstance().getLnf();
					// A theme is applied only while the configured look and feel is exactly Metal;
					// otherwise the click changes neither the theme nor the stored theme name.
					if (lnf == null
							|| !lnf.equals(
									"javax.swing.plaf.metal.MetalLookAndFeel")) {
						return;
					}
					MetalLookAndFeel.setCurrentTheme(this.theme);
					// Stores the runtime class name of the item, not of the theme. Example:
					// picking Ruby stores the name of the nested class ending in
					// ThemesMenu$RubyThemeMenu, which ThemesMenu later compares against.
					ConfigManager.getInstance().setTheme(
							this.getClass().getName());
					try {
						// the theme's colours take effect with a new look and feel
						UIManager.setLookAndFeel(new MetalLookAndFeel());
						// Re-renders the main frame's component tree so existing components pick
						// up the new theme. Any failure here is ignored, and the previous look
						// stays.
						SwingUtilities
								.updateComponentTreeUI(CryptMain.getInstance()
										.getFrame());
					} catch (Throwable e) {
					}
				}
			}

			static class RubyThemeMenu extends DefaultThemeMenu {
				RubyThemeMenu() {
					super(new RubyTheme(),
							ConfigManager.getInstance().getString(
									"plexcrypt.gui.rubyTheme"));
					// Replaces the values the shared constructor set for the default theme.
					setActionCommand("rubyTheme");
					setToolTipText(ConfigManager.getInstance().getString(
							"plexcrypt.gui.rubyThemeDesc"));
					setMnemonic(ConfigManager.getInstance().getChar(
							"plexcrypt.gui.rubyThemeMnemonic"));
				}
			}

			static class EmeraldThemeMenu extends DefaultThemeMenu {
				EmeraldThemeMenu() {
					super(new EmeraldTheme(),
							ConfigManager.getInstance().getString(
									"plexcrypt.gui.emeraldTheme"));
					setActionCommand("emeraldTheme");
					setToolTipText(ConfigManager.getInstance().getString(
							"plexcrypt.gui.emeraldThemeDesc"));
					setMnemonic(ConfigManager.getInstance().getChar(
							"plexcrypt.gui.emeraldThemeMnemonic"));
				}
			}

			static class ContrastThemeMenu extends DefaultThemeMenu {
				ContrastThemeMenu() {
					super(new ContrastTheme(),
							ConfigManager.getInstance().getString(
									"plexcrypt.gui.contrastTheme"));
					setActionCommand("contrastTheme");
					setToolTipText(ConfigManager.getInstance().getString(
							"plexcrypt.gui.contrastThemeDesc"));
					setMnemonic(ConfigManager.getInstance().getChar(
							"plexcrypt.gui.contrastThemeMnemonic"));
				}
			}

			static class CharcoalThemeMenu extends DefaultThemeMenu {
				CharcoalThemeMenu() {
					super(new CharcoalTheme(),
							ConfigManager.getInstance().getString(
									"plexcrypt.gui.charcoalTheme"));
					setActionCommand("charcoalTheme");
					setToolTipText(ConfigManager.getInstance().getString(
							"plexcrypt.gui.charcoalThemeDesc"));
					setMnemonic(ConfigManager.getInstance().getChar(
							"plexcrypt.gui.charcoalThemeMnemonic"));
				}
			}

			static class AquaThemeMenu extends DefaultThemeMenu {
				AquaThemeMenu() {
					super(new AquaTheme(),
							ConfigManager.getInstance().getString(
									"plexcrypt.gui.aquaTheme"));
					setActionCommand("aquaTheme");
					setToolTipText(ConfigManager.getInstance().getString(
							"plexcrypt.gui.aquaThemeDesc"));
					setMnemonic(ConfigManager.getInstance().getChar(
							"plexcrypt.gui.aquaThemeMnemonic"));
				}
			}

			/**
			 * The six items are added to the menu and to one ButtonGroup in the same order, so
			 * only one theme appears selected at a time.
			 */
			ThemesMenu() {
				super(ConfigManager.getInstance().getString(
						"plexcrypt.gui.themes"));

				ButtonGroup group = new ButtonGroup();
				final DefaultThemeMenu defaultThemeMenu = new DefaultThemeMenu();
				final DefaultThemeMenu aquaThemeMenu = new AquaThemeMenu();
				final DefaultThemeMenu charcoalThemeMenu = new CharcoalThemeMenu();
				final DefaultThemeMenu contrastThemeMenu = new ContrastThemeMenu();
				final DefaultThemeMenu emeraldThemeMenu = new EmeraldThemeMenu();
				final DefaultThemeMenu rubyThemeMenu = new RubyThemeMenu();

				add(defaultThemeMenu);
				add(aquaThemeMenu);
				add(charcoalThemeMenu);
				add(contrastThemeMenu);
				add(emeraldThemeMenu);
				add(rubyThemeMenu);
				group.add(defaultThemeMenu);
				group.add(aquaThemeMenu);
				group.add(charcoalThemeMenu);
				group.add(contrastThemeMenu);
				group.add(emeraldThemeMenu);
				group.add(rubyThemeMenu);

				// The stored theme is matched against each item's class name. A null, empty or
				// unrecognised value falls back to the default Metal theme.
				String theme = ConfigManager.getInstance().getTheme();
				if (theme == null || theme.length() == 0) {
					// The item is selected now, but its action is run on a pool thread. That call
					// is not on the event thread, so the theme is actually applied later through
					// invokeLater.
					defaultThemeMenu.setSelected(true);
					ThreadPool.getDefaultThreadPool()
							.allocateThread(new Runnable() {
								public void run() {
									defaultThemeMenu.actionPerformed(null);
								}
							});
				} else if (theme.equals(defaultThemeMenu.getClass().getName())) {
					defaultThemeMenu.setSelected(true);
					ThreadPool.getDefaultThreadPool()
							.allocateThread(new Runnable() {
								public void run() {
									defaultThemeMenu.actionPerformed(null);
								}
							});
				} else if (theme.equals(aquaThemeMenu.getClass().getName())) {
					aquaThemeMenu.setSelected(true);
					ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
						public void run() {
							aquaThemeMenu.actionPerformed(null);
						}
					});
				} else if (theme.equals(charcoalThemeMenu.getClass().getName())) {
					charcoalThemeMenu.setSelected(true);
					ThreadPool.getDefaultThreadPool()
							.allocateThread(new Runnable() {
								public void run() {
									charcoalThemeMenu.actionPerformed(null);
								}
							});
				} else if (theme.equals(contrastThemeMenu.getClass().getName())) {
					contrastThemeMenu.setSelected(true);
					ThreadPool.getDefaultThreadPool()
							.allocateThread(new Runnable() {
								public void run() {
									contrastThemeMenu.actionPerformed(null);
								}
							});
				} else if (theme.equals(emeraldThemeMenu.getClass().getName())) {
					emeraldThemeMenu.setSelected(true);
					ThreadPool.getDefaultThreadPool()
							.allocateThread(new Runnable() {
								public void run() {
									emeraldThemeMenu.actionPerformed(null);
								}
							});
				} else if (theme.equals(rubyThemeMenu.getClass().getName())) {
					rubyThemeMenu.setSelected(true);
					ThreadPool.getDefaultThreadPool()
							.allocateThread(new Runnable() {
								public void run() {
									rubyThemeMenu.actionPerformed(null);
								}
							});
				} else {
					defaultThemeMenu.setSelected(true);
					ThreadPool.getDefaultThreadPool()
							.allocateThread(new Runnable() {
								public void run() {
									defaultThemeMenu.actionPerformed(null);
								}
							});
				}
			}
		}

		/**
		 * The themes menu is created before the updater because the updater takes it.
		 * LookNFeelMenu may call the updater during its own constructor.
		 */
		ViewMenu() {
			super(ConfigManager.getInstance().getString("plexcrypt.gui.view"));
			setMnemonic(ConfigManager.getInstance().getChar(
					"plexcrypt.gui.viewMnemonic"));

			ThemesMenu themesMenu = new ThemesMenu();
			LnFUpdater updater = new LnFUpdater(themesMenu);
			add(new LookNFeelMenu(updater));
			add(themesMenu);
			addSeparator();
		}
	}

	/**
	 * Locale submenu; DynamicMenu calls populateMenu to supply its items. The label, tooltip and
	 * mnemonic are fixed strings, not configuration keys.
	 */
	static class EncodingMenu extends DynamicMenu {
		static class LocaleMenu extends JMenuItem implements ActionListener {
			private Locale locale;

			LocaleMenu(Locale locale) {
				// Labelled by country name only, unlike CommonLocaleMenu, which shows the full
				// display name.
				super(locale.getDisplayCountry());
				setToolTipText(locale.getDisplayName());
				// The action command is language and country joined by a dot; Locale.US gives
				// "en.US".
				setActionCommand(locale.getLanguage() + "." + locale.getCountry());
			}

			public void actionPerformed(ActionEvent event) {
				ConfigManager.getInstance().setLocale(this.locale);
				CryptMain.getInstance().debug(
						this.getClass().getName() + " changed locale to "
								+ this.locale);
			}
		}

		static class CommonLocaleMenu extends JRadioButtonMenuItem implements
				ActionListener {
			private Locale locale;

			/**
			 * The item text and tooltip both use the locale's full display name.
			 */
			CommonLocaleMenu(Locale locale) {
				super(locale.getDisplayName());
				setToolTipText(locale.getDisplayName());
				setActionCommand(locale.getLanguage() + "." + locale.getCountry());
			}

			public void actionPerformed(ActionEvent event) {
				ConfigManager.getInstance().setLocale(this.locale);
				CryptMain.getInstance().debug(
						this.getClass().getName() + " changed locale to "
								+ this.locale);
			}
		}

		EncodingMenu() {
			super("Locale/Language");
			setToolTipText("Locale/Language");
			setMnemonic('L');
		}

		/**
		 * Builds one radio item per locale from ApplicationModel.getG7Locales in a single
		 * ButtonGroup. Each item gets a listener that stores its own captured locale in the
		 * configuration.
		 */
		protected void populateMenu() {
			CryptMain.getInstance().debug(
					this.getClass().getName() + " populateMenu()");
			Locale[] locales = ApplicationModel.getG7Locales();
			ButtonGroup group = new ButtonGroup();
			Locale locale = ConfigManager.getInstance().getLocale();
			boolean found = false;
			for (int i = 0; i < locales.length; i++) {
				// The loop variable is copied into a final local so the anonymous listener can
				// capture this iteration's locale.
				final Locale xloc = locales[i];
				JRadioButtonMenuItem item = new CommonLocaleMenu(locales[i]);
				group.add(item);
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						ConfigManager.getInstance().setLocale(xloc);
						CryptMain.getInstance().debug(
								this.getClass().getName() + " changed locale to "
										+ xloc);
					}
				});
				add(item);
				// Example: if the configured locale is Locale.FRANCE and it is in the list, that
				// item is selected and found is set, so no extra item is appended.
				if (locales[i].equals(locale)) {
					found = true;
					item.setSelected(true);
					CryptMain.getInstance().debug(
							this.getClass().getName()
									+ " selecting default menu " + locale);
				}
			}
			// If the configured locale is not in the list, an extra selected item for it is
			// appended to the same group. If it is null, building the item throws, and the failure
			// is only logged.
			if (!found) {
				try {
					JRadioButtonMenuItem item = new CommonLocaleMenu(locale);
					item.setSelected(true);
					group.add(item);
					add(item);
				} catch (Throwable t) {
					CryptMain.getInstance().log(
							this.getClass().getName() + " failed to default locale "
									+ locale);
				}
			}

		}
	}

	static class WindowsMenu extends DynamicMenu {
		WindowsMenu() {
			super(ConfigManager.getInstance().getString("plexcrypt.gui.windows"));
			setMnemonic(ConfigManager.getInstance().getChar("plexcrypt.gui.windowsMnemonic"));
		}

		/**
		 * Console and license items are always present. A separator, then one item per internal
		 * frame returned by the desktop, follows only when at least one frame exists.
		 */
		protected void populateMenu() {
			add(new ConsoleAction());
			add(new LicenseAction());

			ArrayList frames = CryptMain.getInstance().getDesktop().getIframes();

			if (frames.size() > 0) {
				addSeparator();
			}

			// The raw list from getIframes is cast, so any element that is not a JInternalFrame
			// fails here with a ClassCastException.
			for (JInternalFrame jif : (ArrayList<JInternalFrame>) frames) {
				add(new WindowFrameMenu(jif));
			}
		}
	}

	/**
	 * The <code>ToolsMenu</code> implements a menu for setting preferences
	 * and other tools.
	 * 
	 */
	static class ToolsMenu extends GenericMenu {
		/**
		 * Check box that shows and toggles the password-protection flag held by ConfigManager. Its
		 * initial state is read from that flag.
		 */
		static class PasswordProtectMenu extends JCheckBoxMenuItem implements
				ActionListener {
			PasswordProtectMenu() {
				super(
						ConfigManager.getInstance().getString(
								"plexcrypt.gui.passwordProtect"));
				setActionCommand("passwordProtect");
				// The tooltip is a message format filled with the application name and version.
				setToolTipText(ConfigManager.getInstance().messageFormatWithKey(
						"plexcrypt.gui.passwordProtectDesc",
						new Object[] { ApplicationI.APP_NAME, ApplicationI.APP_VERSION }));
				setMnemonic(ConfigManager.getInstance().getString(
						"plexcrypt.gui.passwordProtectMnemonic").charAt(0));
				setState(ConfigManager.getInstance().isPasswordProtect());
				addActionListener(this);
				setIcon(new ImageIcon( this.getClass().getResource("/resources/images/Key.gif")));
			}

			public void actionPerformed(ActionEvent event) {
				try {
					// Turning protection off needs no password. Turning it on opens a password
					// dialog, and protection is enabled only when a non-empty password is
					// returned.
					if (ConfigManager.getInstance().isPasswordProtect()) {
						ConfigManager.getInstance().setPasswordProtect(false);
					} else {
						AppPasswordDialog dialog = new AppPasswordDialog(true);
						dialog.show();
						String pass = dialog.getPassword();
						if (pass != null && pass.length() > 0) {
							ConfigManager.getInstance().setPasswordProtect(true);
							ConfigManager.getInstance().setAppPassword(pass);
						}
					}
				} catch (Throwable t) {
					DispatcherSupport.getInstance().fireErrorEvent(
							this.getClass().getName() + ".actionPerformed failed",
							t);
				} finally {
					// Swing has already flipped the check box on click. This re-reads the flag, so
					// a cancelled or empty dialog, or a failure, shows the box unchecked again.
					setState(ConfigManager.getInstance().isPasswordProtect());
				}
			}
		}

		/**
		 * Menu item that locks the screen. It is enabled only while password protection is on, and
		 * it re-reads that state on every ConfigManager property change.
		 */
		static class LockScreenMenu extends JMenuItem implements
				ActionListener, PropertyChangeListener {
			LockScreenMenu() {
				super(ConfigManager.getInstance().getString("plexcrypt.gui.lockScreen"));
				setActionCommand("lockScreen");
				setToolTipText(ConfigManager.getInstance().getString(
						"plexcrypt.gui.lockScreenDesc"));
				setMnemonic(ConfigManager.getInstance().getString(
						"plexcrypt.gui.lockScreenMnemonic").charAt(0));
				setEnabled(ConfigManager.getInstance().isPasswordProtect());
				addActionListener(this);
				// Registered with the ConfigManager instance, which keeps a reference to this item
				// for as long as the listener stays registered.
				ConfigManager.getInstance().addPropertyChangeListener(this);
				setIcon(new ImageIcon( this.getClass().getResource("/resources/images/Lock.gif")));
			}

			/**
			 * Ignores which property changed and re-reads the protection flag each time.
			 */
			public void propertyChange(PropertyChangeEvent event) {
				setEnabled(ConfigManager.getInstance().isPasswordProtect());
			}

			public void actionPerformed(ActionEvent event) {
				try {
					// The flag is checked again at click time, so nothing happens if protection
					// was turned off after the item was last enabled.
					if (ConfigManager.getInstance().isPasswordProtect()) {
						LockScreen.lock(-1, false);
					}
				} catch (Throwable t) {
					DispatcherSupport.getInstance().fireErrorEvent(
							this.getClass().getName() + ".actionPerformed failed",
							t);
				} finally {
					setEnabled(ConfigManager.getInstance().isPasswordProtect());
				}
			}
		}

		/**
		 * The item set depends on the license: Buy appears only for a demo license, and Upgrade
		 * only when JNLP is not enabled. License properties appear only in debug mode with JNLP
		 * enabled.
		 */
		ToolsMenu() {
			super(
					ConfigManager.getInstance().getString("plexcrypt.gui.tools"));
			setMnemonic(ConfigManager.getInstance().getChar(
					"plexcrypt.gui.toolsMnemonic"));
			if (LicenseManager.isDemoLicense()) {
				add(new BuyAction());
			}
			add(new RegistrationAction());
			add(new PasswordProtectMenu());
			add(new LockScreenMenu());
			addSeparator();
			add(new PreferencesAction());
			add(new PropertiesAction());
			if (!LicenseManager.isJnlpEnabled()) {
				addSeparator();
				add(new UpgradeAction());
			}
			add(new ReportBugAction());
			if (ConfigManager.getInstance().isDebug()
					&& LicenseManager.isJnlpEnabled()) {
				addSeparator();
				add(new LicensePropertiesAction());
			}
		}
	}

	/**
	 * The <code>HelpMenu</code> implements one of the top-level menus in the
	 * application.
	 * 
	 */
	static class HelpMenu extends GenericMenu {
		HelpMenu() {
			super(ConfigManager.getInstance().getString("plexcrypt.gui.help"));
			setMnemonic(ConfigManager.getInstance().getChar(
					"plexcrypt.gui.helpMnemonic"));
			add(new TipsAction());
			addSeparator();
			add(new AboutAction());
		}
	}

	/**
	 * Menu entry for one internal frame. Choosing it restores the frame from its icon and shows
	 * it.
	 */
	static class WindowFrameMenu extends JMenuItem implements ActionListener {
		/**
		 * The frame this entry brings forward; its title is read once here, so a later title
		 * change is not reflected.
		 */
		JInternalFrame jif;

		public WindowFrameMenu(JInternalFrame jif) {
			super(jif.getTitle());
			this.jif = jif;
			setToolTipText(jif.getTitle());
			getAccessibleContext().setAccessibleDescription(jif.getTitle());
			addActionListener(this);
			this.jif.setRequestFocusEnabled(true);
		}

		public void actionPerformed(ActionEvent source) {
			try {
				// A veto of the de-iconify is ignored, and show() is still called on the frame.
				jif.setIcon(false);
			} catch (PropertyVetoException ex) {
			}
			jif.show();
		}
	}

	/**
	 * Constructs <code>CryptMenu</code>
	 */
	public CryptMenu() {
		// The top-level menus are added left to right: File, Edit, View, Tools, Windows, Help.
		// Building the View menu also applies the stored look and feel and schedules the stored
		// theme.
		super();
		setBorder(new BevelBorder(BevelBorder.RAISED));
		add(new FileMenu());
		add(new EditMenu());
		add(new ViewMenu());
		add(new ToolsMenu());
		add(new WindowsMenu());
		HelpMenu helpMenu = new HelpMenu();
		add(helpMenu);
		try {
			// Swing's JMenuBar.setHelpMenu throws an Error instead of registering the menu, so the
			// call is wrapped. Help stays in place as the last menu added.
			setHelpMenu(helpMenu);
		} catch (Throwable t) {
		}
	}
}
