package com.milelor.waterbending.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.milelor.waterbending.entity.MegaTornadoEntity;
import com.milelor.waterbending.entity.WaterSphereEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders the 4 spinning water rings around a charged WaterSphere.
 * Each ring is a tube mesh on its own tilted plane. A ring with negative
 * progress is drawn as a whip fired along the player's look direction.
 */
public class SphereRingRender {

    // Ring constants
    private static final int   RSEG   = 48;
    private static final int   RTS    = 8;
    private static final float TUBE_RADIUS = 0.1f;

    // ---- Public entry -------------------------------------------------------

    /**
     * Renders all 4 rings for a fully- or partially-charged sphere.
     * Geometry is built in world space; the pose is offset by the camera position.
     *
     * @param ps     PoseStack
     * @param buf    MultiBufferSource
     * @param sphere The sphere entity (to read charge/ring data)
     * @param center Sphere center in world space
     * @param cam    Camera world position
     * @param time   Animation time
     * @param sphereRadius The visual radius of the sphere body
     */
    public static void renderRings(PoseStack ps, MultiBufferSource buf,
                                   WaterSphereEntity sphere, Vec3 center, Vec3 cam, float time,
                                   float sphereRadius) {
        VertexConsumer vc = buf.getBuffer(RenderTypes.entityTranslucent(RenderUtils.TEXTURE));
        ps.pushPose();
        ps.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = ps.last().pose();
        PoseStack.Pose pose = ps.last();

        boolean allActive = sphere.areAllRingsActive();

        // Player look direction for whips
        Minecraft mc = Minecraft.getInstance();
        // When there is no local player, the whip aims along +Z.
        Vec3 playerLook = mc.player != null
                ? mc.player.getLookAngle()
                : new Vec3(0, 0, 1);

        // ── Tornado info (for streams when sphere becomes tornado) ──
        Vec3 tornadoMid = null;
        float tornadoHeight = 3f, tornadoRotation = 0f;
        boolean playerAbove = false;

        BlockPos tp = sphere.getTornadoPos();
        // A null or origin tornado position means no tornado, and tornadoMid then stays null,
        // which turns off every feed branch below.
        if (tp != null
                && !tp.equals(BlockPos.ZERO)
                && mc.level != null) {
            Vec3 tb = new Vec3(tp.getX() + 0.5, tp.getY(), tp.getZ() + 0.5);
            List<MegaTornadoEntity> nearby = mc.level.getEntitiesOfClass(
                    MegaTornadoEntity.class, mc.player.getBoundingBox().inflate(200.0));
            // Only the first tornado found is used; its interpolated position replaces the
            // block-centered fallback.
            for (var mt : nearby) {
                tornadoHeight = mt.getHeight();
                tornadoRotation = mt.getRotationAngle();
                tb = mt.getPosition(
                        mc.getDeltaTracker().getGameTimeDeltaPartialTick(true));
                break;
            }
            // Streams aim at the vertical middle of the tornado, which by default is 1.5 blocks
            // above its base since the default height is 3.
            tornadoMid = tb.add(0, tornadoHeight * 0.5, 0);
            playerAbove = (center.y > tornadoMid.y);
        }

        for (int ring = 1; ring <= 4; ring++) {
            float progress = sphere.getRingProgress(ring);

            // Skip if ring not active (both charge and feed)
            int feedIdx0 = (ring == 1) ? 1 : (ring == 2) ? 2 : 0;
            float feedProg0 = feedIdx0 > 0 ? sphere.getFeedProgress(feedIdx0) : 0f;
            // A ring with no charge, no feed and no removal in progress draws nothing.
            if (progress == 0 && feedProg0 < 0.01f && !sphere.isRingRemoving(ring)) continue;

            float tilt;
            switch (ring) {
                case 1 -> tilt = (float) Math.PI / 4;
                case 2 -> tilt = -(float) Math.PI / 4;
                // Ring 3 is tilted just short of vertical and ring 4 just short of flat, which
                // likely keeps the computed tangents from collapsing to zero.
                case 3 -> tilt = 1.5697963f;
                case 4 -> tilt = 0.001f;
                default -> tilt = 0;
            }

            // Offset each ring's starting angle so they're spread apart
            float ringOffset = ring * 1.0471976f;

            // Negative progress: whip toward player look direction
            if (progress < 0) {
                renderWhip(vc, m, pose, center, playerLook, sphereRadius, -progress, tilt, time, ring);
            } else {
                // ── Feed state: which ring is being drained? ──
                int feedIdx = (ring == 1) ? 1 : (ring == 2) ? 2 : 0;
                float feedProg = feedIdx > 0 ? sphere.getFeedProgress(feedIdx) : 0f;

                // ── Get drain source for removal ──
                BlockPos srcPos = sphere.getDrainSourcePos(ring);
                Vec3 source = srcPos != null && !srcPos.equals(BlockPos.ZERO)
                        ? new Vec3(srcPos.getX() + 0.5, srcPos.getY() + 0.5, srcPos.getZ() + 0.5) : null;

                // ── Removal state: ring is decaying, dripping into terrain ──
                float remProg = sphere.getRemovalProgress(ring);
                if (remProg > 0.001f && source != null) {
                    // Ring removal: body dissipates, stream drips down to terrain
                    // Alternate apex direction so rings remove from opposite sides
                    boolean useAltApex = (ring % 2 == 0);
                    renderRingRemoval(vc, m, pose, center, sphereRadius, source,
                            progress, remProg, tilt, ringOffset, time, ring, allActive, useAltApex);
                } else if (feedProg > 0.001f && tornadoMid != null
                        && !(feedProg < 0.05f && progress > 0.9f)) {
                    // Ring feeding the tornado
                    boolean retracting = sphere.getTornadoFeedState() == 0;
                    renderUnifiedRingAndFeed(vc, m, pose, center, sphereRadius,
                            tornadoMid, tornadoHeight, tornadoRotation,
                            progress, feedProg, tilt, ringOffset, time, ring,
                            allActive, playerAbove, retracting);
                } else if (progress > 0 && progress < 0.9f) {
                    // Ring materializing: stream bends and becomes the ring
                    if (source != null && !sphere.isRingRemoving(ring) && feedProg < 0.001f) {
                        renderStreamBecomingRing(vc, m, pose, source, center, sphereRadius,
                                progress, tilt, ringOffset, time, ring, allActive);
                    } else {
                        renderStreamRing(vc, m, pose, center, sphereRadius, progress,
                                tilt, ringOffset, time, ring, allActive);
                    }
                } else if (progress > 0) {
                    renderStreamRing(vc, m, pose, center, sphereRadius, progress,
                            tilt, ringOffset, time, ring, allActive);
                }
            }
        }

        ps.popPose();
    }

    // ---- Ring renderer ------------------------------------------------------

