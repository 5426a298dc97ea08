/*
 * Keeps two-way pairings between entities, by UUID, and between block positions, and saves them to
 * links.yml in the plugin's data folder. Each link is stored in both directions, so either side
 * finds its partner with one map lookup. The link methods first break any existing link on both
 * sides, so through them an id or position ends up in at most one pair. Block positions are kept
 * as "world,x,y,z" strings and only turned back into Locations when read. load replaces the
 * in-memory links with the file's contents, and save writes each pair once.
 */
package com.ixlelin.sympathy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class LinkStore {

    private final LinkedFate plugin;
    private final File file;

    /**
     * Both directions are present, so the map holds two entries per pair.
     */
    private final Map<UUID, UUID> entityLinks = new HashMap<>();
    /**
     * Keyed by key() strings rather than Locations, so any two points inside the same block map to
     * the same entry.
     */
    private final Map<String, String> blockLinks = new HashMap<>();

    public LinkStore(LinkedFate plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "links.yml");
    }

    // Entity links
    public boolean isEntityLinked(UUID id) { return entityLinks.containsKey(id); }
    public UUID getEntityPartner(UUID id) { return entityLinks.get(id); }

    /**
     * Unlinking first removes stale reverse entries. Linking A with B while A was paired with C
     * would otherwise leave C still pointing at A.
     */
    public void linkEntities(UUID a, UUID b) {
        unlinkEntity(a);
        unlinkEntity(b);
        entityLinks.put(a, b);
        entityLinks.put(b, a);
    }

    public UUID unlinkEntity(UUID id) {
        UUID partner = entityLinks.remove(id);
        if (partner != null) entityLinks.remove(partner);
        return partner;
    }

    /**
     * Relies on each pair taking two entries: 3 pairs give 6 entries, and 6 / 2 = 3.
     */
    public int entityPairCount() { return entityLinks.size() / 2; }

    /**
     * After (A,B) is emitted, the entry (B,A) is skipped because B is already in seen. Pair order
     * follows HashMap iteration.
     */
    public List<UUID[]> entityPairs() {
        List<UUID[]> out = new ArrayList<>();
        Set<UUID> seen = new HashSet<>();
        for (Map.Entry<UUID, UUID> e : entityLinks.entrySet()) {
            if (seen.contains(e.getKey())) continue;
            seen.add(e.getKey());
            seen.add(e.getValue());
            out.add(new UUID[]{e.getKey(), e.getValue()});
        }
        return out;
    }

    // Block links
    public boolean isBlockLinked(Location loc) { return blockLinks.containsKey(key(loc)); }

    public Location getBlockPartner(Location loc) {
        String partnerKey = blockLinks.get(key(loc));
        return partnerKey == null ? null : fromKey(partnerKey);
    }

    public void linkBlocks(Location a, Location b) {
        String ka = key(a);
        String kb = key(b);
        unlinkBlock(a);
        unlinkBlock(b);
        blockLinks.put(ka, kb);
        blockLinks.put(kb, ka);
    }

    /**
     * The link is removed even when the partner's world is not loaded, in which case null is
     * returned.
     */
    public Location unlinkBlock(Location loc) {
        String partnerKey = blockLinks.remove(key(loc));
        if (partnerKey != null) {
            blockLinks.remove(partnerKey);
            return fromKey(partnerKey);
        }
        return null;
    }

    public int blockPairCount() { return blockLinks.size() / 2; }

    public List<Location[]> blockPairs() {
        List<Location[]> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Map.Entry<String, String> e : blockLinks.entrySet()) {
            if (seen.contains(e.getKey())) continue;
            seen.add(e.getKey());
            seen.add(e.getValue());
            Location a = fromKey(e.getKey());
            Location b = fromKey(e.getValue());
            // A pair whose world is not loaded is left out of this list, but it stays in the map
            // and save still writes it.
            if (a != null && b != null) out.add(new Location[]{a, b});
        }
        return out;
    }

    public int totalPairCount() { return entityPairCount() + blockPairCount(); }

    public void clearAll() {
        entityLinks.clear();
        blockLinks.clear();
    }

    // ---------- key helpers ----------
    private static String key(Location loc) {
        World w = loc.getWorld();
        // A key built with "?" only parses back if a world with that name exists.
        String worldName = w == null ? "?" : w.getName();
        // getBlockX floors, so a point at 10.7, 64, -3.2 in "world" gives "world,10,64,-4".
        return worldName + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }

    /**
     * world names may contain commas in theory, so parse the last three numeric tokens from the right.
     */
    private static Location fromKey(String key) {
        int lastComma = key.lastIndexOf(',');
        // Searching from the right keeps commas in world names: for "my,world,1,2,3" the world is
        // "my,world". If there is no comma, each search returns -1 and the check below catches it.
        int secondComma = key.lastIndexOf(',', lastComma - 1);
        int firstComma = key.lastIndexOf(',', secondComma - 1);
        if (firstComma < 0 || secondComma < 0 || lastComma < 0) return null;
        String worldName = key.substring(0, firstComma);
        World w = Bukkit.getWorld(worldName);
        // Returns null while the world is not loaded, so the caller sees no partner.
        if (w == null) return null;
        try {
            int x = Integer.parseInt(key.substring(firstComma + 1, secondComma));
            int y = Integer.parseInt(key.substring(secondComma + 1, lastComma));
            int z = Integer.parseInt(key.substring(lastComma + 1));
            return new Location(w, x, y, z);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    // ---------- persistence ----------
    public void load() {
        // Clearing first makes load replace the links rather than merge them, and a missing file
        // leaves the store empty.
        clearAll();
        if (!file.exists()) return;
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        for (String pair : cfg.getStringList("entities")) {
            String[] parts = pair.split(";");
            // Malformed entries are skipped without notice, and so are bad UUIDs through the catch
            // below.
            if (parts.length != 2) continue;
            try {
                UUID a = UUID.fromString(parts[0]);
                UUID b = UUID.fromString(parts[1]);
                entityLinks.put(a, b);
                entityLinks.put(b, a);
            } catch (IllegalArgumentException ignored) {}
        }

        for (String pair : cfg.getStringList("blocks")) {
            String[] parts = pair.split(";");
            if (parts.length != 2) continue;
            // Block keys are not parsed here, so links to worlds that are not loaded yet are still
            // kept.
            blockLinks.put(parts[0], parts[1]);
            blockLinks.put(parts[1], parts[0]);
        }
    }

    public void save() {
        FileConfiguration cfg = new YamlConfiguration();

        List<String> ents = new ArrayList<>();
        for (UUID[] pair : entityPairs()) {
            ents.add(pair[0] + ";" + pair[1]);
        }
        cfg.set("entities", ents);

        List<String> blks = new ArrayList<>();
        // Walks the raw map instead of blockPairs(), so pairs in unloaded worlds are still
        // written.
        Set<String> seen = new HashSet<>();
        for (Map.Entry<String, String> e : blockLinks.entrySet()) {
            if (seen.contains(e.getKey())) continue;
            seen.add(e.getKey());
            seen.add(e.getValue());
            blks.add(e.getKey() + ";" + e.getValue());
        }
        cfg.set("blocks", blks);

        try {
            if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
            cfg.save(file);
        } catch (IOException ex) {
            // A failed save is only logged, and the in-memory links stay unchanged.
            plugin.getLogger().log(Level.WARNING, "Could not save links.yml: " + ex.getMessage(), ex);
        }
    }
}
