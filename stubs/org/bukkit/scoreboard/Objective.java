// Stand-in for the Bukkit API: a titled set of scored entries on a scoreboard.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
    private final Scoreboard scoreboard;
    private final String name;
    private final String displayName;
    final Map<String, Score> scores = new LinkedHashMap<>();
    DisplaySlot displaySlot;

    Objective(Scoreboard scoreboard, String name, String displayName) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplaySlot(DisplaySlot displaySlot) {
        this.displaySlot = displaySlot;
    }

    public Score getScore(String entry) {
        return scores.computeIfAbsent(entry, e -> new Score());
    }

    /**
     * Unlike Bukkit, a second call does not throw IllegalStateException.
     */
    public void unregister() {
        scoreboard.objectives.remove(name);
    }
}
