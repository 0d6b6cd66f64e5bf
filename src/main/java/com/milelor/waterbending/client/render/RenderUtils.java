package com.milelor.waterbending.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Shared rendering helpers for the water effects.
 */
public class RenderUtils {

    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("waterbending",
            "textures/entity/water_stream.png");
    public static final Identifier BALL_TEXTURE = Identifier.fromNamespaceAndPath("waterbending",
            "textures/entity/water_ball.png");

    /**
     * Default water colour as RGBA 0-255, used by vtx and by the ball, sphere, ring and feeder renders.
     */
    public static final int WR = 63, WG = 118, WB = 228, WA = 170;

    public static float s(float x) { return (float) Math.sin(x); }
    public static float c(float x) { return (float) Math.cos(x); }

    /**
     * The tilt scales only the vertical part. With tilt 0 the ring is flat in XZ, and with tilt 1
     * it leans 45 degrees.
     */
    public static Vec3 ringPt(Vec3 c, float r, float a, float tilt) {
        return c.add(c(a) * r, s(a) * tilt * r, s(a) * r);
    }

    /** Radius multiplier giving a wobbling surface from layered sine waves. */
    public static float rip(float x, float y, float z, float t) {
        // The layer amplitudes add up to 0.28, so the multiplier always stays between 0.72 and
        // 1.28.
        return 1.0f + s(x * 5f + t * 3f) * 0.08f + s(y * 7f + t * 4.5f) * 0.06f
                     + s(z * 6f + t * 2.5f + 1f) * 0.07f + s((x + y) * 4f + t * 5f) * 0.04f
                     + s((y + z) * 8f + t * 3.5f) * 0.03f;
    }

    /** Point on a circle of radius r around c, in the plane of the two frame vectors. */
    public static Vec3 circlePoint(Vec3 c, Vec3[] f, float r, float a) {
        return c.add(f[0].scale(Math.cos(a) * r)).add(f[1].scale(Math.sin(a) * r));
    }

    /** Two unit vectors perpendicular to t, blending the up reference near vertical to avoid flipping. */
    public static Vec3[] perpFrame(Vec3 t) {
        float absY = (float) Math.abs(t.y);
        Vec3 u;
        // Once the tangent is almost vertical, the up reference becomes X, so the cross product
        // never has zero length.
        if (absY > 0.999) {
            u = new Vec3(1, 0, 0);
        } else if (absY > 0.9) {
            // Across |y| from 0.9 to 0.999 the reference slides from up (0,1,0) to X (1,0,0). At
            // |y| 0.9495 the blend is 0.5.
            float blend = (absY - 0.9f) / 0.099f;
            u = new Vec3(blend, 1.0f - blend, 0).normalize();
        } else {
            u = new Vec3(0, 1, 0);
        }
        Vec3 n = t.cross(u).normalize();
        // Since t is unit and n is perpendicular to it, b is also perpendicular to both, so n, b
        // and t make a right-angle frame.
        Vec3 b = t.cross(n).normalize();
        return new Vec3[]{ n, b };
    }

    /** Vertex with default water color. */
    public static void vtx(VertexConsumer vc, Matrix4f m, PoseStack.Pose p,
                            Vec3 pos, float u, float v, float nx, float ny, float nz) {
        // Light 0xF000F0 gives full block and sky light, so the water looks fully lit whatever the
        // world lighting is.
        vc.addVertex(m, (float)pos.x, (float)pos.y, (float)pos.z)
          .setColor(WR, WG, WB, WA).setUv(u, v)
          .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
          .setNormal(p, nx, ny, nz);
    }

    /** Vertex with custom color. */
    public static void vtxC(VertexConsumer vc, Matrix4f m, PoseStack.Pose p,
                             Vec3 pos, float u, float v, int r, int g, int b, int a,
                             float nx, float ny, float nz) {
        vc.addVertex(m, (float)pos.x, (float)pos.y, (float)pos.z)
          .setColor(r, g, b, a).setUv(u, v)
          .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
          .setNormal(p, nx, ny, nz);
    }
}
