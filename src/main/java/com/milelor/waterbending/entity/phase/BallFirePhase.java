/*
 * Turns water balls held per hand in BallInventory into flying WaterProjectileEntity instances on
 * the server. fireFromHand fires one size from fireOne or every size from fireAll, while
 * fireHomingFromHand always empties a hand, or both hands for hand 2. Each size goes to a spawn
 * helper, which places the projectile at the point from getLeftHandPos or getRightHandPos, aims it
 * along the look vector at speed 1.5 and plays a throw sound.
 */
package com.milelor.waterbending.entity.phase;

import com.milelor.waterbending.ModEntities;
import com.milelor.waterbending.entity.BallInventory;
import com.milelor.waterbending.entity.WaterProjectileEntity;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class BallFirePhase {

    /** 從指定手發射水球（一顆或全部） */
    public static void fireFromHand(ServerPlayer player, int hand, boolean all) {
        if (all) {
            // fireAll 返回所有水球大小，逐顆發射
            List<Float> sizes = BallInventory.fireAll(player, hand);
            Vec3 look = player.getViewVector(1.0F);

            for (int i = 0; i < sizes.size(); i++) {
                float size = sizes.get(i);
                // Balls fired together are staggered backward along the unit look vector. Index 0
                // starts at the hand and index 2 sits 0.3 blocks behind it, so they do not all
                // spawn on one point.
                Vec3 offset = look.scale(-i * 0.15f); // 逐顆往後偏移
                spawnProjectile(player, hand, size, offset);
            }
        } else {
            float size = BallInventory.fireOne(player, hand);
            // fireOne's result is used as the size, and zero or less spawns nothing and plays no
            // sound.
            if (size > 0) {
                spawnProjectile(player, hand, size, Vec3.ZERO);
            }
        }
    }

    private static void spawnProjectile(ServerPlayer player, int hand, float size, Vec3 offset) {
        Vec3 look = player.getViewVector(1.0F);
        float speed = 1.5f;

        // Any hand value other than LEFT takes the right-hand position.
        Vec3 handPos = hand == BallInventory.LEFT ? getLeftHandPos(player) : getRightHandPos(player);
        handPos = handPos.add(offset);

        WaterProjectileEntity proj = new WaterProjectileEntity(
                ModEntities.WATER_PROJECTILE.get(), player.level());
        proj.setPos(handPos.x, handPos.y, handPos.z);
        proj.setBallSize(size);
        proj.setOwnerPlayerId(player.getId());
        proj.setHand(hand);
        proj.setBallPos((float) handPos.x, (float) handPos.y, (float) handPos.z);
        proj.setVelocity(
                (float)(look.x * speed),
                (float)(look.y * speed),
                (float)(look.z * speed)
        );
        // The previous-position fields start at the spawn point, matching setPos and setBallPos,
        // so all three agree on the first tick.
        proj.prevFiredX = handPos.x;
        proj.prevFiredY = handPos.y;
        proj.prevFiredZ = handPos.z;

        player.level().addFreshEntity(proj);

        // Bigger balls sound higher: size 0.55 gives pitch 1.165. A null player means nobody is
        // excluded, so the shooter hears it too.
        player.level().playSound(null, handPos.x, handPos.y, handPos.z,
                SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, 0.8F, 1.0F + size * 0.3F);
    }

    /** 從指定手發射追蹤水球（hand == 2 時雙手同時發射） */
    public static void fireHomingFromHand(ServerPlayer player, int hand) {
        // Left fires before right, and each call drains that hand through fireAll.
        if (hand == 2) {
            fireHomingSingleHand(player, BallInventory.LEFT);
            fireHomingSingleHand(player, BallInventory.RIGHT);
        } else {
            fireHomingSingleHand(player, hand);
        }
    }

    private static void fireHomingSingleHand(ServerPlayer player, int hand) {
        // 追蹤水球：從背包消耗所有球，每顆變成追蹤球
        List<Float> sizes = BallInventory.fireAll(player, hand);
        Vec3 look = player.getViewVector(1.0F);

        for (int i = 0; i < sizes.size(); i++) {
            float size = sizes.get(i);
            Vec3 offset = look.scale(-i * 0.15f);
            spawnHomingProjectile(player, hand, size, offset);
        }
    }

    private static void spawnHomingProjectile(ServerPlayer player, int hand, float size, Vec3 offset) {
        Vec3 look = player.getViewVector(1.0F);
        float speed = 1.5f;

        Vec3 handPos = hand == BallInventory.LEFT ? getLeftHandPos(player) : getRightHandPos(player);
        handPos = handPos.add(offset);

        WaterProjectileEntity proj = new WaterProjectileEntity(
                ModEntities.WATER_PROJECTILE.get(), player.level());
        proj.setPos(handPos.x, handPos.y, handPos.z);
        proj.setBallSize(size);
        proj.setOwnerPlayerId(player.getId());
        proj.setHand(hand);
        // Apart from this flag and the fixed 1.5 pitch below, setup matches spawnProjectile.
        proj.setHoming(true);
        proj.setBallPos((float) handPos.x, (float) handPos.y, (float) handPos.z);
        proj.setVelocity(
                (float)(look.x * speed),
                (float)(look.y * speed),
                (float)(look.z * speed)
        );
        proj.prevFiredX = handPos.x;
        proj.prevFiredY = handPos.y;
        proj.prevFiredZ = handPos.z;

        player.level().addFreshEntity(proj);

        player.level().playSound(null, handPos.x, handPos.y, handPos.z,
                SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, 0.8F, 1.5F);
    }

    /** 獲取左手位置 */
    public static Vec3 getLeftHandPos(Player player) {
        Vec3 look = player.getViewVector(0);
        // Crossing look with world up gives a horizontal vector to the player's right: look
        // (0,0,1) gives (-1,0,0). Looking straight up or down makes it zero, so both hands land on
        // the same point.
        Vec3 right = look.cross(new Vec3(0, 1, 0)).normalize();
        // The hand sits 0.4 blocks to the side, 0.6 below the eyes and 0.6 ahead along the look
        // vector. Only the sign of the side term differs from getRightHandPos.
        return player.getEyePosition()
                .add(right.scale(-0.4))
                .add(0, -0.6, 0)
                .add(look.scale(0.6));
    }

    /** 獲取右手位置 */
    public static Vec3 getRightHandPos(Player player) {
        Vec3 look = player.getViewVector(0);
        Vec3 right = look.cross(new Vec3(0, 1, 0)).normalize();
        return player.getEyePosition()
                .add(right.scale(0.4))
                .add(0, -0.6, 0)
                .add(look.scale(0.6));
    }
}
