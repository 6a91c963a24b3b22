// Stand-in for the Bukkit API: an online player, who is both an entity and a command sender. The
// UUID follows the name, so a player who rejoins keeps it.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final boolean op;
    private final UUID uniqueId;
    private final Set<String> permissions = new HashSet<>();
    private Scoreboard scoreboard = new Scoreboard();

    public Player(String name, Location location, boolean op) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.op = op;
        this.uniqueId = UUID.nameUUIDFromBytes(name.getBytes());
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(name + " <- " + ChatColor.stripColor(message));
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }
}
