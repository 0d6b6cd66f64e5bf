package com.milelor.waterbending.entity.phase;

import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.util.WaterBendingMath;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CompressedFirePhase {

    /**
     * The beam samples every 0.5 blocks up to 64, so 128 points per tick.
     */
    static final float STREAM_RANGE = 64.0f;
    static final float DAMAGE_PER_TICK = 20.0f;
    static final float SIZE_DRAIN_RATE = 0.002f;

    public static void tick(WaterStreamEntity entity) {
        if (entity.level().isClientSide()) return;

        Player player = entity.getTargetPlayer();
        if (player == null) {
            entity.discard();
            return;
        }

        // An inactive fire drops back to the held-ball state without draining.
        if (!entity.isCompressedFireActive()) {
            // Fire no longer active: fall back to the BALL state
            entity.setState(WaterStreamEntity.STATE_BALL_READY);
            return;
        }

        // Ball size drains over continuous fire
        float size = entity.getBallSize();
        size -= SIZE_DRAIN_RATE;
        // Draining 0.002 per tick, a 0.55 ball lasts about 270 ticks.
        if (size <= 0.01f) {
            entity.setCompressedFireActive(false);
            entity.setBallSize(0f);
            entity.discard();
            return;
        }
        entity.setBallSize(size);

        // Laser ray from player's hand
        Vec3 start = WaterBendingMath.getPlayerHandPos(player, 0f);
        Vec3 look = player.getViewVector(1.0f);
        Set<LivingEntity> hit = new HashSet<>();

        for (float d = 0; d < STREAM_RANGE; d += 0.5f) {
            Vec3 point = start.add(look.scale(d));
            BlockPos bp = BlockPos.containing(point);
            BlockState bs = entity.level().getBlockState(bp);

            if (!bs.isAir()) {
                // 壓縮水流破壞方塊 — 強度足夠強，可以切開大多數方塊
                float destroySpeed = bs.getDestroySpeed(entity.level(), bp);
                // Negative destroy speed means unbreakable (e.g. bedrock), so those blocks are
                // skipped, as is anything harder than 100.
                if (destroySpeed >= 0 && destroySpeed <= 100) {
                    entity.level().destroyBlock(bp, true);
                }
                // The beam ends at the first block, as its render does; once broken, the next tick
                // reaches further.
                break;
            }

            // Boxes from nearby points overlap, so a target already hit this tick is skipped and
            // is hit and pushed only once.
            AABB box = new AABB(point.subtract(1, 1, 1), point.add(1, 1, 1));
            for (LivingEntity target : entity.level().getEntitiesOfClass(LivingEntity.class, box)) {
                if (target == player || !hit.add(target)) continue;
                target.hurt(entity.level().damageSources().magic(), DAMAGE_PER_TICK);
                // Knockback along beam direction
                Vec3 knockDir = look.normalize();
                target.setDeltaMovement(target.getDeltaMovement().add(knockDir.scale(1.5)));
                // Marks the velocity change so it is sent to clients.
                target.hurtMarked = true;
            }
        }

        // Fire tick sound
        if (entity.tickCount % 3 == 0) {
            entity.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.TRIDENT_RIPTIDE_3, SoundSource.PLAYERS, 1.0F, 1.5F);
        }
    }
}
