/*
 * Drives a player-bound mass of bent water through a numbered state machine, with every visible
 * value kept in synchronized entity data so both sides see the same stream, ball, ring and
 * compression values. Each tick counts the entity's age, records the current ball size and ring
 * progress for render interpolation, and discards the entity once it is too old or its target
 * player is gone. It then plays a rushing sound while streaming or growing and hands control to
 * the phase class matching the current state. Those phase classes read and change the entity only
 * through the public getters and setters here. Save and load write and read every synced value
 * except the bending-active flag.
 */
package com.milelor.waterbending.entity;

import com.mojang.logging.LogUtils;
import com.milelor.waterbending.entity.phase.BallPhase;
import com.milelor.waterbending.entity.phase.CompressPhase;
import com.milelor.waterbending.entity.phase.CompressedFirePhase;
import com.milelor.waterbending.entity.phase.RingCombatDismissPhase;
import com.milelor.waterbending.entity.phase.RingPhase;
import com.milelor.waterbending.entity.phase.StreamPhase;
import com.milelor.waterbending.util.WaterBendingMath;
import com.milelor.waterbending.util.WaterBlockUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Stores its integer state in DATA_STATE, so any code that calls setState switches which phase
 * handler the next tick runs.
 */
public class WaterStreamEntity extends Entity {

