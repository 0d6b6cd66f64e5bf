package com.milelor.waterbending.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Client renderer for ring-related visuals.
 *
 * <p>Constants:
 *   RSEG  – Ring Segments
 *   RTS   – Ring Tube Segments
 *   RTR   – Ring Tube Radius
 */
public class RingRender {

    private static final int RSEG = 64;
    private static final int RTS = 10;
    private static final float RTR = 0.14f;

    /**
     * Entry point for the expanding burst ring.
     * Delegates to the unified {@link #renderRing} with a radius of {@code 2.5 * rp},
     * fading out as {@code rp} grows past 1.
     */
    public static void renderExpandingRing(PoseStack ps, MultiBufferSource buf,
            int tickCount, float pt, Vec3 cam, float rp, Vec3 center) {
        float ringR = rp * 2.5f;
        float alphaScale = Math.max(0, 1f - (rp - 1f) * 0.3f);
        // Fades by 30% per unit of rp beyond 1, reaching zero near rp = 4.33; nearly invisible
        // rings are skipped.
        if (alphaScale <= 0.01f) return;
        // Burst ring uses full tube size and combat progress 0
        renderRing(ps, buf, tickCount, pt, cam, 1f, center, alphaScale, ringR, 1f, 0f);
    }

    /**
     * Entry point for the active / pool ring.
     * Delegates to {@link #renderRing} with {@code combatProgress = 0}.
     */
    public static void renderRing(PoseStack ps, MultiBufferSource buf,
            int tickCount, float pt, Vec3 cam, float rp, Vec3 center, float alphaScale) {
        float ringR = 1.3f * rp;
        // The active ring is 1.3 * rp blocks across in radius, while the burst ring uses 2.5 * rp.
        renderRing(ps, buf, tickCount, pt, cam, rp, center, alphaScale, ringR, 1f, 0f);
    }

    /**
     * Entry point for callers that supply a {@code ringThickness} factor.
     * Delegates to {@link #renderRing} with {@code combatProgress = 0}.
     */
    public static void renderRing(PoseStack ps, MultiBufferSource buf,
            int tickCount, float pt, Vec3 cam, float rp, Vec3 center, float alphaScale, float thickness) {
        float ringR = 1.3f * rp;
        renderRing(ps, buf, tickCount, pt, cam, rp, center, alphaScale, ringR, thickness, 0f);
    }

    /**
     * Combat-aware ring render. {@code combatProgress} linearly interpolates each layer
     * between its passive tilt (0) and its combat tilt (1): the outer layer goes flat,
     * the inner layer goes vertical.
     */
    public static void renderRing(PoseStack ps, MultiBufferSource buf,
            int tickCount, float pt, Vec3 cam, float rp, Vec3 center, float alphaScale,
            float thickness, float combatProgress) {
        float ringR = 1.3f * rp;
        renderRing(ps, buf, tickCount, pt, cam, rp, center, alphaScale, ringR, thickness, combatProgress);
    }

