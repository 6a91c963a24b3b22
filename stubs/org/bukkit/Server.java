// Stand-in for a Minecraft server: one in-memory world "world", its online players, the plugin
// manager, the scheduler, the scoreboard manager and the plugins' commands. Nothing is networked or
// rendered; tick() advances the game by one tick.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
    /** Read by reflection, as on a real server: the first entry is the ticks per second measured. */
    public final double[] recentTps = {20.0};
    final World world = new World("world");
    final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final PluginManager pluginManager;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender consoleSender = new ConsoleCommandSender();
    private long ticks;
    private long measuredSince = System.nanoTime();

    /** The folder holds plugins/; the new server is the one Bukkit.getServer() answers. */
    public Server(File folder) {
        pluginManager = new PluginManager(folder);
        Bukkit.server = this;
    }

    public Server getServer() {
        return this;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    /** A player joins at 0 64 0 in the world. */
    public Player join(String name, boolean op) {
        Player player = new Player(name, new Location(world, 0, 64, 0), op);
        world.addEntity(player);
        return player;
    }

    /** The player leaves; a later join makes a new Player object. */
    public void quit(String name) {
        world.removeEntity(getPlayer(name));
    }

    public Player getPlayer(String name) {
        return world.getPlayers().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    /** Runs the due tasks, then every entity ages one tick; every 20 ticks the TPS (at most 20) is measured. */
    public void tick() {
        scheduler.tick();
        for (Entity entity : world.getEntities()) {
            entity.setTicksLived(entity.getTicksLived() + 1);
        }
        if (++ticks % 20 == 0) {
            long now = System.nanoTime();
            recentTps[0] = Math.min(20.0, 20 * 1e9 / (now - measuredSince));
            measuredSince = now;
        }
    }

    public PluginCommand getPluginCommand(String name) {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            if (plugin.getCommand(name) != null) {
                return plugin.getCommand(name);
            }
        }
        return null;
    }

    /** Hands a command line, without its slash, to the executor of the command it names. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for the last word of a command line; a trailing space starts an empty word. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || !(command.getExecutor() instanceof TabCompleter)) {
            return List.of();
        }
        return ((TabCompleter) command.getExecutor())
            .onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
