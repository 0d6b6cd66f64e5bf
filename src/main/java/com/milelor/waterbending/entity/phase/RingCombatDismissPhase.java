/*
 * Runs a combat ring after it has been dismissed: on each tick the ring's progress rises and
 * living entities near the growing circle's edge are damaged and knocked outward. The entity is
 * discarded when its owner is null or once progress passes 8. Damage and knockback are applied
 * only on the server.
 */
package com.milelor.waterbending.entity.phase;

import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.util.WaterBendingMath;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class RingCombatDismissPhase {

    private static final float DAMAGE = 8.0f;
    private static final float KNOCKBACK = 2.0f;
    /**
     * Progress rises by 0.25 per tick and the radius is 1.3 times the progress, so at the cutoff
     * of 8 the ring spans about 10.4 blocks.
     */
    private static final float EXPAND_RATE = 0.25f;
    private static final float RING_RADIUS_FACTOR = 1.3f;

    public static void tick(WaterStreamEntity entity) {
        Player owner = entity.getTargetPlayer();
        if (owner == null) {
            entity.discard();
            return;
        }

        float rp = entity.getRingProgress();
        rp += EXPAND_RATE;
        entity.setRingProgress(rp);

        if (rp > 8.0f) {
            entity.discard();
            return;
        }

        if (!entity.level().isClientSide()) {
            Vec3 ringCenter = WaterBendingMath.computeRingPos(owner, 0);
            float ringR = RING_RADIUS_FACTOR * rp;

            // The box is padded by 2 beyond the radius, which covers the 1.5-block band tested
            // below.
            AABB scanBox = new AABB(
                    ringCenter.x - ringR - 2, ringCenter.y - ringR - 2, ringCenter.z - ringR - 2,
                    ringCenter.x + ringR + 2, ringCenter.y + ringR + 2, ringCenter.z + ringR + 2);
            for (LivingEntity target : entity.level().getEntitiesOfClass(
                    LivingEntity.class, scanBox)) {
                if (target == owner) continue;

                Vec3 toTarget = target.position().add(0, target.getBbHeight() * 0.5, 0)
                        .subtract(ringCenter);
                double dist = toTarget.length();

                // This tests the full 3D distance from the ring center to the target's mid-height:
                // with a radius of 5.2, a target 6 away misses the edge by 0.8 and is hit. Hurt is
                // called on each tick the target stays in the band.
                if (Math.abs(dist - ringR) < 1.5) {
                    target.hurt(entity.level().damageSources().magic(), DAMAGE);
                    Vec3 knockDir = toTarget.normalize();
                    target.setDeltaMovement(target.getDeltaMovement().add(knockDir.scale(KNOCKBACK)));
                    // hurtMarked makes the server send the changed velocity to the client.
                    target.hurtMarked = true;
                }
            }
        }
    }
}
