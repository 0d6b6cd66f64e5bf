/*
 * Draws a rippling, textured water sphere in world space that shrinks, darkens, turns opaque and
 * finally shakes as compressProgress rises from 0 to 1. The sphere is built as SR by SS
 * latitude/longitude quads, each corner pushed out along its unit normal by a radius that
 * RenderUtils.rip perturbs over time. Colour, size, ripple strength and jitter are all computed
 * once per call from compressProgress, then shared by every quad. The pose stack is pushed and
 * popped around the drawing, so the caller's pose is left as it was.
 */
package com.milelor.waterbending.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class WaterBallRender {

    /**
     * 16 latitude bands by 20 longitude sectors gives 320 quads, 1280 vertices per call.
     */
    private static final int SR = 16, SS = 20;
    private static final int DARK_R = 12, DARK_G = 18, DARK_B = 160;

    public static void renderWaterBall(PoseStack ps, MultiBufferSource buf,
                                       int tickCount, float pt, Vec3 cam, float originalSize,
                                       Vec3 ballPos, float compressProgress) {
        // A position within about 0.03 blocks of the world origin is treated as unset, and nothing
        // is drawn.
        if (ballPos.lengthSqr() < 0.001) return;


        // At full compression the ball keeps 2% of its size; for example, originalSize 1.0 at
        // progress 0.5 gives 1 - 0.49 = 0.51.
        float visualSize = originalSize * (1f - compressProgress * 0.98f);

        // Fade from light blue towards the dark compressed colour, becoming opaque.
        int cr = (int)(RenderUtils.WR + (DARK_R - RenderUtils.WR) * compressProgress);
        int cg = (int)(RenderUtils.WG + (DARK_G - RenderUtils.WG) * compressProgress);
        int cb = (int)(RenderUtils.WB + (DARK_B - RenderUtils.WB) * compressProgress);
        // Alpha climbs linearly from RenderUtils.WA at progress 0 to fully opaque 255 at progress
        // 1.
        int ca = (int)(RenderUtils.WA + (255 - RenderUtils.WA) * compressProgress);

        float vibX = 0, vibY = 0, vibZ = 0;
        if (compressProgress > 0.7f) {
            // The jitter amplitude ramps from 0 at progress 0.7 to 0.015 blocks at 1.0; at 0.85 it
            // is (0.15 / 0.3) * 0.015 = 0.0075. Different frequencies per axis keep the shake from
            // moving along one line.
            float vibIntensity = Math.min(1.0f, (compressProgress - 0.7f) / 0.3f) * 0.015f;

            vibX = (float)(Math.sin(tickCount * 3.7 + pt) * vibIntensity);
            vibY = (float)(Math.cos(tickCount * 4.3 + pt * 0.7) * vibIntensity);
            vibZ = (float)(Math.sin(tickCount * 2.9 + pt * 1.3) * vibIntensity);
        }

        Vec3 finalPos = ballPos.add(vibX, vibY, vibZ);

        VertexConsumer vc = buf.getBuffer(RenderTypes.entityTranslucent(RenderUtils.BALL_TEXTURE));

        ps.pushPose();
        // The vertices are built from world coordinates, so shifting by the negated camera
        // position turns them into camera-relative positions.
        ps.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = ps.last().pose();
        PoseStack.Pose p = ps.last();

        // Drives both the ripple animation and the texture scroll, using partial ticks for smooth
        // motion between ticks.
        float time = (tickCount + pt) * 0.04f;

        for (int ring = 0; ring < SR; ring++) {
            float t1 = (float)(Math.PI * ring / SR);
            float t2 = (float)(Math.PI * (ring + 1) / SR);

            for (int sec = 0; sec < SS; sec++) {
                float p1 = (float)(2 * Math.PI * sec / SS);
                float p2 = (float)(2 * Math.PI * (sec + 1) / SS);

                // Unit-sphere directions for the quad's four corners, with t as the polar angle
                // from +Y and p as the azimuth. Each one serves as both the vertex offset
                // direction and its lighting normal.
                float n1x = RenderUtils.s(t1) * RenderUtils.c(p1), n1y = RenderUtils.c(t1), n1z = RenderUtils.s(t1) * RenderUtils.s(p1);
                float n2x = RenderUtils.s(t2) * RenderUtils.c(p1), n2y = RenderUtils.c(t2), n2z = RenderUtils.s(t2) * RenderUtils.s(p1);
                float n3x = RenderUtils.s(t2) * RenderUtils.c(p2), n3y = RenderUtils.c(t2), n3z = RenderUtils.s(t2) * RenderUtils.s(p2);
                float n4x = RenderUtils.s(t1) * RenderUtils.c(p2), n4y = RenderUtils.c(t1), n4z = RenderUtils.s(t1) * RenderUtils.s(p2);

                float rippleMult;
                // Ripple strength falls from 1.0 at progress 0 to 0.1 at progress 0.8, then rises
                // again to 0.3 at 1.0. The two branches meet at 0.1, so there is no jump at 0.8.
                if (compressProgress < 0.8f) rippleMult = 1.0f - compressProgress * 1.125f;
                else {
                    float vibPhase = (compressProgress - 0.8f) / 0.2f;
                    rippleMult = 0.10f + vibPhase * 0.20f;
                }

                // Only the deviation of rip from 1 is scaled, so a rippleMult of 0 would give a
                // perfect sphere of radius visualSize.
                float r1 = visualSize * (1.0f + (RenderUtils.rip(n1x, n1y, n1z, time) - 1.0f) * rippleMult);
                float r2 = visualSize * (1.0f + (RenderUtils.rip(n2x, n2y, n2z, time) - 1.0f) * rippleMult);
                float r3 = visualSize * (1.0f + (RenderUtils.rip(n3x, n3y, n3z, time) - 1.0f) * rippleMult);
                float r4 = visualSize * (1.0f + (RenderUtils.rip(n4x, n4y, n4z, time) - 1.0f) * rippleMult);

                // The texture tiles four times around and four times top to bottom, and
                // subtracting time scrolls it around the sphere.
                float u0 = (sec / (float)SS) * 4 - time, u1 = ((sec + 1) / (float)SS) * 4 - time;
                float v0 = (ring / (float)SR) * 4, v1 = ((ring + 1) / (float)SR) * 4;

                // Corners are emitted in the order (t1,p1), (t2,p1), (t2,p2), (t1,p2), so each
                // group of four forms one quad for the translucent entity render type.
                RenderUtils.vtxC(vc, m, p, finalPos.add(n1x * r1, n1y * r1, n1z * r1), u0, v0, cr, cg, cb, ca, n1x, n1y, n1z);
                RenderUtils.vtxC(vc, m, p, finalPos.add(n2x * r2, n2y * r2, n2z * r2), u0, v1, cr, cg, cb, ca, n2x, n2y, n2z);
                RenderUtils.vtxC(vc, m, p, finalPos.add(n3x * r3, n3y * r3, n3z * r3), u1, v1, cr, cg, cb, ca, n3x, n3y, n3z);
                RenderUtils.vtxC(vc, m, p, finalPos.add(n4x * r4, n4y * r4, n4z * r4), u1, v0, cr, cg, cb, ca, n4x, n4y, n4z);
            }
        }
        ps.popPose();
    }
}
