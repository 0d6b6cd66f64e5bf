/*
 * Draws glowing translucent tubes around a player while a water heal is in progress.
 * renderHealTentacles first decides the mode. If an active WaterSphereEntity within 10 blocks
 * targets this player, it draws a torus of spiral streams and vertical bands, nested dipole field
 * lines, a pulsing core ball and an upward vortex. Otherwise it draws six tentacles from the
 * heal's source block and six rising from around the player's feet, each swept along a cubic
 * Bézier curve by renderSingleTentacle. healProgress sets how much of each piece is drawn and how
 * opaque it is. All geometry goes as quads into one entityTranslucent buffer, in world coordinates
 * offset by the camera.
 */
package com.milelor.waterbending.client.render;

import static com.milelor.waterbending.client.render.RenderUtils.c;
import static com.milelor.waterbending.client.render.RenderUtils.circlePoint;
import static com.milelor.waterbending.client.render.RenderUtils.perpFrame;
import static com.milelor.waterbending.client.render.RenderUtils.s;
import static com.milelor.waterbending.client.render.RenderUtils.vtxC;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.milelor.waterbending.entity.WaterHealEntity;
import com.milelor.waterbending.entity.WaterSphereEntity;
import com.milelor.waterbending.util.WaterBendingMath;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** 治疗触手渲染。从水源和地面伸向玩家的触手，围绕玩家身体缓慢移动。 */
public class HealTentacleRender {

    // 触手参数
    private static final int TENTACLE_SIDES = 6, TENTACLE_SEGMENTS = 30;
    /**
     * Base tube radius of the source tentacles. Rising tentacles use their own smaller value
     * inside renderSingleTentacle.
     */
    private static final float TENTACLE_RADIUS = 0.06f;
    /**
     * Only offsets the rising tentacles' body-target index and their idx. The source-tentacle loop
     * itself counts to TENTACLE_SIDES.
     */
    private static final int HEAL_SOURCE_COUNT = 6;
    private static final int HEAL_RISING_COUNT = 6;

    // 颜色常量（浅蓝 + 绿色暗示）
    private static final int HR = 80, HG = 180, HB = 220, HA = 200;

