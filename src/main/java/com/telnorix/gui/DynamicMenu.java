/*
 * Menu whose items are rebuilt each time it opens: selecting it clears it and calls populateMenu,
 * and closing or cancelling clears it again.
 */
package com.telnorix.gui;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public abstract class  DynamicMenu extends GenericMenu implements MenuListener{
    
    public DynamicMenu(String name) {
        super(name);
        addMenuListener(this);
    }

    protected abstract void populateMenu();
    
    public void menuSelected(MenuEvent e) {
        removeAll();
        populateMenu();
    }

    public void menuDeselected(MenuEvent e) {
        removeAll();
    }

    public void menuCanceled(MenuEvent e) {
        removeAll();
    }

}
