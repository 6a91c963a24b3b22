/*
 * Gathers server metrics on a timer and publishes them to a sidebar for each player and to an
 * appended log file. Each run reads TPS, heap use, entity, chunk and player counts once and passes
 * the same values to every board and to the log line. Boards live in a UUID-keyed map owned by
 * this task instance, so rescheduling the task builds fresh boards. The monitoring, scoreboard and
 * logging flags are checked on every run, while the log file location is fixed when the task is
 * built.
 */
package com.alnonor.tasks;

import com.alnonor.AlnoNor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class PerformanceMonitorTask extends BukkitRunnable {
    private final AlnoNor plugin;
    /**
     * Holds one board per player UUID seen by this task; entries are added and never removed.
     */
    private final Map<UUID, Scoreboard> playerScoreboards;
    private final SimpleDateFormat dateFormat;
    /**
     * Left null when logging is off at construction; otherwise it is set once and reused for every
     * append.
     */
    private File logFile;

    public PerformanceMonitorTask(AlnoNor plugin) {
        this.plugin = plugin;
        this.playerScoreboards = new HashMap<>();
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        if (plugin.getConfigManager().isLoggingEnabled()) {
            String logPath = plugin.getConfigManager().getLogFilePath();
            this.logFile = new File(logPath);
            File parent = logFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
    }

    @Override
    public void run() {
        // The task stays scheduled while monitoring is off and simply returns each period.
        if (!plugin.getConfigManager().isPerformanceMonitoringEnabled()) {
            return;
        }

        double tps = getTPS();
        long memoryUsed = getMemoryUsed();
        long memoryMax = getMemoryMax();
        int entityCount = getEntityCount();
        int chunkCount = getChunkCount();
        int playerCount = Bukkit.getOnlinePlayers().size();

        // Update scoreboards
        if (plugin.getConfigManager().isScoreboardEnabled()) {
            updateScoreboards(tps, memoryUsed, memoryMax, entityCount, chunkCount, playerCount);
        }

        // Log metrics
        if (plugin.getConfigManager().isLoggingEnabled()) {
            logMetrics(tps, memoryUsed, memoryMax, entityCount, chunkCount, playerCount);
        }
    }

    private double getTPS() {
        try {
            // Read the recent TPS values reflectively from the server implementation
            Object serverInstance = Bukkit.getServer().getClass().getMethod("getServer")
                .invoke(Bukkit.getServer());
            // Element 0 of the server's recentTps array is used. A missing method or field, a
            // non-array value or an empty array all end in the 20.0 fallback; the exception cases
            // also log a warning on every run.
            Object recentTps = serverInstance.getClass().getField("recentTps").get(serverInstance);
            if (!(recentTps instanceof double[])) {
                return 20.0; // Default to 20 TPS if we can't get the actual value
            }
            double[] tps = (double[]) recentTps;
            return tps[0];
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to get TPS: " + e.getMessage());
            return 20.0;
        }
    }

    private long getMemoryUsed() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free, in bytes, cut to whole mebibytes by integer division; for
        // example 1,610,612,736 bytes gives 1536.
        return (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024;
    }

    private long getMemoryMax() {
        return Runtime.getRuntime().maxMemory() / 1024 / 1024;
    }

    private int getEntityCount() {
        return Bukkit.getWorlds().stream()
            .mapToInt(world -> world.getEntities().size())
            .sum();
    }

    private int getChunkCount() {
        return Bukkit.getWorlds().stream()
            .mapToInt(world -> world.getLoadedChunks().length)
            .sum();
    }

    private void updateScoreboards(double tps, long memoryUsed, long memoryMax, int entityCount, int chunkCount, int playerCount) {
        // Translated once per run and used only when a board is created; updateScoreboard re-reads
        // the title from config on every refresh.
        String title = ChatColor.translateAlternateColorCodes('&', plugin.getConfigManager().getScoreboardTitle());
        
        for (Player player : Bukkit.getOnlinePlayers()) {
            // A board is created the first time this task sees that UUID, and set again on the new
            // player object of a player who rejoined.
            Scoreboard scoreboard = playerScoreboards.computeIfAbsent(player.getUniqueId(), 
                uuid -> createScoreboard(player, title));
            // Puts this task's board back if the player currently shows a different one.
            if (player.getScoreboard() != scoreboard) {
                player.setScoreboard(scoreboard);
            }
            
            updateScoreboard(scoreboard, tps, memoryUsed, memoryMax, entityCount, chunkCount, playerCount);
        }
    }

    private Scoreboard createScoreboard(Player player, String title) {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        Scoreboard scoreboard = manager.getNewScoreboard();
        Objective objective = scoreboard.registerNewObjective("performance", "dummy", title);
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        // Sets the board on the player immediately, so for a new player the identity check in
        // updateScoreboards finds it already in place.
        player.setScoreboard(scoreboard);
        return scoreboard;
    }

    private void updateScoreboard(Scoreboard scoreboard, double tps, long memoryUsed, long memoryMax, 
                                int entityCount, int chunkCount, int playerCount) {
        Objective objective = scoreboard.getObjective("performance");
        // Skips a board whose objective has been removed elsewhere rather than recreating it.
        if (objective == null) {
            return;
        }

        // Clear existing scores
        objective.unregister();
        objective = scoreboard.registerNewObjective("performance", "dummy", 
            ChatColor.translateAlternateColorCodes('&', plugin.getConfigManager().getScoreboardTitle()));
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);

        // The sidebar shows the highest score at the top, so lines get scores from the line count
        // minus one down to 0 in config order. Two lines that render to identical text share one
        // entry.
        List<String> lines = plugin.getConfigManager().getScoreboardLines();
        int score = lines.size() - 1;
        for (String line : lines) {
            String processedLine = line
                .replace("{tps}", String.format("%.1f", tps))
                .replace("{memory_used}", String.valueOf(memoryUsed))
                .replace("{memory_max}", String.valueOf(memoryMax))
                .replace("{entity_count}", String.valueOf(entityCount))
                .replace("{chunk_count}", String.valueOf(chunkCount))
                .replace("{player_count}", String.valueOf(playerCount));
            
            objective.getScore(ChatColor.translateAlternateColorCodes('&', processedLine)).setScore(score--);
        }
    }

    private void logMetrics(double tps, long memoryUsed, long memoryMax, int entityCount, int chunkCount, int playerCount) {
        // Opens the file in append mode and closes it on every call through try-with-resources; a
        // write error is logged and the next run tries again.
        try (PrintWriter writer = new PrintWriter(new FileWriter(logFile, true))) {
            // After the timestamp this produces text such as TPS: 19.8, Memory: 1536/4096 MB,
            // Entities: 420, Chunks: 900, Players: 5.
            writer.printf("%s - TPS: %.1f, Memory: %d/%d MB, Entities: %d, Chunks: %d, Players: %d%n",
                dateFormat.format(new Date()),
                tps,
                memoryUsed,
                memoryMax,
                entityCount,
                chunkCount,
                playerCount
            );
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to write to performance log: " + e.getMessage());
        }
    }
}
