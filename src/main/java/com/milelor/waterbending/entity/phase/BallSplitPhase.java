/*
 * Splits water balls in two. splitOnReturn removes a projectile and spawns two smaller returning
 * children, each with Bezier control points mirrored to either side of the line back to the
 * player's hand. splitInHand leaves the split to BallInventory and adds the splash sound.
 */
package com.milelor.waterbending.entity.phase;

import com.milelor.waterbending.ModEntities;
import com.milelor.waterbending.entity.BallInventory;
import com.milelor.waterbending.entity.WaterProjectileEntity;
import com.milelor.waterbending.util.WaterBendingMath;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public class BallSplitPhase {

    /** 水球回程時分裂成兩顆，沿 Bezier 曲線飛回玩家 */
    public static void splitOnReturn(WaterProjectileEntity proj, ServerPlayer player) {
        Vec3 ballPos = new Vec3(proj.getBallX(), proj.getBallY(), proj.getBallZ());
        // A ball of 1.0 splits into two of 0.8, then four of 0.64.
        float childSize = proj.getBallSize() * 0.8f;

        // A hand of -1 gives children hands 0 and 1, while children of any other ball both inherit
        // the parent's hand.
        boolean isFirstSplit = proj.getHand() == -1;
        int parentHand = isFirstSplit ? -1 : proj.getHand();

        Vec3 playerPos = WaterBendingMath.getPlayerHandPos(player, 0f);
        Vec3 toPlayer = playerPos.subtract(ballPos).normalize();

        // If the path to the player is vertical this axis is zero, and the two arcs lose their
        // sideways spread.
        Vec3 right = toPlayer.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 up = new Vec3(0, 1, 0);

        float dist = (float) ballPos.distanceTo(playerPos);

        for (int i = 0; i < 2; i++) {
            int hand = isFirstSplit ? i : parentHand;
            float side = (i == 0) ? -1f : 1f;

            WaterProjectileEntity child = new WaterProjectileEntity(
                    ModEntities.WATER_PROJECTILE.get(), player.level());
            child.setPos(ballPos.x, ballPos.y, ballPos.z);
            child.setBallSize(childSize);
            child.setOwnerPlayerId(player.getId());
            child.setHand(hand);
            child.setTargetHand(hand);
            child.setBallPos((float) ballPos.x, (float) ballPos.y, (float) ballPos.z);
            child.prevFiredX = ballPos.x;
            child.prevFiredY = ballPos.y;
            child.prevFiredZ = ballPos.z;

            // Bezier 控制點
            float lateralOffset = dist * 0.4f * side;
            // With dist 10, p1 sits 4 to the side, 4.5 up and 2 back toward the ball from the
            // midpoint, while p2 sits 1.2 aside, 2.25 up and 2 toward the player. The arc
            // therefore rises near the ball and flattens near the hand.
            float verticalOffset = dist * 0.3f + 1.5f;

            Vec3 mid = ballPos.add(playerPos).scale(0.5);
            Vec3 p1 = mid.add(right.scale(lateralOffset))
                    .add(up.scale(verticalOffset))
                    .add(toPlayer.scale(-dist * 0.2f));
            Vec3 p2 = mid.add(right.scale(lateralOffset * 0.3f))
                    .add(up.scale(verticalOffset * 0.5f))
                    .add(toPlayer.scale(dist * 0.2f));

            child.setReturnControlPoints(
                    (float) p1.x, (float) p1.y, (float) p1.z,
                    (float) p2.x, (float) p2.y, (float) p2.z);
            // Each child starts at the beginning of its return curve.
            child.setReturning(true);
            child.setReturnT(0f);

            player.level().addFreshEntity(child);
        }

        // 原始水球消失
        proj.discard();

        player.level().playSound(null, ballPos.x, ballPos.y, ballPos.z,
                SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 0.6F, 1.5F);
    }

    /** 手中水球分裂 */
    public static void splitInHand(ServerPlayer player, int hand) {
        BallInventory.splitInHand(player, hand);

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 0.4F, 1.8F);
    }
}
