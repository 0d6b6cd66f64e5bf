/*
 * A thrown ball of water whose size, position, velocity, owner and phase flags are kept in synced
 * entity data, so client and server share one state. Each tick first copies the current size and
 * position into plain fields used for render interpolation. The tick then hands movement to
 * RecallPhase or HomingPhase when those flags are set, or moves the ball along a gravity arc
 * itself. On the arc it clears soft blocks, checks for a hard block, and on a hit breaks a sphere
 * of blocks, fills the crater with tracked water and removes itself. Nearby living entities are
 * damaged and knocked back in every phase.
 */
package com.milelor.waterbending.entity;

import com.mojang.logging.LogUtils;
import com.milelor.waterbending.entity.phase.HomingPhase;
import com.milelor.waterbending.entity.phase.RecallPhase;
import com.milelor.waterbending.init.ModBlocks;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * The entity has no physics or gravity of its own, and this class never changes its position. The
 * ball's place is the three DATA_BALL floats, which the tick and the phase classes move.
 */
public class WaterProjectileEntity extends Entity {

    private static final Logger LOGGER = LogUtils.getLogger();

    // ── Ball state ────────────────────────────────────────────
    private static final EntityDataAccessor<Float> DATA_BALL_SIZE =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);
    /**
     * When nonzero, this size is drawn instead of DATA_BALL_SIZE.
     */
    private static final EntityDataAccessor<Float> DATA_VISUAL_SIZE =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Velocity in blocks per tick. The ballistic tick adds it to the ball position and then lowers
     * only the Y part by 0.02.
     */
    private static final EntityDataAccessor<Float> DATA_VX =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_VY =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_VZ =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);
    /**
     * The ball position is held as floats, so a position read back from these fields carries float
     * precision, not double.
     */
    private static final EntityDataAccessor<Float> DATA_BALL_X =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_BALL_Y =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_BALL_Z =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);

    // ── Owner + recall ────────────────────────────────────────
    private static final EntityDataAccessor<Integer> DATA_OWNER_ID =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.INT);
    /**
     * When true, the tick runs RecallPhase and skips every other step except path damage. It is
     * tested before DATA_HOMING, so if both flags are set, recall wins.
     */
    private static final EntityDataAccessor<Boolean> DATA_RETURNING =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set and read only through the accessors; the recall values are consumed by RecallPhase.
     */
    private static final EntityDataAccessor<Float> DATA_RETURN_T =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RETURN_P1X =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RETURN_P1Y =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RETURN_P1Z =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RETURN_P2X =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RETURN_P2Y =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RETURN_P2Z =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);
    /**
     * The ball position at the moment setReturnControlPoints was called, stored beside the two
     * point triples.
     */
    private static final EntityDataAccessor<Float> DATA_RETURN_START_X =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RETURN_START_Y =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RETURN_START_Z =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.FLOAT);

    // ── Hand + homing ─────────────────────────────────────────
    private static final EntityDataAccessor<Integer> DATA_HAND =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_TARGET_HAND =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.INT);
    /**
     * When true (and not returning), HomingPhase moves the ball each tick instead of the ballistic
     * step.
     */
    private static final EntityDataAccessor<Boolean> DATA_HOMING =
            SynchedEntityData.defineId(WaterProjectileEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Counts every tick in all phases. The 600-tick limit is tested only at the end of the
     * ballistic path.
     */
    private int ticksAlive = 0;

    /**
     * These previous values are not synced. Each side refreshes them at the start of its own tick,
     * and the lerp getters blend them with the current synced values.
     */
    public float prevBallSize;
    public double prevFiredX, prevFiredY, prevFiredZ;

    /**
     * Turning off the entity's own physics and gravity keeps the engine from moving it. The ball's
     * motion comes entirely from the synced fields.
     */
    public WaterProjectileEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every float starts at 0 and every flag at false. The owner and both hands start at -1,
        // which getOwnerPlayer reads as no owner.
        builder.define(DATA_BALL_SIZE, 0.0f);
        builder.define(DATA_VISUAL_SIZE, 0.0f);
        builder.define(DATA_VX, 0.0f);
        builder.define(DATA_VY, 0.0f);
        builder.define(DATA_VZ, 0.0f);
        builder.define(DATA_BALL_X, 0.0f);
        builder.define(DATA_BALL_Y, 0.0f);
        builder.define(DATA_BALL_Z, 0.0f);
        builder.define(DATA_OWNER_ID, -1);
        builder.define(DATA_RETURNING, false);
        builder.define(DATA_RETURN_T, 0.0f);
        builder.define(DATA_RETURN_P1X, 0.0f);
        builder.define(DATA_RETURN_P1Y, 0.0f);
        builder.define(DATA_RETURN_P1Z, 0.0f);
        builder.define(DATA_RETURN_P2X, 0.0f);
        builder.define(DATA_RETURN_P2Y, 0.0f);
        builder.define(DATA_RETURN_P2Z, 0.0f);
        builder.define(DATA_RETURN_START_X, 0.0f);
        builder.define(DATA_RETURN_START_Y, 0.0f);
        builder.define(DATA_RETURN_START_Z, 0.0f);
        builder.define(DATA_HAND, -1);
        builder.define(DATA_TARGET_HAND, -1);
        builder.define(DATA_HOMING, false);
    }

    // ── Data accessors ────────────────────────────────────────

    public void setBallSize(float s) { this.entityData.set(DATA_BALL_SIZE, s); }
    public float getBallSize() { return this.entityData.get(DATA_BALL_SIZE); }
    /** The size drawn instead of the ball size, e.g. for a compressed ball; 0 draws the ball size. */
    public void setVisualSize(float s) { this.entityData.set(DATA_VISUAL_SIZE, s); }
    public float getVisualSize() { return this.entityData.get(DATA_VISUAL_SIZE); }
    /**
     * Linear blend by the partial tick: with a previous size of 1.0, a current size of 2.0 and pt
     * 0.25, it returns 1.25.
     */
    public float getLerpedBallSize(float pt) {
        return prevBallSize + (getBallSize() - prevBallSize) * pt;
    }
    public float getBallX() { return this.entityData.get(DATA_BALL_X); }
    public float getBallY() { return this.entityData.get(DATA_BALL_Y); }
    public float getBallZ() { return this.entityData.get(DATA_BALL_Z); }
    public void setVelocity(float vx, float vy, float vz) {
        this.entityData.set(DATA_VX, vx);
        this.entityData.set(DATA_VY, vy);
        this.entityData.set(DATA_VZ, vz);
    }
    public void setBallPos(float x, float y, float z) {
        this.entityData.set(DATA_BALL_X, x);
        this.entityData.set(DATA_BALL_Y, y);
        this.entityData.set(DATA_BALL_Z, z);
    }
    /**
     * Same blend per axis as the size: previous X 10, current X 11 and pt 0.5 give 10.5.
     */
    public Vec3 getLerpedFiredPos(float pt) {
        float cx = this.entityData.get(DATA_BALL_X), cy = this.entityData.get(DATA_BALL_Y), cz = this.entityData.get(DATA_BALL_Z);
        return new Vec3(
                prevFiredX + (cx - prevFiredX) * pt,
                prevFiredY + (cy - prevFiredY) * pt,
                prevFiredZ + (cz - prevFiredZ) * pt);
    }

    public void setOwnerPlayerId(int id) { this.entityData.set(DATA_OWNER_ID, id); }
    public int getOwnerPlayerId() { return this.entityData.get(DATA_OWNER_ID); }

    /**
     * Returns null when the id is -1, when no entity with that id is loaded in this level, or when
     * that entity is not a Player.
     */
    public Player getOwnerPlayer() {
        int id = getOwnerPlayerId();
        if (id == -1) return null;
        Entity e = this.level().getEntity(id);
        return e instanceof Player p ? p : null;
    }

    public boolean isReturning() { return this.entityData.get(DATA_RETURNING); }
    public void setReturning(boolean r) { this.entityData.set(DATA_RETURNING, r); }
    public float getReturnT() { return this.entityData.get(DATA_RETURN_T); }
    public void setReturnT(float t) { this.entityData.set(DATA_RETURN_T, t); }
    public float getReturnP1X() { return this.entityData.get(DATA_RETURN_P1X); }
    public float getReturnP1Y() { return this.entityData.get(DATA_RETURN_P1Y); }
    public float getReturnP1Z() { return this.entityData.get(DATA_RETURN_P1Z); }
    public float getReturnP2X() { return this.entityData.get(DATA_RETURN_P2X); }
    public float getReturnP2Y() { return this.entityData.get(DATA_RETURN_P2Y); }
    public float getReturnP2Z() { return this.entityData.get(DATA_RETURN_P2Z); }
    public float getReturnStartX() { return this.entityData.get(DATA_RETURN_START_X); }
    public float getReturnStartY() { return this.entityData.get(DATA_RETURN_START_Y); }
    public float getReturnStartZ() { return this.entityData.get(DATA_RETURN_START_Z); }
    /**
     * Besides storing both point triples, this copies the current ball position into the start
     * fields. It must therefore be called while the ball is still where the return begins, before
     * any recall movement.
     */
    public void setReturnControlPoints(float p1x, float p1y, float p1z, float p2x, float p2y, float p2z) {
        this.entityData.set(DATA_RETURN_P1X, p1x); this.entityData.set(DATA_RETURN_P1Y, p1y); this.entityData.set(DATA_RETURN_P1Z, p1z);
        this.entityData.set(DATA_RETURN_P2X, p2x); this.entityData.set(DATA_RETURN_P2Y, p2y); this.entityData.set(DATA_RETURN_P2Z, p2z);
        this.entityData.set(DATA_RETURN_START_X, this.entityData.get(DATA_BALL_X));
        this.entityData.set(DATA_RETURN_START_Y, this.entityData.get(DATA_BALL_Y));
        this.entityData.set(DATA_RETURN_START_Z, this.entityData.get(DATA_BALL_Z));
    }

    public int getHand() { return this.entityData.get(DATA_HAND); }
    public void setHand(int hand) { this.entityData.set(DATA_HAND, hand); }
    public int getTargetHand() { return this.entityData.get(DATA_TARGET_HAND); }
    public void setTargetHand(int hand) { this.entityData.set(DATA_TARGET_HAND, hand); }
    public boolean isHoming() { return this.entityData.get(DATA_HOMING); }
    public void setHoming(boolean h) { this.entityData.set(DATA_HOMING, h); }
    public float getVX() { return this.entityData.get(DATA_VX); }
    public float getVY() { return this.entityData.get(DATA_VY); }
    public float getVZ() { return this.entityData.get(DATA_VZ); }

    // ── Tick ──────────────────────────────────────────────────

    @Override
    public void tick() {
        super.tick();
        this.ticksAlive++;
        // The snapshot comes before any phase or movement runs, so interpolation spans exactly
        // this tick's change.
        this.prevBallSize = getBallSize();
        this.prevFiredX = this.entityData.get(DATA_BALL_X);
        this.prevFiredY = this.entityData.get(DATA_BALL_Y);
        this.prevFiredZ = this.entityData.get(DATA_BALL_Z);

        // Both special phases return early. The ballistic move, block clearing, hit detection,
        // crater and lifetime check apply only when neither flag is set.
        if (isReturning()) {
            RecallPhase.tickReturning(this);
            damageEntitiesInPath();
            return;
        }
        if (isHoming()) {
            HomingPhase.tickHoming(this);
            damageEntitiesInPath();
            return;
        }

        float vx = this.entityData.get(DATA_VX);
        float vy = this.entityData.get(DATA_VY);
        float vz = this.entityData.get(DATA_VZ);

        // The position moves by the old velocity, and gravity is applied afterwards. Starting at Y
        // 64 with vy 0.5, the ball goes to 64.5 and vy becomes 0.48.
        float bx = (float) (this.prevFiredX + vx);
        float by = (float) (this.prevFiredY + vy);
        float bz = (float) (this.prevFiredZ + vz);

        vy -= 0.02f;

        this.entityData.set(DATA_VY, vy);
        this.entityData.set(DATA_BALL_X, bx);
        this.entityData.set(DATA_BALL_Y, by);
        this.entityData.set(DATA_BALL_Z, bz);

        // The block cell containing the new position is the centre for clearing, hit testing and
        // the crater.
        BlockPos center = BlockPos.containing(bx, by, bz);
        float ballSize = getBallSize();

        // Damage entities in path
        damageEntitiesInPath();

        // Destroy soft blocks (leaves, plants, flowers, grass, etc.) with expanding sphere.
        // No radius cap — any soft block within the ball size gets vaporized.
        if (!this.level().isClientSide()) {
            // The soft-block radius is the ball size rounded up, never below 1. A size of 2.3
            // gives softR 3, a 7×7×7 cube trimmed to a sphere of radius 3.5.
            int softR = Math.max(1, (int) Math.ceil(ballSize));
            for (int dx = -softR; dx <= softR; dx++) {
                for (int dy = -softR; dy <= softR; dy++) {
                    for (int dz = -softR; dz <= softR; dz++) {
                        // The distance test is done in squared form against (softR + 0.5)² so that
                        // cells near the edge are kept. With softR = 1, the 8 corners (at 3, over
                        // 2.25) are skipped and 19 cells remain.
                        if (dx * dx + dy * dy + dz * dz > (softR + 0.5) * (softR + 0.5)) continue;
                        BlockPos cp = center.offset(dx, dy, dz);
                        // destroyBlock with true drops the block's items. This runs on the server
                        // only, and the changes reach clients through the level.
                        if (isSoftBlock(this.level().getBlockState(cp))) {
                            this.level().destroyBlock(cp, true);
                        }
                    }
                }
            }
        }

        // Hit detection — only count hard blocks (not air, fluid sources or soft blocks).
        float hitRadius = ballSize * 0.30f;
        // The hit sphere is much smaller than the ball. With size 2, hitRadius is 0.6 and the
        // cutoff is 0.8, so only the centre cell is tested. With size 3 the cutoff is 1.1, which
        // adds the six face neighbours.
        int checkR = Math.max(1, (int) Math.ceil(hitRadius));
        boolean hardHit = false;
        hitLoop:
        for (int dx = -checkR; dx <= checkR; dx++) {
            for (int dy = -checkR; dy <= checkR; dy++) {
                for (int dz = -checkR; dz <= checkR; dz++) {
                    if (Math.sqrt(dx * dx + dy * dy + dz * dz) > hitRadius + 0.2) continue;
                    BlockPos cp = center.offset(dx, dy, dz);
                    BlockState cs = this.level().getBlockState(cp);
                    // A cell counts as hard only if it is not air, does not hold a fluid source,
                    // and is not soft. Open water therefore does not set the ball off, and neither
                    // do soft blocks, which were just cleared above.
                    if (!cs.isAir()
                            && !this.level().getFluidState(cp).isSource()
                            && !isSoftBlock(cs)) {
                        hardHit = true;
                        // The labelled break leaves all three loops at the first hard cell, since
                        // one is enough to set off the hit.
                        break hitLoop;
                    }
                }
            }
        }

        if (hardHit) {
            // Blocks are broken and water is placed only on the server, but the discard below runs
            // on both sides.
            if (!this.level().isClientSide() && this.level() instanceof ServerLevel) {
                // The break radius is 1.5 × size rounded up, and the depth below centre is capped
                // at 4. Size 2 gives breakR 3 and maxDown 3, while size 4 gives breakR 6 and
                // maxDown 4. Upward the sphere reaches the full breakR.
                int breakR = (int) Math.ceil(ballSize * 1.5);
                // Limit how deep we break downward
                int maxDown = Math.min(breakR, 4);
                for (int dx = -breakR; dx <= breakR; dx++) {
                    for (int dy = -maxDown; dy <= breakR; dy++) {
                        for (int dz = -breakR; dz <= breakR; dz++) {
                            if (Math.sqrt(dx * dx + dy * dy + dz * dz) > breakR) continue;
                            BlockPos bp = center.offset(dx, dy, dz);
                            BlockState bs = this.level().getBlockState(bp);
                            // Blocks with a negative destroy speed, such as unbreakable ones, and
                            // blocks harder than 50 are left in place. Destroyed blocks drop
                            // items.
                            if (!bs.isAir() && bs.getDestroySpeed(this.level(), bp) >= 0
                                    && bs.getDestroySpeed(this.level(), bp) <= 50) {
                                this.level().destroyBlock(bp, true);
                            }
                        }
                    }
                }

                // ── Fill crater with water ────────────────────────────────────
                // Only fill when the ball is large enough for there to be a visible
                // crater (size >= 1.5).
                if (ballSize >= 1.5f) {
                    // The fill works column by column over a disk of radius breakR in X and Z.
                    for (int dx = -breakR; dx <= breakR; dx++) {
                        for (int dz = -breakR; dz <= breakR; dz++) {
                            if (dx * dx + dz * dz > breakR * breakR) continue;
                            // Find the lowest air/replaceable Y at this column
                            // (the floor of the crater)
                            int floorY = center.getY() - maxDown;
                            // Scans from centre down to one cell past maxDown, and the first cell
                            // that is neither empty nor replaceable puts the floor just above it.
                            // With centre Y 64 and maxDown 3, cells 64 to 60 are scanned, and
                            // solid at 61 gives floorY 62.
                            for (int scanY = center.getY(); scanY >= center.getY() - maxDown - 1; scanY--) {
                                BlockPos scanPos = new BlockPos(
                                        center.getX() + dx, scanY, center.getZ() + dz);
                                if (!this.level().isEmptyBlock(scanPos)
                                        && !this.level().getBlockState(scanPos).canBeReplaced()) {
                                    // This block is solid — crater floor is one above it
                                    floorY = scanY + 1;
                                    break;
                                }
                            }
                            BlockPos fillPos = new BlockPos(
                                    center.getX() + dx, floorY, center.getZ() + dz);
                            // The column is skipped if its floor cell is already occupied, by
                            // something solid or by water, so a lake's own water is never
                            // replaced. Solid happens when the top scanned cell itself is solid,
                            // which puts floorY one above centre.
                            if (!this.level().isEmptyBlock(fillPos)) continue;

                            // Every neighbour at the same Y must be inside the crater or solid
                            // so the water is enclosed.
                            boolean bounded = true;
                            for (int[] dir : new int[][]{{1,0},{-1,0},{0,1},{0,-1}}) {
                                BlockPos neighbor = fillPos.offset(dir[0], 0, dir[1]);
                                // Uses the column's offset plus the step to test the neighbour's
                                // place on the same disk. With breakR 3, column dx 3 has its dx 4
                                // neighbour outside (16 > 9), so that neighbour must be solid for
                                // water to be placed there.
                                boolean neighborInCrater =
                                        (dx + dir[0]) * (dx + dir[0]) + (dz + dir[1]) * (dz + dir[1])
                                                <= breakR * breakR;
                                boolean neighborSolid = !this.level().isEmptyBlock(neighbor)
                                        && !this.level().getBlockState(neighbor).canBeReplaced();
                                if (!neighborInCrater && !neighborSolid) {
                                    bounded = false;
                                    break;
                                }
                            }
                            if (!bounded) continue;

                            // Place a BendTrailWaterBlock
                            this.level().setBlockAndUpdate(fillPos,
                                    ModBlocks.BEND_TRAIL_WATER_BLOCK
                                            .get().defaultBlockState());
                            // Register the placed water block with the tracker
                            WaterBlockUtils.PLACED_WATER
                                    .add(fillPos.immutable());
                        }
                    }
                }

                // A null player means the splash is sent to every nearby player, at volume 2.0 and
                // a low pitch of 0.6.
                this.level().playSound(null, center,
                        SoundEvents.GENERIC_SPLASH,
                        SoundSource.BLOCKS, 2.0f, 0.6f);
            }
            // The ball is removed on any hard hit, even one too small to leave a crater.
            this.discard();
            return;
        }

        // At 20 ticks a second this limits a free-flying ball to about 30 seconds.
        if (this.ticksAlive > 600) this.discard();
    }

    /**
     * Damage/knockback entities near the ball. Called every tick during all phases.
     */
    private void damageEntitiesInPath() {
        // Damage is applied on the server only. The ball position is read after this tick's
        // movement, so the hit uses the new place.
        if (this.level().isClientSide()) return;
        float bx = this.entityData.get(DATA_BALL_X);
        float by = this.entityData.get(DATA_BALL_Y);
        float bz = this.entityData.get(DATA_BALL_Z);
        float ballSize = getBallSize();
        // Big ball = more damage
        float damage = ballSize * 15.0f;
        // Damage radius extends beyond the ball size
        float dmgR = ballSize + 1.5f;
        AABB damageBox = new AABB(
                bx - dmgR, by - dmgR, bz - dmgR,
                bx + dmgR, by + dmgR, bz + dmgR);
        // The owner is skipped. If there is no owner, getOwnerPlayer returns null, which matches
        // no target, so every living entity in range can be hit.
        Player owner = getOwnerPlayer();
        for (LivingEntity target : this.level().getEntitiesOfClass(
                LivingEntity.class, damageBox)) {
            if (target == owner) continue;
            // The box is only a coarse filter, and this distance check keeps the true sphere of
            // radius ballSize + 1.5, measured to the target's position.
            double dist = Math.sqrt(target.distanceToSqr(bx, by, bz));
            if (dist < dmgR) {
                // Falloff runs from 1 at the centre toward 0.5 at the edge. With size 2, damage is
                // 30 and dmgR is 3.5, so a target at 1.75 takes 30 × 0.75 = 22.5.
                float falloff = Math.max(0.3f, 1.0f - (float) (dist / dmgR) * 0.5f);
                float actualDamage = damage * falloff;
                // Uses the level's magic damage source, and runs every tick the target stays in
                // range.
                target.hurt(this.level().damageSources().magic(), actualDamage);
                // Knockback points from the ball to the target and grows with size: size 2 adds
                // 0.8 blocks per tick. A target exactly at the ball centre normalizes to a zero
                // vector and gets no push.
                Vec3 knockDir = target.position().subtract(bx, by, bz).normalize();
                target.setDeltaMovement(target.getDeltaMovement().add(knockDir.scale(ballSize * 0.4)));
                // Marking the target makes the server send the changed velocity to clients.
                target.hurtMarked = true;
            }
        }
    }

    /**
     * Returns true for blocks that are "soft" — vegetation and replaceable blocks that
     * the projectile should destroy and pass through rather than detonate on.
     */
    private static boolean isSoftBlock(BlockState state) {
        // The class checks cover vegetation, and canBeReplaced catches any other replaceable
        // state. Soft blocks are destroyed by the clearing pass and are also excluded from the
        // hard-hit test.
        Block b = state.getBlock();
        return b instanceof BushBlock
                || b instanceof LeavesBlock
                || b instanceof VineBlock
                || b instanceof SugarCaneBlock
                || state.canBeReplaced(); // flowers, grass, snow layers, etc.
    }

    /**
     * Always refuses damage, so the ball cannot be hurt or destroyed by attacks.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /**
     * Only nine values are restored. Visual size, the return parameter and points, both hands and
     * the homing flag keep their defined defaults after loading, and the owner id is restored as
     * the raw number that was saved.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        setBallSize(input.getFloatOr("BallSize", 0.0f));
        this.entityData.set(DATA_VX, input.getFloatOr("VX", 0.0f));
        this.entityData.set(DATA_VY, input.getFloatOr("VY", 0.0f));
        this.entityData.set(DATA_VZ, input.getFloatOr("VZ", 0.0f));
        this.entityData.set(DATA_BALL_X, input.getFloatOr("BallX", 0.0f));
        this.entityData.set(DATA_BALL_Y, input.getFloatOr("BallY", 0.0f));
        this.entityData.set(DATA_BALL_Z, input.getFloatOr("BallZ", 0.0f));
        setOwnerPlayerId(input.getIntOr("OwnerId", -1));
        setReturning(input.getBooleanOr("Returning", false));
    }

    /**
     * The keys here must match those read in readAdditionalSaveData one for one, or the value
     * falls back to its default on load.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("BallSize", getBallSize());
        output.putFloat("VX", this.entityData.get(DATA_VX));
        output.putFloat("VY", this.entityData.get(DATA_VY));
        output.putFloat("VZ", this.entityData.get(DATA_VZ));
        output.putFloat("BallX", this.entityData.get(DATA_BALL_X));
        output.putFloat("BallY", this.entityData.get(DATA_BALL_Y));
        output.putFloat("BallZ", this.entityData.get(DATA_BALL_Z));
        output.putInt("OwnerId", getOwnerPlayerId());
        output.putBoolean("Returning", isReturning());
    }
}
