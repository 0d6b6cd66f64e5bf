/*
 * Compresses a held water ball and releases it as a projectile, only on the server.
 * tickCompressing raises the compress progress each tick with a rising hum. On reaching 1 it flags
 * the ball compressed and returns it to STATE_BALL_READY with an impact sound. fireCompressed
 * spawns a projectile whose speed and damage value grow with progress while its drawn size
 * shrinks, then discards the stream entity.
 */
package com.milelor.waterbending.entity.phase;

import com.milelor.waterbending.ModEntities;
import com.milelor.waterbending.entity.WaterProjectileEntity;
import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.util.WaterBendingMath;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class CompressPhase {

    /**
     * Going from 0 to full compression takes 200 ticks, ten seconds at 20 ticks per second.
     */
    private static final float COMPRESS_RATE = 0.005f;
    /**
     * COMPRESS 狀態 — 持續壓縮水球
     * compressProgress 從 0→1, 達到 1 後進入 CLIMAX
     */
    public static void tickCompressing(WaterStreamEntity entity) {
        if (entity.level().isClientSide()) return;

        float cp = entity.getCompressProgress();

        // 持續壓縮
        cp = Math.min(1.0f, cp + COMPRESS_RATE);
        entity.setCompressProgress(cp);

        // The state change to BALL_READY takes the entity out of this compressing tick.
        if (cp >= 1.0f) {
            // 進入高潮！
            entity.setCompressed(true);
            entity.setState(WaterStreamEntity.STATE_BALL_READY); // BALL state for climax display

            // 高潮音效
            Player climaxTarget = entity.getTargetPlayer();
            if (climaxTarget != null) {
                entity.level().playSound(null, climaxTarget.getX(), climaxTarget.getY(), climaxTarget.getZ(),
                        SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS,
                        1.0F, 0.8F);
            }
        }

        // 壓縮過程中音效 (隨壓縮程度頻率提升)
        Player target = entity.getTargetPlayer();
        // The hum plays every 4th tick and stops above 0.95, leaving the last stretch silent until
        // the climax sound.
        if (target != null && cp < 0.95f && entity.tickCount % 4 == 0) {
            // 音量和頻率隨壓縮增強
            float pitch = 0.5f + cp * 1.5f;  // 0.5 → 2.0
            float volume = 0.2f + cp * 0.6f;   // 0.2 → 0.8
            entity.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.CONDUIT_AMBIENT, SoundSource.PLAYERS,
                    volume, pitch);
        }
    }

    /**
     * COMPRESSED_FIRE 狀態 — 壓縮後釋放水球
     */
    public static void fireCompressed(WaterStreamEntity entity, ServerPlayer player) {
        if (entity.level().isClientSide()) return;

        float originalSize = entity.getBallSize();
        float compressProgress = entity.getCompressProgress();

        // === 發射! ===
        Vec3 look = player.getViewVector(1.0f);
        Vec3 ballPos = WaterBendingMath.computeBallPos(player, originalSize, 0.0f);

        // 壓縮後的水球: 更快 + 更大殺傷力
        float speed = 1.5f + compressProgress * 3.0f; // 1.5 - 4.5
        // With size 0.55 at full compression, speed is 4.5, drawn size 0.044 and damage value
        // 2.75. With no compression they stay 1.5, 0.55 and 0.55.
        float visualSize = originalSize * (1.0f - compressProgress * 0.92f); // 體積縮小
        float trueDamage = originalSize * (1.0f + compressProgress * 4.0f);  // 殺傷力增大

        WaterProjectileEntity proj = new WaterProjectileEntity(
                ModEntities.WATER_PROJECTILE.get(), player.level());
        proj.setPos(ballPos.x, ballPos.y, ballPos.z);
        // The projectile's ball size carries the damage value; the visual size is what is drawn.
        proj.setBallSize(trueDamage);
        proj.setVisualSize(visualSize);
        proj.setOwnerPlayerId(player.getId());
        // With hand -1, a split of this projectile on return gives its children hands 0 and 1.
        proj.setHand(-1);
        proj.setBallPos((float) ballPos.x, (float) ballPos.y, (float) ballPos.z);
        proj.setVelocity(
                (float)(look.x * speed), (float)(look.y * speed), (float)(look.z * speed)
        );
        proj.prevFiredX = ballPos.x;
        proj.prevFiredY = ballPos.y;
        proj.prevFiredZ = ballPos.z;

        player.level().addFreshEntity(proj);

        player.level().playSound(null, ballPos.x, ballPos.y, ballPos.z,
                SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS,
                1.0F, 0.5F);
        // The projectile is added before the ball it replaces is removed.
        entity.discard();
    }
}
