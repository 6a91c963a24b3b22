/*
 * Tests the AlnoNor plugin end to end on an in-memory Server built over a temporary folder. Each
 * test writes a config.yml into that folder, builds the server and loads the plugin, then drives
 * it with console or player commands, spawns and server ticks. Console and player messages are
 * printed to System.out, which is swapped for a buffer around each test so assertions can read
 * them. The config is written before the plugin loads; later changes take effect only through the
 * reload subcommand. An interval of 1 is checked after 20 ticks.
 */
package com.alnonor;

import static org.bukkit.entity.EntityType.COW;
import static org.bukkit.entity.EntityType.CREEPER;
import static org.bukkit.entity.EntityType.PIG;
import static org.bukkit.entity.EntityType.PLAYER;
import static org.bukkit.entity.EntityType.VILLAGER;
import static org.bukkit.entity.EntityType.ZOMBIE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Drives the plugin through the stand-in server, as its console does. */
class AlnoNorTest {
    /**
     * JUnit gives each test a fresh empty directory, so the config, the plugin data folder and the
     * performance log never leak between tests.
     */
    @TempDir
    Path folder;
    /**
     * Collects everything printed while a test runs; run() clears it per command, while checks
     * such as the enable and disable messages read the whole buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The real stdout, captured at construction so restoreOutput can put it back.
     */
    private final PrintStream stdout = System.out;
    private Server server;
    private World world;
    private AlnoNor plugin;

    /**
     * Runs before the test body, so the messages printed while the plugin enables are already
     * captured.
     */
    @BeforeEach
    void captureOutput() {
        // Autoflush is on, so each println is in the buffer as soon as it returns.
        System.setOut(new PrintStream(out, true));
    }

    @AfterEach
    void restoreOutput() {
        System.setOut(stdout);
    }

    /** Writes the shipped config.yml with the given dotted keys changed and the log in the temp folder. */
    private void writeConfig(Object... entries) throws Exception {
        // Starts from the config.yml on the test classpath, so keys a test does not set keep their
        // shipped values.
        Map<String, Object> config = new Yaml().load(getClass().getResourceAsStream("/config.yml"));
        // Sends the performance log into the temp folder, so the monitoring tests can read it and
        // a test can check that it was never created.
        put(config, "monitoring.logging.file-path", folder.resolve("performance.log").toString());
        // Entries alternate dotted path and value, for example "purge.interval", 1; an odd count
        // fails with an index error on entries[i + 1].
        for (int i = 0; i < entries.length; i += 2) {
            put(config, (String) entries[i], entries[i + 1]);
        }
        // The plugin's data folder under the server folder; the enable test reads the saved config
        // back from this same path.
        Files.createDirectories(folder.resolve("plugins/AlnoNor"));
        Files.writeString(folder.resolve("plugins/AlnoNor/config.yml"), new Yaml().dump(config));
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> map, String path, Object value) {
        // Splits off only the first segment and recurses on the rest, so
        // "monitoring.logging.file-path" walks two maps. Every map but the last must already exist
        // in the shipped file, or the recursive call gets null and throws.
        String[] keys = path.split("\\.", 2);
        if (keys.length == 1) {
            map.put(path, value);
        } else {
            put((Map<String, Object>) map.get(keys[0]), keys[1], value);
        }
    }

    private void enable() throws Exception {
        server = new Server(folder.toFile());
        world = server.getWorld("world");
        // Loading here also enables the plugin, which is why the enable message is already in the
        // output.
        plugin = (AlnoNor) server.getPluginManager().loadPlugin();
    }

    private void start(Object... entries) throws Exception {
        writeConfig(entries);
        enable();
    }

    private String run(CommandSender sender, String line) {
        // Clears earlier output so the returned text holds only this command's messages.
        out.reset();
        server.dispatchCommand(sender, line);
        return out.toString();
    }

    private String console(String line) {
        return run(server.getConsoleSender(), line);
    }

