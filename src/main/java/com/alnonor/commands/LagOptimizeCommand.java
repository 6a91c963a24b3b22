/*
 * Dispatches /lagoptimize subcommands to handlers that act on the plugin's shared state. Purge
 * builds and runs a one-off PurgeTask, reload re-reads config and reschedules the tasks, toggle
 * flips the runtime purge switch, and stats only points players at the sidebar. Replies come from
 * ConfigManager messages: the already translated prefix is prepended to text whose & codes are
 * translated separately. Tab completion offers subcommand names for the first argument.
 */
package com.alnonor.commands;

import com.alnonor.AlnoNor;
import com.alnonor.tasks.PurgeTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /lagoptimize. Each subcommand checks its own permission node, alnonor.<name>,
 * before it does anything.
 */
public class LagOptimizeCommand implements CommandExecutor, TabCompleter {
    private final AlnoNor plugin;
    /**
     * Used only for tab completion; the switch in onCommand holds its own copy of these names.
     */
    private final List<String> subCommands = Arrays.asList("purge", "reload", "stats", "toggle");

    public LagOptimizeCommand(AlnoNor plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every path returns true, so the server never falls back to printing the registered usage
        // text.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lower-cased, so /lagoptimize PURGE works the same as purge; an unknown name falls
        // through to the help text.
        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "purge":
                if (!sender.hasPermission("alnonor.purge")) {
                    sendNoPermission(sender);
                    return true;
                }
                handlePurge(sender, args);
                break;

            case "reload":
                if (!sender.hasPermission("alnonor.reload")) {
                    sendNoPermission(sender);
                    return true;
                }
                handleReload(sender);
                break;

            case "stats":
                if (!sender.hasPermission("alnonor.stats")) {
                    sendNoPermission(sender);
                    return true;
                }
                handleStats(sender);
                break;

            case "toggle":
                if (!sender.hasPermission("alnonor.toggle")) {
                    sendNoPermission(sender);
                    return true;
                }
                handleToggle(sender);
                break;

            default:
                sendHelp(sender);
                break;
        }
        return true;
    }

    private void handlePurge(CommandSender sender, String[] args) {
        // Upper-cased to match EntityType names, so zombie becomes ZOMBIE; a name that matches no
        // type purges nothing and reports 0.
        String entityType = args.length > 1 ? args[1].toUpperCase() : null;
        // Runs a fresh purge synchronously on the calling thread, so it reads the current config.
        // It still does nothing while the runtime switch is off, and the confirmation is sent
        // either way. {count} is substituted before the & colour codes are translated.
        PurgeTask purgeTask = new PurgeTask(plugin, entityType);
        purgeTask.run();
        String message = plugin.getConfigManager().getPurgeMessage()
            .replace("{count}", String.valueOf(purgeTask.getLastPurged()));
        sender.sendMessage(plugin.getConfigManager().getPrefix() + 
            ChatColor.translateAlternateColorCodes('&', message));
    }

    private void handleReload(CommandSender sender) {
        // The reply reads the reload message after the reload, so a message changed in the file
        // already applies.
        plugin.reloadPlugin();
        sender.sendMessage(plugin.getConfigManager().getPrefix() + 
            ChatColor.translateAlternateColorCodes('&', plugin.getConfigManager().getReloadMessage()));
    }

    private void handleStats(CommandSender sender) {
        // Only players can see the sidebar kept up by the performance monitor, so other senders
        // get an error instead.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
            return;
        }

        sender.sendMessage(plugin.getConfigManager().getPrefix() + 
            ChatColor.YELLOW + "Performance stats are displayed on the scoreboard.");
    }

    private void handleToggle(CommandSender sender) {
        // Flips only the in-memory switch, not the config file, so a reload leaves it as it is and
        // the next enable starts it at true again. While it is off, the scheduled purge keeps
        // firing but returns at once.
        boolean newState = !plugin.isAutoPurgeEnabled();
        plugin.setAutoPurgeEnabled(newState);
        String message = plugin.getConfigManager().getToggleMessage()
            .replace("{state}", newState ? "enabled" : "disabled");
        sender.sendMessage(plugin.getConfigManager().getPrefix() + 
            ChatColor.translateAlternateColorCodes('&', message));
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== AlnoNor Commands ===");
        sender.sendMessage(ChatColor.YELLOW + "/lagoptimize purge [entityType] " + 
            ChatColor.GRAY + "- Manually purge entities");
        sender.sendMessage(ChatColor.YELLOW + "/lagoptimize reload " + 
            ChatColor.GRAY + "- Reload the configuration");
        sender.sendMessage(ChatColor.YELLOW + "/lagoptimize stats " + 
            ChatColor.GRAY + "- Display performance statistics");
        sender.sendMessage(ChatColor.YELLOW + "/lagoptimize toggle " + 
            ChatColor.GRAY + "- Toggle automatic purging");
    }

    private void sendNoPermission(CommandSender sender) {
        sender.sendMessage(plugin.getConfigManager().getPrefix() + 
            ChatColor.translateAlternateColorCodes('&', 
                plugin.getConfigManager().getNoPermissionMessage()));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed, by case-insensitive prefix; for example re yields
        // reload, and later arguments get an empty list.
        if (args.length == 1) {
            return subCommands.stream()
                .filter(s -> s.startsWith(args[0].toLowerCase()))
                .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }
}
