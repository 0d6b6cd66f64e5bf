/*
 * Carries a thrown water ball back to its owner's hand along a cubic Bézier curve, then either
 * equips it in a hand or turns it into a ready water stream. startReturn must run first: it picks
 * two randomized control points between the ball and the hand, stores them on the projectile, sets
 * the returning flag and resets the curve parameter to zero. tickReturning then advances that
 * parameter on each tick and evaluates the curve from the stored return-start point through the
 * stored control points to the hand's current position. On arrival the water is handed off on the
 * server and the projectile is discarded.
 */
package com.milelor.waterbending.entity.phase;

import com.milelor.waterbending.ModEntities;
import com.milelor.waterbending.entity.BallInventory;
import com.milelor.waterbending.entity.WaterProjectileEntity;
import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.util.WaterBendingMath;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class RecallPhase {

    /**
     * Added to the curve parameter on each tick, so an uninterrupted return takes about 25 ticks
     * (1 / 0.04); the closeness check can end it sooner.
     */
    private static final float RETURN_SPEED = 0.04f;

    public static void startReturn(WaterProjectileEntity projectile, Player player) {
        Vec3 ballPos = new Vec3(projectile.getBallX(), projectile.getBallY(), projectile.getBallZ());
        Vec3 playerPos = WaterBendingMath.getPlayerHandPos(player, 0);

        Vec3 midpoint = ballPos.add(playerPos).scale(0.5);
        float dist = (float) ballPos.distanceTo(playerPos);
        RandomSource rand = projectile.level().getRandom();

        // Ranges from -0.5·dist to +0.5·dist, so the arc bends to either side; with dist 10 and a
        // roll of 0.8 it is 10 × 0.5 × 0.3 × 2 = 3.
        float lateralOffset = dist * 0.5f * (rand.nextFloat() - 0.5f) * 2;
        // Always lifts the arc by 0.15·dist to 0.3·dist, which is 1.5 to 3 blocks for dist 10.
        float verticalOffset = dist * 0.3f * (0.5f + rand.nextFloat() * 0.5f);

        Vec3 toPlayer = playerPos.subtract(ballPos).normalize();
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 perpendicular = toPlayer.cross(up);
        // The cross product with straight up vanishes when the ball sits directly above or below
        // the hand, which leaves no sideways direction, so the x axis is used instead.
        if (perpendicular.lengthSqr() < 0.001) {
            perpendicular = new Vec3(1, 0, 0);
        }
        perpendicular = perpendicular.normalize();

        // p1 sits on one side, raised, and shifted back toward the ball by a fifth of the
        // distance; p2 sits on the other side at half the offset, lower, and shifted toward the
        // player, which gives an S-shaped arc.
        Vec3 p1 = midpoint.add(perpendicular.scale(lateralOffset))
                .add(0, verticalOffset, 0)
                .add(toPlayer.scale(-dist * 0.2));
        Vec3 p2 = midpoint.add(perpendicular.scale(-lateralOffset * 0.5))
                .add(0, verticalOffset * 0.6, 0)
                .add(toPlayer.scale(dist * 0.2));

        projectile.setReturnControlPoints(
                (float) p1.x, (float) p1.y, (float) p1.z,
                (float) p2.x, (float) p2.y, (float) p2.z
        );
        projectile.setReturning(true);
        projectile.setReturnT(0.0f);

        projectile.level().playSound(null,
                ballPos.x, ballPos.y, ballPos.z,
                SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    public static void tickReturning(WaterProjectileEntity projectile) {
        Player player = projectile.getOwnerPlayer();
        // A missing, removed or dead owner leaves nowhere to return to, so the projectile is
        // dropped at once.
        if (player == null || player.isRemoved() || !player.isAlive()) {
            projectile.discard();
            return;
        }

        float t = projectile.getReturnT() + RETURN_SPEED;
        projectile.setReturnT(t);

        Vec3 p0 = new Vec3(projectile.getReturnStartX(), projectile.getReturnStartY(), projectile.getReturnStartZ());
        Vec3 p1 = new Vec3(projectile.getReturnP1X(), projectile.getReturnP1Y(), projectile.getReturnP1Z());
        Vec3 p2 = new Vec3(projectile.getReturnP2X(), projectile.getReturnP2Y(), projectile.getReturnP2Z());
        // The end point is read again on each tick, so the curve follows a player who moves during
        // the return.
        Vec3 p3 = WaterBendingMath.getPlayerHandPos(player, 0);

        // The parameter is capped at 1, so any overshoot lands on the hand instead of running past
        // it.
        Vec3 pos = WaterBendingMath.cubicBezier(p0, p1, p2, p3, Math.min(t, 1.0f));

        projectile.setBallPos((float) pos.x, (float) pos.y, (float) pos.z);

        // The return ends when the parameter reaches 1 or when the ball comes within 1 block of
        // the player's eyes, whichever happens first.
        if (t >= 1.0f || pos.distanceTo(player.getEyePosition()) < 1.0) {
            // Only the server equips the ball or spawns the stream; the projectile is discarded on
            // both sides.
            if (!projectile.level().isClientSide()) {
                int targetHand = projectile.getTargetHand();
                // A negative target hand, or a player that is not a ServerPlayer, falls through to
                // spawning a stream.
                if (targetHand >= 0 && player instanceof ServerPlayer sp) {
                    // Damage scales at 15 per unit of ball size, so a ball of size 0.8 is equipped
                    // with 12 damage.
                    float ballDamage = projectile.getBallSize() * 15.0f;
                    BallInventory.equipBall(sp, targetHand, projectile.getBallSize(), ballDamage);
                    Vec3 hand = WaterBendingMath.getPlayerHandPos(player, 0);
                    projectile.level().playSound(null,
                            hand.x, hand.y, hand.z,
                            SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 0.6f, 1.5f);
                } else {
                    // The new stream starts in the ball-ready state at the hand, tied to the
                    // player by id, so the water is still held as a ball without the forming
                    // steps.
                    WaterStreamEntity stream = new WaterStreamEntity(
                            ModEntities.WATER_STREAM.get(), projectile.level());
                    Vec3 hand = WaterBendingMath.getPlayerHandPos(player, 0);
                    stream.setPos(hand.x, hand.y, hand.z);
                    stream.setSourcePos(player.blockPosition());
                    stream.setTargetPlayerId(player.getId());
                    stream.setBallSize(projectile.getBallSize());
                    stream.setState(WaterStreamEntity.STATE_BALL_READY);
                    stream.setBendingActive(true);
                    projectile.level().addFreshEntity(stream);
                    projectile.level().playSound(null,
                            hand.x, hand.y, hand.z,
                            SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 0.6f, 1.5f);
                }
            }
            projectile.discard();
        }
    }
}
