/*
 * Draws a twisting, tapering funnel of translucent emissive quads around a base point, either at
 * the target player's position for a water tornado or at a mega tornado's own position.
 * renderTornadoAt stacks horizontal slices of angular segments, and it offsets each corner's
 * radius by a spiral ridge value from computeRidge, a ripple term and bottom spray. ridgeColor
 * turns the same ridge value into a trough-to-crest blue, and computeNormal gives each corner a
 * normal. Corner positions depend only on angle, height fraction and time, so the top row of one
 * slice coincides with the bottom row of the next.
 */
package com.milelor.waterbending.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.milelor.waterbending.entity.MegaTornadoEntity;
import com.milelor.waterbending.entity.WaterTornadoEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renderer for the water tornado — whirlpool vortex spiral.
 */
public class TornadoRender {

    /**
     * Angular and vertical resolution: 64 × 48 = 3072 quads per tornado.
     */
    private static final int SEGMENTS = 64;
    private static final int VERTICAL_SLICES = 48;

    /**
     * Trough and crest endpoints of the colour gradient in ridgeColor; CREST_B evaluates to 253.
     */
    private static final int TROUGH_R = 48, TROUGH_G = 98, TROUGH_B = 228;
    private static final int CREST_R = 143, CREST_G = 178, CREST_B = Math.min(255, 253);

    /**
     * The funnel is centered on the target player's position, interpolated between the last and
     * the current tick by pt, rather than on the tornado entity's own position; it uses the
     * entity's interpolated height and its radius.
     */
    public static void renderTornado(PoseStack ps, MultiBufferSource buf, WaterTornadoEntity tornado, Player target, float pt, Vec3 cam) {
        float height = tornado.getLerpedTornadoHeight(pt);
        float baseRadius = tornado.getTornadoRadius();
        int tick = tornado.tickCount;

        Vec3 playerPos = new Vec3(target.xOld + (target.getX() - target.xOld) * pt,
                target.yOld + (target.getY() - target.yOld) * pt,
                target.zOld + (target.getZ() - target.zOld) * pt);

        renderTornadoAt(ps, buf, playerPos, height, baseRadius, tick, pt, cam);
    }

    /**
     * The mega tornado is placed at its own interpolated position, with its own height and base
     * radius.
     */
    public static void renderMegaTornado(PoseStack ps, MultiBufferSource buf, MegaTornadoEntity tornado, float pt, Vec3 cam) {
        Vec3 pos = tornado.getPosition(pt);
        float height = tornado.getHeight();
        float baseRadius = tornado.getBaseRadius();
        renderTornadoAt(ps, buf, pos, height, baseRadius, tornado.tickCount, pt, cam);
    }

