// Stand-in for the Bukkit API: static access to the one running stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static List<World> getWorlds() {
        return List.of(server.world);
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.world.getPlayers();
    }

    public static ScoreboardManager getScoreboardManager() {
        return server.scoreboardManager;
    }
}
