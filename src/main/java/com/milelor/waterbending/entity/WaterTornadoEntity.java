/*
 * Tracks a player by entity id and publishes tornado height, radius, a moving flag and a
 * horizontal direction as synced data, so clients can draw the tornado from them. It has no
 * physics and no gravity. Each tick it stores the current height for interpolation. It then
 * discards itself once its lifetime is exceeded or its target is gone; otherwise it moves its base
 * below the player by the current height. WaterTornadoHandler writes these values every server
 * tick through the setters; only the target id, height and radius are written to save data.
 */
package com.milelor.waterbending.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A visual-only tornado entity that encapsulates a player.
 * Follows the player's position, offset down by the tornado height.
 * Spawned by WaterTornadoHandler and discarded when the tornado state is stopped.
 */
public class WaterTornadoEntity extends Entity {

    // === Synced data ===
    private static final EntityDataAccessor<Integer> DATA_TARGET_PLAYER =
            SynchedEntityData.defineId(WaterTornadoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_TORNADO_HEIGHT =
            SynchedEntityData.defineId(WaterTornadoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_TORNADO_RADIUS =
            SynchedEntityData.defineId(WaterTornadoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_MOVING =
            SynchedEntityData.defineId(WaterTornadoEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DATA_MOVE_DIR_X =
            SynchedEntityData.defineId(WaterTornadoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_MOVE_DIR_Z =
            SynchedEntityData.defineId(WaterTornadoEntity.class, EntityDataSerializers.FLOAT);

    // Safety: remove if alive too long (10 minutes)
    private static final int MAX_LIFETIME = 12000;
    /**
     * Not saved, so the lifetime count starts again from zero whenever the entity is loaded.
     */
    private int ticksAlive = 0;

    // Previous tornado height for smooth interpolation
    public float prevTornadoHeight;

    public WaterTornadoEntity(EntityType<?> type, Level level) {
        super(type, level);
        // With noPhysics set, the position comes straight from setPos in tick, with no collision
        // or pushing from the world.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The value -1 means no target: getTargetPlayer returns null for it, so an entity that
        // never gets a target id is discarded on its first tick; the height and radius defaults
        // match the fallbacks in readAdditionalSaveData.
        builder.define(DATA_TARGET_PLAYER, -1);
        builder.define(DATA_TORNADO_HEIGHT, 5.0f);
        builder.define(DATA_TORNADO_RADIUS, 1.5f);
        builder.define(DATA_MOVING, false);
        builder.define(DATA_MOVE_DIR_X, 0.0f);
        builder.define(DATA_MOVE_DIR_Z, 0.0f);
    }

    @Override
    public void tick() {
        super.tick();
        ticksAlive++;

        // Interpolate height for smooth rendering
        prevTornadoHeight = getTornadoHeight();

        // Safety cleanup
        if (ticksAlive > MAX_LIFETIME) {
            this.discard();
            return;
        }

        // Sync position with target player
        Player target = getTargetPlayer();
        // For example, a player at Y 70 with height 5 puts the base at Y 65; the handler sets
        // height to max(1, height above water), so the base sits near the water surface.
        if (target != null && !target.isRemoved() && target.isAlive()) {
            // Base of the tornado sits below the player by the tornado height
            this.setPos(target.getX(), target.getY() - getTornadoHeight(), target.getZ());
        } else {
            // Player left or died — discard
            this.discard();
        }
    }

    // === Data accessors ===

    public void setTargetPlayerId(int id) {
        this.entityData.set(DATA_TARGET_PLAYER, id);
    }

    public int getTargetPlayerId() {
        return this.entityData.get(DATA_TARGET_PLAYER);
    }

    public Player getTargetPlayer() {
        int id = getTargetPlayerId();
        if (id == -1) return null;
        // The lookup covers only this entity's own level, so a target in another level returns
        // null and the tornado is discarded.
        Entity e = this.level().getEntity(id);
        return e instanceof Player p ? p : null;
    }

    public float getTornadoHeight() {
        return this.entityData.get(DATA_TORNADO_HEIGHT);
    }

    public void setTornadoHeight(float h) {
        this.entityData.set(DATA_TORNADO_HEIGHT, h);
    }

    /** Get interpolated tornado height between prev and current tick. */
    public float getLerpedTornadoHeight(float partialTick) {
        // Blends the height stored at the start of the last tick with the current synced height;
        // for example, previous 4, current 6 and partialTick 0.5 gives 5.
        return prevTornadoHeight + (getTornadoHeight() - prevTornadoHeight) * partialTick;
    }

    public float getTornadoRadius() {
        return this.entityData.get(DATA_TORNADO_RADIUS);
    }

    public void setTornadoRadius(float r) {
        this.entityData.set(DATA_TORNADO_RADIUS, r);
    }

    public boolean isMoving() {
        return this.entityData.get(DATA_MOVING);
    }

    public void setMoving(boolean m) {
        this.entityData.set(DATA_MOVING, m);
    }

    public float getMoveDirX() {
        return this.entityData.get(DATA_MOVE_DIR_X);
    }

    public float getMoveDirZ() {
        return this.entityData.get(DATA_MOVE_DIR_Z);
    }

    /**
     * The handler passes the normalized horizontal look vector, so these two components normally
     * describe a unit direction on the XZ plane.
     */
    public void setMoveDir(float x, float z) {
        this.entityData.set(DATA_MOVE_DIR_X, x);
        this.entityData.set(DATA_MOVE_DIR_Z, z);
    }

    // === Not damageable ===

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false rejects every damage source, so the entity is never hurt or killed
        // through damage.
        return false;
    }

    // === Save/Load ===

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // The moving flag and move direction are not stored, so after loading they keep their
        // defaults of false and zero until the handler sets them again.
        setTargetPlayerId(input.getIntOr("TargetPlayer", -1));
        setTornadoHeight(input.getFloatOr("TornadoHeight", 5.0f));
        setTornadoRadius(input.getFloatOr("TornadoRadius", 1.5f));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("TargetPlayer", getTargetPlayerId());
        output.putFloat("TornadoHeight", getTornadoHeight());
        output.putFloat("TornadoRadius", getTornadoRadius());
    }
}
