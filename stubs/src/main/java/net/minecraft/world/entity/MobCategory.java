// Stand-in for the host's MobCategory: keeps the spawn categories the entity types name.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, MISC
}
