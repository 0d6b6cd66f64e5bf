/*
 * Holds a tornado's shape (height, base and mouth radius), power, phase, lightning flag, owner id
 * and captured count in synced entity data, so values set on the server through the setters are
 * sent to clients. Each tick it records the previous height and base radius and advances the
 * rotation angle by an amount that grows with power. It ignores all damage and saves nothing, so
 * after loading every value falls back to its defaults.
 */
package com.milelor.waterbending.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Mega Water Tornado entity — holds the synced shape, power and phase state; spins every tick.
 */
public class MegaTornadoEntity extends Entity {

    /**
     * Phase values stored in the synced phase field; a new entity starts at PHASE_GROWING.
     */
    public static final int PHASE_GROWING = 0;
    public static final int PHASE_STORM = 1;
    public static final int PHASE_FULL_STORM = 2;

    /**
     * Each accessor registers one synced field; defaults are set in defineSynchedData and reads
     * and writes go through the accessor methods below.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER = SynchedEntityData.defineId(MegaTornadoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_HEIGHT = SynchedEntityData.defineId(MegaTornadoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_BASE_RADIUS = SynchedEntityData.defineId(MegaTornadoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_MOUTH_RADIUS = SynchedEntityData.defineId(MegaTornadoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_ROTATION = SynchedEntityData.defineId(MegaTornadoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_POWER = SynchedEntityData.defineId(MegaTornadoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.defineId(MegaTornadoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_LIGHTNING_FLASH = SynchedEntityData.defineId(MegaTornadoEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_CAPTURED_COUNT = SynchedEntityData.defineId(MegaTornadoEntity.class, EntityDataSerializers.INT);

    /**
     * Height and base radius as they were at the start of the current tick, so a change made later
     * shows up as the difference from the current value; these plain fields are not synced
     * themselves.
     */
    public float prevHeight, prevBaseRadius;

    public MegaTornadoEntity(EntityType<?> type, Level level) {
        super(type, level);
        // No block collision and no gravity, so the entity does not fall.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Owner id stays -1 until setOwnerId is called; the shape starts as a funnel 3 high with
        // base radius 1.5 and mouth radius 0.5, and rotation, power and captured count start at
        // zero.
        builder.define(DATA_OWNER, -1);
        builder.define(DATA_HEIGHT, 3f);
        builder.define(DATA_BASE_RADIUS, 1.5f);
        builder.define(DATA_MOUTH_RADIUS, 0.5f);
        builder.define(DATA_ROTATION, 0f);
        builder.define(DATA_POWER, 0f);
        builder.define(DATA_PHASE, PHASE_GROWING);
        builder.define(DATA_LIGHTNING_FLASH, false);
        builder.define(DATA_CAPTURED_COUNT, 0);
    }

    @Override
    public void tick() {
        super.tick();
        // Captured before anything else changes this tick, so interpolation has the previous
        // tick's values.
        prevHeight = getHeight();
        prevBaseRadius = getBaseRadius();
        // Rotation speed rises linearly with power: at power 0 the angle gains 0.05 per tick, at
        // power 2 it gains 0.05 + 0.04 = 0.09.
        setRotation(getRotationAngle() + 0.05f + getPower() * 0.02f);
    }

    // --- Accessors ---
    public void setOwnerId(int id) { this.entityData.set(DATA_OWNER, id); }
    public int getOwnerId() { return this.entityData.get(DATA_OWNER); }
    public float getHeight() { return this.entityData.get(DATA_HEIGHT); }
    public void setHeight(float h) { this.entityData.set(DATA_HEIGHT, h); }
    public float getBaseRadius() { return this.entityData.get(DATA_BASE_RADIUS); }
    public void setBaseRadius(float r) { this.entityData.set(DATA_BASE_RADIUS, r); }
    public float getMouthRadius() { return this.entityData.get(DATA_MOUTH_RADIUS); }
    public void setMouthRadius(float r) { this.entityData.set(DATA_MOUTH_RADIUS, r); }
    public float getRotationAngle() { return this.entityData.get(DATA_ROTATION); }
    public void setRotation(float r) { this.entityData.set(DATA_ROTATION, r); }
    public float getPower() { return this.entityData.get(DATA_POWER); }
    public void setPower(float p) { this.entityData.set(DATA_POWER, p); }
    public int getPhase() { return this.entityData.get(DATA_PHASE); }
    public void setPhase(int p) { this.entityData.set(DATA_PHASE, p); }
    public boolean isLightningFlash() { return this.entityData.get(DATA_LIGHTNING_FLASH); }
    public void setLightningFlash(boolean f) { this.entityData.set(DATA_LIGHTNING_FLASH, f); }
    public int getCapturedCount() { return this.entityData.get(DATA_CAPTURED_COUNT); }
    public void setCapturedCount(int c) { this.entityData.set(DATA_CAPTURED_COUNT, c); }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    /**
     * Nothing is read or written, so a reloaded tornado starts from the defaults in
     * defineSynchedData.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {}
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {}
}
