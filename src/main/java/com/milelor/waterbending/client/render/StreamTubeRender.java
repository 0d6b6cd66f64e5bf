/*
 * Builds translucent tube geometry for a water stream entity: a main tube that arcs from the
 * stream's source block over to the target player's hand, and feeder streams that curve from
 * points around the source onto the surface of a ball. Both methods sample a curve into ring
 * centers and unit tangents, then emit one flat-shaded quad per ring side between consecutive
 * rings through the RenderUtils vertex helpers. Texture coordinates scroll with entity tick plus
 * partial tick. Each call pushes a pose shifted by minus the camera position, so world-space
 * points land in camera space, and pops it before returning.
 */
package com.milelor.waterbending.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.util.WaterBendingMath;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders the 3D cylindrical water stream with a flowing texture.
 */
public class StreamTubeRender {

    /**
     * TS is the number of quads around each tube ring, TSEG the number of segments along the curve
     * (TSEG + 1 rings), and TR the tube radius before tapers; a full tube is 10 × 28 = 280 quads.
     */
    private static final int TS = 10;
    private static final int TSEG = 28;
    private static final float TR = 0.18f;
    private static final int FS = 6;
    /**
     * FP is the number of segments each feeder curve is split into (FP + 1 sampled points), and FR
     * the base feeder radius that each stream scales.
     */
    private static final int FP = 40;
    private static final float FR = 0.1f;

