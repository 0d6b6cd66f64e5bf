package com.milelor.waterbending;

import com.milelor.waterbending.entity.MegaTornadoEntity;
import com.milelor.waterbending.entity.WaterHealEntity;
import com.milelor.waterbending.entity.WaterProjectileEntity;
import com.milelor.waterbending.entity.WaterSphereEntity;
import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.entity.WaterTornadoEntity;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;

/**
 * Holders for every entity type added by Waterbending.
 */
public class ModEntities {
    /**
     * These holders stay null until registration assigns them, so calling get() on one before that
     * throws a NullPointerException. The abilities create their entities through these holders.
     */
    public static Supplier<EntityType<WaterStreamEntity>> WATER_STREAM;
    /**
     * All six types are registered as MobCategory.MISC, so none of them counts toward natural mob
     * spawning.
     */
    public static Supplier<EntityType<WaterHealEntity>> WATER_HEAL;
    public static Supplier<EntityType<WaterProjectileEntity>> WATER_PROJECTILE;
    public static Supplier<EntityType<WaterSphereEntity>> WATER_SPHERE;
    public static Supplier<EntityType<WaterTornadoEntity>> WATER_TORNADO;
    /**
     * Registered in FabricRegistration with a client tracking range of 128, twice the 64 of the
     * other five types.
     */
    public static Supplier<EntityType<MegaTornadoEntity>> MEGA_TORNADO;
}