    /** 渲染治疗触手 */
    public static void renderHealTentacles(PoseStack ps, MultiBufferSource buf,
            WaterHealEntity heal, Player target, float pt, Vec3 cam,
            float healProgress) {
        // All parts share this buffer. Each group of four vtxC calls below adds one quad, matching
        // the quad mode of the entity translucent render type.
        VertexConsumer vc = buf.getBuffer(RenderTypes.entityTranslucent(RenderUtils.TEXTURE));
        ps.pushPose();
        // Shifting by minus the camera position lets every point below be given in world
        // coordinates. The pushPose here is undone by the popPose at the end of the method.
        ps.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f mat = ps.last().pose();
        PoseStack.Pose pose = ps.last();
        // Adding the partial tick keeps motion smooth between ticks. At 20 ticks per second, time
        // grows by 1 each second.
        float time = (heal.tickCount + pt) * 0.05f;
        // atCenterOf adds 0.5 on each axis, so tentacles start from the middle of the source
        // block.
        Vec3 source = Vec3.atCenterOf(heal.getSourcePos());
        Vec3 tPos = target.getPosition(pt);
        // The body center sits at half the bounding-box height, for example 0.9 above the feet for
        // a 1.8-tall player.
        Vec3 tCenter = tPos.add(0, target.getBbHeight() * 0.5, 0);
        float th = target.getBbHeight();

        // ===== 检测玩家是否处于水龙球内 =====
        boolean inSphere = false;
        // Scans entities in the player's box grown by 10 blocks on every side. The first active
        // sphere whose target id equals this player's id switches to sphere mode.
        if (target.level() != null) {
            List<WaterSphereEntity> nearbyBalls = target.level().getEntitiesOfClass(
                WaterSphereEntity.class,
                target.getBoundingBox().inflate(10));
            for (WaterSphereEntity ball : nearbyBalls) {
                if (target.getId() == ball.getTargetPlayerId() && ball.isActive()) {
                    inSphere = true;
                    break;
                }
            }
        }

        // ===== 颜色：球内偏青，平时浅蓝 =====
        int hr, hg, hb, ha;
        // Sphere mode swaps to a slightly greener, more opaque tint. The tint is used by all torus
        // and tentacle colors derived from hr..ha.
        if (inSphere) {
            hr = 60; hg = 180; hb = 200; ha = 210;
        } else {
            hr = HR; hg = HG; hb = HB; ha = HA;
        }

        // 身体上的目标点：环绕玩家
        double[][] bodyTargets = {
            {0.35, 0.75, 0.15}, {-0.35, 0.75, 0.15},   // 胸部两侧
            {0.45, 0.50, 0.00}, {-0.45, 0.50, 0.00},   // 腰部两侧
            {0.30, 0.40, 0.10}, {-0.30, 0.40, 0.10},   // 下腹两侧
            {0.25, 0.20, 0.15}, {-0.25, 0.20, 0.15},   // 腿部两侧
            {0.15, 0.65, -0.30}, {-0.15, 0.65, -0.30}, // 背部
            {0.20, 0.35, -0.25}, {-0.20, 0.35, -0.25}  // 背部下方
        };

        if (inSphere) {
            // ===== 伊甸园水核领域 — 多层螺旋能量流 =====
            float ringMajorR = 1.3f;
            // Torus around the body center with major radius 1.3 and minor radius 0.55. It reaches
            // 1.85 outward and leaves a hole of radius 0.75.
            float ringMinorR = 0.55f;
            float ringRot = time * 0.3f;
            // Negative sine halves are clamped to 0, so the pulse rests at 1.0 half the time and
            // peaks at 1.15.
            float cosmicPulse = 1.0f + 0.15f * Math.max(0, s(time * 0.8f));
            // Stays 0 until progress 0.3 and reaches about 1 at progress 1.0. For example,
            // progress 0.65 gives (0.35 × 1.43) ≈ 0.50.
            float drawLen = Math.min(1f, Math.max(0f, (healProgress - 0.3f) * 1.43f));

            // ===== 1. 内层：10条螺旋能量流沿圆环管道缠绕 =====
            int rn1 = 10, rseg1 = 60;
            // The loop condition skips the whole layer while drawLen is below 0.01.
            for (int f = 0; f < rn1 && !(drawLen < 0.01f); f++) {
                // Spreads the 10 streams 36° apart around the tube's cross-section. The sine adds
                // up to ±0.1 rad of slow wobble.
                float basePoloidal = (float)(Math.PI * 2 * f / rn1);
                float poloidalOffset = basePoloidal + s(time * 0.2f + f) * 0.1f;
                Vec3[] centers = new Vec3[rseg1 + 1];
                Vec3[] tangents = new Vec3[rseg1 + 1];
                for (int i = 0; i <= rseg1; i++) {
                    // The toroidal angle runs once around the ring, and ringRot turns the whole
                    // ring over time.
                    float toroidal = (float)(Math.PI * 2 * i / rseg1) + ringRot;
                    float poloidal = poloidalOffset + s(time * 0.4f + i * 0.3f + f) * 0.08f;
                    // Standard torus parametrization: the distance from the axis is R +
                    // r·cos(poloidal), and the height is r·sin(poloidal).
                    float cx = (ringMajorR + ringMinorR * c(poloidal)) * c(toroidal);
                    float cy = ringMinorR * s(poloidal);
                    float cz = (ringMajorR + ringMinorR * c(poloidal)) * s(toroidal);
                    centers[i] = tCenter.add(cx, cy, cz);
                    // 切线：绕环方向偏导
                    float tx = -(ringMajorR + ringMinorR * c(poloidal)) * s(toroidal);
                    float tz = (ringMajorR + ringMinorR * c(poloidal)) * c(toroidal);
                    Vec3 tan = new Vec3(tx, 0, tz);
                    tangents[i] = tan.lengthSqr() > 0.001 ? tan.normalize() : new Vec3(0, 1, 0);
                }
                // At least one segment is drawn. For example, drawLen 0.5 draws 30 of the 60
                // segments. The arrays hold 61 points, so centers[i + 1] stays in range.
                int drawSeg = Math.max(1, (int)(rseg1 * drawLen));
                float rr = 0.054f;
                for (int i = 0; i < drawSeg; i++) {
                    Vec3 c1 = centers[i], c2 = centers[i + 1];
                    Vec3[] f1 = perpFrame(tangents[i]);
                    Vec3[] f2 = perpFrame(tangents[Math.min(i + 1, rseg1)]);
                    float seg = (float) i / rseg1;
                    // A 0..1 wave that travels along the stream over time. It brightens and
                    // thickens parts of the stream.
                    float wave = 0.5f + 0.5f * s(seg * 8 - time * 3 + f * 1.5f);
                    float r2 = rr + s(seg * 5 + time * 4 + f * 2) * 0.008f;
                    float v1 = seg + time * 1.5f, v2 = (float) (i + 1) / rseg1 + time * 1.5f;
                    // With hr 60 and hg 180, red peaks at (60 + 30) × 1.15 ≈ 103 and green at 230,
                    // so only blue needs the 255 clamp.
                    int cr2 = (int)((hr + wave * 30) * cosmicPulse), cg2 = (int)((hg + wave * 20) * cosmicPulse),
                        cb2 = Math.min(255, (int)((hb + wave * 15) * cosmicPulse));
                    // Alpha fades in over the first half of drawLen. It tops out near 210 × 1 ×
                    // 1.15 ≈ 241.
                    int ca2 = (int)(ha * (0.5f + wave * 0.5f) * cosmicPulse * Math.min(1f, drawLen * 2f));
                    // Builds a six-sided ring at each end of the segment. Each j joins the two
                    // rings with one quad.
                    for (int j = 0; j < 6; j++) {
                        float p1 = (float)(Math.PI * 2 * j / 6.0), p2 = (float)(Math.PI * 2 * (j + 1) / 6.0);
                        Vec3 va = circlePoint(c1, f1, r2, p1), vb = circlePoint(c1, f1, r2, p2),
                             vc2 = circlePoint(c2, f2, r2, p1), vd = circlePoint(c2, f2, r2, p2);
                        // A flat face normal is taken from the cross product of the edge along the
                        // tube and the edge around the ring. The fallback covers degenerate quads.
                        Vec3 normal = vc2.subtract(va).cross(vb.subtract(va));
                        normal = normal.lengthSqr() > 0.0001 ? normal.normalize() : new Vec3(0, 1, 0);
                        // Vertices are emitted as va, vc2, vd, vb, which walks the quad's
                        // perimeter. The u coordinate goes around the tube and v scrolls along it
                        // with time.
                        vtxC(vc, mat, pose, va, j / 6f, v1, cr2, cg2, cb2, ca2, (float)normal.x, (float)normal.y, (float)normal.z);
                        vtxC(vc, mat, pose, vc2, j/6f, v2, cr2, cg2, cb2, ca2, (float)normal.x, (float)normal.y, (float)normal.z);
                        vtxC(vc, mat, pose, vd, (j+1)/6f, v2, cr2, cg2, cb2, ca2, (float)normal.x, (float)normal.y, (float)normal.z);
                        vtxC(vc, mat, pose, vb, (j+1)/6f, v1, cr2, cg2, cb2, ca2, (float)normal.x, (float)normal.y, (float)normal.z);
                    }
                }
            }

            // ===== 2. 中层：8条竖向能量束 =====
            float midDrawLen = Math.min(1f, healProgress * 2f);
            // The vertical bands grow during the first half of progress, since midDrawLen = min(1,
            // 2 × progress) is full at 0.5.
            int midSets = 8, midSeg = 36;
            for (int f = 0; f < midSets && !(midDrawLen < 0.01f); f++) {
                // Each of the 8 bands stays at one toroidal angle, turning at 0.7× the ring speed.
                // It loops fully around the tube's cross-section, forming an upright circle.
                float toroidal2 = (float)(Math.PI * 2 * f / midSets) + ringRot * 0.7f;
                // 沿上下极向剖面的环绕
                Vec3[] centers = new Vec3[midSeg + 1];
                Vec3[] tangents = new Vec3[midSeg + 1];
                for (int i = 0; i <= midSeg; i++) {
                    float poloidal = (float)(Math.PI * 2 * i / midSeg) + s(time * 0.3f + f * 1.1f) * 0.05f;
                    float t2r = toroidal2;
                    float cx = (ringMajorR + ringMinorR * c(poloidal)) * c(t2r);
                    float cy = ringMinorR * s(poloidal);
                    float cz = (ringMajorR + ringMinorR * c(poloidal)) * s(t2r);
                    centers[i] = tCenter.add(cx, cy, cz);
                    // Derivative along the poloidal angle. Its length is always ringMinorR = 0.55,
                    // so the normalize fallback is not reached.
                    float dx = -ringMinorR * s(poloidal) * c(t2r);
                    float dy = ringMinorR * c(poloidal);
                    float dz = -ringMinorR * s(poloidal) * s(t2r);
                    Vec3 tan = new Vec3(dx, dy, dz);
                    tangents[i] = tan.lengthSqr() > 0.001 ? tan.normalize() : new Vec3(0, 1, 0);
                }
                // At least one segment is drawn, out of 36, in proportion to midDrawLen.
                int dseg = Math.max(1, (int)(midSeg * midDrawLen));
                float rr = 0.042f;
                for (int i = 0; i < dseg; i++) {
                    Vec3 c1 = centers[i], c2 = centers[i + 1];
                    Vec3[] f1 = perpFrame(tangents[i]); Vec3[] f2 = perpFrame(tangents[Math.min(i + 1, midSeg)]);
                    float seg = (float) i / midSeg;
                    float wave = 0.5f + 0.5f * s(seg * 6 - time * 2.5f + f * 2);
                    float r2 = rr + s(seg * 4 + time * 3 + f * 1.5f) * 0.006f;
                    float v1 = seg + time * 2f, v2 = (float)(i+1)/midSeg + time * 2f;
                    // Red gets an extra +10 so the bands read slightly warmer than the spiral
                    // streams.
                    int cr2 = (int)((hr + wave * 25 + 10) * cosmicPulse), cg2 = (int)((hg + wave * 15) * cosmicPulse),
                        cb2 = Math.min(255, (int)((hb + wave * 20) * cosmicPulse));
                    // Base alpha is 0.4 rather than 0.4-plus-0.5 as in the spirals, so the bands
                    // are fainter at low wave.
                    int ca2 = (int)(ha * (0.4f + wave * 0.5f) * cosmicPulse * Math.min(1f, midDrawLen * 2f));
                    for (int j = 0; j < 6; j++) {
                        float p1 = (float)(Math.PI * 2 * j / 6.0), p2 = (float)(Math.PI * 2 * (j + 1) / 6.0);
                        Vec3 va = circlePoint(c1, f1, r2, p1), vb = circlePoint(c1, f1, r2, p2),
                             vc2 = circlePoint(c2, f2, r2, p1), vd = circlePoint(c2, f2, r2, p2);
                        Vec3 normal = vc2.subtract(va).cross(vb.subtract(va));
                        normal = normal.lengthSqr() > 0.0001 ? normal.normalize() : new Vec3(0, 1, 0);
                        vtxC(vc, mat, pose, va, j/6f, v1, cr2, cg2, cb2, ca2, (float)normal.x, (float)normal.y, (float)normal.z);
                        vtxC(vc, mat, pose, vc2, j/6f, v2, cr2, cg2, cb2, ca2, (float)normal.x, (float)normal.y, (float)normal.z);
                        vtxC(vc, mat, pose, vd, (j+1)/6f, v2, cr2, cg2, cb2, ca2, (float)normal.x, (float)normal.y, (float)normal.z);
                        vtxC(vc, mat, pose, vb, (j+1)/6f, v1, cr2, cg2, cb2, ca2, (float)normal.x, (float)normal.y, (float)normal.z);
                    }
                }
            }

            // ===== 3. 内层磁场力线：多级嵌套偶极场（金色渐变，连接两极）=====
            float innerDrawLen = Math.min(1f, Math.max(0f, (healProgress - 0.5f) * 2f));
            // Field lines appear only after progress 0.5 and are complete at progress 1.0.
            if (innerDrawLen > 0.01f) {
                int fieldCols = 8, fieldSegs = 40;
                // magR = 1.3 − 0.55 − 0.05 = 0.7, which keeps every field line inside the torus
                // hole of radius 0.75.
                float magR = ringMajorR - ringMinorR - 0.05f;
                // Field lines run from 2.5 above the body center to 2.5 below it.
                float halfH = 2.5f;
                // ★★ 3层嵌套偶极场线，每层不同外扩半径 ★★
                float[] layerExt = {magR * 0.4f, magR * 0.7f, magR * 0.95f};
                // Three layers times 8 columns gives 24 field lines. Their widest radii are 0.28,
                // 0.49 and 0.665.
                for (int lyr = 0; lyr < layerExt.length; lyr++)
                for (int col = 0; col < fieldCols; col++) {
                    // Columns turn at 0.3× the ring speed.
                    float colAngle = (float)(Math.PI * 2 * col / fieldCols) + ringRot * 0.3f;
                    Vec3[] fc = new Vec3[fieldSegs + 1];
                    Vec3[] ft = new Vec3[fieldSegs + 1];
                    for (int i = 0; i <= fieldSegs; i++) {
                        // t maps to theta in 0..π. The radius L·sin²θ is a dipole field line: zero
                        // at both poles and widest (L) at θ = π/2, where y = 0.
                        float t = (float) i / fieldSegs;
                        float theta = t * (float) Math.PI;
                        float sinT = (float) Math.sin(theta), cosT = (float) Math.cos(theta);
                        float r = layerExt[lyr] * sinT * sinT;
                        float y = halfH * cosT;
                        float cx = c(colAngle) * r, cz = s(colAngle) * r;
                        fc[i] = tCenter.add(cx, y, cz);
                        // At the poles sinθ is about zero, so the derivative almost vanishes and
                        // the fallback gives a straight downward tangent.
                        float drdt = layerExt[lyr] * 2f * sinT * cosT;
                        float dydt = -halfH * sinT;
                        float dx = c(colAngle) * drdt, dz = s(colAngle) * drdt;
                        Vec3 tan = new Vec3(dx, dydt, dz);
                        ft[i] = tan.lengthSqr() > 0.001 ? tan.normalize() : new Vec3(0, -1, 0);
                    }
                    // At least one of the 40 segments is drawn, growing from the top pole downward
                    // as innerDrawLen rises.
                    int dseg = Math.max(1, (int)(fieldSegs * innerDrawLen));
                    float rr = 0.03f;
                    for (int i = 0; i < dseg; i++) {
                        Vec3 c1 = fc[i], c2 = fc[Math.min(i + 1, fieldSegs)];
                        Vec3[] f1 = perpFrame(ft[i]); Vec3[] f2 = perpFrame(ft[Math.min(i + 1, fieldSegs)]);
                        float seg = (float) i / fieldSegs;
                        float wave = 0.5f + 0.5f * s(seg * 6 - time * 1.5f + col * 1.2f + lyr * 2f);
                        float r2 = rr + s(seg * 4 + time * 2 + col) * 0.004f;
                        float v1 = seg + time * 0.8f, v2 = (float)(i + 1) / fieldSegs + time * 0.8f;
                        // ★ 渐变色：越靠近玩家中心越亮，越靠近两极越暗
                        float near = 1f - (float)(fc[i].distanceTo(tCenter) / (halfH + 0.1f));
                        near = Math.max(0f, Math.min(1f, near));
                        // Gold tint built from wave and nearness, with each channel clamped to
                        // 0..255.
                        int cr2 = Math.max(0, Math.min(255, (int)((220 + wave * 20 + near * 35) * cosmicPulse))),
                            cg2 = Math.max(0, Math.min(255, (int)((170 + wave * 15 + near * 30) * cosmicPulse))),
                            cb2 = Math.max(0, Math.min(255, (int)((40 + wave * 20 + near * 40) * cosmicPulse)));
                        // For example, wave 0.5, near 1, pulse 1 and innerDrawLen 1 give alpha 220
                        // × 0.95 = 209.
                        int ca2 = (int)(220 * (0.5f + wave * 0.3f + near * 0.3f) * cosmicPulse * innerDrawLen);
                        // 不需要外推点——管段本身已连接，首尾环面自然平滑
                        for (int j = 0; j < 6; j++) {
                            float p1 = (float)(Math.PI * 2 * j / 6.0), p2 = (float)(Math.PI * 2 * (j + 1) / 6.0);
                            Vec3 va = circlePoint(c1, f1, r2, p1), vb = circlePoint(c1, f1, r2, p2),
                                 vc2 = circlePoint(c2, f2, r2, p1), vd = circlePoint(c2, f2, r2, p2);
                            Vec3 normal = vc2.subtract(va).cross(vb.subtract(va));
                            normal = normal.lengthSqr() > 0.0001 ? normal.normalize() : new Vec3(0, 1, 0);
                            vtxC(vc, mat, pose, va, j/6f, v1, cr2, cg2, cb2, ca2, (float)normal.x, (float)normal.y, (float)normal.z);
                            vtxC(vc, mat, pose, vc2, j/6f, v2, cr2, cg2, cb2, ca2, (float)normal.x, (float)normal.y, (float)normal.z);
                            vtxC(vc, mat, pose, vd, (j+1)/6f, v2, cr2, cg2, cb2, ca2, (float)normal.x, (float)normal.y, (float)normal.z);
                            vtxC(vc, mat, pose, vb, (j+1)/6f, v1, cr2, cg2, cb2, ca2, (float)normal.x, (float)normal.y, (float)normal.z);
                        }
                    }
                }

                // ===== 4. 最内层能量核心：脉冲不规则生物质能量场 =====
                float ballAlpha = innerDrawLen * 0.85f;
                // The core ball fades in with the field lines and reaches at most 0.85 of full
                // alpha.
                if (ballAlpha > 0.01f) {
                    // The base radius breathes between 0.34 and 0.46.
                    float br = 0.4f + s(time * 1.2f) * 0.06f;
                    // The sphere is split into 12 latitude bands and 16 longitude slices, giving
                    // 192 quads.
                    int bs = 12, bt = 16;
                    for (int bi = 0; bi < bs; bi++) {
                        // phi runs from 0 at the top (+y) to π at the bottom, and th goes around
                        // the vertical axis.
                        float phi0 = (float)(Math.PI * bi / bs), phi1 = (float)(Math.PI * (bi + 1) / bs);
                        for (int bj = 0; bj < bt; bj++) {
                            float th0 = (float)(Math.PI * 2 * bj / bt), th1 = (float)(Math.PI * 2 * (bj + 1) / bt);
                            // 不均匀脉动变形：半径随角度变化
                            float rr0 = br * (1f + s(phi0 * 4 + th0 * 3 + time * 2f) * 0.05f);
                            // All four corners of a patch use the radius sampled at its phi0/th0
                            // corner. The lumpiness therefore changes from patch to patch, not
                            // within one.
                            Vec3 p00 = tCenter.add(s(phi0)*c(th0)*rr0, c(phi0)*rr0, s(phi0)*s(th0)*rr0);
                            Vec3 p10 = tCenter.add(s(phi1)*c(th0)*rr0, c(phi1)*rr0, s(phi1)*s(th0)*rr0);
                            Vec3 p11 = tCenter.add(s(phi1)*c(th1)*rr0, c(phi1)*rr0, s(phi1)*s(th1)*rr0);
                            Vec3 p01 = tCenter.add(s(phi0)*c(th1)*rr0, c(phi0)*rr0, s(phi0)*s(th1)*rr0);
                            // One radial normal per patch, taken from its first corner.
                            Vec3 bn = p00.subtract(tCenter).normalize();
                            float flick = 0.7f + 0.3f * s(time * 2f + phi0 * 2f);
                            int cbr = Math.min(255, (int)(255 * flick * cosmicPulse)),
                                cbg = Math.min(255, (int)(220 * flick * cosmicPulse)),
                                cbb = Math.min(255, (int)(100 * flick * cosmicPulse));
                            // Alpha peaks near 255 × 0.85 × 1.15 ≈ 249.
                            int cba = (int)(255 * ballAlpha * cosmicPulse);
                            // Each patch gets the full 0..1 texture square instead of a continuous
                            // wrap.
                            vtxC(vc, mat, pose, p00, 0, 0, cbr, cbg, cbb, cba, (float)bn.x, (float)bn.y, (float)bn.z);
                            vtxC(vc, mat, pose, p10, 0, 1, cbr, cbg, cbb, cba, (float)bn.x, (float)bn.y, (float)bn.z);
                            vtxC(vc, mat, pose, p11, 1, 1, cbr, cbg, cbb, cba, (float)bn.x, (float)bn.y, (float)bn.z);
                            vtxC(vc, mat, pose, p01, 1, 0, cbr, cbg, cbb, cba, (float)bn.x, (float)bn.y, (float)bn.z);
                        }
                    }
                }

                // ===== 5. 最外层：上方宇宙漩涡（抽象宇宙能量流）=====
                if (innerDrawLen > 0.3f) {
                    // The vortex starts once innerDrawLen passes 0.3, which is progress 0.65. For
                    // example, innerDrawLen 0.6 gives vortAlpha 0.45 and draws 11 of 25 segments.
                    float vortAlpha = Math.min(1f, (innerDrawLen - 0.3f) * 1.5f);
                    int vortSegs = 25;
                    // 2.5 × 1.4 = 3.5 blocks long.
                    float vortLen = halfH * 1.4f; // 向远处延伸（1.4倍基础半高）
                    float vortBaseR = 0.25f;
                    int vortSides = 8;
                    // 只有上方一个漩涡
                    for (int vi = 0; vi < 1; vi++) {
                        // +1 points the vortex upward. The loop runs once.
                        float dir = 1f;
                        // The vortex starts 2.0 above the body center, just below the top pole of
                        // the field lines.
                        float yStart = halfH * 0.8f;
                        Vec3[] vc2 = new Vec3[vortSegs + 1];
                        Vec3[] vt2 = new Vec3[vortSegs + 1];
                        // The spine climbs from 2.0 to 5.5 above center. Sideways drift grows with
                        // t, to at most 0.08 in x and 0.06 in z at the far end.
                        for (int i = 0; i <= vortSegs; i++) {
                            float t = (float) i / vortSegs;
                            // 沿极轴方向延伸，加少量漂移
                            float y = yStart + dir * t * vortLen;
                            float drift = s(time * 0.15f + t * 2f + vi * 3) * 0.08f * t;
                            vc2[i] = tCenter.add(drift, y, s(time * 0.12f + t * 1.5f + vi) * 0.06f * t);
                            // The tangent stays straight up, ignoring the small drift, so every
                            // ring is horizontal.
                            vt2[i] = new Vec3(0, dir, 0);
                        }
                        // How many segments are drawn follows vortAlpha, with at least one.
                        int vdseg = Math.max(1, (int)(vortSegs * vortAlpha));
                        for (int i = 0; i < vdseg; i++) {
                            Vec3 c1 = vc2[i], c2 = vc2[Math.min(i + 1, vortSegs)];
                            Vec3[] f1 = perpFrame(vt2[i]); Vec3[] f2 = perpFrame(vt2[Math.min(i + 1, vortSegs)]);
                            float seg = (float) i / vortSegs;
                            // 远端更细小
                            float fade = (1f - seg) * (1f - seg * 0.3f);
                            // Radius narrows from 0.25 at the base toward 0.125 at the tip, with a
                            // ±0.03 ripple.
                            float r2 = vortBaseR * (1f - seg * 0.5f) + s(seg * 3 + time * 1.5f) * 0.03f;
                            // ★★★ 宇宙流动色：紫罗兰⇄深蓝⇄冰银，正弦漂移 ★★★
                            float colorPhase = time * 0.2f + seg * 2f + vi * 1.5f;
                            // Each channel sums sines at different rates, so the hue drifts. The
                            // clamps below keep the result in a fixed purple-blue range.
                            float cr2 = 60f + 40f * s(colorPhase) + 50f * s(colorPhase * 0.7f + 1f);
                            float cg2 = 50f + 30f * s(colorPhase * 0.8f + 2f) + 20f * s(colorPhase * 0.5f);
                            float cb2 = 120f + 50f * s(colorPhase * 0.6f + 3f) + 30f * s(colorPhase * 1.1f);
                            int vcr = Math.max(30, Math.min(200, (int)(cr2 * cosmicPulse))),
                                vcg = Math.max(20, Math.min(150, (int)(cg2 * cosmicPulse))),
                                vcb = Math.max(60, Math.min(220, (int)(cb2 * cosmicPulse)));
                            // Alpha is 180 at most before fade, vortAlpha and pulse.
                            int vca = (int)(180 * fade * vortAlpha * cosmicPulse);
                            float v1 = seg + time * 0.5f, v2 = (float)(i + 1) / vortSegs + time * 0.5f;
                            // The vortex uses 8 sides instead of 6, for a rounder, wider tube.
                            for (int j = 0; j < vortSides; j++) {
                                float p1 = (float)(Math.PI * 2 * j / vortSides), p2 = (float)(Math.PI * 2 * (j + 1) / vortSides);
                                Vec3 va = circlePoint(c1, f1, r2, p1), vb = circlePoint(c1, f1, r2, p2),
                                     vcNext = circlePoint(c2, f2, r2, p1), vd = circlePoint(c2, f2, r2, p2);
                                Vec3 normal = vcNext.subtract(va).cross(vb.subtract(va));
                                normal = normal.lengthSqr() > 0.0001 ? normal.normalize() : new Vec3(0, 1, 0);
                                vtxC(vc, mat, pose, va, j/(float)vortSides, v1, vcr, vcg, vcb, vca, (float)normal.x, (float)normal.y, (float)normal.z);
                                vtxC(vc, mat, pose, vcNext, j/(float)vortSides, v2, vcr, vcg, vcb, vca, (float)normal.x, (float)normal.y, (float)normal.z);
                                vtxC(vc, mat, pose, vd, (j+1)/(float)vortSides, v2, vcr, vcg, vcb, vca, (float)normal.x, (float)normal.y, (float)normal.z);
                                vtxC(vc, mat, pose, vb, (j+1)/(float)vortSides, v1, vcr, vcg, vcb, vca, (float)normal.x, (float)normal.y, (float)normal.z);
                            }
                        }
                    }
                }
            }

        } else {
        // ===== 水源 → 身体（6根触手）=====
        // 符合触手形态：从水源向上突刺，然后弯曲锥向身体
        // 空间感：水源呈环形吐出6条触手，始终保持分散
        for (int i = 0; i < TENTACLE_SIDES; i++) {
            // 水源端：环形分布
            float baseRad = (float)(Math.PI * 2 * i / TENTACLE_SIDES);
            // Start points spread out from 1.5 to 3.0 blocks from the source center and sit 0.2
            // above it. The distance grows with the index, so tentacles never start in one spot.
            float radOff = 1.5f + i * 0.3f; // 每条起点间距从中心向外扩
            Vec3 st = source.add(Math.cos(baseRad) * radOff, 0.2, Math.sin(baseRad) * radOff);
            // 身体端：对应身体目标点
            double[] t = bodyTargets[i % bodyTargets.length];
            // ty converts the height fraction to blocks. For example, 0.75 × 1.8 = 1.35 above the
            // feet.
            double tx = t[0], ty = t[1] * th, tz = t[2];
            // 触手尖的微颤
            float ox = s(time * 1.2f + i * 1.7f) * 0.04f;
            float oy = s(time * 0.9f + i * 2.3f) * 0.03f;
            float oz = s(time * 1.5f + i * 1.1f) * 0.04f;
            // et is the tentacle tip on the player.
            Vec3 et = tPos.add(tx + ox, ty + oy, tz + oz);
            // 方向向量（水源→身体目标，允许穿墙——从水滴直接穿透到身体）
            Vec3 dir = et.subtract(st).normalize();
            // 触手向上弯曲取决于高度差
            float arch = Math.max(1.0f, (float)(tCenter.y - source.y) * 0.5f);
            // The arch is half the height from the source center up to the body center, but at
            // least 1. For example, a body center 4 blocks above gives 2. A ±0.3 sway is added on
            // top.
            float archOff = arch + s(time + i) * 0.3f;
            // c1: 从水源沿方向突刺到远处的高处
            Vec3 c1 = st.add(dir.scale(st.distanceTo(et) * 0.3)).add(0, archOff, 0);
            // c2: 从身体外侧弯回/缠绕，铺在身体表面
            Vec3 inward = tCenter.subtract(et).normalize();
            // c2 sits 0.8 past the tip on the side away from the body center and is lifted
            // 0.15–0.45. The curve therefore bends in from outside before reaching the body.
            double wrapForce = 0.8;
            Vec3 c2 = et.add(inward.scale(-wrapForce)).add(0,
                0.3 + s(time * 0.7f + i * 2) * 0.15f, 0);
            // The loop index doubles as the tentacle id for color and wave phases.
            renderSingleTentacle(vc, mat, pose, st, c1, c2, et, time, i, healProgress, false,
                hr, hg, hb, ha);
        }

        // ===== 地面 → 身体（6根上升触手）=====
        // 从玩家脚边地面升起，弯向身体
        for (int i = 0; i < HEAL_RISING_COUNT; i++) {
            // The ring of rising tentacles turns slowly, at 0.1 rad per time unit.
            float ang = (float)(Math.PI * 2 * i / HEAL_RISING_COUNT) + time * 0.1f;
            // Start radius grows from 1.0 to 2.0 blocks around the feet.
            float ringR = 1.0f + i * 0.2f; // 起点紧靠玩家脚边，收拢成束
            Vec3 st = tPos.add(Math.cos(ang) * ringR, 0.0, Math.sin(ang) * ringR);
            // ★ 如果起点附近没有水，起点改为靠近水源 ★
            BlockPos checkPos = BlockPos.containing(st.x, st.y - 0.5, st.z);
            // Looks for still or flowing water in the block half a block below the start and in
            // the block above it. Without water, the start is pulled 70% of the way toward a point
            // 1.5 blocks from the source center.
            if (target.level() != null) {
                boolean onWater = target.level().getFluidState(checkPos).is(Fluids.WATER)
                        || target.level().getFluidState(checkPos.above()).is(Fluids.WATER)
                        || target.level().getFluidState(checkPos).is(Fluids.FLOWING_WATER)
                        || target.level().getFluidState(checkPos.above()).is(Fluids.FLOWING_WATER);
                if (!onWater) {
                    // 水源周围的对应点
                    Vec3 skyPos = source.add(Math.cos(ang) * 1.5, 0.2, Math.sin(ang) * 1.5);
                    st = st.lerp(skyPos, 0.7); // 大部分贴近水源
                }
            }

            // 终点：身体目标点
            int tIdx = (HEAL_SOURCE_COUNT + i) % bodyTargets.length;
            // Indices 6..11 give rising tentacles the body points that source tentacles leave
            // unused.
            double[] t = bodyTargets[tIdx];
            double tx = t[0];
            // The 0.7 factor lowers rising tentacle tips toward the legs and waist compared with
            // source tentacles.
            double ty = t[1] * th * 0.7f; // 高度按0.7倍缩放
            double tz = t[2];
            // 触手尖微颤
            float ox = s(time * 1.4f + i * 2.1f + 3.0f) * 0.04f;
            float oy = s(time * 1.1f + i * 1.8f + 3.0f) * 0.03f;
            float oz = s(time * 1.3f + i * 2.5f + 3.0f) * 0.04f;
            Vec3 et = tPos.add(tx + ox, ty + oy, tz + oz);
            // 控制点：从地面升起→弯向身体
            float rise = 0.8f + i * 0.15f;
            // c1: 起点外侧上方
            Vec3 ctrl1Dir = new Vec3(Math.cos(ang), 0, Math.sin(ang)).normalize();
            // c1 is 0.3 outward from the start and 0.6 to 1.95 blocks up, depending on index and
            // sway, so the tube first climbs.
            Vec3 c1 = st.add(ctrl1Dir.scale(0.3)).add(0,
                rise + s(time * 0.6f + i * 3) * 0.2f, 0);
            // c2: 从身体外侧弯入
            Vec3 ctrl2Dir = tCenter.subtract(et).normalize();
            // c2 is 0.5 past the tip, away from the body center, and 0.1–0.3 lower. The tentacle
            // then curls up into the body from below and outside.
            Vec3 c2 = et.add(ctrl2Dir.scale(-0.5)).add(0,
                -0.2 + s(time * 0.8f + i * 2 + 1) * 0.1f, 0);
            // Offsetting idx by 6 shifts wave phases, and red by idx × 3, so rising tentacles
            // differ from source tentacles.
            renderSingleTentacle(vc, mat, pose, st, c1, c2, et, time, i + HEAL_SOURCE_COUNT,
                healProgress, true, hr, hg, hb, ha);
        }
        }

        // Restores the pose stack pushed at the start.
        ps.popPose();
    }

