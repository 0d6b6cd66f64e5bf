/*
 * Draws the balls held in each hand as water balls circling a point in front of and below the
 * eyes, with counts and sizes read from ClientBallInventory. renderHandBalls finds each hand's
 * position and passes it to renderOrbitingBalls. That method spaces the balls evenly on a
 * horizontal circle, bobs them, and draws each one through WaterBallRender.renderWaterBall.
 */
package com.milelor.waterbending.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.milelor.waterbending.client.ClientBallInventory;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class HandBallRender {

    public static void renderHandBalls(PoseStack ps, MultiBufferSource buf,
                                        Player player, int tickCount, float pt, Vec3 cam) {
        if (!ClientBallInventory.hasAny()) return;

        float time = (tickCount + pt) * 0.08f;

        if (ClientBallInventory.hasLeft()) {
            Vec3 handPos = getHandPos(player, pt, true);
            int count = ClientBallInventory.leftCount;
            float size = ClientBallInventory.leftSize;

            renderOrbitingBalls(ps, buf, tickCount, pt, cam, handPos, count, size, time, 0);
        }

        if (ClientBallInventory.hasRight()) {
            Vec3 handPos = getHandPos(player, pt, false);
            int count = ClientBallInventory.rightCount;
            float size = ClientBallInventory.rightSize;

            // The right hand's ball i gets tick tickCount + count + i, while the left hand's ball
            // i gets tickCount + i, so balls in the same slot of the two hands receive different
            // tick values.
            renderOrbitingBalls(ps, buf, tickCount, pt, cam, handPos, count, size, time, count);
        }
    }

    private static void renderOrbitingBalls(PoseStack ps, MultiBufferSource buf,
                                             int tickCount, float pt, Vec3 cam,
                                             Vec3 center, int count, float size,
                                             float time, int indexOffset) {
        if (count <= 0 || size <= 0.001f) return;

        // The orbit shrinks by 0.02 per ball from 0.4, with a floor of 0.15: 5 balls give 0.3, 12
        // give 0.16, and 13 or more give 0.15.
        float orbitRadius = Math.max(0.15f, 0.4f - count * 0.02f);
        float bob = (float) Math.sin(time * 2.0) * 0.05f;

        for (int i = 0; i < count; i++) {
            // Balls are spaced 2π/count apart and all turn together by time, which grows 0.08 per
            // tick.
            float angle = time + (float)(2.0 * Math.PI * i / count);
            float ox = (float) Math.cos(angle) * orbitRadius;
            float oz = (float) Math.sin(angle) * orbitRadius;
            // A shared bob of ±0.05 plus a per-ball wobble of ±0.03, with phases 1.5 apart, keeps
            // the balls from moving in lockstep.
            float oy = bob + (float) Math.sin(time * 3.0 + i * 1.5) * 0.03f;

            Vec3 ballPos = center.add(ox, oy, oz);
            WaterBallRender.renderWaterBall(ps, buf, tickCount + indexOffset + i, pt, cam, size, ballPos, 0f);
        }
    }

    private static Vec3 getHandPos(Player player, float pt, boolean left) {
        Vec3 look = player.getViewVector(pt);
        // look × up points to the player's right in the horizontal plane; for example, looking
        // toward +z gives -x. The left hand uses -0.4 along it, and the point is then moved 0.6
        // down and 0.6 along the look direction.
        Vec3 right = look.cross(new Vec3(0, 1, 0)).normalize();
        float side = left ? -0.4f : 0.4f;
        return player.getEyePosition(pt).add(right.scale(side)).add(0, -0.6, 0).add(look.scale(0.6));
    }
}
