/*
 * Advances a WaterStreamEntity through its ball states one tick at a time, reading and writing
 * only the entity's own fields. tickForming grows the ball, then moves to STATE_CONTINUOUS_GROW or
 * STATE_BALL_READY depending on isContinuous. tickContinuousGrow feeds the ball until dissipation
 * switches it to STATE_BALL_READY with a receding feeder, and tickReady finishes that recession
 * and shrinks a dissipating ball until it is discarded. fireBall turns a ready ball into a
 * projectile and removes the stream entity.
 */
package com.milelor.waterbending.entity.phase;

import com.milelor.waterbending.ModEntities;
import com.milelor.waterbending.entity.WaterProjectileEntity;
import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.util.WaterBendingMath;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * BallPhase — BALL state logic for WaterStreamEntity.
 * Handles FORMING (draw stream into ball), READY (hold ball), and firing.
 */
public class BallPhase {

    public static final float MAX_BALL_SIZE_NORMAL = 0.55f;
    private static final float DISSIPATE_RATE      = 0.08f;
    private static final float BASE_GROW_RATE      = 0.012f;
    private static final float BALL_SPEED          = 1.5f;

    // ── FORMING ────────────────────────────────────────────────────────────

    public static void tickForming(WaterStreamEntity entity) {
        float bs = entity.getBallSize();
        float ss = entity.getStreamStart();

        // At 0.04 per tick, streamStart climbs from 0 to 1 in 25 ticks. The ball grows 0.55 × 0.04
        // = 0.022 per tick, also 25 ticks from empty to full.
        float fr = 0.04f;
        if (!entity.isContinuous() && ss < 1.0f) {
            entity.setStreamStart(Math.min(1.0f, ss + fr));
        }

        if (bs < MAX_BALL_SIZE_NORMAL) {
            entity.setBallSize(Math.min(MAX_BALL_SIZE_NORMAL,
                    bs + MAX_BALL_SIZE_NORMAL * fr));
        }

        // Readiness uses the values read before this tick's update plus one step, so it matches
        // the updated values. Non-continuous mode waits only on the stream, continuous mode only
        // on the size.
        boolean ready = entity.isContinuous()
                ? bs + MAX_BALL_SIZE_NORMAL * fr >= MAX_BALL_SIZE_NORMAL
                : ss + fr >= 1.0f;

        if (ready) {
            // The size is forced to the maximum even if it lags: a stream starting at 0.5 finishes
            // in about 13 ticks, when the ball is only about 0.29.
            entity.setBallSize(MAX_BALL_SIZE_NORMAL);
            entity.setState(entity.isContinuous() ? WaterStreamEntity.STATE_CONTINUOUS_GROW : WaterStreamEntity.STATE_BALL_READY);
            if (!entity.isContinuous()) {
                // Continuous mode clears growth later, in tickContinuousGrow.
                entity.setGrowth(0);
            }
        }
    }

    // ── READY ──────────────────────────────────────────────────────────────

    public static void tickReady(WaterStreamEntity entity) {
        // Feeder recession
        if (entity.isFeederReceding()) {
            // At 0.05 per tick the recession takes 20 ticks, then progress is pinned at 1.
            float rp = entity.getFeederRecedeProgress() + 0.05f;
            if (rp >= 1.0f) {
                entity.setFeederReceding(false);
                entity.setFeederRecedeProgress(1.0f);
            } else {
                entity.setFeederRecedeProgress(rp);
            }
        }

        // Dissipation
        if (entity.isDissipating()) {
            // A 0.55 ball shrinking 0.04 per tick is discarded on the 14th tick. The return keeps
            // setBallSize off the discarded entity.
            float bs = entity.getBallSize() - 0.04f;
            if (bs <= 0f) {
                entity.discard();
                return;
            }
            entity.setBallSize(bs);
        }
    }

    // ── CONTINUOUS GROWTH ──────────────────────────────────────────────────

    public static void tickContinuousGrow(WaterStreamEntity entity) {
        if (entity.isDissipating()) {
            entity.setFeederReceding(true);
            entity.setFeederRecedeProgress(0f);
            entity.setState(WaterStreamEntity.STATE_BALL_READY);
        } else {
            // No cap here: with 3 feeder streams the ball gains 0.036 per tick while this state
            // lasts.
            entity.setBallSize(entity.getBallSize() + getContinuousGrowRate(entity));
            float ss = entity.getStreamStart();
            if (ss < 1.0f) entity.setStreamStart(Math.min(1.0f, ss + 0.04f));
            // ss was read before the increment, so growth is reset from the tick after the stream
            // reaches 1.
            if (ss >= 1.0f) entity.setGrowth(0);
        }
    }

    private static float getContinuousGrowRate(WaterStreamEntity entity) {
        return BASE_GROW_RATE * entity.getFeederStreamCount();
    }

    // ── FIRE ────────────────────────────────────────────────────────────────

    /** Fire the ball entity as a WaterProjectileEntity and discard this entity. */
    public static void fireBall(WaterStreamEntity entity) {
        // Any other state makes this a no-op, as does a missing player.
        if (entity.getState() != WaterStreamEntity.STATE_BALL_READY) return;
        Player player = entity.getTargetPlayer();
        if (player == null) return;

        Vec3 look = player.getViewVector(1.0f);
        Vec3 bp = WaterBendingMath.computeBallPos(player, entity.getBallSize(), 0.0f);

        WaterProjectileEntity projectile = new WaterProjectileEntity(
                ModEntities.WATER_PROJECTILE.get(), entity.level());
        projectile.setPos(bp.x, bp.y, bp.z);
        projectile.setBallSize(entity.getBallSize());
        projectile.setOwnerPlayerId(player.getId());
        projectile.setBallPos((float) bp.x, (float) bp.y, (float) bp.z);
        projectile.setVelocity(
                (float)(look.x * BALL_SPEED),
                (float)(look.y * BALL_SPEED),
                (float)(look.z * BALL_SPEED)
        );
        projectile.prevFiredX = bp.x;
        projectile.prevFiredY = bp.y;
        projectile.prevFiredZ = bp.z;
        entity.level().addFreshEntity(projectile);

        entity.level().playSound(null, bp.x, bp.y, bp.z,
                SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, 1.0F, 0.7F);

        // Discarding after the projectile is added replaces the held ball with the flying one.
        entity.discard();
    }
}