    /**
     * growth and streamStart are curve fractions bounding the visible part of the tube: segments
     * whose start fraction lies outside streamStart..growth are skipped. pt is the partial tick,
     * used both for the hand position and the texture scroll.
     */
    public static void renderTube(PoseStack ps, MultiBufferSource buf, WaterStreamEntity e, Player target,
            float growth, float streamStart, float pt, Vec3 cam) {
        Vec3 src = Vec3.atCenterOf(e.getSourcePos()), hand = WaterBendingMath.getPlayerHandPos(target, pt);
        // The control point is the midpoint of source and hand raised 2.5 blocks, which bends the
        // tube into an arc; for a source at (0, 64, 0) and a hand at (4, 66, 0) it is (2, 67.5,
        // 0).
        Vec3 ctrl = src.add(hand).scale(0.5).add(0, 2.5, 0);
        VertexConsumer vc = buf.getBuffer(RenderTypes.entityTranslucent(RenderUtils.TEXTURE));
        // Points below are absolute world coordinates, so the pose is shifted by minus the camera
        // position; the matching popPose at the end restores the caller's stack.
        ps.pushPose(); ps.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = ps.last().pose(); PoseStack.Pose p = ps.last();
        // Scroll phase advancing 0.05 per tick; it feeds both the texture offset and the radius
        // wobble.
        float t = (e.tickCount + pt) * 0.05f;
        // Rings are sampled once, so segment i and segment i + 1 share ring i + 1 exactly and the
        // quads meet without gaps.
        Vec3[] cs = new Vec3[TSEG + 1], ts = new Vec3[TSEG + 1];
        for (int i = 0; i <= TSEG; i++) {
            // Ring i sits at curve fraction i / TSEG, the fraction the segment window and the
            // tapers below read it at; the window ends the tube at the visible tip.
            float tt = i / (float) TSEG;
            cs[i] = WaterBendingMath.bezier(src, ctrl, hand, tt);
            Vec3 d = WaterBendingMath.bezierDerivative(src, ctrl, hand, tt);
            // A near-zero derivative falls back to straight up, so normalize is never applied to a
            // near-zero vector.
            ts[i] = d.lengthSqr() > 1e-4 ? d.normalize() : new Vec3(0, 1, 0);
        }
        // Taper near currently visible growing tip and near launch source.
        int taperEndStart = Math.max(0, (int)(growth * TSEG) - 5);
        // The source taper covers rings up to five past floor(streamStart × TSEG).
        int taperSrcEnd = (int)(streamStart * TSEG) + 5;
        for (int i = 0; i < TSEG; i++) {
            float seg = i / (float) TSEG;
            // Skip segments outside the current column window.
            if (seg < streamStart || seg > growth) continue;

            // Smooth taper near tip using a cosine curve
            float taperFactor = 1f;
            // Drawn segments satisfy i ≤ growth × TSEG, so taperT stays within 0..1 and the factor
            // runs from 1 down toward 0.15. With growth 1 the last drawn segment, i = 27, has
            // taperT 0.8 and a factor of about 0.41. Growth at or below 0.1 skips the tip taper.
            if (i >= taperEndStart && growth > 0.1f) {
                float taperT = (float)(i - taperEndStart) / 5f;
                taperFactor = 0.15f + 0.85f * (float)Math.cos(taperT * Math.PI * 0.5);
            }

            // Source taper: smooth sine-based convergence at the launch end.
            if (streamStart > 0.01f && i < taperSrcEnd) {
                // sourceT rises from 0 at the start of the visible window to 1 five segments
                // later, so the radius grows from 0.15 to full width over that span; the clamp
                // holds it at 1 beyond.
                float sourceT = (seg - streamStart) / (5f / TSEG);
                sourceT = Math.max(0f, Math.min(1f, sourceT));
                float srcTaper = 0.15f + 0.85f * (float)Math.sin(sourceT * Math.PI * 0.5);
                taperFactor *= srcTaper;
            }

            // The ±0.01 wobble is scaled by the taper along with the base radius, so it shrinks
            // with the tube; an untapered segment varies between 0.17 and 0.19.
            float r = TR * taperFactor + (float)Math.sin(seg * 8f + t * 15f) * 0.01f * taperFactor;
            Vec3 c1 = cs[i], c2 = cs[i + 1];
            // Each ring gets its own frame from its tangent, and its points come from
            // RenderUtils.circlePoint on that frame.
            Vec3[] f1 = RenderUtils.perpFrame(ts[i]), f2 = RenderUtils.perpFrame(ts[i + 1]);
            // v runs along the tube and subtracts the scroll phase, so a fixed texture row sits at
            // curve fraction v + t and moves toward the hand end over time; u wraps once around
            // the ring.
            float v1 = seg - t, v2 = ((i + 1) / (float) TSEG) - t;
            for (int j = 0; j < TS; j++) {
                float a1 = (float)(2 * Math.PI * j / TS), a2 = (float)(2 * Math.PI * (j + 1) / TS);
                float u1 = j / (float) TS, u2 = (j + 1) / (float) TS;
                Vec3 va = RenderUtils.circlePoint(c1, f1, r, a1), vb = RenderUtils.circlePoint(c1, f1, r, a2);
                Vec3 vc2 = RenderUtils.circlePoint(c2, f2, r, a1), vd = RenderUtils.circlePoint(c2, f2, r, a2);
                // One flat normal per quad, from the cross product of the edge along the tube and
                // the edge around the ring; a nearly degenerate quad gets an up normal instead.
                Vec3 fn = vc2.subtract(va).cross(vb.subtract(va));
                if (fn.lengthSqr() > 1e-4) {
                    fn = fn.normalize();
                } else {
                    fn = new Vec3(0, 1, 0);
                }
                // The vertices walk the quad's perimeter: ring one at a1, ring two at a1, ring two
                // at a2, ring one at a2.
                RenderUtils.vtx(vc, m, p, va, u1, v1, (float)fn.x,(float)fn.y,(float)fn.z);
                RenderUtils.vtx(vc, m, p, vc2, u1, v2, (float)fn.x,(float)fn.y,(float)fn.z);
                RenderUtils.vtx(vc, m, p, vd, u2, v2, (float)fn.x,(float)fn.y,(float)fn.z);
                RenderUtils.vtx(vc, m, p, vb, u2, v1, (float)fn.x,(float)fn.y,(float)fn.z);
            }
        }
        ps.popPose();
    }

    /** Feeder streams that arrive AT the ball surface (not through its center) */
    public static void renderFeederStreams(PoseStack ps, MultiBufferSource buf, WaterStreamEntity e,
            Player target, float pt, Vec3 cam, Vec3 ballPos, float ballSize, int count) {
        // Draws the full length of every feeder curve.
        renderFeederStreams(ps, buf, e, target, pt, cam, ballPos, ballSize, count, 1.0f);
    }