    /**
     * Renders a ring arc and the stream leaving it as one continuous tube:
     * the arc ends at the apex nearest the tornado (opposite apex for ring 2),
     * then a short straight exit, a Bézier curve and a spiral up the tornado.
     */
    private static void renderUnifiedRingAndFeed(VertexConsumer vc, Matrix4f m,
            PoseStack.Pose pose, Vec3 center,
            float sphereR,
            Vec3 tornadoMid, float tornadoHeight, float tornadoRotation,
            float ringProgress, float feedProgress,
            float tilt, float ringOffset,
            float time, int ringIdx, boolean allActive,
            boolean playerAbove, boolean retracting) {

        float ringR = sphereR + 0.04f;
        float tubeR = TUBE_RADIUS;

        // --- Apex: entry point on ring closest to tornado ---
        Vec3 apexA = center.add(ringR, 0, 0);
        Vec3 apexB = center.add(-ringR, 0, 0);
        boolean closerIsA = apexA.distanceToSqr(tornadoMid) < apexB.distanceToSqr(tornadoMid);
        boolean useA = (ringIdx == 2) ? !closerIsA : closerIsA;
        float apexAngle = useA ? 0f : (float) Math.PI;

        // --- Ring spin offset ---
        float rot = time * 1.2f + ringOffset;

        // --- Ring portion (keep full ring shape — don't compress) ---
        // At 0% progress: hidden (no segments). At full: entire ring visible.
        boolean fullCircle = (feedProgress < 0.05f && ringProgress > 0.97f);
        // A ring that is not feeding and is nearly complete is drawn closed. Otherwise the arc
        // length follows ringProgress, for example 0.5 gives 24 of 48 segments.
        int ringSegs = fullCircle ? RSEG
                : Math.max(0, (int)(RSEG * Math.min(ringProgress, 1.0f)));

        // --- Feed portion: ALWAYS from actual ring entry to tornado ---
        // DIST-BASED segments so resolution is consistent along the full path
        float dist = (float) center.distanceTo(tornadoMid);
        // Feed segment count scales with distance for an even density. Example: dist 20 with
        // feedProgress 0.5 gives 120 segments, and the count never drops below 4.
        int feedSegs = feedProgress > 0.05f
                ? Math.max(4, (int)(dist * 12 * feedProgress))
                : 0;

        int totalSegs = ringSegs + feedSegs;
        // With fewer than two segments there is no tube to draw, and the tangent and path arrays
        // would be too small to use.
        if (totalSegs < 2) return;

        // DEBUG: log progress values
        if ((int) (time * 20) % 120 == 0) {
            System.out.println("[UnifiedRender] rProg=" + String.format("%.3f", ringProgress)
                    + " fProg=" + String.format("%.3f", feedProgress)
                    + " rSegs=" + ringSegs + " fSegs=" + feedSegs);
        }

        // --- Build ordered path: tail → head ---
        Vec3[] path = new Vec3[totalSegs + 1];

        // Ring arc ends at the apex, only as long as current progress
        Vec3 apexPt = sphereRingPoint(center, ringR, apexAngle, tilt);

        // Ring rotation: spin the ring arc position when fully circular (no stream)
        float spinOffset = fullCircle ? (-time * 1.2f + ringOffset - apexAngle) : 0;

        // Add ring points in drawing order (ending at the apex)
        for (int i = 0; i <= ringSegs; i++) {
            // Ring points run from the far end of the arc toward the apex, so index ringSegs lands
            // exactly on apexAngle (plus spinOffset); the feed stream then continues from that
            // index.
            float a = apexAngle - (float)(Math.PI * 2 * (ringSegs - i) / RSEG) + spinOffset;
            path[i] = sphereRingPoint(center, ringR, a, tilt);
        }

        // Apex tangent for Bezier entry
        float cosT = (float) Math.cos(tilt);
        float sinT = (float) Math.sin(tilt);
        Vec3 apexTangent = useA
                ? new Vec3(0, -sinT, cosT).normalize()
                : new Vec3(0, sinT, -cosT).normalize();

        // Stream path following the ring arc
        if (feedSegs > 0) {
            float spiralTurns = Math.max(2f, tornadoHeight / 4f);
            float baseSpirR = Math.max(1.5f, tornadoHeight * 0.12f);
            float spiralDir = playerAbove ? -1f : 1f;

            // === Path (all drawn, no removal clipping) ===
            // Phase A: short radial line from entry (offset along entry direction)
            // Phase B: Bézier curve into tornado spiral
            Vec3 exitDir = apexPt.subtract(center).normalize();
            // The straight exit reaches its full 1.5 blocks at feedProgress 0.2 and keeps that
            // length afterwards.
            float straightLen = 1.5f * Math.min(1f, feedProgress * 5f); // grows then stays
            Vec3 straightEnd = apexPt.add(exitDir.scale(straightLen));

            // Tornado start: approach from same direction as straight line
            Vec3 tornadoBase = tornadoMid.add(0, -tornadoHeight * 0.5, 0);
            Vec3 approachDir = tornadoBase.subtract(straightEnd).normalize();
            // The Bézier ends short of the tornado base by the base spiral radius plus one block,
            // so the spiral blend starts outside the funnel.
            Vec3 tornadoApproach = tornadoBase.subtract(approachDir.scale(baseSpirR + 1f));

            // Bézier for the tornado transition: starts at end of straight line, ends at tornado
            float curveLen = Math.max(3f, dist * 0.25f);
            Vec3 bp0 = straightEnd;
            Vec3 bp1 = straightEnd.add(exitDir.scale(curveLen));
            Vec3 mid = bp0.add(tornadoApproach).scale(0.5);
            Vec3 bp2 = mid.add(0, Math.max(2.0, dist * 0.08), 0);
            Vec3 bp3 = tornadoApproach;

            // NO removal clipping — always draw full path from entry
            float drawFrac = feedProgress;

            // Straight line segments (first portion of feedSegs)
            int straightSegs = Math.max(2, feedSegs / 10); // ~10% of stream
            for (int i = 1; i <= feedSegs; i++) {
                int idx = ringSegs + i;
                if (idx > totalSegs) break;
                float rawT = (float) i / feedSegs;
                // Scaling by feedProgress keeps the whole segment count inside the visible part of
                // the path, so the stream tip advances without losing resolution.
                float t = rawT * drawFrac;

                if (i <= straightSegs) {
                    // Phase A: straight radial line
                    float lt = (float) i / straightSegs;
                    path[idx] = apexPt.add(exitDir.scale(lt * straightLen));
                } else {
                    // Phase B: Bézier → tornado spiral
                    float curveT = (float)(i - straightSegs) / (feedSegs - straightSegs);
                    float ct = curveT * drawFrac;
                    // The first quarter of the scaled curve parameter follows the Bézier; the
                    // remaining three quarters climb the spiral.
                    if (ct < 0.25f) {
                        float lt = ct / 0.25f;
                        float u = 1f - lt;
                        path[idx] = bp0.scale(u*u*u).add(bp1.scale(3*u*u*lt))
                                .add(bp2.scale(3*u*lt*lt)).add(bp3.scale(lt*lt*lt));
                    } else {
                        float lt = (ct - 0.25f) / 0.75f;
                        float spiralAngle = lt * spiralTurns * 2f * (float) Math.PI
                                + tornadoRotation + (ringIdx - 1) * (float) Math.PI;
                        // The spiral widens quadratically with height. Example: tornadoHeight 16
                        // gives a radius of 0.5 + (1 + 2 + 1.28) = 4.78 at the top, plus the 1.5
                        // offset.
                        float tornadoR = 0.5f + lt * lt *
                                (1f + (float) Math.sqrt(tornadoHeight) * 0.5f + tornadoHeight * 0.08f);
                        float spiralR = tornadoR + 1.5f;
                        Vec3 spiralPos = tornadoBase.add(
                                Math.sin(spiralAngle) * spiralR,
                                lt * tornadoHeight,
                                Math.cos(spiralAngle) * spiralR);
                        if (lt < 0.15f) {
                            float blend = lt / 0.15f;
                            // Smoothstep on the first 15% of the spiral eases the handoff from the
                            // Bézier end point, so the join has no visible kink.
                            blend = blend * blend * (3f - 2f * blend);
                            path[idx] = bp3.scale(1f - blend).add(spiralPos.scale(blend));
                        } else {
                            path[idx] = spiralPos;
                        }
                    }
                }
            }
            // With no ring arc, the path starts at the apex
            if (ringSegs == 0) path[0] = apexPt;
        }

        // --- Compute tangents ---
        Vec3[] tangents = new Vec3[totalSegs + 1];
        for (int i = 0; i <= totalSegs; i++) {
            // Null path entries get a default up tangent, and the drawing loop skips any segment
            // that touches a null.
            if (path[i] == null) { tangents[i] = new Vec3(0, 1, 0); continue; }
            Vec3 next = (i < totalSegs && path[i+1] != null) ? path[i+1] : path[i];
            Vec3 prev = (i > 0 && path[i-1] != null) ? path[i-1] : path[i];
            tangents[i] = next.subtract(prev);
            if (tangents[i].lengthSqr() < 0.0001) tangents[i] = new Vec3(0, 1, 0);
            else tangents[i] = tangents[i].normalize();
        }

        // --- Render tube ---
        int cr = RenderUtils.WR, cg = RenderUtils.WG, cb = RenderUtils.WB, alpha = RenderUtils.WA;

        // Texture flows toward the sphere while retracting, away from it otherwise
        float uvFlow = retracting ? time * 3f : -time * 3f;

        for (int i = 0; i < totalSegs; i++) {
            Vec3 c1 = path[i]; Vec3 c2 = path[i + 1];
            if (c1 == null || c2 == null) continue;

            Vec3[] f1 = RenderUtils.perpFrame(tangents[i]);
            Vec3[] f2 = RenderUtils.perpFrame(tangents[Math.min(i+1, totalSegs)]);

            float seg = (float) i / totalSegs;
            float w = RenderUtils.s(seg * 12f + time * 8f) * 0.025f
                    + RenderUtils.s(seg * 7f + time * 5f + 2f) * 0.018f
                    + RenderUtils.s(seg * 20f + time * 7f) * 0.012f;
            float r = tubeR + w;
            float v1 = (float) i / totalSegs * 8f + uvFlow;
            float v2 = (float)(i+1) / totalSegs * 8f + uvFlow;

            Vec3 segTang = c2.subtract(c1);
            if (segTang.lengthSqr() > 0.0001) segTang = segTang.normalize();
            else segTang = new Vec3(0, 1, 0);

            for (int j = 0; j < RTS; j++) {
                float ta1 = (float)(Math.PI*2*j/RTS), ta2 = (float)(Math.PI*2*(j+1)/RTS);
                Vec3 va = RenderUtils.circlePoint(c1, f1, r, ta1), vb = RenderUtils.circlePoint(c1, f1, r, ta2);
                Vec3 vc2 = RenderUtils.circlePoint(c2, f2, r, ta1), vd = RenderUtils.circlePoint(c2, f2, r, ta2);
                Vec3 fn = vc2.subtract(va).cross(vb.subtract(va));
                if (fn.lengthSqr() > 0.0001) fn = fn.normalize(); else fn = new Vec3(0,1,0);
                RenderUtils.vtxC(vc,m,pose,va,       (float)j/RTS,     v1,cr,cg,cb,alpha,(float)fn.x,(float)fn.y,(float)fn.z);
                RenderUtils.vtxC(vc,m,pose,vc2,      (float)j/RTS,     v2,cr,cg,cb,alpha,(float)fn.x,(float)fn.y,(float)fn.z);
                RenderUtils.vtxC(vc,m,pose,vd,       (float)(j+1)/RTS, v2,cr,cg,cb,alpha,(float)fn.x,(float)fn.y,(float)fn.z);
                RenderUtils.vtxC(vc,m,pose,vb,       (float)(j+1)/RTS, v1,cr,cg,cb,alpha,(float)fn.x,(float)fn.y,(float)fn.z);
            }
            // Only the first and last segments get caps, so the two open ends of the tube are
            // closed.
            if (i == 0) drawCap(vc,m,pose, c1, f1, r, segTang.scale(-1), cr,cg,cb,alpha, RTS);
            if (i == totalSegs-1) drawCap(vc,m,pose, c2, f2, r, segTang, cr,cg,cb,alpha, RTS);
        }
    }

