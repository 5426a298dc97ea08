/*
 * Acts as the host for whichever plug-in plugin.yml names. It registers one world per argument, or
 * a single "world" when there are none. It then builds the class named under main and gives it the
 * data folder plugins/<name>. It enables the plug-in, prints every entity pair, block pair and the
 * total from its link store, then disables it.
 */
package com.ixlelin.sympathy.example;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.ixlelin.sympathy.LinkStore;
import com.ixlelin.sympathy.LinkedFate;

/** Does the game server's part: worlds, plugin.yml, the data folder, enable, list, disable. */
public final class ExampleServer {

    public static void main(String[] args) throws Exception {
        Map<String, World> worlds = new HashMap<>();
        // Each world is a lambda whose getName returns its own key.
        for (String name : args.length == 0 ? new String[]{"world"} : args) worlds.put(name, () -> name);
        // Bukkit.getWorld looks names up in this map, so an unregistered name gives null.
        Bukkit.setServer(worlds::get);

        Map<String, Object> description;
        try (InputStream in = ExampleServer.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        // init must run before onEnable so the plug-in has its data folder when it loads.
        plugin.init(new File("plugins", (String) description.get("name")));
        plugin.onEnable();

        // The cast requires the main class in plugin.yml to be LinkedFate.
        LinkStore store = ((LinkedFate) plugin).getLinkStore();
        for (UUID[] pair : store.entityPairs()) System.out.println("entities " + pair[0] + " " + pair[1]);
        for (Location[] pair : store.blockPairs()) System.out.println("blocks " + block(pair[0]) + " " + block(pair[1]));
        System.out.println("total pairs " + store.totalPairCount());
        plugin.onDisable();
    }

    private static String block(Location loc) {
        return loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }
}
