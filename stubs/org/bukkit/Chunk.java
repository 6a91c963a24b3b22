// Stand-in for the Bukkit API: a 16x16 column of a world, seen through the entities standing in it.
package org.bukkit;

import org.bukkit.entity.Entity;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public Entity[] getEntities() {
        return world.getEntities().stream()
            .filter(entity -> equals(entity.getLocation().getChunk()))
            .toArray(Entity[]::new);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Chunk && ((Chunk) other).world == world
            && ((Chunk) other).x == x && ((Chunk) other).z == z;
    }

    @Override
    public int hashCode() {
        return 31 * x + z;
    }
}
