/*
 * Callback for reporting a progress message with a value, optionally with its range.
 */
package com.telnorix.fcrypt;

public interface ProgressUpdater {
  void updateProgress(String message, int value);

  void updateProgress(String message, int value, int min, int max);

}