    /**
     * drawLength scales how many of the FP segments are drawn; centers holds FP + 1 points, so FP
     * × drawLength must stay at most FP.
     */
    public static void renderFeederStreams(PoseStack ps, MultiBufferSource buf, WaterStreamEntity e,
            Player target, float pt, Vec3 cam, Vec3 ballPos, float ballSize, int count, float drawLength) {
        VertexConsumer vc = buf.getBuffer(RenderTypes.entityTranslucent(RenderUtils.TEXTURE));
        ps.pushPose(); ps.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = ps.last().pose(); PoseStack.Pose p = ps.last();
        float time = (e.tickCount + pt) * 0.05f;
        Vec3 waterSource = Vec3.atCenterOf(e.getSourcePos());

        for (int f = 0; f < count; f++) {
            // Spread start points evenly around the water source
            float ao = (float)(2 * Math.PI * f / count);
            // Stream f starts 2 + 0.5f blocks out, so stream 0 sits 2 blocks from the source
            // center and stream 3 sits 3.5 blocks out.
            float srcSpread = 2.0f + f * 0.5f; // spread start points far apart
            Vec3 p0 = waterSource.add(Math.cos(ao) * srcSpread, 0.3, Math.sin(ao) * srcSpread);
            // Each stream arrives from a distinct direction on the ball
            float arrivalPhi = ao + time * 0.3f; // slowly orbit
            // Latitude below the equator, varied per stream
            float arrivalTheta = (float)(Math.PI * 0.55 + Math.PI * 0.3 * ((float)f / Math.max(1, count))); // 99° to 153°
            float sx = (float)(Math.sin(arrivalTheta) * Math.cos(arrivalPhi));
            float sy = (float)(Math.cos(arrivalTheta));
            float sz = (float)(Math.sin(arrivalTheta) * Math.sin(arrivalPhi));
            Vec3 arrivalNormal = new Vec3(sx, sy, sz);
            // The arrival point sits 1% outside the surface, so the end ring is not buried in the
            // ball.
            Vec3 p3 = ballPos.add(arrivalNormal.scale(ballSize * 1.01));

            // p1: control point lifted and pushed toward the ball — creates visible arc bulge
            Vec3 towardBall = p3.subtract(p0).normalize();
            // The arc lift is 40% of the ball's height above the source, with a minimum of 0.5; a
            // ball 5 blocks up gives 2.0.
            float midHeight = Math.max(0.5f, (float)(ballPos.y - waterSource.y) * 0.4f);
            // p1 sits 35% of the straight distance from the start toward the arrival point, then
            // is lifted by midHeight.
            Vec3 p1 = p0.add(towardBall.scale(p0.distanceTo(p3) * 0.35)).add(0, midHeight, 0);

            // p2: control point outside the arrival point, offset along the normal and sideways
            Vec3 tangentUp = new Vec3(0, 1, 0);
            // Horizontal tangent to the ball at the arrival point; the cross product vanishes only
            // for a vertical normal, and the fallback to the x axis covers that case.
            Vec3 surfaceTangent = arrivalNormal.cross(tangentUp);
            if (surfaceTangent.lengthSqr() < 0.001) surfaceTangent = new Vec3(1, 0, 0);
            surfaceTangent = surfaceTangent.normalize();
            // A cubic's end direction is p3 − p2, here −0.6 along the normal, −0.3 sideways and
            // +0.2 up, all times ballSize, so each stream ends moving inward into the surface,
            // slightly sideways and rising.
            Vec3 p2 = p3.add(arrivalNormal.scale(ballSize * 0.6))
                        .add(surfaceTangent.scale(ballSize * 0.3))
                        .add(0, -ballSize * 0.2, 0);

            // Each stream gets a different radius variation
            float feederR = FR * (0.7f + f * 0.05f); // slightly varied widths

            // Compute curve points + tangents
            Vec3[] centers = new Vec3[FP + 1];
            Vec3[] tangents = new Vec3[FP + 1];
            for (int i = 0; i <= FP; i++) {
                float t = i / (float) FP;
                centers[i] = WaterBendingMath.cubicBezier(p0, p1, p2, p3, t);
                Vec3 d = WaterBendingMath.cubicBezierDeriv(p0, p1, p2, p3, t);
                tangents[i] = d.lengthSqr() > 1e-4 ? d.normalize() : new Vec3(0, 1, 0);
            }

            // Compute visible segment count (grows from 1 to FP with drawLength)
            int maxSeg = Math.max(1, (int)(FP * drawLength));
            for (int i = 0; i < maxSeg; i++) {
                Vec3 c1 = centers[i], c2 = centers[i + 1];
                // Skip segments deeply buried inside ball
                double d1 = c1.distanceTo(ballPos), d2 = c2.distanceTo(ballPos);
                // A segment is dropped only if both ends are within 90% of the radius; a segment
                // with just one end inside still draws.
                if (d1 < ballSize * 0.9 && d2 < ballSize * 0.9) continue;
                // Push segment ends that sit inside the ball out to its surface
                if (d2 < ballSize * 0.95) {
                    Vec3 dir = c2.subtract(ballPos).normalize();
                    c2 = ballPos.add(dir.scale(ballSize * 1.01));
                }
                float seg = i / (float) FP;
                // pulse stays in 0..1 and drives colour and alpha; the f-based phase terms here
                // and in r keep neighbouring streams out of step.
                float pulse = 0.5f + 0.5f * (float)Math.sin(seg * 10f - time * 8f + f * 2);
                float r = feederR + (float)Math.sin(seg * 6f + time * 12f + f * 3) * 0.01f;
                Vec3[] f1 = RenderUtils.perpFrame(tangents[i]), f2 = RenderUtils.perpFrame(tangents[Math.min(i + 1, FP)]);
                float FS2 = 6;
                // v scrolls with the opposite sign to the main tube's offset and at 1.8 times its
                // rate.
                float v1 = seg + time * 1.8f, v2 = ((i + 1) / (float) FP) + time * 1.8f;
                for (int j = 0; j < FS2; j++) {
                    float a1 = (float)(2 * Math.PI * j / FS2), a2 = (float)(2 * Math.PI * (j + 1) / FS2);
                    float u1 = j / FS2, u2 = (j + 1) / FS2;
                    Vec3 va = RenderUtils.circlePoint(c1, f1, r, a1), vb = RenderUtils.circlePoint(c1, f1, r, a2);
                    Vec3 vc2 = RenderUtils.circlePoint(c2, f2, r, a1), vd = RenderUtils.circlePoint(c2, f2, r, a2);
                    Vec3 fn = vc2.subtract(va).cross(vb.subtract(va));
                    if (fn.lengthSqr() > 1e-4) fn = fn.normalize(); else fn = new Vec3(0, 1, 0);
                    // Colour rises with pulse above RenderUtils.WR/WG/WB, and green gains 5 per
                    // stream index; only blue is capped at 255. Alpha ranges from 60% of
                    // RenderUtils.WA at pulse 0 to all of it at pulse 1.
                    int cr = (int)(RenderUtils.WR + pulse * 20), cg = (int)(RenderUtils.WG + pulse * 30 + f * 5), cb = Math.min(255, (int)(RenderUtils.WB + pulse * 15)),
                        ca = (int)(RenderUtils.WA * (0.6f + pulse * 0.4f));
                    RenderUtils.vtxC(vc, m, p, va, u1, v1, cr, cg, cb, ca, (float)fn.x,(float)fn.y,(float)fn.z);
                    RenderUtils.vtxC(vc, m, p, vc2, u1, v2, cr, cg, cb, ca, (float)fn.x,(float)fn.y,(float)fn.z);
                    RenderUtils.vtxC(vc, m, p, vd, u2, v2, cr, cg, cb, ca, (float)fn.x,(float)fn.y,(float)fn.z);
                    RenderUtils.vtxC(vc, m, p, vb, u2, v1, cr, cg, cb, ca, (float)fn.x,(float)fn.y,(float)fn.z);
                }
            }
        }
        ps.popPose();
    }
}
