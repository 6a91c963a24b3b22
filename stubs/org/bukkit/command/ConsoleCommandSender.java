// Stand-in for the Bukkit API: the server console, which holds every permission.
package org.bukkit.command;

import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(ChatColor.stripColor(message));
    }
}
