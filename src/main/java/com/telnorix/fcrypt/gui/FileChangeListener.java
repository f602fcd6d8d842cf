/*
 * Listener whose callback receives the changed FileManager.
 */
package com.telnorix.fcrypt.gui;

import java.util.EventListener;

public interface FileChangeListener extends EventListener {
  public void handleFileChange(FileManager fm);
}