    // ── Synced data ──────────────────────────────────────
    private static final EntityDataAccessor<BlockPos> DATA_SOURCE_POS =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.BLOCK_POS);
    /**
     * Holds the target player's entity id; -1 means no player, and getTargetPlayer then returns
     * null, which makes the next tick discard this entity.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET_PLAYER =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.INT);
    /**
     * startFormingBall reads this value and refuses to leave streaming while it is below 0.8.
     */
    private static final EntityDataAccessor<Float> DATA_GROWTH =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_DISSIPATING =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds one of the STATE_ constants; the default of 0 equals STATE_STREAMING.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.INT);
    /**
     * Ball size also drives the sound's pitch and volume in tick and the result of
     * getFeederStreamCount.
     */
    private static final EntityDataAccessor<Float> DATA_BALL_SIZE =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_STREAM_START =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_CONTINUOUS =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DATA_RING_PROGRESS =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.FLOAT);
    /**
     * tick sets this to true on every tick that passes the lifetime and player checks; it is
     * neither saved nor loaded.
     */
    private static final EntityDataAccessor<Boolean> DATA_BENDING_ACTIVE =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_RING_EXPANDING =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Defaults to 1.0 here and when the saved key is missing on load, unlike the other float
     * fields, which default to zero.
     */
    private static final EntityDataAccessor<Float> DATA_RING_THICKNESS =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_RING_REPLENISHING =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * The feed source point is stored as three separate floats that setRingFeedSource writes
     * together.
     */
    private static final EntityDataAccessor<Float> DATA_RING_FEED_SRC_X =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RING_FEED_SRC_Y =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RING_FEED_SRC_Z =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RING_FEED_PROGRESS =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_RING_FEED_RECEDING =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_RING_COMBAT_MODE =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DATA_RING_COMBAT_PROGRESS =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_FEEDER_RECEDING =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DATA_FEEDER_RECEDE_PROGRESS =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_COMPRESS_PROGRESS =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_COMPRESSED =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_COMPRESSED_FIRE_ACTIVE =
            SynchedEntityData.defineId(WaterStreamEntity.class, EntityDataSerializers.BOOLEAN);

    // ── States ───────────────────────────────────────────
    public static final int STATE_STREAMING = 0;
    /**
     * No constant uses the value 3; a state with no matching case in tick's switch runs no phase
     * logic.
     */
    public static final int STATE_FORMING_BALL = 1;
    public static final int STATE_BALL_READY = 2;
    public static final int STATE_CONTINUOUS_GROW = 4;
    public static final int STATE_RING_FORMING = 5;
    public static final int STATE_RING = 6;
    public static final int STATE_RING_EXPANDING = 7;
    public static final int STATE_RING_COMBAT_DISMISS = 8;
    public static final int STATE_COMPRESSING = 9;
    public static final int STATE_COMPRESSED_FIRING = 10;

    // ── Config ───────────────────────────────────────────
    private static final int MAX_LIFETIME = 20 * 300;

    // ── Instance fields ──────────────────────────────────
    private int ticksAlive = 0;
    /**
     * Counts down once per tick; the looping sound plays only after it reaches zero.
     */
    private int soundCooldown = 0;
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Set at the top of each tick, before the phase handlers run, so it holds the previous tick's
     * value for getLerpedBallSize.
     */
    public float prevBallSize;
    /**
     * Same role as prevBallSize, for getLerpedRingProgress.
     */
    public float prevRingProgress;
    /** Ticks the ring's feed has held at full thickness, counted by RingReplenishPhase. */
    public int ringRecedeTimer;

    // ── Constructor & data ───────────────────────────────

    public WaterStreamEntity(EntityType<?> type, Level level) {
        // noPhysics and no gravity keep the engine from moving or colliding the entity on its own,
        // so only code sets its position.
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * These defaults are what a fresh entity starts with; readAdditionalSaveData uses the same
     * defaults for missing keys.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_SOURCE_POS, BlockPos.ZERO);
        builder.define(DATA_TARGET_PLAYER, -1);
        builder.define(DATA_GROWTH, 0.0F);
        builder.define(DATA_DISSIPATING, false);
        builder.define(DATA_STATE, 0);
        builder.define(DATA_BALL_SIZE, 0.0F);
        builder.define(DATA_STREAM_START, 0.0F);
        builder.define(DATA_CONTINUOUS, false);
        builder.define(DATA_RING_PROGRESS, 0.0F);
        builder.define(DATA_BENDING_ACTIVE, false);
        builder.define(DATA_RING_EXPANDING, false);
        builder.define(DATA_RING_THICKNESS, 1.0F);
        builder.define(DATA_RING_REPLENISHING, false);
        builder.define(DATA_RING_FEED_SRC_X, 0.0F);
        builder.define(DATA_RING_FEED_SRC_Y, 0.0F);
        builder.define(DATA_RING_FEED_SRC_Z, 0.0F);
        builder.define(DATA_RING_FEED_PROGRESS, 0.0F);
        builder.define(DATA_RING_FEED_RECEDING, false);
        builder.define(DATA_RING_COMBAT_MODE, false);
        builder.define(DATA_RING_COMBAT_PROGRESS, 0.0F);
        builder.define(DATA_FEEDER_RECEDING, false);
        builder.define(DATA_FEEDER_RECEDE_PROGRESS, 0.0F);
        builder.define(DATA_COMPRESS_PROGRESS, 0.0F);
        builder.define(DATA_COMPRESSED, false);
        builder.define(DATA_COMPRESSED_FIRE_ACTIVE, false);
    }

    /**
     * Adds one stream per 1.5 units of ball size, truncated, and caps the total at 6; size 0 gives
     * 1, size 4.5 gives 1 + 3 = 4, size 9 gives 1 + 6 = 7, capped to 6.
     */
    public int getFeederStreamCount() {
        return Math.min(6, 1 + (int)(getBallSize() / 1.5f));
    }

    // ── Bending active ───────────────────────────────────

    public boolean isBendingActive() { return entityData.get(DATA_BENDING_ACTIVE); }
    public void setBendingActive(boolean active) { entityData.set(DATA_BENDING_ACTIVE, active); }

    // ── Ring expanding ───────────────────────────────────

    public boolean isRingExpanding() { return entityData.get(DATA_RING_EXPANDING); }
    public void setRingExpanding(boolean expanding) { entityData.set(DATA_RING_EXPANDING, expanding); }

    // ── Ring thickness ───────────────────────────────────

    public float getRingThickness() { return entityData.get(DATA_RING_THICKNESS); }
    public void setRingThickness(float t) { entityData.set(DATA_RING_THICKNESS, t); }

    // ── Ring replenishing ────────────────────────────────

    public boolean isRingReplenishing() { return entityData.get(DATA_RING_REPLENISHING); }
    public void setRingReplenishing(boolean v) { entityData.set(DATA_RING_REPLENISHING, v); }

    // ── Ring feed source ─────────────────────────────────

    public float getRingFeedSrcX() { return entityData.get(DATA_RING_FEED_SRC_X); }
    public float getRingFeedSrcY() { return entityData.get(DATA_RING_FEED_SRC_Y); }
    public float getRingFeedSrcZ() { return entityData.get(DATA_RING_FEED_SRC_Z); }

    /**
     * Writes all three coordinates in one call so the X, Y and Z values are set together.
     */
    public void setRingFeedSource(float x, float y, float z) {
        entityData.set(DATA_RING_FEED_SRC_X, x);
        entityData.set(DATA_RING_FEED_SRC_Y, y);
        entityData.set(DATA_RING_FEED_SRC_Z, z);
    }

    // ── Ring feed progress ───────────────────────────────

    public float getRingFeedProgress() { return entityData.get(DATA_RING_FEED_PROGRESS); }
    public void setRingFeedProgress(float p) { entityData.set(DATA_RING_FEED_PROGRESS, p); }

    public boolean isRingFeedReceding() { return entityData.get(DATA_RING_FEED_RECEDING); }
    public void setRingFeedReceding(boolean v) { entityData.set(DATA_RING_FEED_RECEDING, v); }

    // ── Ring combat mode ─────────────────────────────────

    public boolean isRingCombatMode() { return entityData.get(DATA_RING_COMBAT_MODE); }
    public void setRingCombatMode(boolean v) { entityData.set(DATA_RING_COMBAT_MODE, v); }

    public float getRingCombatProgress() { return entityData.get(DATA_RING_COMBAT_PROGRESS); }
    public void setRingCombatProgress(float p) { entityData.set(DATA_RING_COMBAT_PROGRESS, p); }

    // ── Feeder recede progress ───────────────────────────

    public boolean isFeederReceding() { return entityData.get(DATA_FEEDER_RECEDING); }
    public void setFeederReceding(boolean v) { entityData.set(DATA_FEEDER_RECEDING, v); }

    public float getFeederRecedeProgress() { return entityData.get(DATA_FEEDER_RECEDE_PROGRESS); }
    public void setFeederRecedeProgress(float p) { entityData.set(DATA_FEEDER_RECEDE_PROGRESS, p); }

    // ── Compression ──────────────────────────────────────

    public float getCompressProgress() { return entityData.get(DATA_COMPRESS_PROGRESS); }
    public void setCompressProgress(float p) { entityData.set(DATA_COMPRESS_PROGRESS, p); }

    public boolean isCompressed() { return entityData.get(DATA_COMPRESSED); }
    public void setCompressed(boolean v) { entityData.set(DATA_COMPRESSED, v); }

    public boolean isCompressedFireActive() { return entityData.get(DATA_COMPRESSED_FIRE_ACTIVE); }
    public void setCompressedFireActive(boolean v) { entityData.set(DATA_COMPRESSED_FIRE_ACTIVE, v); }

    /**
     * Only a ready or continuously growing ball can start compressing; calls in any other state
     * are ignored. Progress is reset to zero each time compression begins.
     */
    public void startCompressing() {
        int s = getState();
        if (s == STATE_CONTINUOUS_GROW || s == STATE_BALL_READY) {
            setState(STATE_COMPRESSING);
            setCompressProgress(0f);
        }
    }

    /**
     * Backs out only while compression has not completed; once isCompressed is true the state is
     * left as it is. It always returns to STATE_BALL_READY, even if compression began from
     * STATE_CONTINUOUS_GROW.
     */
    public void stopCompressing() {
        if (getState() == STATE_COMPRESSING && !isCompressed()) {
            setState(STATE_BALL_READY);
        }
    }

    // ── Tick ─────────────────────────────────────────────

    @Override
    public void tick() {
        // Runs the base entity tick before this class's own logic.
        super.tick();
        ticksAlive++;
        // The snapshots are taken before the lifetime and player checks, so an entity discarded
        // this tick still has consistent previous values.
        prevBallSize = getBallSize();
        prevRingProgress = getRingProgress();

        // Age is checked before the player lookup, so an entity that has outlived MAX_LIFETIME is
        // removed whatever its player's condition.
        if (ticksAlive > MAX_LIFETIME) {
            discard();
            return;
        }

        int state = getState();
        Player player = getTargetPlayer();
        // Covers every way the target can be lost: id -1, no entity with that id in this level, an
        // entity that is not a Player, or a player that is removed or dead.
        if (player == null || player.isRemoved() || !player.isAlive()) {
            discard();
            return;
        }
        // Written every tick, so the flag stays true as long as the entity keeps ticking.
        setBendingActive(true);

        if (soundCooldown > 0) soundCooldown--;
        // Sound plays only in the streaming, forming and continuous-grow states. Pitch rises 0.05
        // per unit of ball size, from 0.5 at size 0 to 1.0 at size 10. Volume starts at 0.15 and
        // is capped at 0.6, which is reached at size 15.
        if ((state == STATE_FORMING_BALL || state == STATE_CONTINUOUS_GROW || state == STATE_STREAMING) && soundCooldown <= 0) {
            float pitch = 0.5f + getBallSize() * 0.05f;
            float volume = Math.min(0.6f, 0.15f + getBallSize() * 0.03f);
            level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, volume, pitch);
            // Math.random() * 10 truncates to 0 through 9, so the next sound comes 15 to 24 ticks
            // later; the random part keeps repeats from falling into a fixed rhythm.
            soundCooldown = 15 + (int)(Math.random() * 10);
        }

        // Exactly one phase handler runs per tick. Each handler gets this entity and may change
        // its state, and the new state takes effect on the next tick.
        switch (state) {
            case STATE_STREAMING -> StreamPhase.tick(this);
            case STATE_FORMING_BALL -> BallPhase.tickForming(this);
            case STATE_BALL_READY -> BallPhase.tickReady(this);
            case STATE_CONTINUOUS_GROW -> BallPhase.tickContinuousGrow(this);
            case STATE_RING_FORMING -> RingPhase.tickForming(this);
            case STATE_RING -> RingPhase.tickRing(this);
            case STATE_RING_EXPANDING -> RingPhase.tickExpanding(this);
            case STATE_RING_COMBAT_DISMISS -> RingCombatDismissPhase.tick(this);
            case STATE_COMPRESSING -> CompressPhase.tickCompressing(this);
            case STATE_COMPRESSED_FIRING -> CompressedFirePhase.tick(this);
        }
    }

    // ── Public actions ───────────────────────────────────

    public void startFormingBall() {
        // Only a stream can become a ball, and only once its growth has reached 0.8; earlier calls
        // have no effect.
        if (getState() != STATE_STREAMING) return;
        if (getGrowth() < 0.8f) return;
        setState(STATE_FORMING_BALL);
        // Stream start and ball size both restart at zero, so the forming phase grows the ball
        // from nothing.
        setStreamStart(0f);
        setBallSize(0f);
    }

    /**
     * The ring and fire actions forward to the phase classes, which check the state themselves.
     */
    public void formRing() { RingPhase.formRing(this); }

    public void dismissRing() { RingPhase.dismissRing(this); }

    public void fireBall() { BallPhase.fireBall(this); }

    // ── Static geometry helpers ──────────────────────────

    public static Vec3 computeBallPos(Player player, float ballSize, float partialTick) {
        // The static geometry helpers forward to WaterBendingMath and WaterBlockUtils unchanged,
        // so callers can reach them through this class.
        return WaterBendingMath.computeBallPos(player, ballSize, partialTick);
    }

    public static Vec3 computeRingPos(Player player, float partialTick) {
        return WaterBendingMath.computeRingPos(player, partialTick);
    }

    public static Vec3 bezier(Vec3 p0, Vec3 p1, Vec3 p2, float t) {
        return WaterBendingMath.bezier(p0, p1, p2, t);
    }

    public static Vec3 bezierDerivative(Vec3 p0, Vec3 p1, Vec3 p2, float t) {
        return WaterBendingMath.bezierDerivative(p0, p1, p2, t);
    }

    public static Vec3 cubicBezier(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, float t) {
        return WaterBendingMath.cubicBezier(p0, p1, p2, p3, t);
    }

    public static Vec3 cubicBezierDeriv(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, float t) {
        return WaterBendingMath.cubicBezierDeriv(p0, p1, p2, p3, t);
    }

    public static Vec3 getPlayerHandPos(Player player, float partialTick) {
        return WaterBendingMath.getPlayerHandPos(player, partialTick);
    }

    public static boolean isPlayerBending(Level level, Player player) {
        return WaterBlockUtils.isPlayerBending(level, player);
    }

    public static void clearPlacedWater(Level level) {
        WaterBlockUtils.clearPlacedWater(level);
    }

    // ── Public getters / setters ─────────────────────────

    public void setContinuous(boolean c) { entityData.set(DATA_CONTINUOUS, c); }
    public boolean isContinuous() { return entityData.get(DATA_CONTINUOUS); }

    public void setRingProgress(float p) { entityData.set(DATA_RING_PROGRESS, p); }
    public float getRingProgress() { return entityData.get(DATA_RING_PROGRESS); }

    /**
     * Linear blend between the last two ticks; with a previous size of 2, a current size of 3 and
     * partialTick 0.5, it returns 2.5.
     */
    public float getLerpedBallSize(float partialTick) {
        return prevBallSize + (getBallSize() - prevBallSize) * partialTick;
    }

    /**
     * Same blend as getLerpedBallSize, applied to ring progress.
     */
    public float getLerpedRingProgress(float partialTick) {
        return prevRingProgress + (getRingProgress() - prevRingProgress) * partialTick;
    }

    public void setSourcePos(BlockPos pos) { entityData.set(DATA_SOURCE_POS, pos); }
    public BlockPos getSourcePos() { return entityData.get(DATA_SOURCE_POS); }

    public void setTargetPlayerId(int id) { entityData.set(DATA_TARGET_PLAYER, id); }
    public int getTargetPlayerId() { return entityData.get(DATA_TARGET_PLAYER); }

    /**
     * Looks up the id in this entity's level on every call rather than storing a reference, and
     * returns null for -1, for a missing entity, or for an entity that is not a Player.
     */
    public Player getTargetPlayer() {
        int id = getTargetPlayerId();
        if (id == -1) return null;
        Entity e = level().getEntity(id);
        return e instanceof Player p ? p : null;
    }

    public void setGrowth(float g) { entityData.set(DATA_GROWTH, g); }
    public float getGrowth() { return entityData.get(DATA_GROWTH); }

    /**
     * No method sets this back to false; only loading a save with Dissipating false clears it.
     */
    public void startDissipating() { entityData.set(DATA_DISSIPATING, true); }
    public boolean isDissipating() { return entityData.get(DATA_DISSIPATING); }

    /**
     * The value is not checked against the STATE_ constants; an unknown value makes tick run no
     * phase handler.
     */
    public void setState(int s) { entityData.set(DATA_STATE, s); }
    public int getState() { return entityData.get(DATA_STATE); }

    public void setBallSize(float s) { entityData.set(DATA_BALL_SIZE, s); }
    public float getBallSize() { return entityData.get(DATA_BALL_SIZE); }

    public void setStreamStart(float s) { entityData.set(DATA_STREAM_START, s); }
    public float getStreamStart() { return entityData.get(DATA_STREAM_START); }

    // ── Entity overrides ─────────────────────────────────

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false means no damage source ever affects this entity.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Each key falls back to the same default that defineSynchedData uses, so a save with
        // missing keys loads like a fresh entity in STATE_STREAMING. A missing TargetPlayer loads
        // as -1, which discards the entity on its next tick.
        setSourcePos(new BlockPos(
                input.getIntOr("SourceX", 0),
                input.getIntOr("SourceY", 0),
                input.getIntOr("SourceZ", 0)));
        setTargetPlayerId(input.getIntOr("TargetPlayer", -1));
        setGrowth(input.getFloatOr("Growth", 0f));
        // Sets the synced value directly because startDissipating can only set it to true.
        entityData.set(DATA_DISSIPATING, input.getBooleanOr("Dissipating", false));
        setState(input.getIntOr("State", STATE_STREAMING));
        setBallSize(input.getFloatOr("BallSize", 0f));
        setStreamStart(input.getFloatOr("StreamStart", 0f));
        setContinuous(input.getBooleanOr("Continuous", false));
        setRingProgress(input.getFloatOr("RingProgress", 0f));
        setRingThickness(input.getFloatOr("RingThickness", 1f));
        setRingReplenishing(input.getBooleanOr("RingReplenishing", false));
        setRingFeedSource(
                input.getFloatOr("RingFeedSrcX", 0f),
                input.getFloatOr("RingFeedSrcY", 0f),
                input.getFloatOr("RingFeedSrcZ", 0f));
        setRingFeedProgress(input.getFloatOr("RingFeedProgress", 0f));
        setRingFeedReceding(input.getBooleanOr("RingFeedReceding", false));
        setRingCombatMode(input.getBooleanOr("RingCombatMode", false));
        setRingCombatProgress(input.getFloatOr("RingCombatProgress", 0f));
        setCompressProgress(input.getFloatOr("CompressProgress", 0f));
        setCompressed(input.getBooleanOr("Compressed", false));
        setCompressedFireActive(input.getBooleanOr("CompressedFireActive", false));
        setFeederReceding(input.getBooleanOr("FeederReceding", false));
        setFeederRecedeProgress(input.getFloatOr("FeederRecedeProgress", 0f));
        setRingExpanding(input.getBooleanOr("RingExpanding", false));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // The source position is split into three int keys, matching the SourceX, SourceY and
        // SourceZ keys that readAdditionalSaveData reads back.
        BlockPos sp = getSourcePos();
        output.putInt("SourceX", sp.getX());
        output.putInt("SourceY", sp.getY());
        output.putInt("SourceZ", sp.getZ());
        // Stores the runtime entity id of the player, the same value getTargetPlayer resolves
        // through the level.
        output.putInt("TargetPlayer", getTargetPlayerId());
        output.putFloat("Growth", getGrowth());
        output.putBoolean("Dissipating", isDissipating());
        output.putInt("State", getState());
        output.putFloat("BallSize", getBallSize());
        output.putFloat("StreamStart", getStreamStart());
        output.putBoolean("Continuous", isContinuous());
        output.putFloat("RingProgress", getRingProgress());
        output.putFloat("RingThickness", getRingThickness());
        output.putBoolean("RingReplenishing", isRingReplenishing());
        output.putFloat("RingFeedSrcX", getRingFeedSrcX());
        output.putFloat("RingFeedSrcY", getRingFeedSrcY());
        output.putFloat("RingFeedSrcZ", getRingFeedSrcZ());
        output.putFloat("RingFeedProgress", getRingFeedProgress());
        output.putBoolean("RingFeedReceding", isRingFeedReceding());
        output.putBoolean("RingCombatMode", isRingCombatMode());
        output.putFloat("RingCombatProgress", getRingCombatProgress());
        output.putFloat("CompressProgress", getCompressProgress());
        output.putBoolean("Compressed", isCompressed());
        output.putBoolean("CompressedFireActive", isCompressedFireActive());
        output.putBoolean("FeederReceding", isFeederReceding());
        output.putFloat("FeederRecedeProgress", getFeederRecedeProgress());
        // Each key written here must match the key read in readAdditionalSaveData, or the value
        // falls back to its default on load.
        output.putBoolean("RingExpanding", isRingExpanding());
    }
}
