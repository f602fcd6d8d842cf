package com.telnorix.gui;

import javax.swing.JToolBar;

/**
 * GenericToolBar is the base of the application's tool bar.
 */
public class GenericToolBar extends JToolBar {
}