    /**
     * Draws a single water tube stream from a world position into the
     * tornado: a Bézier arc to the tornado base, then a spiral up its height.
     * Only the first feedProgress fraction of the path is drawn.
     */
    private static void renderTornadoFeedStream(VertexConsumer vc, Matrix4f m,
            PoseStack.Pose pose, Vec3 from, Vec3 tornadoMid, float tornadoHeight,
            float feedProgress, float time, int streamIdx, boolean playerAbove) {
        if (feedProgress < 0.01f) return;
        float dist = (float) from.distanceTo(tornadoMid);
        // At least 80 segments are computed; the draw count follows feedProgress and is never
        // below 2.
        int totalSegs = Math.max(80, (int)(dist * 6));
        int segsToDraw = Math.max(2, (int)(totalSegs * feedProgress));
        int sides = 6;
        float tubeR = 0.06f;
        float spiralTurns = Math.max(2f, tornadoHeight / 4f);
        float baseSpirR = Math.max(1.5f, tornadoHeight * 0.12f);
        float spiralDir = playerAbove ? -1f : 1f;
        // The first 25% of the path is the Bézier approach and the remaining 75% is the spiral.
        float travelEnd = 0.25f;

        Vec3 tornadoBase = tornadoMid.add(0, -tornadoHeight * 0.5, 0);
        Vec3 approachDir = tornadoBase.subtract(from).normalize();
        Vec3 bezierEnd = tornadoBase.subtract(approachDir.scale(baseSpirR + 1f));

        // Pre-compute full path
        Vec3[] centers = new Vec3[totalSegs + 1];
        for (int i = 0; i <= totalSegs; i++) {
            float t = (float) i / totalSegs;
            if (t < travelEnd) {
                float lt = t / travelEnd;
                Vec3 p0 = from;
                Vec3 p3 = bezierEnd;
                Vec3 midPt = p0.add(p3).scale(0.5);
                Vec3 p1 = midPt.add(0, Math.max(1.5, dist * 0.08), 0);
                Vec3 p2 = p3.add(0, 1.5 * spiralDir, 0);
                float u = 1f - lt;
                centers[i] = p0.scale(u*u*u).add(p1.scale(3*u*u*lt))
                        .add(p2.scale(3*u*lt*lt)).add(p3.scale(lt*lt*lt));
            } else {
                float lt = (t - travelEnd) / (1f - travelEnd);
                float spiralAngle = lt * spiralTurns * 2f * (float)Math.PI
                        + time * 0.4f + streamIdx * (float)Math.PI;
                float tornadoR = 0.5f + lt * lt *
                        (1f + (float)Math.sqrt(tornadoHeight) * 0.5f + tornadoHeight * 0.08f);
                float spiralR = tornadoR + 1.5f;
                Vec3 spiralPos = tornadoBase.add(
                        Math.sin(spiralAngle) * spiralR,
                        lt * tornadoHeight,
                        Math.cos(spiralAngle) * spiralR);
                if (lt < 0.15f) {
                    float blend = lt / 0.15f;
                    blend = blend * blend * (3f - 2f * blend);
                    centers[i] = bezierEnd.scale(1f - blend).add(spiralPos.scale(blend));
                } else {
                    centers[i] = spiralPos;
                }
            }
        }

        // Compute tangents
        Vec3[] tangents = new Vec3[totalSegs + 1];
        for (int i = 0; i <= totalSegs; i++) {
            Vec3 next = (i < totalSegs && centers[i + 1] != null) ? centers[i + 1] : centers[i];
            // These are forward-difference tangents; the last point falls back to itself and so
            // gets an up tangent.
            tangents[i] = next.subtract(centers[i]);
            if (tangents[i].lengthSqr() < 0.0001) tangents[i] = new Vec3(0, 1, 0);
            else tangents[i] = tangents[i].normalize();
        }

        // Draw only up to feedProgress
        for (int i = 0; i < segsToDraw && i < totalSegs; i++) {
            Vec3 c1 = centers[i]; Vec3 c2 = centers[i + 1];
            if (c1 == null || c2 == null) continue;
            Vec3[] f1 = RenderUtils.perpFrame(tangents[i]);
            Vec3[] f2 = RenderUtils.perpFrame(tangents[Math.min(i + 1, totalSegs)]);

            float seg = (float) i / totalSegs;
            float w = RenderUtils.s(seg * 15f + time * 7f) * 0.012f
                    + RenderUtils.s(seg * 9f - time * 4f + 2f) * 0.008f;
            float taper = 0.8f + 0.3f * (float)Math.sin(seg * Math.PI);
            float r = tubeR * taper + w;
            float v1 = seg * 4f - time * 1.5f;
            float v2 = (seg + 1f / totalSegs) * 4f - time * 1.5f;

            for (int j = 0; j < sides; j++) {
                float a1 = (float)(Math.PI * 2 * j / sides);
                float a2 = (float)(Math.PI * 2 * (j + 1) / sides);
                Vec3 va = RenderUtils.circlePoint(c1, f1, r, a1), vb = RenderUtils.circlePoint(c1, f1, r, a2);
                Vec3 vc2 = RenderUtils.circlePoint(c2, f2, r, a1), vd = RenderUtils.circlePoint(c2, f2, r, a2);
                Vec3 fn = vc2.subtract(va).cross(vb.subtract(va));
                if (fn.lengthSqr() > 0.0001) fn = fn.normalize(); else fn = new Vec3(0, 1, 0);
                RenderUtils.vtxC(vc, m, pose, va, (float) j / sides, v1, RenderUtils.WR, RenderUtils.WG, RenderUtils.WB, RenderUtils.WA, (float) fn.x, (float) fn.y, (float) fn.z);
                RenderUtils.vtxC(vc, m, pose, vc2, (float) j / sides, v2, RenderUtils.WR, RenderUtils.WG, RenderUtils.WB, RenderUtils.WA, (float) fn.x, (float) fn.y, (float) fn.z);
                RenderUtils.vtxC(vc, m, pose, vd, (float)(j + 1) / sides, v2, RenderUtils.WR, RenderUtils.WG, RenderUtils.WB, RenderUtils.WA, (float) fn.x, (float) fn.y, (float) fn.z);
                RenderUtils.vtxC(vc, m, pose, vb, (float)(j + 1) / sides, v1, RenderUtils.WR, RenderUtils.WG, RenderUtils.WB, RenderUtils.WA, (float) fn.x, (float) fn.y, (float) fn.z);
            }
        }
    }

