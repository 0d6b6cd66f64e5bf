package com.milelor.waterbending.entity.phase;

import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.util.WaterBendingMath;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Refills a damaged ring by drawing a stream from nearby water to it.
 */
public class RingReplenishPhase {

    private static final float FEED_GROW_RATE = 0.05f;
    private static final float REPLENISH_RATE = 0.02f;      // per tick, after feed is full
    private static final float FEED_RECEDE_RATE = 0.02f;
    private static final int RECEDE_DELAY_TICKS = 60;        // 3 seconds at 20 tps

    /**
     * Tick the replenishment machine:
     * 1. If thickness < 1.0, look for nearby water and start feeding
     * 2. Feed grows along a straight path from source to ring
     * 3. Once feed reaches ring, thickness fills progressively
     * 4. Once thickness is full, feed holds for 3s then recedes
     */
    public static void tickReplenish(WaterStreamEntity entity) {
        if (entity.level().isClientSide()) return;

        float thickness = entity.getRingThickness();
        boolean replenishing = entity.isRingReplenishing();
        float feedProgress = entity.getRingFeedProgress();
        boolean receding = entity.isRingFeedReceding();

        // Stop receding and reset the timer when thickness drops
        if (thickness < 1.0f && receding) {
            receding = false;
            entity.ringRecedeTimer = 0;
            entity.setRingFeedReceding(false);
        }

        // Start looking for water if ring is damaged and not already feeding
        if (thickness < 1.0f && !replenishing) {
            BlockPos waterSource = findNearbyWater(entity);
            if (waterSource != null) {
                entity.setRingReplenishing(true);
                entity.setRingFeedSource(
                        waterSource.getX() + 0.5f,
                        waterSource.getY() + 0.5f,
                        waterSource.getZ() + 0.5f);
                entity.setRingFeedProgress(0.0f);
                entity.setRingFeedReceding(false);
                entity.ringRecedeTimer = 0;
                replenishing = true;
            }
        }

        // Nothing to animate or damage when no feed is active.
        if (!replenishing) return;

        // === Damage entities along the stream ===
        if (feedProgress > 0.01f) {
            damageAlongStream(entity, feedProgress);
        }

        // === Feed growth phase ===
        if (!receding) {
            if (feedProgress < 1.0f) {
                // Feed growing toward ring
                feedProgress = Math.min(1.0f, feedProgress + FEED_GROW_RATE);
                entity.setRingFeedProgress(feedProgress);
            } else if (thickness < 1.0f) {
                // Feed has reached ring, fill thickness progressively
                thickness = Math.min(1.0f, thickness + REPLENISH_RATE);
                entity.setRingThickness(thickness);
                // Restarts the hold countdown each time thickness rises, so the 3-second hold
                // counts from full thickness.
                entity.ringRecedeTimer = 0;
            } else {
                // Thickness full, wait before receding
                entity.ringRecedeTimer++;
                // At 60 ticks the receding flag is set; it takes effect on the next tick.
                if (entity.ringRecedeTimer >= RECEDE_DELAY_TICKS) {
                    entity.setRingFeedReceding(true);
                }
            }
        } else {
            // Feed receding (pulling water back)
            feedProgress -= FEED_RECEDE_RATE;
            if (feedProgress <= 0) {
                // Feed fully retracted, re-enter idle
                entity.setRingReplenishing(false);
                entity.setRingFeedProgress(0.0f);
                entity.setRingFeedReceding(false);
                entity.ringRecedeTimer = 0;
            } else {
                entity.setRingFeedProgress(feedProgress);
            }
        }
    }

    /**
     * Samples points along the feed path, damaging entities that the stream touches.
     * Uses small sphere checks along the visible portion of the stream.
     */
    private static void damageAlongStream(WaterStreamEntity entity, float feedProgress) {
        Level level = entity.level();
        Player owner = entity.getTargetPlayer();
        if (owner == null) return;

        Vec3 source = new Vec3(
                entity.getRingFeedSrcX(), entity.getRingFeedSrcY(), entity.getRingFeedSrcZ());
        Vec3 ringCenter = WaterBendingMath.computeRingPos(owner, 0);
        float dmgRadius = 1.5f;
        float damage = 6.0f;

        // Check spheres along the visible segment of the stream
        int checks = 10;
        Set<LivingEntity> hit = new HashSet<>();
        for (int s = 0; s < checks; s++) {
            // At progress 0.5 the points span the first half of the path, 0 to 0.5.
            float t = (float) s / (checks - 1) * feedProgress;
            Vec3 point = source.lerp(ringCenter, t);

            AABB box = new AABB(
                    point.x - dmgRadius, point.y - dmgRadius, point.z - dmgRadius,
                    point.x + dmgRadius, point.y + dmgRadius, point.z + dmgRadius);
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box)) {
                if (target == owner) continue;
                // The box lookup is square; this trims hits to a true sphere of radius 1.5.
                if (target.distanceToSqr(point) < dmgRadius * dmgRadius && hit.add(target)) {
                    // Overlapping spheres would reach one target several times per tick, so a
                    // target already hit this tick is skipped.
                    target.hurt(level.damageSources().magic(), damage);
                    Vec3 knockDir = target.position().subtract(point).normalize();
                    target.setDeltaMovement(target.getDeltaMovement().add(knockDir.scale(0.8)));
                    target.hurtMarked = true;
                }
            }
        }
    }

    /**
     * Search for a reachable water block near the player. Checks blocks within
     * a 21x11x21 box around the player, with a sight-line check that no solid
     * blocks block the path. Falls back to the block the player is looking at.
     */
    private static BlockPos findNearbyWater(WaterStreamEntity entity) {
        Level level = entity.level();
        Player player = entity.getTargetPlayer();
        if (player == null) return null;

        BlockPos playerPos = player.blockPosition();

        // Scan box around player
        for (int dx = -10; dx <= 10; dx++) {
            for (int dy = -5; dy <= 5; dy++) {
                for (int dz = -10; dz <= 10; dz++) {
                    BlockPos check = playerPos.offset(dx, dy, dz);
                    if (level.getFluidState(check).is(Fluids.WATER)) {
                        if (hasClearPath(level, player, check)) {
                            return check;
                        }
                    }
                }
            }
        }

        // Also try looking in the player's current view direction
        Vec3 eye = player.getEyePosition();
        // Falls back to a long view ray that reports only water source blocks, so water far out of
        // the box can still be used.
        Vec3 lookEnd = eye.add(player.getViewVector(1.0f).scale(1000.0));
        BlockHitResult hit = level.clip(new ClipContext(eye, lookEnd,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.SOURCE_ONLY, player));
        if (hit.getType() != HitResult.Type.MISS) {
            BlockPos hitPos = hit.getBlockPos();
            if (level.getFluidState(hitPos).is(Fluids.WATER)) {
                return hitPos;
            }
        }

        return null;
    }

    /**
     * Check that there is no solid block blocking the path between the player
     * and the water block. Uses a raycast from eye to water center.
     */
    private static boolean hasClearPath(Level level, Player player, BlockPos waterPos) {
        Vec3 start = player.getEyePosition();
        Vec3 end = Vec3.atCenterOf(waterPos);
        BlockHitResult hit = level.clip(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A miss means nothing solid lies between eye and water.
        if (hit.getType() == HitResult.Type.MISS) return true;
        // If the ray hit something, it must be at or right next to the water block
        return hit.getBlockPos().distSqr(waterPos) <= 2.25; // within 1.5 blocks (1.5^2)
    }
}