    private Entity spawn(EntityType type, double x, double z) {
        // Every spawn is at height 64 and goes through spawnEntity, so the plugin's spawn handling
        // runs and a cancelled spawn returns null.
        return world.spawnEntity(new Location(world, x, 64, z), type);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    private List<EntityType> types() {
        // Sorting by enum order makes the lists independent of spawn order; expected lists follow
        // EntityType's declaration order: PLAYER, ZOMBIE, then COW, PIG, VILLAGER.
        return world.getEntities().stream().map(Entity::getType).sorted().collect(Collectors.toList());
    }

    @Test
    void enableSavesConfigAndAnswersAndDisableLogs() throws Exception {
        // No writeConfig here, so the config.yml compared below must have been saved by the plugin
        // itself, byte for byte equal to the shipped one.
        enable();
        assertTrue(out.toString().contains("[AlnoNor] AlnoNor has been enabled!"));
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()),
            Files.readString(folder.resolve("plugins/AlnoNor/config.yml")));
        assertFalse(console("lagoptimize").isEmpty());
        server.getPluginManager().disablePlugin(plugin);
        assertTrue(out.toString().contains("[AlnoNor] AlnoNor has been disabled!"));
    }

    @Test
    void noOrUnknownSubcommandShowsHelp() throws Exception {
        start();
        assertTrue(console("lagoptimize").contains("/lagoptimize purge [entityType] - Manually purge entities"));
        assertTrue(console("lagoptimize bogus").contains("=== AlnoNor Commands ==="));
    }

    @Test
    void purgeCommandPurgesNowCountsAndTakesAType() throws Exception {
        start();
        server.join("Steve", true);
        spawn(ZOMBIE, 5, 5);
        spawn(ZOMBIE, 100, 100);
        spawn(COW, 100, 100);
        spawn(COW, 200, 200);
        // Steve stands at 0 64 0. The zombie at 5,5, about 7 blocks from him, is expected to
        // survive both purges, while the one at 100,100 goes. The type argument is matched in
        // lower case and the subcommand in upper case.
        assertTrue(console("lagoptimize purge nothing").contains("Purged 0 entities!"));
        assertTrue(console("lagoptimize purge zombie").contains("Purged 1 entities!"));
        assertEquals(List.of(PLAYER, ZOMBIE, COW, COW), types());
        assertTrue(console("lagoptimize PURGE").contains("Purged 2 entities!"));
        assertEquals(List.of(PLAYER, ZOMBIE), types());
    }

    @Test
    void reloadRereadsMessagesAndIntervals() throws Exception {
        start();
        server.join("Steve", true);
        spawn(COW, 100, 100);
        // Rewritten after the plugin loaded, so the new message and a 1-second interval can only
        // come from the reload.
        writeConfig("purge.interval", 1, "messages.reload", "&aRe-read!");
        assertTrue(console("lagoptimize reload").contains("Re-read!"));
        // With the reloaded interval of 1, one purge has run within 20 ticks and removed the cow
        // at 100,100; Steve stays.
        tick(20);
        assertEquals(List.of(PLAYER), types());
    }

    @Test
    void statsTellsPlayersAndRefusesConsole() throws Exception {
        start();
        Player alex = server.join("Alex", false);
        alex.addPermission("alnonor.stats");
        // Player.sendMessage prefixes the name and strips colour codes; strip() removes the
        // trailing line break.
        assertEquals("Alex <- [AlnoNor] Performance stats are displayed on the scoreboard.",
            run(alex, "lagoptimize stats").strip());
        assertTrue(console("lagoptimize stats").contains("This command can only be used by players!"));
    }

    @Test
    void toggleSwitchesSpawnCancellingAndPurging() throws Exception {
        start("purge.blacklist", List.of("ZOMBIE"));
        assertTrue(console("lagoptimize toggle").contains("Auto-purge has been disabled!"));
        // While auto-purge is toggled off, a blacklisted ZOMBIE may spawn and a manual purge
        // leaves it in place.
        assertNotNull(spawn(ZOMBIE, 0, 0));
        console("lagoptimize purge");
        assertEquals(List.of(ZOMBIE), types());
        assertTrue(console("lagoptimize toggle").contains("Auto-purge has been enabled!"));
        assertNull(spawn(ZOMBIE, 0, 0));
    }

    @Test
    void playerWithoutPermissionIsRefusedEverySubcommand() throws Exception {
        start();
        Player alex = server.join("Alex", false);
        for (String subCommand : List.of("purge", "reload", "stats", "toggle")) {
            // The subcommand is passed as the failure message, so a failing assertion names it.
            assertTrue(run(alex, "lagoptimize " + subCommand).contains("You don't have permission"), subCommand);
        }
        // The refused toggle must not have switched the setting.
        assertTrue(plugin.isAutoPurgeEnabled());
    }

    @Test
    void tabCompletesOnlyTheFirstArgumentByPrefix() throws Exception {
        start();
        CommandSender console = server.getConsoleSender();
        // A trailing space gives an empty first argument, which every subcommand matches. "ST"
        // shows prefix matching ignores case. A second argument gets no completions.
        assertEquals(List.of("purge", "reload", "stats", "toggle"), server.tabComplete(console, "lagoptimize "));
        assertEquals(List.of("stats"), server.tabComplete(console, "lagoptimize ST"));
        assertEquals(List.of(), server.tabComplete(console, "lagoptimize purge z"));
    }

    @Test
    void spawnsOfBlacklistedTypesAndIntoFullChunksAreCancelled() throws Exception {
        start("purge.blacklist", List.of("CREEPER"), "purge.max-entities-per-chunk", 2);
        assertNull(spawn(CREEPER, 0, 0));
        for (int i = 0; i < 3; i++) {
            assertNotNull(spawn(COW, 0, 0));
        }
        // 15>>4 is 0, so 15,15 is still chunk 0,0, which now holds three cows. The fourth spawn
        // there is cancelled even though the limit is 2, while 16,0 lies in chunk 1,0.
        assertNull(spawn(COW, 15, 15));
        assertNotNull(spawn(COW, 16, 0));
    }

    @Test
    void autoPurgeAppliesEveryRuleEachInterval() throws Exception {
        start("purge.interval", 1, "purge.whitelist", List.of("VILLAGER", "BOGUS"),
            "purge.blacklist", List.of("CREEPER"), "purge.max-entity-age", 10, "purge.max-entities-per-chunk", 2);
        // An unknown whitelist name is reported while enabling, and the rest of the config still
        // applies.
        assertTrue(out.toString().contains("Invalid entity type in whitelist: BOGUS"));
        server.join("Steve", true).setTicksLived(10_000);
        // Spawns are allowed while auto-purge is off, so the blacklisted creeper and the crowded
        // chunk 0,0 (Steve, creeper, two zombies and two pigs) are set up uncancelled. Toggling
        // back on arms the purge.
        console("lagoptimize toggle");
        spawn(VILLAGER, 100, 100).setTicksLived(10_000);
        spawn(CREEPER, 1, 1);
        spawn(ZOMBIE, 2, 2).setTicksLived(10_000);
        spawn(ZOMBIE, 2, 2);
        spawn(COW, 0, 32);
        spawn(COW, 0, 33);
        spawn(PIG, 3, 3);
        spawn(PIG, 3, 3);
        console("lagoptimize toggle");
        tick(19);
        // All 9 entities are still present after 19 ticks, so nothing runs before the 20th.
        assertEquals(9, world.getEntities().size());
        tick(1);
        // Nine minus four: the creeper, the aged zombie, one of the two cows and one of the two
        // pigs go. Steve and the whitelisted villager stay although both are 10,000 ticks old.
        assertEquals(List.of(PLAYER, ZOMBIE, COW, PIG, VILLAGER), types());
        assertTrue(out.toString().contains("[AlnoNor] Purged 4 entities"));
    }

    @Test
    void autoPurgeDisabledSchedulesNoPurge() throws Exception {
        start("purge.interval", 1, "purge.auto-purge-enabled", false);
        spawn(COW, 100, 100);
        // Two full intervals pass, and the cow is still there.
        tick(40);
        assertEquals(List.of(COW), types());
    }

    private List<String> sidebar(Player player) {
        return player.getScoreboard().getSidebar().stream().map(ChatColor::stripColor).collect(Collectors.toList());
    }

    @Test
    void monitorDrawsSidebarAndAppendsLogEachInterval() throws Exception {
        start("monitoring.interval", 1);
        Player steve = server.join("Steve", true);
        spawn(COW, 100, 100);
        tick(20);
        List<String> sidebar = sidebar(steve);
        // The server records at most 20.0 per second, so ticks run in a quick loop read as exactly
        // 20.0.
        assertEquals(List.of("Server Performance", "TPS: 20.0"), sidebar.subList(0, 2));
        assertTrue(sidebar.get(2).matches("Memory: \\d+/\\d+ MB"));
        // The two entities are Steve and the cow, in chunks 0,0 and 6,6.
        assertEquals(List.of("Entities: 2", "Chunks: 2", "Players: 1"), sidebar.subList(3, 6));
        List<String> log = Files.readAllLines(folder.resolve("performance.log"));
        // One monitoring interval in 20 ticks gives exactly one log line.
        assertEquals(1, log.size());
        assertTrue(log.get(0).matches(".* - TPS: 20\\.0, Memory: \\d+/\\d+ MB, Entities: 2, Chunks: 2, Players: 1"));
        server.quit("Steve");
        // Rejoining gives a new Player object with a fresh scoreboard, so a filled sidebar shows
        // that the monitor also draws for players who join later.
        Player rejoined = server.join("Steve", true);
        tick(20);
        assertEquals("Players: 1", sidebar(rejoined).get(5));
    }

    @Test
    void monitoringDisabledDrawsAndLogsNothing() throws Exception {
        start("monitoring.interval", 1, "monitoring.enabled", false);
        Player steve = server.join("Steve", true);
        tick(20);
        assertEquals(List.of(), sidebar(steve));
        assertFalse(Files.exists(folder.resolve("performance.log")));
    }
}