    /**
     * Materializing ring: a stream (from source) that gradually forms the ring shape.
     * Start: curved stream from source to ring entrance.
     * End: full ring arc.
     */
    private static void renderStreamBecomingRing(VertexConsumer vc, Matrix4f m, PoseStack.Pose pose,
                                                 Vec3 source, Vec3 center, float sphereR,
                                                 float progress, float tilt, float ringOffset,
                                                 float time, int ringIdx, boolean allActive) {
        float ringR = sphereR + 0.04f;
        // Tube radius grows from 70% to full over the first third of progress.
        float tubeR = TUBE_RADIUS * (0.7f + 0.3f * Math.min(progress * 3f, 1f)); // thin → full

        // Entry point: fixed position on ring (does NOT rotate during materialization)
        float fixedStartAngle = ringOffset; // ring hasn't started spinning yet
        Vec3 entryPoint = sphereRingPoint(center, ringR, fixedStartAngle, tilt);

        // Points along the stream: progress determines how much is visible
        // At low progress: short stream from source toward entryPoint
        // Later: the stream's tail recedes toward the ring
        int streamSegs = 16;
        int startSeg, endSeg;

        if (progress < 0.2f) {
            // Ramp-up: stream grows from source
            startSeg = 0;
            // Below 0.2 progress, the stream grows by 16·5·progress segments. Example: 0.1 gives 8
            // of 16.
            endSeg = Math.max(2, (int)(streamSegs * progress * 5f)); // grows quickly
        } else if (progress > 0.6f) {
            // Stream is mostly ring — tail recedes toward the entry point
            float recede = (progress - 0.6f) / 0.3f;
            // From 0.6 to 0.9 the tail recedes. Example: 0.75 gives recede 0.5, so drawing starts
            // at segment 8.
            startSeg = (int)(streamSegs * Math.min(recede, 1f));
            endSeg = streamSegs;
        } else {
            // Normal stream shape
            startSeg = 0;
            endSeg = streamSegs;
        }
        // At least two segments stay visible, and the end never goes past the last Bézier segment.
        if (endSeg <= startSeg + 1) endSeg = startSeg + 2;
        if (endSeg > streamSegs) endSeg = streamSegs;

        // Only render stream portion when not in full-ring state yet
        if (progress < 0.9f) {
            // Bezier from source to entry point, arcing upward and entering along the ring tangent
            Vec3 p0 = source;
            Vec3 p3 = entryPoint;
            Vec3 midPt = p0.add(p3).scale(0.5);
            Vec3 ringTangent = sphereRingPoint(center, ringR, fixedStartAngle - 0.1f, tilt)
                    .subtract(entryPoint).normalize();
            Vec3 p1 = midPt.add(0, 1.5 + source.distanceTo(center) * 0.12, 0); // arc upward
            // p2 is placed behind the entry along the ring tangent, so the stream meets the ring
            // in line with its direction.
            Vec3 p2 = entryPoint.subtract(ringTangent.scale(source.distanceTo(entryPoint) * 0.3));

            int cr = RenderUtils.WR, cg = RenderUtils.WG, cb = RenderUtils.WB, alpha = RenderUtils.WA;

            for (int i = startSeg; i < endSeg && i < streamSegs; i++) {
                float t0 = (float) i / streamSegs;
                float t1 = (float)(i + 1) / streamSegs;
                float u0 = 1f - t0, u1 = 1f - t1;

                Vec3 c1 = p0.scale(u0*u0*u0).add(p1.scale(3*u0*u0*t0)).add(p2.scale(3*u0*t0*t0)).add(p3.scale(t0*t0*t0));
                Vec3 c2 = p0.scale(u1*u1*u1).add(p1.scale(3*u1*u1*t1)).add(p2.scale(3*u1*t1*t1)).add(p3.scale(t1*t1*t1));

                Vec3 tang = c2.subtract(c1);
                if (tang.lengthSqr() < 1e-5) continue;
                tang = tang.normalize();
                Vec3[] fr = RenderUtils.perpFrame(tang);

                float w = RenderUtils.s(t0 * 15f + time * 7f) * 0.015f
                        + RenderUtils.s(t0 * 9f - time * 4f + 2f) * 0.01f
                        + RenderUtils.s(t0 * 24f + time * 6f) * 0.008f;
                float r = tubeR + w;
                float v1 = t0 - time * 1.5f, v2 = t1 - time * 1.5f;

                for (int j = 0; j < 6; j++) {
                    float a1 = (float)(Math.PI*2*j/6), a2 = (float)(Math.PI*2*(j+1)/6);
                    Vec3 va = RenderUtils.circlePoint(c1, fr, r, a1), vb = RenderUtils.circlePoint(c1, fr, r, a2);
                    Vec3 vc2 = RenderUtils.circlePoint(c2, fr, r, a1), vd = RenderUtils.circlePoint(c2, fr, r, a2);
                    Vec3 fn = vc2.subtract(va).cross(vb.subtract(va));
                    if (fn.lengthSqr() > 1e-4) fn = fn.normalize(); else fn = new Vec3(0,1,0);
                    RenderUtils.vtxC(vc,m,pose,va,     (float)j/6,     v1,cr,cg,cb,alpha,(float)fn.x,(float)fn.y,(float)fn.z);
                    RenderUtils.vtxC(vc,m,pose,vc2,    (float)j/6,     v2,cr,cg,cb,alpha,(float)fn.x,(float)fn.y,(float)fn.z);
                    RenderUtils.vtxC(vc,m,pose,vd,     (float)(j+1)/6, v2,cr,cg,cb,alpha,(float)fn.x,(float)fn.y,(float)fn.z);
                    RenderUtils.vtxC(vc,m,pose,vb,     (float)(j+1)/6, v1,cr,cg,cb,alpha,(float)fn.x,(float)fn.y,(float)fn.z);
                }
                if (i == startSeg) drawCap(vc,m,pose, c1, fr, r, tang.scale(-1), cr,cg,cb,alpha, 6);
                if (i == endSeg - 1) drawCap(vc,m,pose, c2, fr, r, tang, cr,cg,cb,alpha, 6);
            }
        }

        // As progress increases, transition to rendering part of the actual ring
        if (progress > 0.2f) {
            float ringVisualProgress = (progress - 0.2f) / 0.8f;
            // With spinDir = -1, rot = -time*1.2f + rotOffset; passing
            // rotOffset = ringOffset + time*1.2f cancels the spin, so the
            // arc grows from the fixed angle ringOffset.
            float fixedOffset = ringOffset + time * 1.2f;
            renderStreamRing(vc, m, pose, center, sphereR, ringVisualProgress,
                    tilt, fixedOffset, time, ringIdx, allActive, -1f, 0f);
        }
    }