    private static void renderTornadoAt(PoseStack ps, MultiBufferSource buf, Vec3 basePos, float height, float baseRadius, int tick, float pt, Vec3 cam) {
        ps.pushPose();
        // Translating to the base point minus the camera lets every vertex below be a local offset
        // from the base.
        ps.translate(basePos.x - cam.x, basePos.y - cam.y, basePos.z - cam.z);

        VertexConsumer vc = buf.getBuffer(RenderTypes.entityTranslucentEmissive(RenderUtils.TEXTURE));
        Matrix4f m = ps.last().pose(); PoseStack.Pose pose = ps.last();
        float time = (float) tick + pt;

        for (int v = 0; v < VERTICAL_SLICES; v++) {
            float t0 = (float) v / (float) VERTICAL_SLICES;
            float t1 = (float)(v + 1) / (float) VERTICAL_SLICES;

            // The funnel spans from height below the base to 1 block above it; with height 6 the
            // span is 7, and each of the 48 slices is about 0.146 tall.
            float bottomY = -height;
            float topY = 1.0f;
            float totalSpan = height + topY;
            float y0 = bottomY + totalSpan * t0;
            float y1 = bottomY + totalSpan * t1;

            // The radius narrows linearly from the full base radius at the bottom to 20% of it at
            // the top.
            float taperFactor0 = 1.0f - t0 * 0.8f;
            float taperFactor1 = 1.0f - t1 * 0.8f;

            // Breathing only — subtle scale oscillation for living feel
            float breathe = 1.0f + RenderUtils.s(time * 0.3f) * 0.03f;

            float localRadius0 = baseRadius * taperFactor0 * breathe;
            float localRadius1 = baseRadius * taperFactor1 * breathe;

            // Sharp spiral ridge amplitude
            float ridgeAmp0 = localRadius0 * 0.3f * (1.0f - t0 * 0.3f);
            float ridgeAmp1 = localRadius1 * 0.3f * (1.0f - t1 * 0.3f);

            // Spiral tightens toward the top
            float spiralTightness0 = 8.0f + t0 * 4.0f;
            float spiralTightness1 = 8.0f + t1 * 4.0f;

            // Rotation — all slices spin at the same rate, offset by height
            float swirlOffset0 = time * 0.4f + t0 * 5.0f;
            float swirlOffset1 = time * 0.4f + t1 * 5.0f;

            // Fade top
            int alpha0 = t0 > 0.85f ? (int)(220.0f - ((t0 - 0.85f) / 0.15f) * 160.0f) : 220;
            int alpha1 = t1 > 0.85f ? (int)(220.0f - ((t1 - 0.85f) / 0.15f) * 160.0f) : 220;

            for (int seg = 0; seg < SEGMENTS; seg++) {
                // In corner names the first digit is the angle (0 = baseAngle0, 1 = baseAngle1)
                // and the second is the row (0 = bottom at t0, 1 = top at t1).
                float baseAngle0 = (float)(2 * Math.PI * seg / SEGMENTS);
                float baseAngle1 = (float)(2 * Math.PI * (seg + 1) / SEGMENTS);

                float a00 = baseAngle0 + swirlOffset0;
                float a10 = baseAngle1 + swirlOffset0;
                float a01 = baseAngle0 + swirlOffset1;
                float a11 = baseAngle1 + swirlOffset1;

                // Whirlpool spiral ridges
                float ridge00 = computeRidge(a00, t0, spiralTightness0, time);
                float ridge10 = computeRidge(a10, t0, spiralTightness0, time);
                float ridge01 = computeRidge(a01, t1, spiralTightness1, time);
                float ridge11 = computeRidge(a11, t1, spiralTightness1, time);

                float r00 = localRadius0 + ridge00 * ridgeAmp0;
                float r10 = localRadius0 + ridge10 * ridgeAmp0;
                float r01 = localRadius1 + ridge01 * ridgeAmp1;
                float r11 = localRadius1 + ridge11 * ridgeAmp1;

                // Surface ripple (subtle, just enough to break perfection)
                float rip00 = RenderUtils.rip(RenderUtils.c(a00), t0, RenderUtils.s(a00), time * 0.03f);
                float rip10 = RenderUtils.rip(RenderUtils.c(a10), t0, RenderUtils.s(a10), time * 0.03f);
                float rip01 = RenderUtils.rip(RenderUtils.c(a01), t1, RenderUtils.s(a01), time * 0.03f);
                float rip11 = RenderUtils.rip(RenderUtils.c(a11), t1, RenderUtils.s(a11), time * 0.03f);

                float ripScale = 0.3f;
                // Only 30% of the ripple's deviation from 1 reaches the radius, so a ripple value
                // of 1.1 scales the radius by 1.03.
                r00 *= (1.0f + (rip00 - 1.0f) * ripScale);
                r10 *= (1.0f + (rip10 - 1.0f) * ripScale);
                r01 *= (1.0f + (rip01 - 1.0f) * ripScale);
                r11 *= (1.0f + (rip11 - 1.0f) * ripScale);

                // Base foam at bottom; the top corners take the spray the slice above gives its
                // bottom corners, none from 0.15 up, so the slices meet without cracks
                if (t0 < 0.15f) {
                    // At the very bottom the spray amplitude is 20% of the local radius, falling
                    // to zero at height fraction 0.15.
                    float sprayFactor = (1.0f - t0 / 0.15f) * 0.2f;
                    float sprayFactor1 = Math.max(0.0f, 1.0f - t1 / 0.15f) * 0.2f;
                    float spray00 = RenderUtils.s(baseAngle0 * 7.0f + time * 5.0f) * sprayFactor;
                    float spray10 = RenderUtils.s(baseAngle1 * 7.0f + time * 5.0f) * sprayFactor;
                    float spray01 = RenderUtils.s(baseAngle0 * 7.0f + time * 5.0f) * sprayFactor1;
                    float spray11 = RenderUtils.s(baseAngle1 * 7.0f + time * 5.0f) * sprayFactor1;
                    r00 += localRadius0 * spray00;
                    r10 += localRadius0 * spray10;
                    r01 += localRadius1 * spray01;
                    r11 += localRadius1 * spray11;
                }

                // Corners are placed from RenderUtils.c and RenderUtils.s of their angle, scaled
                // by their radius, at their row height.
                Vec3 p00 = new Vec3(RenderUtils.c(a00) * r00, y0, RenderUtils.s(a00) * r00);
                Vec3 p10 = new Vec3(RenderUtils.c(a10) * r10, y0, RenderUtils.s(a10) * r10);
                Vec3 p11 = new Vec3(RenderUtils.c(a11) * r11, y1, RenderUtils.s(a11) * r11);
                Vec3 p01 = new Vec3(RenderUtils.c(a01) * r01, y1, RenderUtils.s(a01) * r01);

                // UVs — scroll for flow effect
                float uvRotation = -time * 0.08f;
                // The texture wraps three times around the funnel and scrolls sideways at 0.08 per
                // tick; along the height it repeats four times and scrolls at 0.05 per tick.
                float u0 = (seg / (float) SEGMENTS) * 3.0f + uvRotation;
                float u1 = ((seg + 1) / (float) SEGMENTS) * 3.0f + uvRotation;
                float vv0 = t0 * 4.0f - time * 0.05f;
                float vv1 = t1 * 4.0f - time * 0.05f;

                // Trough/crest color based on ridge
                int[] col00 = ridgeColor(ridge00, t0);
                int[] col10 = ridgeColor(ridge10, t0);
                int[] col01 = ridgeColor(ridge01, t1);
                int[] col11 = ridgeColor(ridge11, t1);

                // Compute normals per-vertex from triangle cross product
                Vec3 n00 = computeNormal(p00, p10, p01);
                Vec3 n10 = computeNormal(p10, p11, p00);
                Vec3 n11 = computeNormal(p11, p01, p10);
                Vec3 n01 = computeNormal(p01, p00, p11);

                // Corners on crests above 0.3 get 20 more alpha, capped at 255.
                int glowA00 = Math.min(255, alpha0 + (ridge00 > 0.3f ? 20 : 0));
                int glowA10 = Math.min(255, alpha0 + (ridge10 > 0.3f ? 20 : 0));
                int glowA01 = Math.min(255, alpha1 + (ridge01 > 0.3f ? 20 : 0));
                int glowA11 = Math.min(255, alpha1 + (ridge11 > 0.3f ? 20 : 0));

                RenderUtils.vtxC(vc, m, pose, p00, u0, vv0, col00[0], col00[1], col00[2], glowA00, (float)n00.x, (float)n00.y, (float)n00.z);
                RenderUtils.vtxC(vc, m, pose, p10, u1, vv0, col10[0], col10[1], col10[2], glowA10, (float)n10.x, (float)n10.y, (float)n10.z);
                RenderUtils.vtxC(vc, m, pose, p11, u1, vv1, col11[0], col11[1], col11[2], glowA11, (float)n11.x, (float)n11.y, (float)n11.z);
                RenderUtils.vtxC(vc, m, pose, p01, u0, vv1, col01[0], col01[1], col01[2], glowA01, (float)n01.x, (float)n01.y, (float)n01.z);
            }
        }

        ps.popPose();
    }

