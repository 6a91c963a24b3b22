// Stand-in for the Bukkit API: the base of a plugin, with its name, data folder, logger, commands
// and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private String name;
    private File dataFolder;
    private FileConfiguration config;
    /** Prints one line per record, prefixed with the plugin name. */
    private final Logger logger = new Logger(null, null) {
        @Override
        public void log(LogRecord record) {
            String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
            System.out.println("[" + name + "] " + level + record.getMessage());
        }
    };

    /** Called by the plugin manager before onEnable. */
    public void initialize(String name, File dataFolder, Collection<String> commandNames) {
        this.name = name;
        this.dataFolder = dataFolder;
        commandNames.forEach(command -> commands.put(command, new PluginCommand()));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        return logger;
    }

    /** Null when plugin.yml declares no such command. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = FileConfiguration.load(new File(dataFolder, "config.yml"));
    }
}
