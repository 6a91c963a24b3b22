// The stand-in server's start: loads and enables the plugin in the working directory, ticks 20 times
// a second and runs each console line on the tick thread. See the README for the lines it takes.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class ServerConsole {
    private ServerConsole() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        ScheduledExecutorService tickThread = Executors.newSingleThreadScheduledExecutor();
        JavaPlugin plugin = tickThread.submit(() -> server.getPluginManager().loadPlugin()).get();
        tickThread.scheduleAtFixedRate(() -> guarded(server::tick), 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            String commandLine = line.stripLeading();
            if (!commandLine.isBlank()) {
                tickThread.submit(() -> guarded(() -> run(server, commandLine))).get();
            }
        }
        tickThread.submit(() -> server.getPluginManager().disablePlugin(plugin)).get();
        tickThread.shutdownNow();
    }

    private static void guarded(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            System.out.println("Error: " + e);
        }
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    private static void run(Server server, String line) {
        String[] words = line.split("\\s+");
        World world = server.getWorld("world");
        switch (words[0]) {
            case "join":
                server.join(words[1], words.length > 2 && words[2].equals("op"));
                System.out.println(words[1] + " joined at 0 64 0");
                break;
            case "quit":
                server.quit(player(server, words[1]).getName());
                System.out.println(words[1] + " left");
                break;
            case "as":
                server.dispatchCommand(player(server, words[1]), line.split("\\s+", 3)[2]);
                break;
            case "tab":
                String[] rest = line.split(" ", 3);
                boolean asPlayer = rest.length == 3 && server.getPlayer(rest[1]) != null;
                CommandSender sender = asPlayer ? server.getPlayer(rest[1]) : server.getConsoleSender();
                String commandLine = asPlayer ? rest[2] : line.substring(4);
                System.out.println(server.tabComplete(sender, commandLine));
                break;
            case "spawn":
                EntityType type = EntityType.valueOf(words[1].toUpperCase());
                Location location = new Location(world, Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                int count = words.length > 5 ? Integer.parseInt(words[5]) : 1;
                int joined = 0;
                for (int i = 0; i < count; i++) {
                    joined += world.spawnEntity(location, type) != null ? 1 : 0;
                }
                System.out.println("spawned " + joined + " " + type + ", cancelled " + (count - joined));
                break;
            case "entities":
                for (Chunk chunk : world.getLoadedChunks()) {
                    Map<EntityType, Long> counts = Arrays.stream(chunk.getEntities())
                        .collect(Collectors.groupingBy(Entity::getType, TreeMap::new, Collectors.counting()));
                    System.out.println("chunk " + chunk.getX() + "," + chunk.getZ() + ": " + counts);
                }
                break;
            case "sidebar":
                player(server, words[1]).getScoreboard().getSidebar().stream()
                    .map(ChatColor::stripColor).forEach(System.out::println);
                break;
            default:
                server.dispatchCommand(server.getConsoleSender(), line);
        }
    }
}