    private static void renderStreamRing(VertexConsumer vc, Matrix4f m,
                                         PoseStack.Pose pose, Vec3 center,
                                         float sphereR, float progress,
                                         float tilt, float rotOffset,
                                         float time, int ringIdx, boolean allActive) {
        renderStreamRing(vc, m, pose, center, sphereR, progress, tilt, rotOffset, time, ringIdx, allActive, -1f, 0f);
    }

    private static void renderStreamRing(VertexConsumer vc, Matrix4f m,
                                         PoseStack.Pose pose, Vec3 center,
                                         float sphereR, float progress,
                                         float tilt, float rotOffset,
                                         float time, int ringIdx, boolean allActive,
                                         float spinDir, float phaseOffset) {
        float ringR = sphereR + 0.04f;
        float tubeR = TUBE_RADIUS * (0.7f + 0.3f * Math.min(progress, 1f));
        float rot = time * 1.2f * spinDir + rotOffset + phaseOffset;
        int highRes = RSEG * 1; // 48
        // Above 90% the ring is drawn closed; below that, an arc proportional to progress
        int segsToDraw = (progress > 0.9f) ? highRes : (int)(highRes * Math.min(progress, 1f));
        // An arc shorter than two segments is not drawn at all.
        if (segsToDraw < 2) return;

        int cr = RenderUtils.WR, cg = RenderUtils.WG, cb = RenderUtils.WB;
        int alpha = RenderUtils.WA;

        for (int i = 0; i < segsToDraw; i++) {
            float a1, a2;
            // spinDir chooses which way the arc is laid out from rot, and the angle steps follow
            // that direction.
            if (spinDir < 0f) {
                a1 = rot - (float)(Math.PI * 2 * i / highRes);
                a2 = rot - (float)(Math.PI * 2 * (i + 1) / highRes);
            } else {
                a1 = (float)(Math.PI * 2 * i / highRes) + rot;
                a2 = (float)(Math.PI * 2 * (i + 1) / highRes) + rot;
            }
            Vec3 rc1 = sphereRingPoint(center, ringR, a1, tilt);
            Vec3 rc2 = sphereRingPoint(center, ringR, a2, tilt);

            Vec3 tang = rc2.subtract(rc1);
            if (tang.lengthSqr() < 1e-5) continue;
            tang = tang.normalize();
            Vec3[] fr = RenderUtils.perpFrame(tang);

            float w = RenderUtils.s(a1 * 5f + time * 7f) * 0.015f
                    + RenderUtils.s(a1 * 3f - time * 4f + 2f) * 0.01f
                    + RenderUtils.s(a1 * 8f + time * 6f) * 0.008f;

            float taper = 1f;

            float tr = (tubeR + w) * taper;
            float v1 = (float) i / highRes - time * 1.5f;
            float v2 = (float)(i + 1) / highRes - time * 1.5f;

            for (int j = 0; j < RTS; j++) {
                float ta1 = (float)(Math.PI*2*j/RTS), ta2 = (float)(Math.PI*2*(j+1)/RTS);
                float u1 = (float)j/RTS, u2 = (float)(j+1)/RTS;
                Vec3 va = RenderUtils.circlePoint(rc1, fr, tr, ta1), vb = RenderUtils.circlePoint(rc1, fr, tr, ta2);
                Vec3 vc2 = RenderUtils.circlePoint(rc2, fr, tr, ta1), vd = RenderUtils.circlePoint(rc2, fr, tr, ta2);
                Vec3 fn = vc2.subtract(va).cross(vb.subtract(va));
                if (fn.lengthSqr() > 1e-4) fn = fn.normalize(); else fn = new Vec3(0,1,0);
                RenderUtils.vtxC(vc,m,pose,va,u1,v1,cr,cg,cb,alpha,(float)fn.x,(float)fn.y,(float)fn.z);
                RenderUtils.vtxC(vc,m,pose,vc2,u1,v2,cr,cg,cb,alpha,(float)fn.x,(float)fn.y,(float)fn.z);
                RenderUtils.vtxC(vc,m,pose,vd,u2,v2,cr,cg,cb,alpha,(float)fn.x,(float)fn.y,(float)fn.z);
                RenderUtils.vtxC(vc,m,pose,vb,u2,v1,cr,cg,cb,alpha,(float)fn.x,(float)fn.y,(float)fn.z);
            }
            // Cap both ends of an incomplete ring
            if (progress < 1f) {
                if (i == 0)
                    drawCap(vc,m,pose, rc1, fr, tr, tang.scale(-1), cr,cg,cb,alpha, RTS);
                if (i == segsToDraw - 1)
                    drawCap(vc,m,pose, rc2, fr, tr, tang, cr,cg,cb,alpha, RTS);
            }
        }
    }