    /**
     * Combat-aware ring render that accepts an explicit spatial radius (in blocks).
     * Tube radius (RTR) still scales with rp * thickness.
     */
    public static void renderRing(PoseStack ps, MultiBufferSource buf,
            int tickCount, float pt, Vec3 cam, float rp, Vec3 center, float alphaScale,
            float ringR, float thickness, float combatProgress) {

        // A center at the world origin is treated as unset, and nothing is drawn.
        if (center.lengthSqr() < 0.001) return;

        VertexConsumer vc = buf.getBuffer(RenderTypes.entityTranslucent(RenderUtils.TEXTURE));

        ps.pushPose();
        ps.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = ps.last().pose();
        PoseStack.Pose p = ps.last();

        float time = (tickCount + pt) * 0.06f;
        // rp grows the tube up to full size, thickness scales it further
        float currentRadius = RTR * Math.min(rp, 1f);
        // The tube grows with rp until rp reaches 1, then stays at RTR times thickness.
        float tubeRadius = currentRadius * thickness;
        float rotOffset = time * 1.5f;
        int a = (int)(170f * alphaScale);

        // Clamp combat progress 0..1
        float cp = Math.max(0f, Math.min(1f, combatProgress));

        // Build 2 layers (0 = outer, 1 = inner)
        for (int ringLayer = 0; ringLayer < 2; ringLayer++) {
            // ── Two-pole tilt interpolation per layer ────────────────────────
            float baseTilt0 = 0.25f;          // outer layer passive tilt
            float baseTilt1 = -0.35f;         // inner layer passive tilt
            float combatTilt0 = 0.0f;         // outer layer combat tilt
            // Pi/2, so at full combat progress the inner layer stands vertical.
            float combatTilt1 = 1.5707963f;   // inner layer combat tilt
            float tilt;
            if (ringLayer == 0) {
                tilt = baseTilt0 + (combatTilt0 - baseTilt0) * cp;
            } else {
                tilt = baseTilt1 + (combatTilt1 - baseTilt1) * cp;
            }
            // The inner layer's segments are rotated a quarter turn so its seams do not line up
            // with the outer layer's.
            float layerOffset = (float)(ringLayer * Math.PI * 0.5f);

            float currentRadiusLayer = ringR * (ringLayer == 0 ? 1.0f : 0.85f);
            float tubeRadiusLayer = tubeRadius * (ringLayer == 0 ? 1.0f : 0.8f);

            for (int i = 0; i < RSEG; i++) {
                float a1 = (float)(Math.PI * 2 * i / RSEG) + rotOffset + layerOffset;
                float a2 = (float)(Math.PI * 2 * (i + 1) / RSEG) + rotOffset + layerOffset;

                Vec3 rc1 = RenderUtils.ringPt(center, currentRadiusLayer, a1, tilt);
                Vec3 rc2 = RenderUtils.ringPt(center, currentRadiusLayer, a2, tilt);

                Vec3 tang = rc2.subtract(rc1);
                // Skips segments whose two ends coincide, such as on a ring of near-zero radius,
                // where no direction can be derived.
                if (tang.lengthSqr() < 1e-5) continue;
                tang = tang.normalize();

                // One frame per segment is used at both ends, so adjacent segments meet at an
                // angle; 64 segments keep the steps small.
                Vec3[] fr = RenderUtils.perpFrame(tang);

                // Higher frequency and amplitude ripples to break up the circular symmetry
                float breath = RenderUtils.s(a1 * 5 + time * 7) * 0.02f + RenderUtils.s(a1 * 3 + time * 4 + 2) * 0.015f + RenderUtils.s(a1 * 8 + time * 6) * 0.01f;

                // Glitch effect when ring thickness is low
                if (thickness < 0.4f) {
                    // Thickness 0.2 gives instability 0.5; at thickness 0 the extra ripple adds up
                    // to 0.07 to the tube radius.
                    float instability = (0.4f - thickness) / 0.4f; // 0.0 to 1.0 as thickness drops
                    breath += (RenderUtils.s(a1 * 12 + time * 15) * 0.04f) * instability
                            + (RenderUtils.s(a1 * 7 + time * 20) * 0.03f) * instability;
                }

                // The ripple is added to the radius, so a tube thinner than the ripple amplitude
                // can have a negative radius and turn inside out.
                float dT = tubeRadiusLayer + breath;

                // Texture V scrolls with time, making the water appear to flow around the ring.
                float v1 = i / (float)RSEG + time * 2;
                float v2 = (i + 1) / (float)RSEG + time * 2;
                for (int j = 0; j < RTS; j++) {
                    float ta1 = (float)(Math.PI * 2 * j / RTS);
                    float ta2 = (float)(Math.PI * 2 * (j + 1) / RTS);
                    float u1 = j / (float)RTS, u2 = (j + 1) / (float)RTS;
                    Vec3 va = RenderUtils.circlePoint(rc1, fr, dT, ta1);
                    Vec3 vb = RenderUtils.circlePoint(rc1, fr, dT, ta2);
                    Vec3 vc2 = RenderUtils.circlePoint(rc2, fr, dT, ta1);
                    Vec3 vd = RenderUtils.circlePoint(rc2, fr, dT, ta2);
                    Vec3 fn = vc2.subtract(va).cross(vb.subtract(va));
                    if (fn.lengthSqr() > 0.0001) fn = fn.normalize();
                    else fn = new Vec3(0, 1, 0);

                    // Inner layer is slightly lighter
                    int brLayer = 71 + ringLayer * 5;
                    int bgLayer = 143 + ringLayer * 10;
                    int bbLayer = Math.min(255, 243);

                    RenderUtils.vtxC(vc, m, p, va, u1, v1, brLayer, bgLayer, bbLayer, a, (float)fn.x, (float)fn.y, (float)fn.z);
                    RenderUtils.vtxC(vc, m, p, vc2, u1, v2, brLayer, bgLayer, bbLayer, a, (float)fn.x, (float)fn.y, (float)fn.z);
                    RenderUtils.vtxC(vc, m, p, vd, u2, v2, brLayer, bgLayer, bbLayer, a, (float)fn.x, (float)fn.y, (float)fn.z);
                    RenderUtils.vtxC(vc, m, p, vb, u2, v1, brLayer, bgLayer, bbLayer, a, (float)fn.x, (float)fn.y, (float)fn.z);
                }
            }
        }

        ps.popPose();
    }

}
