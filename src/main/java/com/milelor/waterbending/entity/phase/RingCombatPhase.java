/*
 * Runs the combat ring's server-side logic for each tick: damaging entities that touch the ring's
 * edge and pushing out entities that get inside it. The ring is centered on a position computed
 * from the owner, with radius 1.3 × ring progress, and the owner is exempt from both effects.
 * tickCombat runs first and may discard the ring once its thickness is used up, so the barrier
 * only runs while the ring survives.
 */
package com.milelor.waterbending.entity.phase;

import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.util.WaterBendingMath;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class RingCombatPhase {

    private static final float DAMAGE_PER_HIT = 3.0f;
    /**
     * A full ring of thickness 1.0 survives 12 hits (leaving about 0.04), and the 13th hit breaks
     * it.
     */
    private static final float THICKNESS_LOSS_PER_HIT = 0.08f;
    /**
     * Half a second at 20 ticks per second.
     */
    private static final int HIT_COOLDOWN_TICKS = 10;
    private static final float RING_RADIUS = 1.3f;
    /**
     * A target counts as touching the ring only within 0.5 horizontally of the circle's radius.
     */
    private static final float RING_TUBE_TOLERANCE = 0.5f;

    /**
     * Keyed by entity id and shared by every ring, so a cooldown started by one ring also blocks
     * hits from another; each value is the game time the cooldown ends.
     */
    private static final Map<Integer, Long> hitCooldowns = new HashMap<>();

    /**
     * Applies combat damage, then enforces the ring barrier if the ring still exists.
     */
    public static void tickCombatAndBarrier(WaterStreamEntity entity) {
        tickCombat(entity);
        if (!entity.isRemoved()) {
            enforceBarrier(entity);
        }
    }

    /**
     * Blocks ALL entries: any living entity inside the ring gets pushed to the
     * exterior, horizontally away from the ring center.
     */
    private static void enforceBarrier(WaterStreamEntity entity) {
        if (entity.level().isClientSide()) return;
        Player owner = entity.getTargetPlayer();
        if (owner == null) return;

        Vec3 ringCenter = WaterBendingMath.computeRingPos(owner, 0);
        float ringR = RING_RADIUS * entity.getRingProgress();

        // The ±1.5 vertical span of the box matches the vertical test below.
        AABB scanBox = new AABB(
                ringCenter.x - ringR - 1, ringCenter.y - 1.5, ringCenter.z - ringR - 1,
                ringCenter.x + ringR + 1, ringCenter.y + 1.5, ringCenter.z + ringR + 1);

        for (LivingEntity target : entity.level().getEntitiesOfClass(LivingEntity.class, scanBox)) {
            if (target == owner) continue;

            Vec3 toTarget = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(ringCenter);
            double horizontalDist = Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z);
            double verticalDist = Math.abs(toTarget.y);

            // With a radius of 1.3, a target 0.6 from the center is moved out along the same
            // direction to 1.8, keeping its own Y.
            if (horizontalDist < ringR && verticalDist < 1.5) {
                Vec3 outDir = new Vec3(toTarget.x, 0, toTarget.z);
                // A target directly above or below the center has no horizontal direction, so +x
                // is used.
                if (outDir.lengthSqr() < 0.001) outDir = new Vec3(1, 0, 0);
                outDir = outDir.normalize();
                double teleportDist = ringR + 0.5;
                target.teleportTo(
                        ringCenter.x + outDir.x * teleportDist,
                        target.getY(),
                        ringCenter.z + outDir.z * teleportDist);
                // The velocity is replaced rather than added to, so the target always leaves at
                // speed 1.5 outward.
                target.setDeltaMovement(outDir.scale(1.5));
                target.hurtMarked = true;
            }
        }
    }

    public static void tickCombat(WaterStreamEntity entity) {
        if (entity.level().isClientSide()) return;
        Player owner = entity.getTargetPlayer();
        if (owner == null) return;

        float thickness = entity.getRingThickness();
        // A ring with no thickness left is removed before any scan.
        if (thickness <= 0) {
            entity.discard();
            return;
        }

        Vec3 ringCenter = WaterBendingMath.computeRingPos(owner, 0);
        float ringR = RING_RADIUS * entity.getRingProgress();

        // Drop expired hit cooldowns
        hitCooldowns.values().removeIf(end -> end <= entity.level().getGameTime());

        AABB scanBox = new AABB(
                ringCenter.x - ringR - 1, ringCenter.y - 1.0, ringCenter.z - ringR - 1,
                ringCenter.x + ringR + 1, ringCenter.y + 1.0, ringCenter.z + ringR + 1);

        for (LivingEntity target : entity.level().getEntitiesOfClass(LivingEntity.class, scanBox)) {
            if (target == owner) continue;
            // Targets are skipped while they have an entry, and entries are removed only by the
            // sweep above once the game time reaches their end.
            if (hitCooldowns.containsKey(target.getId())) continue;

            Vec3 toTarget = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(ringCenter);
            double horizontalDist = Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z);
            // This is the horizontal miss distance from the circle, with height checked
            // separately: with a radius of 1.3, a target 1.6 out misses by 0.3 and is hit.
            double distFromRing = Math.abs(horizontalDist - ringR);
            double verticalDist = Math.abs(toTarget.y);

            if (distFromRing < RING_TUBE_TOLERANCE && verticalDist < 1.0) {
                target.hurt(entity.level().damageSources().magic(), DAMAGE_PER_HIT);
                // Knockback uses the target's feet rather than its mid-height, so the push also
                // has a vertical part.
                Vec3 knockDir = target.position().subtract(ringCenter).normalize();
                target.setDeltaMovement(target.getDeltaMovement().add(knockDir.scale(1.5)));
                target.hurtMarked = true;

                hitCooldowns.put(target.getId(), entity.level().getGameTime() + HIT_COOLDOWN_TICKS);
                thickness -= THICKNESS_LOSS_PER_HIT;
                // The stored value is clamped at 0, while the local value may go negative for the
                // check below.
                entity.setRingThickness(Math.max(0, thickness));

                // Returning here stops the scan, so no other target is hit once the ring breaks.
                if (thickness <= 0) {
                    entity.discard();
                    return;
                }
            }
        }
    }
}
