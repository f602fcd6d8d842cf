package com.telnorix.fcrypt.util;

class ConfigManagerClosure extends Thread {
    private final ConfigManager configManager;
    
    ConfigManagerClosure(ConfigManager configManager) {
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