    /**
     * Compute spiral ridge height. Returns -1..1 (negative=trough, positive=crest).
     */
    private static float computeRidge(float angle, float t, float spiralTightness, float time) {
        // Primary spiral
        float spiralPhase = angle * 3.0f + t * spiralTightness - time * 0.5f;
        float ridge = RenderUtils.s(spiralPhase);
        // Secondary counter-spiral for complexity
        ridge += RenderUtils.s(angle * 5.0f + t * spiralTightness * 1.5f - time * 1.5f) * 0.25f;
        // Turbulence near the base
        if (t < 0.2f) {
            // Turbulence weight is 0.3 at the base and fades to zero at height fraction 0.2.
            float chaos = (1.0f - t / 0.2f) * 0.3f;
            ridge += RenderUtils.s(angle * 7.0f + time * 2.0f) * chaos;
        }
        // The summed terms can pass ±1, so the clamp keeps ridgeAmp the largest radius offset the
        // caller can apply.
        return Math.max(-1.0f, Math.min(1.0f, ridge));
    }

    /**
     * Map ridge value to dark blue (trough) → bright blue (crest).
     * ridge range: -1 (deep trough) to +1 (high crest)
     */
    private static int[] ridgeColor(float ridge, float t) {
        // Normalize ridge to 0..1 for interpolation
        float blend = (ridge + 1.0f) * 0.5f;
        // Bottom foam gets extra lightness
        if (t < 0.15f) {
            // Foam adds up to 0.5 to the blend at the base and fades out by height fraction 0.15;
            // a ridge of 0 at the base gives blend 1, the full crest colour.
            float foamBlend = (1.0f - t / 0.15f) * 0.5f;
            blend = Math.min(1.0f, blend + foamBlend);
        }
        // Each channel is interpolated linearly; blend 0.5 gives (95, 138, 240).
        int r = (int)(TROUGH_R + blend * (CREST_R - TROUGH_R));
        int g = (int)(TROUGH_G + blend * (CREST_G - TROUGH_G));
        int b = (int)(TROUGH_B + blend * (CREST_B - TROUGH_B));
        return new int[]{ Math.max(0, Math.min(255, r)), Math.max(0, Math.min(255, g)), Math.max(0, Math.min(255, b)) };
    }

    /** Compute triangle normal from three vertices. */
    private static Vec3 computeNormal(Vec3 v0, Vec3 v1, Vec3 v2) {
        Vec3 a = v1.subtract(v0);
        Vec3 b = v2.subtract(v0);
        Vec3 n = a.cross(b);
        // Near-degenerate triangles, with a squared cross length at or below 1e-4, get an up
        // normal instead of a normalised near-zero vector.
        return n.lengthSqr() > 1e-4 ? n.normalize() : new Vec3(0, 1, 0);
    }
}
