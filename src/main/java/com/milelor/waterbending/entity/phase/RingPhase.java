/*
 * Moves a water stream entity through forming, holding and dismissing a ring of water. formRing
 * turns a ready or growing ball into the forming state at progress 0. tickForming then raises
 * progress while shrinking the ball, and at 1 it enters the ring state with full thickness.
 * tickRing runs combat and barrier, then replenishment, then the combat-mode animation and
 * dissipation, in that order. dismissRing sends a ring into either the combat-dismiss state or the
 * plain expanding state, depending on combat mode.
 */
package com.milelor.waterbending.entity.phase;

import com.milelor.waterbending.entity.WaterStreamEntity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class RingPhase {

    /**
     * Forming takes about 25 ticks (1 / 0.04).
     */
    private static final float RING_FORM_RATE = 0.04f;
    private static final float RING_EXPAND_RATE = 0.15f;
    private static final float DISSIPATE_RATE = 0.08f;

    public static void tickForming(WaterStreamEntity entity) {
        float rp = entity.getRingProgress();
        if (rp < 1.0f) {
            rp = Math.min(1.0f, rp + RING_FORM_RATE);
            entity.setRingProgress(rp);
            // The ball shrinks as the ring grows: at progress 0.5 it is half of
            // MAX_BALL_SIZE_NORMAL.
            entity.setBallSize(Math.max(0, BallPhase.MAX_BALL_SIZE_NORMAL * (1.0f - rp)));
        }

        if (rp >= 1.0f) {
            entity.setBallSize(0);
            entity.setState(WaterStreamEntity.STATE_RING);
            entity.setRingThickness(1.0f);
        }
    }

    public static void tickRing(WaterStreamEntity entity) {
        // Combat & barrier first
        RingCombatPhase.tickCombatAndBarrier(entity);
        // Combat can discard the ring; stopping here keeps replenishment off a removed entity.
        if (entity.isRemoved()) return;

        // Replenishment after barrier
        RingReplenishPhase.tickReplenish(entity);

        // Check thickness from combat/replenishment
        if (entity.getRingThickness() <= 0) {
            entity.discard();
            return;
        }

        // Combat mode animation
        tickCombatMode(entity);

        // Dissipating: shrink the ring until it vanishes
        if (entity.isDissipating() && !entity.isRingReplenishing()) {
            // The ring shrinks by 0.024 per tick, about 42 ticks from a full ring, and the
            // shrinking pauses while water is feeding in.
            float rp = entity.getRingProgress() - 0.024f;
            if (rp <= 0) {
                entity.discard();
                return;
            }
            entity.setRingProgress(rp);
        }
    }

    /**
     * Eases combat progress toward 1 or 0 at 0.05 per tick, so a full swing takes 20 ticks.
     */
    private static void tickCombatMode(WaterStreamEntity entity) {
        float cp = entity.getRingCombatProgress();
        if (entity.isRingCombatMode()) {
            if (cp < 1.0f) {
                cp = Math.min(1.0f, cp + 0.05f);
                entity.setRingCombatProgress(cp);
            }
        } else {
            if (cp > 0.0f) {
                cp = Math.max(0.0f, cp - 0.05f);
                entity.setRingCombatProgress(cp);
            }
        }
    }

    public static void tickExpanding(WaterStreamEntity entity) {
        float rp = entity.getRingProgress();
        rp += RING_EXPAND_RATE;
        entity.setRingProgress(rp);

        // Progress is not reset on dismissal, so from a full ring at 1 it passes 5 after about 27
        // ticks at 0.15 per tick.
        if (rp > 5.0f) {
            entity.discard();
            return;
        }
    }

    public static void formRing(WaterStreamEntity entity) {
        int s = entity.getState();
        // Requests in any other state are ignored.
        if (s == WaterStreamEntity.STATE_BALL_READY || s == WaterStreamEntity.STATE_CONTINUOUS_GROW) {
            entity.setState(WaterStreamEntity.STATE_RING_FORMING);
            entity.setRingProgress(0.0f);
        }
    }

    public static void dismissRing(WaterStreamEntity entity) {
        // In any other state the call does nothing, including playing no sound.
        if (entity.getState() == WaterStreamEntity.STATE_RING || entity.getState() == WaterStreamEntity.STATE_RING_FORMING) {
            // Combat mode dismiss uses its own expanding state
            if (entity.isRingCombatMode()) {
                entity.setState(WaterStreamEntity.STATE_RING_COMBAT_DISMISS);
            } else {
                entity.setState(WaterStreamEntity.STATE_RING_EXPANDING);
            }
            entity.setRingExpanding(true);

            Player player = entity.getTargetPlayer();
            if (player != null) {
                entity.level().playSound(null,
                        player.getX(), player.getY(), player.getZ(),
                        SoundEvents.TRIDENT_RIPTIDE_3, SoundSource.PLAYERS, 0.8f, 1.2f);
            }
        }
    }

}
