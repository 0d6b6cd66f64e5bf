/*
 * Draws a wobbling translucent water ball as a sphere of quads centred on bp. The sphere is split
 * into rings from pole to pole and sectors around the axis, and each corner's radius is scaled by
 * RenderUtils.rip so the surface ripples over time. The pose stack is pushed and shifted by the
 * negated camera position, so vtxC can take world coordinates, and is popped at the end. Texture
 * coordinates scroll with time, so the texture drifts around the ball.
 */
package com.milelor.waterbending.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class BallRender {

    /**
     * SR rings span theta 0..π and SS sectors span phi 0..2π, giving 16 * 20 = 320 quads and 1280
     * vertices per ball.
     */
    private static final int SR = 16;
    private static final int SS = 20;

    public static void renderBall(PoseStack ps, MultiBufferSource buf,
                                   int tickCount, float pt, Vec3 cam, float size, Vec3 bp) {
        // Returns without drawing when bp lies within about 0.03 blocks of the world origin
        // (squared length under 0.001); this tests the position, not the size.
        if (bp.lengthSqr() < 0.001) return;

        VertexConsumer vc = buf.getBuffer(
                RenderTypes.entityTranslucent(RenderUtils.BALL_TEXTURE));

        ps.pushPose();
        // With the camera offset applied here, the vertices below can be given in world space; the
        // pop at the end keeps this offset out of later renders.
        ps.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = ps.last().pose();
        PoseStack.Pose p = ps.last();

        float time = (tickCount + pt) * 0.04f;
        int br = RenderUtils.WR, bg = RenderUtils.WG,
            bb = RenderUtils.WB, ba = RenderUtils.WA;

        // Sphere made of SR rings by SS sectors, each vertex pushed out by a rippling radius
        for (int ring = 0; ring < SR; ring++) {
            float t1 = (float)(Math.PI * ring / SR);
            float t2 = (float)(Math.PI * (ring + 1) / SR);

            for (int sec = 0; sec < SS; sec++) {
                float p1 = (float)(2 * Math.PI * sec / SS);
                float p2 = (float)(2 * Math.PI * (sec + 1) / SS);

                // Unit directions for the four quad corners, in the order (t1,p1), (t2,p1),
                // (t2,p2), (t1,p2), so the four vtxC calls walk the quad's edge; y = cos(theta)
                // puts ring 0 at the top pole, and the same vectors are reused as normals.
                float n1x = RenderUtils.s(t1)*RenderUtils.c(p1), n1y = RenderUtils.c(t1), n1z = RenderUtils.s(t1)*RenderUtils.s(p1);
                float n2x = RenderUtils.s(t2)*RenderUtils.c(p1), n2y = RenderUtils.c(t2), n2z = RenderUtils.s(t2)*RenderUtils.s(p1);
                float n3x = RenderUtils.s(t2)*RenderUtils.c(p2), n3y = RenderUtils.c(t2), n3z = RenderUtils.s(t2)*RenderUtils.s(p2);
                float n4x = RenderUtils.s(t1)*RenderUtils.c(p2), n4y = RenderUtils.c(t1), n4z = RenderUtils.s(t1)*RenderUtils.s(p2);

                // rip adds five sines whose amplitudes sum to 0.28, so each corner radius stays
                // between 0.72 * size and 1.28 * size.
                float r1 = size * RenderUtils.rip(n1x, n1y, n1z, time);
                float r2 = size * RenderUtils.rip(n2x, n2y, n2z, time);
                float r3 = size * RenderUtils.rip(n3x, n3y, n3z, time);
                float r4 = size * RenderUtils.rip(n4x, n4y, n4z, time);

                // u runs 0..4 around the sphere, so the texture repeats four times, and
                // subtracting time scrolls it sideways; v runs 0..4 from pole to pole.
                float u0 = sec/(float)SS*4f - time;
                float u1 = (sec+1)/(float)SS*4f - time;
                float v0 = ring/(float)SR*4f;
                float v1 = (ring+1)/(float)SR*4f;

                RenderUtils.vtxC(vc, m, p, bp.add(n1x*r1, n1y*r1, n1z*r1), u0, v0, br, bg, bb, ba, n1x, n1y, n1z);
                RenderUtils.vtxC(vc, m, p, bp.add(n2x*r2, n2y*r2, n2z*r2), u0, v1, br, bg, bb, ba, n2x, n2y, n2z);
                RenderUtils.vtxC(vc, m, p, bp.add(n3x*r3, n3y*r3, n3z*r3), u1, v1, br, bg, bb, ba, n3x, n3y, n3z);
                RenderUtils.vtxC(vc, m, p, bp.add(n4x*r4, n4y*r4, n4z*r4), u1, v0, br, bg, bb, ba, n4x, n4y, n4z);
            }
        }
        ps.popPose();
    }
}
