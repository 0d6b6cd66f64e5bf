/*
 * Draws a jagged, emissive, translucent lightning bolt up the full height of a tornado entity. The
 * pose is shifted to the tornado base minus the camera, so the bolt is built in local coordinates
 * with y = 0 at the base. A Random seeded from tickCount / 3 drives every segment's offset, width,
 * colour and optional branch, so the same shape repeats for three consecutive ticks. Each segment
 * is two crossed quads joining the previous segment's end to a new jagged point; prevX and prevZ
 * carry that point from one iteration to the next.
 */
package com.milelor.waterbending.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.milelor.waterbending.entity.MegaTornadoEntity;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class MegaTornadoRender {

    public static void renderLightningFlash(PoseStack ps, MultiBufferSource buf,
                                             MegaTornadoEntity tornado, float pt, Vec3 cam) {
        float height = tornado.getHeight();
        float baseR = tornado.getBaseRadius();
        Vec3 base = tornado.getPosition(pt);
        float time = (tornado.tickCount + pt) * 0.1f;

        VertexConsumer vc = buf.getBuffer(
                RenderTypes.entityTranslucentEmissive(RenderUtils.TEXTURE));

        ps.pushPose();
        ps.translate(base.x - cam.x, base.y - cam.y, base.z - cam.z);
        Matrix4f m = ps.last().pose();
        PoseStack.Pose pose = ps.last();

        // One segment per 2 blocks of height, plus 3, with the cast truncating: a height of 10
        // gives 8 segments and a height of 7 gives 6.
        int boltSegments = (int) (height / 2.0f) + 3;
        // The base width grows with the radius; baseR 5 gives 0.8. Each segment scales it by a
        // random 0.6..1.4.
        float boltWidth = 0.3f + baseR * 0.1f;
        // Seeded per three ticks so the bolt shape holds briefly before changing
        Random boltRng = new Random(tornado.tickCount / 3);

        // The bolt starts on the tornado's central axis at the base.
        float prevX = 0, prevZ = 0;
        for (int i = 0; i < boltSegments; i++) {
            float y0 = (float) i / boltSegments * height;
            float y1 = (float)(i + 1) / boltSegments * height;
            // Each joint is offset up to ±0.25 * baseR from the axis in x and z.
            float jagX = (boltRng.nextFloat() - 0.5f) * baseR * 0.5f;
            float jagZ = (boltRng.nextFloat() - 0.5f) * baseR * 0.5f;
            float w = boltWidth * (0.6f + boltRng.nextFloat() * 0.8f);

            // This quad lies in the x-y plane and the one below lies in the z-y plane, so the bolt
            // shows width from any horizontal view; every vertex uses the same +z normal.
            Vec3 p00 = new Vec3(prevX - w, y0, prevZ);
            Vec3 p10 = new Vec3(jagX - w, y1, jagZ);
            Vec3 p11 = new Vec3(jagX + w, y1, jagZ);
            Vec3 p01 = new Vec3(prevX + w, y0, prevZ);

            Vec3 n = new Vec3(0, 0, 1);
            // The Random calls run in a fixed order, so adding, removing or reordering any call
            // changes every later value and the bolt shape for a given seed. Red is 200..254,
            // green 220..254, blue is full, and alpha is 160..219.
            int cr = 200 + boltRng.nextInt(55);
            int cg = 220 + boltRng.nextInt(35);
            int cb = 255;
            int ca = 160 + boltRng.nextInt(60);

            RenderUtils.vtxC(vc, m, pose, p00, 0, 0, cr, cg, cb, ca, (float) n.x, (float) n.y, (float) n.z);
            RenderUtils.vtxC(vc, m, pose, p10, 0, 1, cr, cg, cb, ca, (float) n.x, (float) n.y, (float) n.z);
            RenderUtils.vtxC(vc, m, pose, p11, 1, 1, cr, cg, cb, ca, (float) n.x, (float) n.y, (float) n.z);
            RenderUtils.vtxC(vc, m, pose, p01, 1, 0, cr, cg, cb, ca, (float) n.x, (float) n.y, (float) n.z);

            Vec3 q00 = new Vec3(prevX, y0, prevZ - w);
            Vec3 q10 = new Vec3(jagX, y1, jagZ - w);
            Vec3 q11 = new Vec3(jagX, y1, jagZ + w);
            Vec3 q01 = new Vec3(prevX, y0, prevZ + w);

            RenderUtils.vtxC(vc, m, pose, q00, 0, 0, cr, cg, cb, ca, (float) n.x, (float) n.y, (float) n.z);
            RenderUtils.vtxC(vc, m, pose, q10, 0, 1, cr, cg, cb, ca, (float) n.x, (float) n.y, (float) n.z);
            RenderUtils.vtxC(vc, m, pose, q11, 1, 1, cr, cg, cb, ca, (float) n.x, (float) n.y, (float) n.z);
            RenderUtils.vtxC(vc, m, pose, q01, 1, 0, cr, cg, cb, ca, (float) n.x, (float) n.y, (float) n.z);

            // About 30% of segments get a branch. It hangs 0.5 below the segment's top joint
            // toward a point within ±branchLen of it, at half the width and 70% alpha; ca 200
            // gives 140.
            if (boltRng.nextFloat() < 0.3f) {
                float branchLen = baseR * 0.4f * boltRng.nextFloat();
                float bx = jagX + (boltRng.nextFloat() - 0.5f) * branchLen * 2;
                float bz = jagZ + (boltRng.nextFloat() - 0.5f) * branchLen * 2;
                float bw = w * 0.5f;

                Vec3 b0 = new Vec3(jagX - bw, y1, jagZ);
                Vec3 b1 = new Vec3(bx, y1 - 0.5f, bz);
                Vec3 b2 = new Vec3(bx + bw, y1 - 0.5f, bz);
                Vec3 b3 = new Vec3(jagX + bw, y1, jagZ);

                RenderUtils.vtxC(vc, m, pose, b0, 0, 0, cr, cg, cb, (int)(ca * 0.7), (float) n.x, (float) n.y, (float) n.z);
                RenderUtils.vtxC(vc, m, pose, b1, 0, 1, cr, cg, cb, (int)(ca * 0.7), (float) n.x, (float) n.y, (float) n.z);
                RenderUtils.vtxC(vc, m, pose, b2, 1, 1, cr, cg, cb, (int)(ca * 0.7), (float) n.x, (float) n.y, (float) n.z);
                RenderUtils.vtxC(vc, m, pose, b3, 1, 0, cr, cg, cb, (int)(ca * 0.7), (float) n.x, (float) n.y, (float) n.z);
            }

            // The next segment starts where this one ended, so the bolt stays connected.
            prevX = jagX;
            prevZ = jagZ;
        }

        ps.popPose();
    }
}
