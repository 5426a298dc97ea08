/*
 * Tests LinkedFate's link store by playing the server around it. Before each test, a map-backed
 * server holding "world" is installed and the plug-in is enabled on a temporary folder. The
 * restart helper disables the plug-in, which saves, and enables a fresh one on the same folder,
 * which loads. This lets tests check that links survive the file round trip. Locations are
 * compared through a world,x,y,z string of block coordinates.
 */
package com.ixlelin.sympathy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LinkedFateTest {

    @TempDir File dir;
    final Map<String, World> worlds = new HashMap<>();
    LinkedFate plugin;
    LinkStore store;
    /**
     * Three random IDs, distinct in practice, used as entity identities.
     */
    final UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();

    // ---------- the server's part ----------
    @BeforeEach
    void start() {
        worlds.put("world", () -> "world");
        // The lookup reads the live map, so worlds added later in a test, such as "my,world",
        // become resolvable.
        Bukkit.setServer(worlds::get);
        enable(dir);
    }

    /**
     * Follows the host's order of init and then onEnable, then keeps the new store for assertions.
     */
    void enable(File dataFolder) {
        plugin = new LinkedFate();
        plugin.init(dataFolder);
        plugin.onEnable();
        store = plugin.getLinkStore();
    }

    void restart() {
        plugin.onDisable();
        // A new plug-in instance on the same folder, so anything asserted afterwards must have
        // come from the saved file.
        enable(dir);
    }

    static Location at(World w, double x, double y, double z) { return new Location(w, x, y, z); }
    Location at(double x, double y, double z) { return at(worlds.get("world"), x, y, z); }

    static String block(Location l) {
        return l.getWorld().getName() + "," + l.getBlockX() + "," + l.getBlockY() + "," + l.getBlockZ();
    }

    // ---------- jobs ----------
    @Test
    void enableLoadsDisableSavesAndReloadReplaces() {
        assertEquals(0, store.totalPairCount());
        store.linkEntities(a, b);
        store.linkBlocks(at(1, 2, 3), at(4, 5, 6));
        restart();
        assertEquals(b, store.getEntityPartner(a));
        assertEquals("world,4,5,6", block(store.getBlockPartner(at(1, 2, 3))));
        store.linkEntities(c, UUID.randomUUID());
        // load replaces the in-memory links with the file. The c pair, made after the last save,
        // is expected to vanish, leaving the 2 saved pairs.
        store.load();
        assertEquals(2, store.totalPairCount());
        assertFalse(store.isEntityLinked(c));
    }

    @Test
    void linkEntitiesDropsOldPartner() {
        store.linkEntities(a, b);
        assertEquals(b, store.getEntityPartner(a));
        assertEquals(a, store.getEntityPartner(b));
        // Relinking a to c is expected to release b entirely, not leave it pointing at a.
        store.linkEntities(a, c);
        assertEquals(a, store.getEntityPartner(c));
        assertFalse(store.isEntityLinked(b));
    }

    @Test
    void unlinkEntity() {
        store.linkEntities(a, b);
        assertEquals(b, store.unlinkEntity(a));
        assertFalse(store.isEntityLinked(a) || store.isEntityLinked(b));
        // Unlinking an entity that has no partner returns null.
        assertNull(store.unlinkEntity(c));
    }

    @Test
    void entityPairsListedOnceAndCounted() {
        store.linkEntities(a, b);
        store.linkEntities(c, UUID.randomUUID());
        Set<UUID> ids = new HashSet<>();
        // Gathering every ID shows that each pair is listed once. That gives 2 pairs and 4
        // distinct IDs, not 4 mirrored entries.
        for (UUID[] pair : store.entityPairs()) ids.addAll(List.of(pair));
        assertEquals(2, store.entityPairs().size());
        assertEquals(4, ids.size());
        assertEquals(2, store.entityPairCount());
        assertEquals(2, store.totalPairCount());
    }

    @Test
    void linkBlocksByBlockCoordinates() {
        // Coordinates are floored: (-0.5, 64.2, 3.9) is block (-1, 64, 3), and (10.7, 20, -30.1)
        // is (10, 20, -31).
        store.linkBlocks(at(-0.5, 64.2, 3.9), at(10.7, 20, -30.1));
        assertTrue(store.isBlockLinked(at(-1, 64, 3)));
        // (-0.1, 64.9, 3) floors to the same block (-1, 64, 3), so it finds the partner.
        assertEquals("world,10,20,-31", block(store.getBlockPartner(at(-0.1, 64.9, 3))));
    }

    @Test
    void unlinkBlock() {
        store.linkBlocks(at(1, 2, 3), at(4, 5, 6));
        assertEquals("world,4,5,6", block(store.unlinkBlock(at(1, 2, 3))));
        assertFalse(store.isBlockLinked(at(1, 2, 3)) || store.isBlockLinked(at(4, 5, 6)));
    }

    @Test
    void blockPairsLeaveOutUnloadedWorldsButKeepThem() {
        // A comma inside the world name checks that the saved form still splits correctly.
        World commas = () -> "my,world";
        worlds.put("my,world", commas);
        store.linkBlocks(at(commas, 1, 2, 3), at(commas, 4, 5, 6));
        // "nether" is never put in the map, so after restart it resolves to null. blockPairs is
        // expected to omit that pair while blockPairCount still counts it.
        store.linkBlocks(at(() -> "nether", 0, 0, 0), at(() -> "nether", 1, 1, 1));
        restart();
        List<Location[]> pairs = store.blockPairs();
        assertEquals(1, pairs.size());
        assertEquals(Set.of("my,world,1,2,3", "my,world,4,5,6"), Set.of(block(pairs.get(0)[0]), block(pairs.get(0)[1])));
        assertEquals(2, store.blockPairCount());
    }

    @Test
    void clearAll() {
        store.linkEntities(a, b);
        store.linkBlocks(at(1, 2, 3), at(4, 5, 6));
        store.clearAll();
        assertEquals(0, store.totalPairCount());
        assertFalse(store.isEntityLinked(a) || store.isBlockLinked(at(1, 2, 3)));
    }

    @Test
    void loadSkipsRejectedLines() throws Exception {
        // Only the first entity line and the first block line are well-formed. The others have one
        // ID, a non-UUID, three IDs, or one location, and all must be skipped.
        Files.writeString(new File(dir, "links.yml").toPath(), "entities:\n- " + a + ";" + b + "\n- " + a
                + "\n- bad;" + c + "\n- " + a + ";" + b + ";" + c + "\nblocks:\n- world,1,2,3;world,4,5,6\n- world,7,8,9\n");
        store.load();
        assertEquals(1, store.entityPairCount());
        assertFalse(store.isEntityLinked(c));
        assertEquals(1, store.blockPairCount());
    }

    @Test
    void failedSaveLogsAndKeepsLinks() throws Exception {
        // Using a plain file as the data folder makes the save inside it fail.
        File notAFolder = new File(dir, "file");
        assertTrue(notAFolder.createNewFile());
        enable(notAFolder);
        List<LogRecord> records = new ArrayList<>();
        plugin.getLogger().addHandler(new Handler() {
            public void publish(LogRecord r) { records.add(r); }
            public void flush() {}
            public void close() {}
        });
        store.linkEntities(a, b);
        plugin.onDisable();
        // The failure is expected to be logged as a warning, and the in-memory link is kept.
        assertEquals(Level.WARNING, records.get(0).getLevel());
        assertEquals(b, store.getEntityPartner(a));
    }
}