    // ---- Whip animation -----------------------------------------------------

    /**
     * Renders the whip animation.
     * A water bolt leaves the sphere surface in the look direction,
     * bowing slightly upward and sagging at the tip.
     *
     * @param lookDir The player's look direction (unit vector) — whip fires this way.
     */
    private static void renderWhip(VertexConsumer vc, Matrix4f m,
                                   PoseStack.Pose pose, Vec3 center,
                                   Vec3 lookDir, float sphereR, float whipProgress,
                                   float tilt, float time, int ringIdx) {
        // whipProgress is the absolute value of a negative ring progress; at 1 the bolt reaches 10
        // blocks.
        float whipLength = 10.0f * whipProgress;
        float tubeR = 0.15f;
        int segs = 20;
        int sides = 8;

        // Fire point: border of sphere in look direction
        Vec3 start = center.add(lookDir.scale(sphereR));
        // Water bolt extends straight in look direction
        Vec3 tip = start.add(lookDir.scale(whipLength));

        // Bezier control points — slightly curved, gravity pulls it down at the end
        Vec3 p0 = start;
        Vec3 p3 = tip;
        Vec3 p1 = start.add(lookDir.scale(whipLength * 0.4)).add(0, whipLength * 0.15, 0);
        // The tip sag grows with the square of progress, as 0.1·length·progress.
        Vec3 p2 = tip.add(0, -whipLength * 0.1 * whipProgress, 0);

        for (int i = 0; i < segs; i++) {
            float t0 = (float) i / segs;
            float t1 = (float)(i + 1) / segs;
            float u0 = 1f - t0, u1 = 1f - t1;

            Vec3 c1 = p0.scale(u0*u0*u0).add(p1.scale(3*u0*u0*t0)).add(p2.scale(3*u0*t0*t0)).add(p3.scale(t0*t0*t0));
            Vec3 c2 = p0.scale(u1*u1*u1).add(p1.scale(3*u1*u1*t1)).add(p2.scale(3*u1*t1*t1)).add(p3.scale(t1*t1*t1));

            Vec3 tang = c2.subtract(c1);
            if (tang.lengthSqr() < 1e-5) continue;
            tang = tang.normalize();
            Vec3[] fr = RenderUtils.perpFrame(tang);

            // Radius tapers linearly to 30% of its base value at the tip.
            float r = tubeR * (1f - t0 * 0.7f) + RenderUtils.s(t0 * 8f + time * 5f) * 0.01f;
            float v1 = t0 - time * 4f, v2 = t1 - time * 4f;

            // Whip gets lighter toward tip
            int cr = RenderUtils.WR, cg = RenderUtils.WG, cb = RenderUtils.WB;
            // Alpha drops to about 70% at the tip, and the last fifth of the segments switch to a
            // lighter color.
            int ca = (int)(RenderUtils.WA * (1f - t0 * 0.3f)); // fade at tip
            if (t0 > 0.8f) { cr = 0xB4; cg = 0xDC; cb = 0xFF; } // lighter at tip

            for (int j = 0; j < sides; j++) {
                float a1 = (float)(Math.PI*2*j/sides), a2 = (float)(Math.PI*2*(j+1)/sides);
                Vec3 va = RenderUtils.circlePoint(c1, fr, r, a1), vb = RenderUtils.circlePoint(c1, fr, r, a2);
                Vec3 vc2 = RenderUtils.circlePoint(c2, fr, r, a1), vd = RenderUtils.circlePoint(c2, fr, r, a2);
                Vec3 fn = vc2.subtract(va).cross(vb.subtract(va));
                if (fn.lengthSqr() > 1e-4) fn = fn.normalize(); else fn = new Vec3(0,1,0);
                RenderUtils.vtxC(vc,m,pose,va,    (float)j/sides,v1,cr,cg,cb,ca,(float)fn.x,(float)fn.y,(float)fn.z);
                RenderUtils.vtxC(vc,m,pose,vc2,   (float)j/sides,v2,cr,cg,cb,ca,(float)fn.x,(float)fn.y,(float)fn.z);
                RenderUtils.vtxC(vc,m,pose,vd,    (float)(j+1)/sides,v2,cr,cg,cb,ca,(float)fn.x,(float)fn.y,(float)fn.z);
                RenderUtils.vtxC(vc,m,pose,vb,    (float)(j+1)/sides,v1,cr,cg,cb,ca,(float)fn.x,(float)fn.y,(float)fn.z);
            }
        }
    }

