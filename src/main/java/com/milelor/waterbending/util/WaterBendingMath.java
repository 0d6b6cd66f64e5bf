package com.milelor.waterbending.util;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Shared interpolation and player-geometry utilities.
 *
 * <p>All Bézier methods interpolate between control points to produce smooth positional and
 * directional outputs. {@link #computeBallPos(Player, float, float)} and
 * {@link #computeRingPos(Player, float)} derive visual world positions from
 * interpolated player transforms.
 */
public class WaterBendingMath {

    /** Quadratic Bézier interpolation between three {@link Vec3} control points at time {@code t ∈ [0,1]}. */
    public static Vec3 bezier(Vec3 p0, Vec3 p1, Vec3 p2, float t) {
        // Weights u², 2ut and t² always sum to 1, so t = 0 returns p0 and t = 1 returns p2; p1 is
        // pulled toward but not passed through.
        float u = 1 - t;
        return p0.scale(u * u)
                .add(p1.scale(2 * u * t))
                .add(p2.scale(t * t));
    }

    /** Returns the first derivative of {@link #bezier} with respect to {@code t}. */
    public static Vec3 bezierDerivative(Vec3 p0, Vec3 p1, Vec3 p2, float t) {
        // At t = 0 the tangent is 2·(p1 − p0) and at t = 1 it is 2·(p2 − p1); the length is not
        // normalised, so callers wanting a direction must normalise it themselves.
        float u = 1 - t;
        return p1.subtract(p0).scale(2 * u)
                .add(p2.subtract(p1).scale(2 * t));
    }

    /** Cubic Bézier interpolation between four {@link Vec3} control points at time {@code t ∈ [0,1]}. */
    public static Vec3 cubicBezier(Vec3 p0, Vec3 c1, Vec3 c2, Vec3 p3, float t) {
        float u = 1 - t;
        // Bernstein weights u³, 3u²t, 3ut² and t³ sum to 1; the curve passes through p0 and p3
        // only, with c1 and c2 shaping it.
        return p0.scale(u * u * u)
                .add(c1.scale(3 * u * u * t))
                .add(c2.scale(3 * u * t * t))
                .add(p3.scale(t * t * t));
    }

    /** Returns the first derivative of {@link #cubicBezier} with respect to {@code t}. */
    public static Vec3 cubicBezierDeriv(Vec3 p0, Vec3 c1, Vec3 c2, Vec3 p3, float t) {
        float u = 1 - t;
        // Tangent at t = 0 is 3·(c1 − p0) and at t = 1 is 3·(p3 − c2); it is not normalised.
        return c1.subtract(p0).scale(3 * u * u)
                .add(c2.subtract(c1).scale(6 * u * t))
                .add(p3.subtract(c2).scale(3 * t * t));
    }

    /**
     * Computes the interpolated world position of the player's right hand.
     * Offset relative to the player's eye position and facing direction.
     */
    public static Vec3 getPlayerHandPos(Player player, float pt) {
        Vec3 look = player.getViewVector(pt);
        // When the look vector is straight up or down the cross product is zero and normalize()
        // returns a zero vector, so the hand then sits only below and forward of the eye.
        Vec3 right = look.cross(new Vec3(0, 1, 0)).normalize();
        return player.getEyePosition(pt)
                .add(right.scale(0.4))
                .add(0, -0.6, 0)
                .add(look.scale(0.6));
    }

    /**
     * Computes the visual ball position, interpolating from the hand position
     * toward a point above the player's head as ball size grows beyond a threshold.
     *
     * <p>The above-head target uses the player's interpolated world position combined with the
     * look and right vectors to place the ball above the head, offset to the right and forward.
     * It is blended in when {@code ballSize > 0.7} so the ball smoothly rises from the hand.
     *
     * <p>A final clamp ensures the ball never renders below the player's feet.
     *
     * @param player      the bending player
     * @param ballSize    current ball radius
     * @param partialTick interpolation fraction in [0, 1]
     */
    public static Vec3 computeBallPos(Player player, float ballSize, float partialTick) {
        Vec3 handPos = getPlayerHandPos(player, partialTick);
        Vec3 look = player.getViewVector(partialTick);

        // Extra forward push as the ball grows large enough to need personal space
        float extraForward = Math.max(0f, ballSize - 0.5f) * 2.0f +
                Math.max(0f, ballSize - 2.0f) * 1.5f;
        // Push forward is 0 up to size 0.5; for example size 1.0 gives 1.0 block and size 3.0
        // gives 5.0 + 1.5 = 6.5 blocks.
        Vec3 ballAtHand = handPos.add(look.scale(extraForward));

        if (ballSize > 0.7f) {
            // Blend runs from 0 at size 0.7 to 1 at size 1.7 and stays at 1 above that; size 1.2
            // gives 0.5.
            float ballLerp = Math.min(1.0f, (ballSize - 0.7f) / 1.0f);

            // Use smoothed interpolated player world position for stable ball placement
            double playerX = player.xOld + (player.getX() - player.xOld) * partialTick;
            // xOld/yOld/zOld hold the previous tick's position, so this matches where the player
            // is drawn for this partial tick.
            double playerY = player.yOld + (player.getY() - player.yOld) * partialTick;
            double playerZ = player.zOld + (player.getZ() - player.zOld) * partialTick;

            Vec3 right = look.cross(new Vec3(0, 1, 0)).normalize();
            // Side and forward offsets grow once the ball exceeds size 2
            float sideOffset = 1.2f + Math.max(0f, ballSize - 2.0f) * 0.5f;
            float forwardOffset = 0.8f + Math.max(0f, ballSize - 2.0f) * 1.0f;

            Vec3 ballAboveHead = new Vec3(playerX, playerY, playerZ)
                    .add(right.scale(sideOffset))
                    .add(0, player.getBbHeight() + ballSize + 0.3, 0)
                    .add(look.scale(forwardOffset));

            // Linear blend from the hand point toward the above-head point by ballLerp.
            ballAtHand = ballAtHand.add(ballAboveHead.subtract(ballAtHand).scale(ballLerp));
        }

        // Clamp so the ball never dips below the player's feet
        double playerY = player.yOld + (player.getY() - player.yOld) * partialTick;
        // Raised centre sits 0.1 above the feet level plus one radius, so the ball's bottom clears
        // the feet.
        double minY = playerY + ballSize + 0.1;
        // Tests the ball's lowest point against feet height; only y is moved, x and z keep their
        // value.
        if (ballAtHand.y - ballSize < playerY) {
            ballAtHand = new Vec3(ballAtHand.x, minY, ballAtHand.z);
        }
        return ballAtHand;
    }

    /**
     * Computes the visual ring/wave origin position: at mid-body height, centred on the player.
     */
    public static Vec3 computeRingPos(Player player, float partialTick) {
        // getPosition(partialTick) is the interpolated feet position, so this is half the
        // bounding-box height above the feet.
        return player.getPosition(partialTick).add(0, player.getBbHeight() * 0.5, 0);
    }
}
