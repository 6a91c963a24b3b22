// Stand-in for the Bukkit API: the player and a dozen common mobs and items.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, COW, PIG, SHEEP, CHICKEN, VILLAGER,
    ITEM, ARROW, EXPERIENCE_ORB
}
