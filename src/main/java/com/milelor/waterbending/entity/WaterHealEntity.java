/*
 * Visual heal effect anchored at a water block and linked to one player by entity id, with source
 * position, target, progress and active flag in synced data. While active the progress climbs by
 * 0.012 per tick up to 1, taking about 84 ticks; once deactivated it drops by 0.03 per tick and
 * the entity removes itself on reaching zero, about 34 ticks from full. It also removes itself
 * when the target player is gone or dead, or after 6000 ticks, and prevHealProgress lets rendering
 * interpolate between ticks.
 */
package com.milelor.waterbending.entity;

import net.minecraft.core.BlockPos;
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
 * Water Heal effect entity — placed at the water source and tied to the healed player;
 * its heal progress grows while active and recedes once deactivated.
 */
public class WaterHealEntity extends Entity {

    private static final EntityDataAccessor<BlockPos> DATA_SOURCE_POS = SynchedEntityData.defineId(WaterHealEntity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<Integer> DATA_TARGET_PLAYER = SynchedEntityData.defineId(WaterHealEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_HEAL_PROGRESS = SynchedEntityData.defineId(WaterHealEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_ACTIVE = SynchedEntityData.defineId(WaterHealEntity.class, EntityDataSerializers.BOOLEAN);

    private static final float PROGRESS_RATE = 0.012f;
    private static final float RECEDE_RATE = 0.03f;
    private static final int MAX_LIFETIME = 6000;

    /**
     * Counts ticks since this instance was created; it is not saved, so the 6000-tick limit starts
     * over after loading.
     */
    private int ticksAlive = 0;
    public float prevHealProgress;

    public WaterHealEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Source at the origin block, target -1 meaning none, progress 0, and active, so a new
        // effect starts growing at once.
        builder.define(DATA_SOURCE_POS, BlockPos.ZERO);
        builder.define(DATA_TARGET_PLAYER, -1);
        builder.define(DATA_HEAL_PROGRESS, 0f);
        builder.define(DATA_ACTIVE, true);
    }

    @Override
    public void tick() {
        super.tick();
        ticksAlive++;
        // Recorded before any check or change, so the interpolation start is this tick's starting
        // progress even when the tick ends early.
        prevHealProgress = getHealProgress();
        // Discards on the 6001st tick.
        if (ticksAlive > MAX_LIFETIME) { discard(); return; }

        Player target = getTargetPlayer();
        // Also covers an unset target or an id that no longer maps to a player in this level,
        // since getTargetPlayer returns null then.
        if (target == null || target.isRemoved() || !target.isAlive()) {
            discard(); return;
        }

        float progress = getHealProgress();
        if (isActive()) {
            // Capped at 1: at 0.996 the next tick gives 1 rather than 1.008, and at 1 nothing is
            // written.
            if (progress < 1f) setHealProgress(Math.min(1f, progress + PROGRESS_RATE));
        } else {
            progress -= RECEDE_RATE;
            // A deactivated effect removes itself here instead of resting at zero.
            if (progress <= 0f) { discard(); return; }
            setHealProgress(progress);
        }
    }

    public float getLerpedHealProgress(float partialTick) {
        // Linear blend from last tick's progress to the current one: previous 0.5, current 0.512
        // and partialTick 0.5 give 0.506.
        return prevHealProgress + (getHealProgress() - prevHealProgress) * partialTick;
    }

    public void setSourcePos(BlockPos pos) { this.entityData.set(DATA_SOURCE_POS, pos); }
    public BlockPos getSourcePos() { return this.entityData.get(DATA_SOURCE_POS); }
    public void setTargetPlayerId(int id) { this.entityData.set(DATA_TARGET_PLAYER, id); }
    public int getTargetPlayerId() { return this.entityData.get(DATA_TARGET_PLAYER); }

    public Player getTargetPlayer() {
        int id = getTargetPlayerId();
        // -1 is the unset marker; any other id is looked up among this level's entities, and a
        // non-player result counts as absent.
        if (id == -1) return null;
        Entity e = level().getEntity(id);
        return e instanceof Player p ? p : null;
    }

    public void setHealProgress(float p) { this.entityData.set(DATA_HEAL_PROGRESS, p); }
    public float getHealProgress() { return this.entityData.get(DATA_HEAL_PROGRESS); }
    public void setActive(boolean a) { this.entityData.set(DATA_ACTIVE, a); }
    public boolean isActive() { return this.entityData.get(DATA_ACTIVE); }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Missing keys fall back to the origin block, no target, zero progress and active.
        setSourcePos(new BlockPos(
            input.getIntOr("SourceX", 0),
            input.getIntOr("SourceY", 0),
            input.getIntOr("SourceZ", 0)));
        setTargetPlayerId(input.getIntOr("TargetPlayer", -1));
        setHealProgress(input.getFloatOr("HealProgress", 0f));
        setActive(input.getBooleanOr("Active", true));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        BlockPos s = getSourcePos();
        // The block position is stored as three separate ints that readAdditionalSaveData
        // reassembles.
        output.putInt("SourceX", s.getX());
        output.putInt("SourceY", s.getY());
        output.putInt("SourceZ", s.getZ());
        output.putInt("TargetPlayer", getTargetPlayerId());
        output.putFloat("HealProgress", getHealProgress());
        output.putBoolean("Active", isActive());
    }
}