    /**
     * Ring removal animation: the ring body (64 segments around the circle)
     * and a stream to the terrain source form one path. As removal progresses,
     * the tail of the path advances from the ring toward the source while the
     * stream head grows out to the source.
     *
     * A bridge section (short Bézier from the apex out along the exit
     * direction) links the ring to the main stream so the visual is a single
     * continuous tube.
     */
    private static void renderRingRemoval(VertexConsumer vc, Matrix4f m,
                                          PoseStack.Pose pose, Vec3 center,
                                          float sphereR, Vec3 waterSource,
                                          float ringProgress, float removalProgress,
                                          float tilt, float ringOffset,
                                          float time, int ringIdx, boolean allActive,
                                          boolean useAltApex) {
        float ringR = sphereR + 0.04f;
        float tubeR = TUBE_RADIUS;

        // --- Apex: exit point on ring (same as feed render) ---
        Vec3 apexA = center.add(ringR, 0, 0);
        Vec3 apexB = center.add(-ringR, 0, 0);
        boolean closerIsA = apexA.distanceToSqr(waterSource) < apexB.distanceToSqr(waterSource);
        // Even rings take the apex on the far side from the source, so paired rings leave from
        // opposite sides.
        boolean useA = useAltApex ? !closerIsA : closerIsA;
        float apexAngle = useA ? 0f : (float) Math.PI;

        // Apex point and tangent (for Bézier exit)
        Vec3 apexPt = sphereRingPoint(center, ringR, apexAngle, tilt);
        Vec3 apexPrev = sphereRingPoint(center, ringR, apexAngle + 0.05f, tilt);
        Vec3 apexTangent = apexPt.subtract(apexPrev).normalize();

        // --- Segment split: ring body vs stream ---
        int ringSeg = 64; // full ring arc
        float dist = (float) center.distanceTo(waterSource);
        int streamSegs = 64; // high density for smooth dripping stream
        int totalSegs = ringSeg + streamSegs;

        // --- Build ordered path: tail → head ---
        // Tail = ring body (removed first)
        // Head = water source (the outflow drip end)
        Vec3[] path = new Vec3[totalSegs + 1];

        // 1. Ring body: full circle ending at the apex
        for (int i = 0; i <= ringSeg; i++) {
            // Angles decrease from a full turn past the apex down to the apex itself, so
            // path[ringSeg] is the apex point where the bridge begins.
            float a = apexAngle + (float)(Math.PI * 2 * (ringSeg - i) / ringSeg);
            path[i] = sphereRingPoint(center, ringR, a, tilt);
        }

        // 2. Bridge: from apex out along the exit direction
        Vec3 exitDir = apexPt.subtract(center).normalize();

        // Bridge: short section connecting apex to stream curve
        // Uses apex tangent + exit for a smooth connection
        int bridgeSegs = Math.min(12, streamSegs / 4);
        float bridgeLen = 1.5f;
        Vec3 bridgeEnd = apexPt.add(exitDir.scale(bridgeLen));

        for (int i = 1; i <= bridgeSegs; i++) {
            float t = (float) i / bridgeSegs;
            float u = 1f - t;
            // Cubic Bézier: starts at apex going tangentially, curves into exit, then to bridgeEnd
            Vec3 bP0 = apexPt;
            // The bridge leaves the apex along the ring tangent before turning outward, so the
            // ring curve does not kink at the join.
            Vec3 bP1 = apexPt.add(apexTangent.scale(bridgeLen * 0.5f));  // pull along tangent
            Vec3 bP2 = bridgeEnd.subtract(exitDir.scale(bridgeLen * 0.3f)); // slight curve before end
            Vec3 bP3 = bridgeEnd;

            path[ringSeg + i] = bP0.scale(u*u*u)
                    .add(bP1.scale(3*u*u*t))
                    .add(bP2.scale(3*u*t*t))
                    .add(bP3.scale(t*t*t));
        }

        // 3. Main stream: full path bridgeEnd → source (fixed structure).
        int mainStreamSegs = streamSegs - bridgeSegs;
        Vec3 p0 = bridgeEnd;
        Vec3 p1 = bridgeEnd.add(exitDir.scale(Math.max(1.5f, dist * 0.08f)));
        Vec3 p2 = waterSource.add(0, Math.max(2.0, dist * 0.10), 0);
        Vec3 p3 = waterSource;

        // Fill all main stream positions
        for (int i = 1; i <= mainStreamSegs; i++) {
            float t = (float) i / mainStreamSegs;
            float u = 1f - t;
            int idx = ringSeg + bridgeSegs + i;
            if (idx > totalSegs) break;
            path[idx] = p0.scale(u*u*u)
                    .add(p1.scale(3*u*u*t))
                    .add(p2.scale(3*u*t*t))
                    .add(p3.scale(t*t*t));
        }

        // --- Compute tangents ---
        Vec3[] tangents = new Vec3[totalSegs + 1];
        for (int i = 0; i <= totalSegs; i++) {
            if (path[i] == null) { tangents[i] = new Vec3(0, 1, 0); continue; }
            Vec3 next = (i < totalSegs && path[i+1] != null) ? path[i+1] : path[i];
            Vec3 prev = (i > 0 && path[i-1] != null) ? path[i-1] : path[i];
            tangents[i] = next.subtract(prev);
            if (tangents[i].lengthSqr() < 0.0001) tangents[i] = new Vec3(0, 1, 0);
            else tangents[i] = tangents[i].normalize();
        }

        // --- Compute continuous parallel-transport frames ---
        Vec3[][] frames = new Vec3[totalSegs + 1][];
        // Frames are carried from one point to the next by rotating the previous frame, so the
        // tube cross-section does not twist where the ring joins the bridge and the stream.
        frames[0] = RenderUtils.perpFrame(tangents[0]);
        for (int i = 1; i <= totalSegs; i++) {
            Vec3 t0 = tangents[i - 1];
            Vec3 t1 = tangents[i];
            Vec3 cross = t0.cross(t1);
            double dot = t0.dot(t1);
            // Nearly parallel tangents reuse the previous frame, since the cross product is too
            // short to give a reliable rotation axis.
            if (cross.lengthSqr() < 1e-6 || dot > 0.9999) {
                frames[i] = frames[i - 1];
            } else {
                cross = cross.normalize();
                // The dot product is clamped to [-1, 1] before acos; float error can push it
                // slightly outside that range, and acos would then return NaN.
                double angle = Math.acos(Math.max(-1.0, Math.min(1.0, dot)));
                float cosA = (float) Math.cos(angle);
                float sinA = (float) Math.sin(angle);
                Vec3 n = frames[i - 1][0];
                Vec3 b = frames[i - 1][1];
                // This is a rotation of n about the unit axis cross by the angle between the two
                // tangents.
                Vec3 newN = n.scale(cosA).add(cross.cross(n).scale(sinA))
                        .add(cross.scale((float)(cross.dot(n)) * (1f - cosA)));
                Vec3 newB = b.scale(cosA).add(cross.cross(b).scale(sinA))
                        .add(cross.scale((float)(cross.dot(b)) * (1f - cosA)));
                frames[i] = new Vec3[] { newN.normalize(), newB.normalize() };
            }
        }

        // --- Removal: visible window [tailPos, headPos) ---
        // tailPos advances along the path as removal progresses;
        // headPos grows the stream out toward the source.
        int tailPos = (int) (totalSegs * (1f - removalProgress));
        float ringFrac = (float) ringSeg / totalSegs;
        // ringFrac is 64/128 = 0.5 here, so streamGrowth reaches 1 once removalProgress falls to
        // 0.5 or below; at removalProgress 0.75 it is 0.5 and headPos is 64 + 32 = 96.
        float streamGrowth = Math.min(1f, (1f - removalProgress) / ringFrac);
        int headPos = ringSeg + (int) (streamSegs * streamGrowth);
        // Fewer than two visible segments would leave nothing but caps, so the whole removal is
        // skipped.
        if (headPos - tailPos < 2) return;

        // --- Render tube segments ---
        int cr = RenderUtils.WR, cg = RenderUtils.WG, cb = RenderUtils.WB, alpha = RenderUtils.WA;
        float uvFlow = -time * 2.0f;

        for (int i = tailPos; i < headPos && i < totalSegs; i++) {
            Vec3 c1 = path[i]; Vec3 c2 = path[i + 1];
            if (c1 == null || c2 == null) continue;

            Vec3[] f1 = frames[i];
            Vec3[] f2 = frames[Math.min(i + 1, totalSegs)];

            float seg = (float) i / totalSegs;
            // Ring body segments use arc-angle-based noise; stream segments use path-position noise
            float w;
            // Ring-body indices take their noise from the same arc angle used in renderStreamRing,
            // so the wobble of the removed ring matches the wobble it had while spinning.
            if (i <= ringSeg) {
                // Ring body: noise derived from arc angle
                float a1 = apexAngle + (float)(Math.PI * 2 * (ringSeg - i) / ringSeg);
                w = RenderUtils.s(a1 * 5f + time * 7f) * 0.015f
                        + RenderUtils.s(a1 * 3f - time * 4f + 2f) * 0.01f
                        + RenderUtils.s(a1 * 8f + time * 6f) * 0.008f;
            } else {
                // Stream: moderate noise
                w = RenderUtils.s(seg * 15f + time * 7f) * 0.015f
                        + RenderUtils.s(seg * 9f - time * 4f + 2f) * 0.01f
                        + RenderUtils.s(seg * 24f + time * 6f) * 0.008f;
            }
            float r = tubeR + w;
            float v1 = (float) i / totalSegs * 6f + uvFlow;
            float v2 = (float)(i + 1) / totalSegs * 6f + uvFlow;

            // Segment direction for the caps
            Vec3 segTang = c2.subtract(c1);
            if (segTang.lengthSqr() > 0.0001) segTang = segTang.normalize();
            else segTang = new Vec3(0, 1, 0);

            for (int j = 0; j < RTS; j++) {
                float ta1 = (float)(Math.PI * 2 * j / RTS);
                float ta2 = (float)(Math.PI * 2 * (j + 1) / RTS);
                Vec3 va = RenderUtils.circlePoint(c1, f1, r, ta1), vb = RenderUtils.circlePoint(c1, f1, r, ta2);
                Vec3 vc2 = RenderUtils.circlePoint(c2, f2, r, ta1), vd = RenderUtils.circlePoint(c2, f2, r, ta2);
                Vec3 fn = vc2.subtract(va).cross(vb.subtract(va));
                if (fn.lengthSqr() > 0.0001) fn = fn.normalize(); else fn = new Vec3(0, 1, 0);
                RenderUtils.vtxC(vc,m,pose,va,    (float)j/RTS,v1,cr,cg,cb,alpha,(float)fn.x,(float)fn.y,(float)fn.z);
                RenderUtils.vtxC(vc,m,pose,vc2,   (float)j/RTS,v2,cr,cg,cb,alpha,(float)fn.x,(float)fn.y,(float)fn.z);
                RenderUtils.vtxC(vc,m,pose,vd,    (float)(j+1)/RTS,v2,cr,cg,cb,alpha,(float)fn.x,(float)fn.y,(float)fn.z);
                RenderUtils.vtxC(vc,m,pose,vb,    (float)(j+1)/RTS,v1,cr,cg,cb,alpha,(float)fn.x,(float)fn.y,(float)fn.z);
            }
            // Caps at both visible ends
            if (i == tailPos) drawCap(vc, m, pose, c1, f1, r, segTang.scale(-1), cr, cg, cb, alpha, RTS);
            if (i == headPos - 1) drawCap(vc, m, pose, c2, f2, r, segTang, cr, cg, cb, alpha, RTS);
        }
    }

