// Stand-in for the game server's API: only what the plug-in calls, plus the host's init.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

public abstract class JavaPlugin {

    private final Logger logger = Logger.getLogger(getClass().getSimpleName());
    private File dataFolder;

    /** The host side gives the plug-in its data folder, as a server's plug-in loader does. */
    public final void init(File dataFolder) { this.dataFolder = dataFolder; }

    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }

    public void onEnable() {}
    public void onDisable() {}
}
