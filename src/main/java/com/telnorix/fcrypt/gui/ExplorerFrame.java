/*
 * Hosts a JExplorer in a fixed internal frame without a title bar, and passes each refit size on
 * to the explorer after the frame refits.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.gui.tree.JExplorer;
import com.telnorix.gui.FixedInternalFrame;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.plaf.basic.BasicInternalFrameUI;

public class ExplorerFrame extends FixedInternalFrame {
  private JExplorer exp;

  public ExplorerFrame() {
    super("", false, false, false, false, 0, 0, 100, 95);
    setVisible(true);
    ((BasicInternalFrameUI) getUI()).setNorthPane(null);
    this.exp = new JExplorer();
    Container cont = getContentPane();
    cont.setLayout(new FlowLayout());
    cont.add(exp);
  }

  public void refit(Dimension size) {
    super.refit(size);
    exp.refit(size);
  }
}
