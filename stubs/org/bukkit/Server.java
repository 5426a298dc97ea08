// Stand-in for the game server's API: only what the plug-in calls.
package org.bukkit;

public interface Server {
    World getWorld(String name);
}
