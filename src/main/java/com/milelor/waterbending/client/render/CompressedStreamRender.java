/*
 * Draws a dark-blue pulsing tube from the player's hand along their view direction, up to 64
 * blocks or to the first non-air block. The end is found by stepping along the view ray in
 * half-block steps. The tube is then built from SEGMENTS slices of TUBE_SIDES quads, using one
 * perpFrame cross-section frame for the whole length and circlePoint for the ring vertices. The
 * radius pulses and v scrolls with time, so the beam seems to flow. The entity supplies only the
 * level and tick count; all geometry follows the player.
 */
package com.milelor.waterbending.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.util.WaterBendingMath;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class CompressedStreamRender {

    private static final float STREAM_RANGE = 64.0f;
    private static final float BEAM_RADIUS = 0.25f;
    private static final int SEGMENTS = 48;
    private static final int TUBE_SIDES = 10;

    /**
     * Colour applied to every beam vertex; the alpha of 240 of 255 keeps the beam nearly opaque.
     */
    private static final int CR = 20, CG = 30, CB = 180, CA = 240;

    public static void renderCompressedStream(PoseStack ps, MultiBufferSource buf,
                                               WaterStreamEntity entity, Player player,
                                               float pt, Vec3 cam) {
        Vec3 start = WaterBendingMath.getPlayerHandPos(player, pt);
        Vec3 look = player.getViewVector(pt);
        Vec3 end = start.add(look.scale(STREAM_RANGE));

        // Cut the beam short at the first non-air block along the view direction
        for (float d = 0.5f; d < STREAM_RANGE; d += 0.5f) {
            Vec3 point = start.add(look.scale(d));
            BlockPos bp = BlockPos.containing(point);
            // The end is set to the first sample point that lies inside a non-air block, so the
            // beam reaches up to half a block into it; if nothing is hit by d = 63.5, end stays at
            // the full 64 blocks.
            if (!entity.level().getBlockState(bp).isAir()) {
                end = start.add(look.scale(d));
                break;
            }
        }

        VertexConsumer vc = buf.getBuffer(
                RenderTypes.entityTranslucent(RenderUtils.TEXTURE));

        ps.pushPose();
        ps.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = ps.last().pose();
        PoseStack.Pose pose = ps.last();

        // The tube uses the unit sphere direction toward end. If end equalled start, the direction
        // would have zero length, and perpFrame would be given a zero vector.
        float time = (entity.tickCount + pt) * 0.1f;
        // When a block is hit, the length is at least 0.5, because sampling starts at d = 0.5
        // along the unit view vector.
        float totalLen = (float) start.distanceTo(end);
        Vec3 dir = end.subtract(start).normalize();
        Vec3[] frames = RenderUtils.perpFrame(dir);

        // Each segment covers 1/48 of the beam; a full 64-block beam gives slices about 1.33
        // blocks long.
        for (int i = 0; i < SEGMENTS; i++) {
            float t0 = i / (float) SEGMENTS;
            float t1 = (i + 1) / (float) SEGMENTS;

            Vec3 c1 = start.add(dir.scale(t0 * totalLen));
            Vec3 c2 = start.add(dir.scale(t1 * totalLen));

            // pulse stays in 0.85..1.15, so r stays in 0.2125..0.2875. As time grows, a crest at
            // fixed phase moves to larger t0, so the bulges travel away from the hand.
            float pulse = 1.0f + 0.15f * (float) Math.sin(t0 * 20f - time * 15f);
            float r = BEAM_RADIUS * pulse;

            // v rises by 8 over the whole beam whatever its length, so the texture stretches on
            // long beams; the time * 5 term scrolls it along.
            float v1 = t0 * 8f + time * 5f;
            float v2 = t1 * 8f + time * 5f;

            for (int j = 0; j < TUBE_SIDES; j++) {
                float a1 = (float)(2.0 * Math.PI * j / TUBE_SIDES);
                float a2 = (float)(2.0 * Math.PI * (j + 1) / TUBE_SIDES);
                float u1 = j / (float) TUBE_SIDES;
                float u2 = (j + 1) / (float) TUBE_SIDES;

                Vec3 va = RenderUtils.circlePoint(c1, frames, r, a1);
                Vec3 vb = RenderUtils.circlePoint(c1, frames, r, a2);
                Vec3 vc2 = RenderUtils.circlePoint(c2, frames, r, a1);
                Vec3 vd = RenderUtils.circlePoint(c2, frames, r, a2);

                // The face normal is the cross product of the edge along the beam and the edge
                // around the ring; if it is near zero, straight up is used instead of normalizing
                // it.
                Vec3 fn = vc2.subtract(va).cross(vb.subtract(va));
                if (fn.lengthSqr() > 0.0001) fn = fn.normalize();
                else fn = new Vec3(0, 1, 0);

                int tr = CR, tg = CG, tb = CB, ta = CA;
                // The corners go va, vc2, vd, vb around the quad's edge, matching the order of the
                // four vertices the buffer expects per quad.
                RenderUtils.vtxC(vc, m, pose, va, u1, v1, tr, tg, tb, ta, (float) fn.x, (float) fn.y, (float) fn.z);
                RenderUtils.vtxC(vc, m, pose, vc2, u1, v2, tr, tg, tb, ta, (float) fn.x, (float) fn.y, (float) fn.z);
                RenderUtils.vtxC(vc, m, pose, vd, u2, v2, tr, tg, tb, ta, (float) fn.x, (float) fn.y, (float) fn.z);
                RenderUtils.vtxC(vc, m, pose, vb, u2, v1, tr, tg, tb, ta, (float) fn.x, (float) fn.y, (float) fn.z);
            }
        }
        ps.popPose();
    }
}
