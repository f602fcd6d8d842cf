/*
 * Saves the given ConfigManager's properties on its own thread once started, silently discarding
 * anything the save throws.
 */
package com.telnorix.fcrypt.util;

class PropertiesSaver extends Thread {
    private final ConfigManager configManager;
    
    PropertiesSaver(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        try {
            configManager.saveProperties();
        } catch (Throwable t) {
            
        }
    }
}
