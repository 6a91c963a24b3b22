// Stand-in for the Bukkit API: a point in a world.
package org.bukkit;

public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double distance(Location other) {
        return Math.sqrt(Math.pow(x - other.x, 2) + Math.pow(y - other.y, 2) + Math.pow(z - other.z, 2));
    }

    /** The 16x16 column of blocks that holds this point. */
    public Chunk getChunk() {
        return new Chunk(world, (int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }
}
