/*
 * Draws a translucent water tube that grows from a source point stored on the stream entity to a
 * point on that entity's ring. The path is a cubic Bezier arched upward and raised further until
 * its midpoint clears solid blocks. It is sampled into 31 points, and points still inside solid
 * blocks are pushed up or sideways, then smoothed. Each of the 30 segments becomes six quads, and
 * the last few taper toward the ring's tube radius. Vertices are built in world space and made
 * camera-relative by translating the pose stack, which is pushed and popped inside the call.
 */
package com.milelor.waterbending.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.util.WaterBendingMath;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Keeps no state between calls; every value comes from the entity and the arguments.
 */
public class RingFeedRender {

    // Feed stream geometry constants
    private static final int FFS = 6;        // Feed Stream Segments
    /**
     * Thirty steps give 31 path points (indices 0 to FFP) and 30 drawn segments.
     */
    private static final int FFP = 30;       // Feed Stream Path steps
    private static final float FFR = 0.08f;  // Feed Stream Radius

    /**
     * Must match RingRender.RTR so the merged end of the stream has the same thickness as the ring
     * tube.
     */
    private static final float RTR = 0.14f;  // Ring Tube Radius (same as the active ring)

    public static void renderFeedStream(PoseStack ps, MultiBufferSource buf,
                                  WaterStreamEntity entity, Vec3 ringCenter, float pt, Vec3 cam) {
        float progress = entity.getRingFeedProgress();
        // Below 0.01 nothing is drawn, and the pose stack is left untouched.
        if (progress < 0.01f) return;

        float thickness = entity.getRingThickness();
        float rp = entity.getRingProgress();
        // Uses the same 1.3 * rp radius as RingRender, so the target lies on the drawn ring; for
        // example, rp 1 gives a radius of 1.3 blocks.
        float ringR = rp * 1.3f;

        VertexConsumer vc = buf.getBuffer(RenderTypes.entityTranslucent(RenderUtils.TEXTURE));

        ps.pushPose();
        // All points below are world coordinates, and subtracting the camera turns them into
        // camera-relative vertices.
        ps.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = ps.last().pose();
        PoseStack.Pose p = ps.last();

        float time = (entity.tickCount + pt) * 0.05f;

        // Build cubic bezier curve from source to ring point
        Vec3 src = new Vec3(entity.getRingFeedSrcX(), entity.getRingFeedSrcY(), entity.getRingFeedSrcZ());

        // Target is a point on the ring, facing the source
        float angle = (float) Math.atan2(src.z - ringCenter.z, src.x - ringCenter.x);
        // Equals the outer layer's passive tilt in RingRender.
        float ringTilt = 0.25f;
        Vec3 ringPoint = RenderUtils.ringPt(ringCenter, ringR, angle, ringTilt);

        // Bezier control points — long forward approach
        Vec3 tangent = new Vec3(-Math.sin(angle), 0, Math.cos(angle));
        // The arc is at least 2 high; if the ring point is 4 above the source, it is 4 * 0.5 + 2 =
        // 4.
        float arcHeight = Math.max(2.0f, (float)(ringPoint.y - src.y) * 0.5f + 2.0f);

        // The first control point sits 30% of the straight distance from the source, then is
        // lifted by arcHeight.
        Vec3 cp1 = src.add(ringPoint.subtract(src).normalize().scale(src.distanceTo(ringPoint) * 0.3)).add(0, arcHeight, 0);
        // Offsetting 1.5 along the ring's tangent at the target angle makes the curve arrive
        // roughly along the ring.
        Vec3 cp2 = ringPoint.add(tangent.scale(1.5)).add(0, 0.5, 0);

        // Block collision rerouting
        Level level = entity.level();
        // Only the curve midpoint (t = 0.5) is tested; each blocked try raises the arc by 3, and
        // after five tries the last curve is used even if still blocked.
        for (int attempt = 0; attempt < 5; attempt++) {
            Vec3 mid = WaterBendingMath.cubicBezier(src, cp1, cp2, ringPoint, 0.5f);
            BlockPos midPos = BlockPos.containing(mid.x, mid.y, mid.z);
            if (level.getBlockState(midPos).isSolidRender()) {
                arcHeight += 3.0f;
                cp1 = src.add(ringPoint.subtract(src).normalize().scale(src.distanceTo(ringPoint) * 0.3)).add(0, arcHeight, 0);
                cp2 = ringPoint.add(tangent.scale(1.5)).add(0, arcHeight * 0.3, 0);
            } else {
                break;
            }
        }

        // Only render up to current progress (stream grows toward ring)
        float drawProgress = Math.min(1.0f, progress);

        // Generate Path points and tangent directions
        Vec3[] pts = new Vec3[FFP + 1];
        Vec3[] tans = new Vec3[FFP + 1];
        for (int i = 0; i <= FFP; i++) {
            // Samples cover only t in 0..drawProgress, so all 31 points lie on the grown part;
            // with progress 0.5, i = 15 gives t = 0.25.
            float t = drawProgress * (i / (float) FFP);
            pts[i] = WaterBendingMath.cubicBezier(src, cp1, cp2, ringPoint, t);
            Vec3 deriv = WaterBendingMath.cubicBezierDeriv(src, cp1, cp2, ringPoint, t);
            tans[i] = deriv.lengthSqr() > 0.0001 ? deriv.normalize() : new Vec3(0, 1, 0);
        }

        // Reroute points that lie inside solid blocks
        for (int i = 1; i < FFP; i++) {
            BlockPos bp = BlockPos.containing(pts[i].x, pts[i].y, pts[i].z);
            if (level.getBlockState(bp).isSolidRender()) {
                // Try upward first
                Vec3 rerouted = pts[i];
                // The point is raised up to 8 whole blocks, stopping at the first non-solid one.
                for (int up = 1; up <= 8; up++) {
                    Vec3 tryPt = pts[i].add(0, up, 0);
                    BlockPos tryBp = BlockPos.containing(tryPt.x, tryPt.y, tryPt.z);
                    if (!level.getBlockState(tryBp).isSolidRender()) {
                        rerouted = tryPt;
                        break;
                    }
                }
                // If still stuck, try sideways
                if (rerouted.equals(pts[i])) {
                    Vec3 moveDir = i < FFP ? pts[i + 1].subtract(pts[i]).normalize() : tans[i];
                    Vec3 side = moveDir.cross(new Vec3(0, 1, 0)).normalize();
                    for (int side_dist = 1; side_dist <= 5; side_dist++) {
                        for (float s : new float[]{1, -1}) {
                            // At each distance from 1 to 5, both sides are tried, each one block
                            // higher.
                            Vec3 tryPt = pts[i].add(side.scale(side_dist * s)).add(0, 1, 0);
                            BlockPos tryBp = BlockPos.containing(tryPt.x, tryPt.y, tryPt.z);
                            if (!level.getBlockState(tryBp).isSolidRender()) {
                                rerouted = tryPt;
                                break;
                            }
                        }
                        if (!rerouted.equals(pts[i])) break;
                    }
                }
                // If no clear spot was found, the point keeps its blocked position.
                pts[i] = rerouted;
                // Recalculate tangent at this point
                if (i < FFP) {
                    Vec3 newTan = pts[i + 1].subtract(pts[i]);
                    tans[i] = newTan.lengthSqr() > 0.0001 ? newTan.normalize() : tans[i];
                }
            }
        }

        // Smooth rerouted points
        for (int pass = 0; pass < 2; pass++) {
            // Averaging in place means each point uses its already smoothed predecessor; points 0,
            // 1, FFP-1 and FFP are never moved.
            for (int i = 2; i < FFP - 1; i++) {
                pts[i] = pts[i - 1].add(pts[i]).add(pts[i + 1]).scale(1.0 / 3.0);
            }
        }
        // Recalculate tangents after smoothing
        for (int i = 0; i < FFP; i++) {
            // tans[FFP] is not recomputed here and keeps its earlier value.
            Vec3 nextPt = pts[Math.min(i + 1, FFP)];
            Vec3 diff = nextPt.subtract(pts[i]);
            tans[i] = diff.lengthSqr() > 0.0001 ? diff.normalize() : new Vec3(0, 1, 0);
        }

        // Merge zone: the last segments of the feed stream blend into the ring
        int mergeStart = Math.max(0, 26);
        // This is the ring's tube radius before thickness ripples; with rp 1 and thickness 1 it is
        // 0.14.
        float targetRadius = RTR * Math.min(rp, 1f) * thickness;

        // Render each segment; v2 uses (i+1)/FFP so adjacent segments share texture coordinates
        for (int i = 0; i < FFP; i++) {
            Vec3 p1 = pts[i];
            Vec3 p2 = pts[i + 1];
            float segProgress = i / (float)FFP;

            // Pulse travelling along the stream
            float flicker = 0.5f + 0.5f * RenderUtils.s(segProgress * 8f - time * 6f);
            float radius = FFR + RenderUtils.s(segProgress * 5f + time * 10f) * 0.01f;

            // In merge zone: blend radius and ensure seamless joining
            if (i >= mergeStart) {
                // mergeFrac runs 0, 0.25, 0.5, 0.75, so the last segment's radius stops three
                // quarters of the way to targetRadius.
                float mergeFrac = (float)(i - mergeStart) / (FFP - mergeStart);
                radius = FFR + (targetRadius - FFR) * mergeFrac;
                radius += RenderUtils.s(segProgress * 5f + time * 10f) * 0.01f;
            }

            Vec3[] f1 = RenderUtils.perpFrame(tans[i]);
            Vec3[] f2 = RenderUtils.perpFrame(tans[Math.min(i + 1, FFP)]);

            float v1 = segProgress + time * 3f;
            // Using (i+1)/FFP makes this segment's far edge share v with the next segment's near
            // edge, and the time term scrolls the texture.
            float v2 = ((i + 1) / (float)FFP) + time * 3f;

            for (int j = 0; j < FFS; j++) {
                float a1 = (float)(2 * Math.PI * j / FFS);
                float a2 = (float)(2 * Math.PI * (j + 1) / FFS);
                float u1 = j / (float) FFS, u2 = (j + 1) / (float) FFS;

                // Shared edges between adjacent segments for seamless mesh
                Vec3 va = RenderUtils.circlePoint(p1, f1, radius, a1);
                Vec3 vb = RenderUtils.circlePoint(p1, f1, radius, a2);
                Vec3 vc2 = RenderUtils.circlePoint(p2, f2, radius, a1);
                Vec3 vd = RenderUtils.circlePoint(p2, f2, radius, a2);

                // A single flat normal per quad comes from two of its edges, with an upward
                // fallback for degenerate quads.
                Vec3 fn = vc2.subtract(va).cross(vb.subtract(va));
                if (fn.lengthSqr() > 0.0001) fn = fn.normalize();
                else fn = new Vec3(0, 1, 0);

                // The color brightens with flicker; at flicker 1 it is 108, 188, 243 with alpha
                // 170.
                int br = (int)(0x53 + flicker * 25);
                int bg = (int)(0x9e + flicker * 30);
                int bb = Math.min(255, (int)(0xe4 + flicker * 15));
                int ba = (int)(0xaa * (0.6f + flicker * 0.4f));

                // Vertices go in the order va, vc2, vd, vb around the quad.
                RenderUtils.vtxC(vc, m, p, va, u1, v1, br, bg, bb, ba, (float)fn.x, (float)fn.y, (float)fn.z);
                RenderUtils.vtxC(vc, m, p, vc2, u1, v2, br, bg, bb, ba, (float)fn.x, (float)fn.y, (float)fn.z);
                RenderUtils.vtxC(vc, m, p, vd, u2, v2, br, bg, bb, ba, (float)fn.x, (float)fn.y, (float)fn.z);
                RenderUtils.vtxC(vc, m, p, vb, u2, v1, br, bg, bb, ba, (float)fn.x, (float)fn.y, (float)fn.z);
            }
        }

        // This pairs with the push above, so the camera translation does not leak into later
        // rendering.
        ps.popPose();
    }
}