    // ---- Helpers ------------------------------------------------------------

    /** Hemispherical cap closing an open tube end. */
    static void drawCap(VertexConsumer vc, Matrix4f m, PoseStack.Pose pose,
                                Vec3 center, Vec3[] frame, float radius, Vec3 normal,
                                int cr, int cg, int cb, int alpha, int sides) {
        int rings = 4; // Latitude resolution of the cap
        // Latitude bands run from the tube rim at phi 0, with full radius and no height, to the
        // pole at π/2, which sits at radius along the normal.
        for (int ring = 0; ring < rings; ring++) {
            float phi0 = (float)(Math.PI / 2.0 * ring / rings);
            float phi1 = (float)(Math.PI / 2.0 * (ring + 1) / rings);
            
            float cosP0 = (float)Math.cos(phi0);
            float sinP0 = (float)Math.sin(phi0);
            float cosP1 = (float)Math.cos(phi1);
            float sinP1 = (float)Math.sin(phi1);
            
            // Latitude radius and height along the normal
            float r0 = radius * cosP0;
            float r1 = radius * cosP1;
            float h0 = radius * sinP0;
            float h1 = radius * sinP1;
            
            for (int j = 0; j < sides; j++) {
                float a1 = (float)(Math.PI * 2.0 * j / sides);
                float a2 = (float)(Math.PI * 2.0 * (j + 1) / sides);
                
                // Quad coordinates on the hemisphere surface
                Vec3 p00 = center.add(normal.scale(h0)).add(frame[0].scale((float)Math.cos(a1) * r0)).add(frame[1].scale((float)Math.sin(a1) * r0));
                Vec3 p10 = center.add(normal.scale(h0)).add(frame[0].scale((float)Math.cos(a2) * r0)).add(frame[1].scale((float)Math.sin(a2) * r0));
                Vec3 p01 = center.add(normal.scale(h1)).add(frame[0].scale((float)Math.cos(a1) * r1)).add(frame[1].scale((float)Math.sin(a1) * r1));
                Vec3 p11 = center.add(normal.scale(h1)).add(frame[0].scale((float)Math.cos(a2) * r1)).add(frame[1].scale((float)Math.sin(a2) * r1));
                
                // Spherical normals pointing outwards from the center
                Vec3 n00 = p00.subtract(center).normalize();
                Vec3 n10 = p10.subtract(center).normalize();
                Vec3 n01 = p01.subtract(center).normalize();
                Vec3 n11 = p11.subtract(center).normalize();
                
                RenderUtils.vtxC(vc, m, pose, p00, 0, 0, cr, cg, cb, alpha, (float)n00.x, (float)n00.y, (float)n00.z);
                RenderUtils.vtxC(vc, m, pose, p01, 0, 1, cr, cg, cb, alpha, (float)n01.x, (float)n01.y, (float)n01.z);
                RenderUtils.vtxC(vc, m, pose, p11, 1, 1, cr, cg, cb, alpha, (float)n11.x, (float)n11.y, (float)n11.z);
                RenderUtils.vtxC(vc, m, pose, p10, 1, 0, cr, cg, cb, alpha, (float)n10.x, (float)n10.y, (float)n10.z);
            }
        }
    }

    /**
     * Point on a ring at angle `angle` around the sphere center.
     * The ring lies on the X-Z plane, tilted by `tiltX` around the X axis.
     */
    static Vec3 sphereRingPoint(Vec3 center, float radius, float angle, float tiltX) {
        // Base ring on X-Z plane
        float x = radius * (float) Math.cos(angle);
        float y = 0;
        float z = radius * (float) Math.sin(angle);

        // Tilt around X axis
        float cosT = (float) Math.cos(tiltX);
        float sinT = (float) Math.sin(tiltX);
        // This rotates (0, 0, z) about the X axis, and the x component is left unchanged. Example:
        // tilt π/2 moves z entirely into -y.
        float ry = y * cosT - z * sinT;
        float rz = y * sinT + z * cosT;

        return center.add(x, ry, rz);
    }
}
