// Stand-in for the game server's API: only what the plug-in calls, plus the host's setServer.
package org.bukkit;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    /** Set by the host side; may be set again. */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static World getWorld(String name) { return server.getWorld(name); }
}
