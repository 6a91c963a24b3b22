// Stand-in for the Bukkit API: an in-memory world that holds its entities, players among them.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntitySpawnEvent;

public class World {
    private final String name;
    private final List<Entity> entities = new ArrayList<>();

    World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<Player> getPlayers() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e)
            .collect(Collectors.toList());
    }

    /** A chunk is loaded while it holds an entity or a player. */
    public Chunk[] getLoadedChunks() {
        return entities.stream().map(e -> e.getLocation().getChunk())
            .collect(Collectors.toCollection(LinkedHashSet::new)).toArray(new Chunk[0]);
    }

    /** Fires EntitySpawnEvent first; returns null when a handler cancelled the spawn. */
    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = new Entity(type, location);
        EntitySpawnEvent event = new EntitySpawnEvent(entity);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        addEntity(entity);
        return entity;
    }

    void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }
}