    /**
     * Sweeps a tube along the cubic Bézier from start to end. Control points ctrl1 and ctrl2 shape
     * the curve. It samples 31 points with tangents, then builds a ring around each point and
     * joins neighboring rings with quads. Radius, color and alpha come from the segment position,
     * time and idx, and alpha ramps in with healProgress.
     */
    private static void renderSingleTentacle(VertexConsumer vc, Matrix4f mat,
            PoseStack.Pose pose,
            Vec3 start, Vec3 ctrl1, Vec3 ctrl2, Vec3 end,
            float time, int idx, float healProgress, boolean isRising,
            int hr, int hg, int hb, int ha) {

        // Rising tentacles are thinner, at 0.048 against TENTACLE_RADIUS = 0.06.
        float currentR = isRising ? 0.048f : TENTACLE_RADIUS;
        // The tentacle grows by sampling only the curve's first drawLength fraction across all its
        // segments. The mesh is compressed rather than cut short. At progress 0 every point equals
        // start and every quad collapses.
        float drawLength = Math.min(1f, healProgress);

        // Thirty segments need 31 ring centers and tangents.
        Vec3[] cen = new Vec3[TENTACLE_SEGMENTS + 1];
        Vec3[] tan = new Vec3[TENTACLE_SEGMENTS + 1];
        for (int i = 0; i <= TENTACLE_SEGMENTS; i++) {
            // For example, progress 0.5 puts the last point at the curve's midpoint, t = 0.5.
            float t = i / (float) TENTACLE_SEGMENTS * drawLength;
            cen[i] = WaterBendingMath.cubicBezier(start, ctrl1, ctrl2, end, t);
            Vec3 d = WaterBendingMath.cubicBezierDeriv(start, ctrl1, ctrl2, end, t);
            // If the derivative nearly vanishes, including at progress 0 where all points
            // coincide, the tangent falls back to straight up.
            tan[i] = d.lengthSqr() > 0.0001 ? d.normalize() : new Vec3(0, 1, 0);
        }

        for (int i = 0; i < TENTACLE_SEGMENTS; i++) {
            Vec3 c1 = cen[i], c2 = cen[i + 1];
            float seg = i / (float) TENTACLE_SEGMENTS;
            // The ±0.04 ripple is close to the 0.048 rising radius, so a rising tube can pinch
            // down to 0.008 before taper.
            float wave = s(seg * 4 + time * 3 + idx * 1.7f) * 0.04f;
            // Taper goes from 1 at the start to about 0.61 on the last segment (29/30 × 0.4
            // subtracted).
            float taper = 1f - seg * 0.4f;
            float rr = (currentR + wave) * taper;
            // A 0..1 brightness pulse moving from base to tip over time.
            float pulse = 0.5f + 0.5f * s(seg * 6 - time * 4 + idx * 1.3f);

            Vec3[] f1 = perpFrame(tan[i]), f2 = perpFrame(tan[Math.min(i + 1, TENTACLE_SEGMENTS)]);
            float v1 = seg + time * 2.0f, v2 = (i + 1) / (float) TENTACLE_SEGMENTS + time * 2.0f;

            // TENTACLE_SIDES is also the number of source tentacles. Changing the tentacle count also
            // changes each tentacle's cross-section.
            for (int j = 0; j < TENTACLE_SIDES; j++) {
                float p1 = (float)(Math.PI * 2 * j / TENTACLE_SIDES);
                float p2 = (float)(Math.PI * 2 * (j + 1) / TENTACLE_SIDES);
                float u1 = j / (float) TENTACLE_SIDES, u2 = (j + 1) / (float) TENTACLE_SIDES;
                Vec3 va = circlePoint(c1, f1, rr, p1);
                Vec3 vb = circlePoint(c1, f1, rr, p2);
                Vec3 vc2 = circlePoint(c2, f2, rr, p1);
                Vec3 vd = circlePoint(c2, f2, rr, p2);
                Vec3 normal = vc2.subtract(va).cross(vb.subtract(va));
                normal = normal.lengthSqr() > 0.0001 ? normal.normalize() : new Vec3(0, 1, 0);

                // Red grows with idx as well as pulse. With the default hr 80 it reaches at most
                // 80 + 40 + 33 = 153, and green at most 210, so only blue is clamped.
                int cr = (int)(hr + pulse * 40 + idx * 3);
                int cg = (int)(hg + pulse * 30);
                int cb = Math.min(255, (int)(hb + pulse * 20));
                // Alpha reaches full strength by progress 0.5, at most ha (200 by default).
                int ca = (int)(ha * (0.5f + pulse * 0.5f) * Math.min(1f, healProgress * 2));

                // Same perimeter order as the sphere-mode tubes: va, vc2, vd, vb.
                vtxC(vc, mat, pose, va, u1, v1, cr, cg, cb, ca, (float)normal.x, (float)normal.y, (float)normal.z);
                vtxC(vc, mat, pose, vc2, u1, v2, cr, cg, cb, ca, (float)normal.x, (float)normal.y, (float)normal.z);
                vtxC(vc, mat, pose, vd, u2, v2, cr, cg, cb, ca, (float)normal.x, (float)normal.y, (float)normal.z);
                vtxC(vc, mat, pose, vb, u2, v1, cr, cg, cb, ca, (float)normal.x, (float)normal.y, (float)normal.z);
            }
        }
    }
}
