// Stand-in for the Bukkit API: a player's scoreboard, holding objectives by name.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Scoreboard {
    final Map<String, Objective> objectives = new LinkedHashMap<>();

    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        Objective objective = new Objective(this, name, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    /** The sidebar as the game shows it: the title, then the entries with the highest score first. */
    public List<String> getSidebar() {
        List<String> sidebar = new ArrayList<>();
        for (Objective objective : objectives.values()) {
            if (objective.displaySlot == DisplaySlot.SIDEBAR) {
                sidebar.add(objective.getDisplayName());
                objective.scores.entrySet().stream()
                    .sorted((a, b) -> Integer.compare(b.getValue().getScore(), a.getValue().getScore()))
                    .forEach(entry -> sidebar.add(entry.getKey()));
            }
        }
        return sidebar;
    }
}
