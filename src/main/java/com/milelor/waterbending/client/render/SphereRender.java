/*
 * Draws a water sphere around the player's body center each frame, along with the effects tied to
 * its state: rings, levitation jets, tentacles that reach to grabbed mobs and caught arrows, a
 * slam ring and a compressed stream. renderSphere is the single entry point. It reads the sphere
 * entity's progress values and flags, builds the body as a latitude/longitude mesh of quads, then
 * hands off to the private helpers and to SphereRingRender and CompressedStreamRender. Three
 * pieces of static state carry over between calls: the heal colour blend, the jet grow fraction
 * and a growth counter per entity id. These animations therefore advance once per renderSphere
 * call. Tentacle and jet tubes use the same approach: sample a cubic Bezier center line, build a
 * perpendicular frame at each sample, then sweep a ring of quads between consecutive samples.
 */
package com.milelor.waterbending.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.milelor.waterbending.ModEntities;
import com.milelor.waterbending.client.WaterBendingArmHelper;
import com.milelor.waterbending.entity.WaterSphereEntity;
import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.util.WaterBendingMath;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders the player-following water sphere with Avatar-style splash ripples,
 * plus grabbed mob tentacles.
 */
public class SphereRender {

    /**
     * STACKS latitude bands run from pole to pole and SLICES longitude segments run around, so the
     * body is 48 × 64 = 3072 quads per call. Raising either value multiplies the vertex count.
     */
    private static final int STACKS = 48;
    private static final int SLICES = 64;

    // Smooth healing color transition — slow, blurry fade
    private static float healColorLerp = 0f;

    // Levitation jets — smooth dissolve in/out
    private static float jetGrowProgress = 0f;
    /**
     * Added to or subtracted from jetGrowProgress once per renderSphere call, so jets reach full
     * length after 15 airborne calls and vanish after 15 calls on the ground.
     */
    private static final float JET_GROW_RATE = 1f / 15f;

    /**
     * pt is the partial tick used for interpolation and cam is the camera position; every helper
     * offsets by the negated camera, so vertices end up camera-relative. Order matters for the
     * shared state: the heal blend and the jet fraction are stepped before they are used, and
     * tentacle growth is ticked after this call's tentacles are drawn.
     */
    public static void renderSphere(PoseStack ps, MultiBufferSource buf, WaterSphereEntity sphere, Player player, float pt, Vec3 cam) {
        float formProgress = sphere.getLerpedFormProgress(pt);
        // Below 1% formed, nothing is drawn and none of the static animation state is stepped, so
        // the heal blend, jet progress and tentacle timers freeze while the sphere is hidden.
        if (formProgress < 0.01f) return;
        // Radius scales with formProgress, e.g. radius 2 at progress 0.5 gives 1. Every later
        // helper receives this scaled value.
        float baseRadius = sphere.getSphereRadius() * formProgress;
        // Half the bounding-box height above the interpolated feet position, i.e. the middle of
        // the player's body.
        Vec3 center = player.getPosition(pt).add(0, player.getBbHeight() * 0.5, 0);
        // Slow animation clock: 0.03 per tick, so 100 ticks advance time by 3.
        float time = (sphere.tickCount + pt) * 0.03f;

        VertexConsumer vc = buf.getBuffer(RenderTypes.entityTranslucentEmissive(RenderUtils.BALL_TEXTURE));

        // Smooth healing color fade — lerp toward target slowly
        boolean healingActive = WaterBendingArmHelper.isHealing;
        // Steps of 0.02 per call: 50 calls to switch fully to heal colours and 50 to fade back.
        if (healingActive) healColorLerp = Math.min(1f, healColorLerp + 0.02f);
        else healColorLerp = Math.max(0f, healColorLerp - 0.02f);

        // Alpha — same everywhere, just slightly more opaque when rings open
        int sphereAlpha = (int)((55f + healColorLerp * 15f) * formProgress);
        // The base alpha above is 55 normally and 70 at full heal blend, both scaled by
        // formProgress. With all rings active it gains up to 20 more, e.g. 55 + 20 = 75 at peak
        // shine, capped at 255.
        boolean allRingsActive = sphere.areAllRingsActive();
        float ambientShine = 0f;
        if (allRingsActive) {
            // Oscillates between 0 and 1; sin(time * 0.8) has a period of about 7.85 time units,
            // roughly 262 ticks.
            ambientShine = 0.5f + 0.5f * (float) Math.sin(time * 0.8);
            sphereAlpha = Math.min(255, sphereAlpha + (int)(ambientShine * 20));
        }

        // Sphere body — rendered at center of sphere
        ps.pushPose();
        // Sphere vertices below are offsets from the center, so the pose moves to the center
        // relative to the camera.
        ps.translate(center.x - cam.x, center.y - cam.y, center.z - cam.z);
        // Both the matrix and the pose entry are passed to RenderUtils.vtxC for every vertex.
        Matrix4f m = ps.last().pose();
        PoseStack.Pose pose = ps.last();

        // The UV offset becomes more negative over time, scrolling the texture diagonally; u moves
        // faster than v.
        float uvScrollX = -time * 0.8f;
        float uvScrollY = -time * 0.5f;

        // phi runs from 0 at the top pole (+y) to π at the bottom, and theta covers the full
        // circle. Each cell becomes one quad emitted in the order p00, p10, p11, p01.
        for (int i = 0; i < STACKS; i++) {
            float phi0 = (float) (Math.PI * i / STACKS);
            float phi1 = (float) (Math.PI * (i + 1) / STACKS);
            for (int j = 0; j < SLICES; j++) {
                float theta0 = (float) (2 * Math.PI * j / SLICES);
                float theta1 = (float) (2 * Math.PI * (j + 1) / SLICES);

                // Morph between sphere and opal form at deploy/retract
                Vec3 p00 = spherePointMorph(baseRadius, phi0, theta0, time, formProgress);
                // Neighbouring cells compute their shared corners from the same phi/theta values,
                // so edges line up; this costs four spherePointMorph calls per quad.
                Vec3 p10 = spherePointMorph(baseRadius, phi1, theta0, time, formProgress);
                Vec3 p11 = spherePointMorph(baseRadius, phi1, theta1, time, formProgress);
                Vec3 p01 = spherePointMorph(baseRadius, phi0, theta1, time, formProgress);

                // No procedural normals — use actual surface geometry
                Vec3 n00 = computeSphereNormal(p00, p10, p01);
                // Each corner's normal comes from the two quad edges that leave it, so shading
                // follows the rippled surface. In band i=0, phi0=0 puts p00 and p01 on the same
                // pole point; that edge is zero and computeSphereNormal falls back to the radial
                // direction.
                Vec3 n10 = computeSphereNormal(p10, p11, p00);
                Vec3 n11 = computeSphereNormal(p11, p01, p10);
                Vec3 n01 = computeSphereNormal(p01, p00, p11);

                float nx0 = RenderUtils.s(phi0) * RenderUtils.c(theta0);
                float nz0 = RenderUtils.s(phi0) * RenderUtils.s(theta0);
                RenderUtils.rip(nx0, RenderUtils.c(phi0), nz0, time);
                float nx1 = RenderUtils.s(phi1) * RenderUtils.c(theta0);
                float nz1 = RenderUtils.s(phi1) * RenderUtils.s(theta0);
                RenderUtils.rip(nx1, RenderUtils.c(phi1), nz1, time);

                // Scrolling texture coordinates
                float u0 = (float) j / SLICES * 3 + uvScrollX;
                // The texture repeats three times around the circumference and three times pole to
                // pole, e.g. j=32 gives u=1.5 before scrolling.
                float u1 = (float) (j + 1) / SLICES * 3 + uvScrollX;
                float v0 = (float) i / STACKS * 3 + uvScrollY;
                float v1 = (float) (i + 1) / STACKS * 3 + uvScrollY;

                // Colors — top is lighter, bottom is slightly deeper/shadowed
                float heightFactor = (float) i / STACKS;
                // Darkens slightly toward the bottom: band i=0 gives (68,123,228), and the last
                // band (heightFactor about 0.979) gives about (60,113,223).
                float normalR = 68f - heightFactor * 8f;
                float normalG = 123f - heightFactor * 10f;
                float normalB = 228f - heightFactor * 5f;

                // Healing color (teal/green and deeper)
                float healPulse = 0.5f + 0.5f * (float) Math.sin(time * 1.5);
                // healPulse ranges from 0 to 1, so at the top band the heal colour swings between
                // (50,170,195) and (70,200,220).
                float healR = 50f + healPulse * 20f - heightFactor * 15f;
                float healG = 170f + healPulse * 30f - heightFactor * 25f;
                float healB = 195f + healPulse * 25f - heightFactor * 10f;

                // Smooth blend between water color and healing color based on lerp
                int cr = Math.max(0, Math.min(255, (int)(normalR + (healR - normalR) * healColorLerp)));
                // Linear blend by healColorLerp, clamped to 0..255. At blend 0 the water colour is
                // used unchanged; at 1 it is the heal colour.
                int cg = Math.max(0, Math.min(255, (int)(normalG + (healG - normalG) * healColorLerp)));
                int cb = Math.max(0, Math.min(255, (int)(normalB + (healB - normalB) * healColorLerp)));

                // The vertex order matches the corner order used for the normals above.
                RenderUtils.vtxC(vc, m, pose, p00, u0, v0, cr, cg, cb, sphereAlpha, (float) n00.x, (float) n00.y, (float) n00.z);
                RenderUtils.vtxC(vc, m, pose, p10, u0, v1, cr, cg, cb, sphereAlpha, (float) n10.x, (float) n10.y, (float) n10.z);
                RenderUtils.vtxC(vc, m, pose, p11, u1, v1, cr, cg, cb, sphereAlpha, (float) n11.x, (float) n11.y, (float) n11.z);
                RenderUtils.vtxC(vc, m, pose, p01, u1, v0, cr, cg, cb, sphereAlpha, (float) n01.x, (float) n01.y, (float) n01.z);
            }
        }

        // Restores the caller's pose so each later helper starts from the same matrix.
        ps.popPose();

        // Rings — render separately
        boolean anyRing = false;
        // Rings 1 to 4 are checked. Any non-zero progress, or a ring still being removed, triggers
        // the ring pass, so a retracting ring keeps drawing until removal ends.
        for (int i = 1; i <= 4; i++) { if (sphere.getRingProgress(i) != 0 || sphere.isRingRemoving(i)) { anyRing = true; break; } }
        if (anyRing) SphereRingRender.renderRings(ps, buf, sphere, center, cam, time, baseRadius);

        // Levitation jets — water jets from the sphere down to the ground; they grow while the
        // player is off the ground and dissolve once it lands
        jetGrowProgress = player.onGround() ? Math.max(0f, jetGrowProgress - JET_GROW_RATE) : Math.min(1f, jetGrowProgress + JET_GROW_RATE);
        // Tiny fractions skip both the ground search and the tube build.
        if (jetGrowProgress > 0.01f) {
            renderLevitationJets(ps, buf, sphere, center, cam, time, baseRadius);
        }

        // Tentacles for grabbed entities (stacked for multiple)
        if (sphere.isGrabbing() && sphere.getGrabCount() > 0) {
            // Tentacles are drawn only while grabbing with a positive count. Otherwise the else
            // branch clears every growth timer.
            int grabCount = sphere.getGrabCount();
            int grabId = sphere.getGrabTargetId();
            // Collects the ids drawn in this call; tickTentacleGrowth uses the set to advance
            // those timers and prune all others.
            Set<Integer> currentlyGrabbed = new HashSet<>();

            // Primary grabbed entity
            if (grabId >= 0) {
                // A target id not loaded on this client draws nothing and is not added to the set.
                Entity grabbed = sphere.level().getEntity(grabId);
                if (grabbed != null) {
                    currentlyGrabbed.add(grabbed.getId());
                    Vec3 targetPos = grabbed.getPosition(pt).add(0, grabbed.getBbHeight() * 0.5, 0);
                    renderGrabTentacles(ps, buf, center, targetPos, cam, time, baseRadius, grabbed.getId());
                }
            }

            // Additional grabbed entities — find them by nearby check
            if (grabCount > 1) {
                // The primary target counts as one even when it was not found, so at most
                // grabCount − 1 extra entities are drawn.
                int rendered = 1;
                // Extra targets are not known by id, so they are picked from living entities
                // within 20 blocks of the player's box. Iteration order decides which candidates
                // fill the count.
                for (Entity e : sphere.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(20))) {
                    if (rendered >= grabCount) break;
                    if (e == player || e.getId() == grabId) continue;
                    double dist = e.distanceTo(player);
                    // A candidate must be under 8 blocks away and either more than 1 block above
                    // the player's feet or moving slowly (squared speed under 0.5).
                    if (dist < 8.0 && (e.getY() > player.getY() + 1.0 || e.getDeltaMovement().lengthSqr() < 0.5)) {
                        currentlyGrabbed.add(e.getId());
                        Vec3 targetPos = e.getPosition(pt).add(0, e.getBbHeight() * 0.5, 0);
                        // A time offset of 1.5 per extra tentacle keeps their sway out of phase.
                        renderGrabTentacles(ps, buf, center, targetPos, cam, time + rendered * 1.5f, baseRadius, e.getId());
                        rendered++;
                    }
                }
            }

            // Advance grow timers and drop entities no longer grabbed
            tickTentacleGrowth(currentlyGrabbed);
        } else {
            // Ending the grab empties the map, so no stale ids remain for a later grab.
            tentacleGrowthTicks.clear();
        }

        // Collected arrows — tentacle grab with growth (same as mobs)
        int caughtArrowCount = sphere.getCaughtArrowCount();
        // Arrows use the same tentacle drawing, but their ids never enter the growth map, so
        // getOrDefault draws them at full length immediately.
        if (caughtArrowCount > 0) {
            int renderedArrows = 0;
            // E.g. sphere radius 1.5 gives a 3.5-block search box and the same distance limit.
            float arrowSearchRadius = baseRadius + 2.0f;
            for (Entity e : sphere.level().getEntitiesOfClass(AbstractArrow.class,
                    player.getBoundingBox().inflate(arrowSearchRadius))) {
                if (renderedArrows >= caughtArrowCount) break;
                // Removed arrows are skipped without counting toward caughtArrowCount.
                if (e.isRemoved()) continue;
                double dist = e.distanceTo(player);
                if (dist < arrowSearchRadius) {
                    Vec3 arrowPos = e.getPosition(pt).add(0, e.getBbHeight() * 0.5, 0);
                    renderGrabTentacles(ps, buf, center, arrowPos, cam, time + renderedArrows * 2.0f,
                            baseRadius, e.getId());
                    renderedArrows++;
                }
            }
        }

        // Slam effect — pulsing ring around player
        if (sphere.isSlamming()) {
            // Drawn only while the slam flag is set, so the ring disappears on the first call
            // after it clears.
            renderSlamEffect(ps, buf, center, cam, time, baseRadius);
        }
        // Compressed stream in upper hemisphere
        if (sphere.isBlasting() && player != null) {
            // A new adapter entity is constructed on every call while blasting.
            CompressedStreamRender.renderCompressedStream(ps, buf, new FakeStreamForSphere(sphere), player, pt, cam);
        }
    }

    /** Minimal adapter so CompressedStreamRender can render for a WaterSphereEntity */
    private static class FakeStreamForSphere extends WaterStreamEntity {
        /**
         * Adapter of the registered stream type, created in the sphere's level. Only getId is
         * overridden and returns the sphere's id; every other value comes from the freshly
         * constructed stream entity.
         */
        private final WaterSphereEntity sphere;
        FakeStreamForSphere(WaterSphereEntity sphere) {
            super(ModEntities.WATER_STREAM.get(), sphere.level());
            this.sphere = sphere;
        }
        @Override public int getId() { return sphere.getId(); }
    }

    /**
     * Passing formProgress 1 always takes the full-sphere branch of spherePointMorph.
     */
    private static Vec3 spherePoint(float r, float phi, float theta, float time) {
        return spherePointMorph(r, phi, theta, time, 1.0f);
    }

    /** Morphing sphere point — blends to opal shape at low formProgress */
    private static Vec3 spherePointMorph(float r, float phi, float theta, float time, float formProgress) {
        // Ripple displacement from RenderUtils
        float ripple = RenderUtils.rip(
                (float)(Math.sin(phi) * Math.cos(theta)),
                (float) Math.cos(phi),
                (float)(Math.sin(phi) * Math.sin(theta)),
                time);
        // Keeps 40% of the ripple's deviation from 1, e.g. 1.5 becomes 1.2 and 0.8 becomes 0.92.
        float smoothedRipple = 1f + (ripple - 1f) * 0.4f;

        // Used for every formProgress below 1, i.e. throughout deploy and retract.
        if (formProgress < 1f) {
            float t = formProgress;
            // Worked case t=0.2: vSquash 0.5, radialScale 0.44, yFactor 0.7, xzFactor 1.15, giving
            // a small flattened, wider shape. From t=0.4 upward vSquash is 0 and only the radius
            // grows.
            float vSquash = Math.max(0f, 1f - t * 2.5f);
            float radialScale = 0.3f + t * 0.7f;

            // Splash ripples during mid-transition
            float morphRipple = 0f;
            if (t > 0.1f && t < 0.9f) {
                // The envelope rises from 0 at t=0.1 to 1 at t=0.5 and returns to 0 at t=0.9, so
                // the extra waves peak mid-transition.
                float morphIntensity = (float) Math.sin((t - 0.1f) / 0.8f * Math.PI);
                morphRipple = morphIntensity * 0.4f * (float)(
                    Math.sin(phi * 5f + time * 8f) * Math.cos(theta * 4f + time * 6f)
                    + Math.sin(phi * 3f - time * 5f) * 0.5);
            }

            float sinPhi = (float) Math.sin(phi);
            float cosPhi = (float) Math.cos(phi);
            float yFactor = 1f - vSquash * 0.6f;
            float xzFactor = 1f + vSquash * 0.3f;
            // The wave sum stays within ±1.5, so at 0.4 amplitude morphRipple shifts the radial
            // factor by at most ±0.6 on top of the smoothed ripple.
            float rr = r * radialScale * (smoothedRipple + morphRipple);
            return new Vec3(
                rr * sinPhi * Math.cos(theta) * xzFactor,
                rr * cosPhi * yFactor,
                rr * sinPhi * Math.sin(theta) * xzFactor);
        }

        // Full sphere form
        float rr = r * smoothedRipple;
        // Standard spherical coordinates with y up, radius scaled by the smoothed ripple.
        return new Vec3(
            rr * Math.sin(phi) * Math.cos(theta),
            rr * Math.cos(phi),
            rr * Math.sin(phi) * Math.sin(theta));
    }

    /**
     * The normal is the cross product of the two edges leaving p; its sign depends on the order
     * callers pass the neighbours. A degenerate result (squared length ≤ 0.0001) falls back to the
     * direction of p, which works because points are relative to the sphere center.
     */
    private static Vec3 computeSphereNormal(Vec3 p, Vec3 adj1, Vec3 adj2) {
        Vec3 e1 = adj1.subtract(p);
        Vec3 e2 = adj2.subtract(p);
        Vec3 cross = e1.cross(e2);
        return cross.lengthSqr() > 0.0001 ? cross.normalize() : p.normalize();
    }

    // ══════════ GRAB TENTACLES ══════════

    // Track growth progress per grabbed entity (0→1 over GROW_DURATION ticks)
    private static final Map<Integer, Integer> tentacleGrowthTicks = new HashMap<>();
    /**
     * Counts calls to tickTentacleGrowth, so a tentacle reaches full length after 10 calls.
     */
    private static final int TENTACLE_GROW_DURATION = 10; // 0.5s at 20 tick/s

    /**
     * Called once per renderSphere after tentacles are drawn. merge inserts 1 for a new id,
     * otherwise adds one capped at 10; removeIf then drops every id not in the set, so an empty
     * set clears the map.
     */
    public static void tickTentacleGrowth(Set<Integer> currentlyGrabbed) {
        // Increment grow ticks for entities still grabbed (cap at duration)
        for (int id : currentlyGrabbed) {
            tentacleGrowthTicks.merge(id, 1, (old, v) -> Math.min(old + 1, TENTACLE_GROW_DURATION));
        }
        // Remove entities no longer grabbed
        tentacleGrowthTicks.keySet().removeIf(id -> !currentlyGrabbed.contains(id));
    }

    private static void renderGrabTentacles(PoseStack ps, MultiBufferSource buf,
            Vec3 center, Vec3 target, Vec3 cam, float time, float sphereRadius, int entityId) {

        // Growth animation: target grows from center to full length
        int growTicks = tentacleGrowthTicks.getOrDefault(entityId, TENTACLE_GROW_DURATION);
        // E.g. 3 ticks gives 0.3, so the tentacle end sits 30% of the way from the sphere center
        // to the target.
        float growProgress = Math.min(1f, growTicks / (float) TENTACLE_GROW_DURATION);
        if (growProgress < 0.01f) return; // Not visible yet

        // Lerp target from center toward full target based on growth
        Vec3 effectiveTarget = center.add(target.subtract(center).scale(growProgress));

        // Translucent texture with emissive for glow
        VertexConsumer vc = buf.getBuffer(RenderTypes.entityTranslucentEmissive(RenderUtils.TEXTURE));
        ps.pushPose();
        // Tentacle points are world coordinates, so only the camera offset is applied.
        ps.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = ps.last().pose();
        PoseStack.Pose pose = ps.last();

        // Base tentacle color (semi-transparent blue, like a water arm)
        int baseR = RenderUtils.WR, baseG = RenderUtils.WG, baseB = RenderUtils.WB, baseA = RenderUtils.WA;
        // 24 segments × 8 sides gives 192 quads for the tentacle body.
        int tips = 24; // segments along tentacle (more = smoother)
        float baseRadius = 0.13f;
        int sides = 8; // circle resolution

        // Attach point: on sphere surface in the direction toward the grabbed entity
        Vec3 toTarget = effectiveTarget.subtract(center).normalize();
        // Guards the case where the grown target coincides with the center.
        if (toTarget.lengthSqr() < 0.001) toTarget = new Vec3(0, 1, 0);

        // Surface attach point — on the sphere boundary facing the target
        Vec3 attachBase = center.add(toTarget.scale(sphereRadius));

        // Direction perpendicular to toTarget, used to bend the curve sideways
        Vec3 perpBase = toTarget.cross(new Vec3(0, 1, 0)).normalize();
        // A target straight above or below makes the cross product with up zero, so the x axis is
        // used instead.
        if (perpBase.lengthSqr() < 0.001) perpBase = new Vec3(1, 0, 0);

        // Render a single curling tentacle
        Vec3 cPerp = perpBase;

        Vec3 p0 = attachBase;
        // The curve runs from the sphere surface to the grown target. p1 and p2 are the midpoint
        // pushed along cPerp by 0.5 and 0.3 times RenderUtils.s of a time phase, then shifted 0.4
        // up and 0.2 down to give an S bend. Adding entityId to the phase separates different
        // tentacles.
        Vec3 p3 = effectiveTarget;

        // Midpoint between start and end
        Vec3 mid = p0.add(p3).scale(0.5);

        // p1: swaying perpendicular offset, raised
        Vec3 p1 = mid.add(cPerp.scale(RenderUtils.s(time + entityId) * 0.5f)).add(0, 0.4, 0);
        // p2: smaller swaying perpendicular offset, lowered
        Vec3 p2 = mid.add(cPerp.scale(RenderUtils.s(time * 1.3f + entityId * 2) * 0.3f)).add(0, -0.2, 0);

        // Sample center curve
        Vec3[] centers = new Vec3[tips + 1];
        Vec3[] tangents = new Vec3[tips + 1];
        // 25 samples from t=0 to 1; a near-zero derivative falls back to an up tangent.
        for (int i = 0; i <= tips; i++) {
            float t = (float) i / tips;
            centers[i] = WaterBendingMath.cubicBezier(p0, p1, p2, p3, t);
            Vec3 deriv = WaterBendingMath.cubicBezierDeriv(p0, p1, p2, p3, t);
            tangents[i] = deriv.lengthSqr() > 0.0001 ? deriv.normalize() : new Vec3(0, 1, 0);
        }

        // Sweep ring cross-sections along the curve
        for (int i = 0; i < tips; i++) {
            Vec3 c1 = centers[i];
            Vec3 c2 = centers[i + 1];
            // Each ring's frame is built independently from its own tangent, unlike the
            // transported frames used by the jets.
            Vec3[] f1 = RenderUtils.perpFrame(tangents[i]);
            Vec3[] f2 = RenderUtils.perpFrame(tangents[Math.min(i + 1, tips)]);

            float seg = (float) i / tips;
            // v shifts with time, so the texture flows along the tentacle.
            float v1 = seg - time * 1.5f;
            float v2 = (float)(i + 1) / tips - time * 1.5f;

            // Radius widens from 0.104 at the base to about 0.156 near the tip, plus a 0.02 ×
            // RenderUtils.s wobble that travels with time.
            float r = baseRadius * (0.8f + seg * 0.4f) + RenderUtils.s(seg * 6f + time * 3f) * 0.02f;

            for (int j = 0; j < sides; j++) {
                float a1 = (float)(2 * Math.PI * j / sides);
                float a2 = (float)(2 * Math.PI * (j + 1) / sides);

                float u1 = (float) j / sides;
                float u2 = (float)(j + 1) / sides;

                Vec3 va = RenderUtils.circlePoint(c1, f1, r, a1);
                Vec3 vb = RenderUtils.circlePoint(c1, f1, r, a2);
                Vec3 vc2 = RenderUtils.circlePoint(c2, f2, r, a1);
                Vec3 vd = RenderUtils.circlePoint(c2, f2, r, a2);

                // One face normal from two edges of the quad is shared by all four of its
                // vertices.
                Vec3 fn = vc2.subtract(va).cross(vb.subtract(va));
                if (fn.lengthSqr() > 0.0001) fn = fn.normalize(); else fn = new Vec3(0, 1, 0);

                RenderUtils.vtxC(vc, m, pose, va, u1, v1, baseR, baseG, baseB, baseA, (float)fn.x, (float)fn.y, (float)fn.z);
                RenderUtils.vtxC(vc, m, pose, vc2, u1, v2, baseR, baseG, baseB, baseA, (float)fn.x, (float)fn.y, (float)fn.z);
                RenderUtils.vtxC(vc, m, pose, vd, u2, v2, baseR, baseG, baseB, baseA, (float)fn.x, (float)fn.y, (float)fn.z);
                RenderUtils.vtxC(vc, m, pose, vb, u2, v1, baseR, baseG, baseB, baseA, (float)fn.x, (float)fn.y, (float)fn.z);
            }
        }

        // After tentacle reaches target, render 3 gripping fingers at the tip
        if (growProgress > 0.3f) {
            // Fingers appear once growth passes 0.3: fingerProgress = (g − 0.3) / 0.7, e.g. g=0.65
            // gives 0.5 and g=1 gives 1.
            float fingerProgress = Math.min(1f, (growProgress - 0.3f) / 0.7f); // grows over remaining 70% of t
            Vec3 splitPoint = centers[tips]; // tip of the curling tentacle
            float fingerRadius = baseRadius * 0.5f;
            int fingerSegments = 12;
            int fingerSides = 6;

            for (int f = 0; f < 3; f++) {
                float fingerAngle = (float)(Math.PI * 2 * f / 3.0) + time * 0.3f;

                // Each finger wraps around the entity from a different angle
                float wrapAngle = (float)(Math.PI * 2 * f / 3.0);
                // For f = 0, 1, 2 the wrap points lie at 0°, 120° and 240° on a 0.6 circle around
                // the target, at heights −0.25, 0 and +0.25. The grip ends sit 1.5 radians further
                // round on a 0.18 circle, at −0.15, 0 and +0.15.
                float mobRadius = 0.6f; // radius around the entity
                // Wrap point: on one side of the entity
                Vec3 wrapPoint = effectiveTarget.add(
                    Math.cos(wrapAngle) * mobRadius, (f - 1) * 0.25f, Math.sin(wrapAngle) * mobRadius);
                // End: slightly further around the entity (grip position)
                Vec3 gripEnd = effectiveTarget.add(
                    Math.cos(wrapAngle + 1.5f) * mobRadius * 0.3f, (f - 1) * 0.15f, Math.sin(wrapAngle + 1.5f) * mobRadius * 0.3f);

                Vec3 fp0 = splitPoint;
                // All control points scale with fingerProgress. At 0 they collapse onto the tip,
                // giving a zero-length finger that uses the fallback tangents; at 1, fp3 reaches
                // the grip end and fp2 sits midway between the wrap and grip points.
                Vec3 fp3 = fp0.add(gripEnd.subtract(fp0).scale(fingerProgress));
                // Curves outward toward the wrap point, then back toward the grip
                Vec3 fp1 = fp0.add(wrapPoint.subtract(fp0).scale(0.5f * fingerProgress)).add(0, 0.1, 0);
                Vec3 fp2 = wrapPoint.add(gripEnd.subtract(wrapPoint).scale(0.5)).scale(fingerProgress)
                    .add(fp0.scale(1f - fingerProgress));

                Vec3[] fCenters = new Vec3[fingerSegments + 1];
                Vec3[] fTangents = new Vec3[fingerSegments + 1];
                for (int i = 0; i <= fingerSegments; i++) {
                    float ft = (float) i / fingerSegments;
                    fCenters[i] = WaterBendingMath.cubicBezier(fp0, fp1, fp2, fp3, ft);
                    Vec3 fd = WaterBendingMath.cubicBezierDeriv(fp0, fp1, fp2, fp3, ft);
                    fTangents[i] = fd.lengthSqr() > 0.0001 ? fd.normalize() : new Vec3(0, 1, 0);
                }

                for (int i = 0; i < fingerSegments; i++) {
                    Vec3 fc1 = fCenters[i];
                    Vec3 fc2 = fCenters[i + 1];
                    Vec3[] ff1 = RenderUtils.perpFrame(fTangents[i]);
                    Vec3[] ff2 = RenderUtils.perpFrame(fTangents[Math.min(i + 1, fingerSegments)]);

                    float fSeg = (float) i / fingerSegments;
                    float fv1 = fSeg - time * 2f;
                    float fv2 = (float)(i + 1) / fingerSegments - time * 2f;
                    // Tapers from 0.065 on the first segment to 0.065 × (1 − 11/12 × 0.6) ≈ 0.029
                    // on the last.
                    float fr = fingerRadius * (1f - fSeg * 0.6f); // taper

                    for (int j = 0; j < fingerSides; j++) {
                        float fa1 = (float)(2 * Math.PI * j / fingerSides);
                        float fa2 = (float)(2 * Math.PI * (j + 1) / fingerSides);
                        Vec3 fva = RenderUtils.circlePoint(fc1, ff1, fr, fa1);
                        Vec3 fvb = RenderUtils.circlePoint(fc1, ff1, fr, fa2);
                        Vec3 fvc2 = RenderUtils.circlePoint(fc2, ff2, fr, fa1);
                        Vec3 fvd = RenderUtils.circlePoint(fc2, ff2, fr, fa2);
                        Vec3 ffn = fvc2.subtract(fva).cross(fvb.subtract(fva));
                        if (ffn.lengthSqr() > 0.0001) ffn = ffn.normalize(); else ffn = new Vec3(0, 1, 0);
                        RenderUtils.vtxC(vc, m, pose, fva, (float)j/fingerSides, fv1, baseR, baseG, baseB, baseA, (float)ffn.x, (float)ffn.y, (float)ffn.z);
                        RenderUtils.vtxC(vc, m, pose, fvc2, (float)j/fingerSides, fv2, baseR, baseG, baseB, baseA, (float)ffn.x, (float)ffn.y, (float)ffn.z);
                        RenderUtils.vtxC(vc, m, pose, fvd, (float)(j+1)/fingerSides, fv2, baseR, baseG, baseB, baseA, (float)ffn.x, (float)ffn.y, (float)ffn.z);
                        RenderUtils.vtxC(vc, m, pose, fvb, (float)(j+1)/fingerSides, fv1, baseR, baseG, baseB, baseA, (float)ffn.x, (float)ffn.y, (float)ffn.z);
                    }
                }
            }
        }

        // Restores the pose pushed for the camera offset, including after the finger pass.
        ps.popPose();
    }

    // ══════════ SLAM EFFECT ══════════

    /** Pulsing flat ring around the sphere for slam AOE */
    private static void renderSlamEffect(PoseStack ps, MultiBufferSource buf, Vec3 center, Vec3 cam, float time, float radius) {
        // Flat annulus in the horizontal plane through the sphere center, 0.3 either side of a
        // pulsing radius, facing up.
        VertexConsumer vc = buf.getBuffer(RenderTypes.entityTranslucentEmissive(RenderUtils.TEXTURE));
        ps.pushPose();
        ps.translate(center.x - cam.x, center.y - cam.y, center.z - cam.z);
        Matrix4f m = ps.last().pose();
        PoseStack.Pose pose = ps.last();

        // Pulsing ring profile
        float pulseRadius = radius * (1f + 0.3f * (float) Math.sin(time * 10));
        // e.g. radius 1.5 pulses between 1.05 and 1.95 with a 0.6-wide band; sin(time * 10)
        // repeats about every 21 ticks.
        int segments = 24;
        float thickness = 0.3f;

        // Ring color (sky blue)
        int cr = 150, cg = 200, cb = 255, ca = 180;

        // 24 quads around the circle, all sharing the up normal and a fixed sky-blue colour.
        for (int j = 0; j < segments; j++) {
            float theta0 = (float)(2 * Math.PI * j / segments);
            float theta1 = (float)(2 * Math.PI * (j + 1) / segments);
            float cos0 = (float) Math.cos(theta0), sin0 = (float) Math.sin(theta0);
            float cos1 = (float) Math.cos(theta1), sin1 = (float) Math.sin(theta1);

            // Ring in XZ plane (horizontal around player)
            Vec3 inner0 = new Vec3(cos0 * (pulseRadius - thickness), 0, sin0 * (pulseRadius - thickness));
            Vec3 outer0 = new Vec3(cos0 * (pulseRadius + thickness), 0, sin0 * (pulseRadius + thickness));
            Vec3 inner1 = new Vec3(cos1 * (pulseRadius - thickness), 0, sin1 * (pulseRadius - thickness));
            Vec3 outer1 = new Vec3(cos1 * (pulseRadius + thickness), 0, sin1 * (pulseRadius + thickness));

            Vec3 n = new Vec3(0, 1, 0);
            RenderUtils.vtxC(vc, m, pose, inner0, 0f, 0f, cr, cg, cb, ca, (float) n.x, (float) n.y, (float) n.z);
            RenderUtils.vtxC(vc, m, pose, outer0, 1f, 0f, cr, cg, cb, ca, (float) n.x, (float) n.y, (float) n.z);
            RenderUtils.vtxC(vc, m, pose, outer1, 1f, 1f, cr, cg, cb, ca, (float) n.x, (float) n.y, (float) n.z);
            RenderUtils.vtxC(vc, m, pose, inner1, 0f, 1f, cr, cg, cb, ca, (float) n.x, (float) n.y, (float) n.z);
        }

        ps.popPose();
    }

    // ══════════ LEVITATION JETS ══════════

    private static void renderLevitationJets(PoseStack ps, MultiBufferSource buf,
            WaterSphereEntity sphere, Vec3 center, Vec3 cam, float time, float baseRadius) {
        // Puts jet roots just outside the sphere surface.
        float ringR = baseRadius + 0.04f;

        // Find ground
        Minecraft mc = Minecraft.getInstance();
        // Without a client level there is no ground to scan, so no jets are drawn.
        if (mc.level == null) return;
        // Fallback ground one block below the sphere bottom, used when the scan finds nothing.
        double groundY = center.y - baseRadius - 1.0;
        BlockPos feet = BlockPos.containing(
            center.x, center.y - baseRadius, center.z);
        // Scans 21 blocks from the block at the sphere bottom downward. The first solid block or
        // block with any fluid sets the ground to its top face.
        for (int dy = 0; dy >= -20; dy--) {
            BlockPos check = feet.offset(0, dy, 0);
            if (mc.level.getBlockState(check).isSolid() || !mc.level.getFluidState(check).isEmpty()) {
                groundY = check.getY() + 1;
                break;
            }
        }

        // Plain translucent texture
        VertexConsumer vc = buf.getBuffer(RenderTypes.entityTranslucent(RenderUtils.TEXTURE));
        ps.pushPose();
        // Jet points are world coordinates, so only the camera offset is applied.
        ps.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = ps.last().pose();
        PoseStack.Pose pose = ps.last();

        // Jet 1 starts at ring angle PI/2, tilt PI/4
        Vec3 jet1Start = SphereRingRender.sphereRingPoint(center, ringR, (float)(Math.PI / 2), (float)(Math.PI / 4));
        // Jet 2 starts at ring angle 3 * PI/2, tilt -PI/4
        Vec3 jet2Start = SphereRingRender.sphereRingPoint(center, ringR, (float)(3 * Math.PI / 2), (float)(-Math.PI / 4));

        // Two jets leave from opposite ring angles with opposite tilts; jetIdx shifts each one's
        // sway phase.
        renderSingleJet(vc, m, pose, jet1Start, groundY, time, 0, center);
        renderSingleJet(vc, m, pose, jet2Start, groundY, time, 1, center);

        ps.popPose();
    }

    private static void renderSingleJet(VertexConsumer vc, Matrix4f m, PoseStack.Pose pose,
            Vec3 start, double groundY, float time, int jetIdx, Vec3 center) {
        // The full-length end lies directly below the start at ground height.
        Vec3 end = new Vec3(start.x, groundY, start.z);
        // Grow/shrink toward ground using jetGrowProgress
        Vec3 effectiveEnd = start.add(end.subtract(start).scale(jetGrowProgress));
        // Jets shorter than 0.1 blocks are skipped.
        if (start.distanceToSqr(effectiveEnd) < 0.01) return;

        // Winding path with gentle sway
        float sway = RenderUtils.s(time * 1.5f + jetIdx * 3) * 0.15f;
        float sway2 = RenderUtils.s(time * 1.1f + jetIdx * 5 + 1.5f) * 0.1f;
        // mid1 and mid2 sit at 1/3 and 2/3 of the full start-to-ground line, with horizontal
        // offsets of sway and −0.7 × sway, so the bend does not depend on the grow fraction.
        Vec3 mid1 = start.add(end.subtract(start).scale(0.33)).add(sway, 0, sway2);
        Vec3 mid2 = start.add(end.subtract(start).scale(0.66)).add(-sway * 0.7, 0, -sway2 * 0.7);

        int segs = 16;
        int sides = 8;
        float tubeR = 0.14f; // thicker tube

        // Sample cubic Bezier path
        Vec3[] path = new Vec3[segs + 1];
        Vec3[] tangents = new Vec3[segs + 1];
        for (int i = 0; i <= segs; i++) {
            float t = (float) i / segs;
            // Bernstein form evaluation
            float u = 1f - t;
            // Explicit cubic Bernstein weights over the four points, giving 17 samples from start
            // to effectiveEnd.
            path[i] = start.scale(u * u * u)
                .add(mid1.scale(3f * u * u * t))
                .add(mid2.scale(3f * u * t * t))
                .add(effectiveEnd.scale(t * t * t));
        }
        // Compute tangents
        for (int i = 0; i <= segs; i++) {
            // Central differences between neighbouring samples, one-sided at both ends; a
            // degenerate tangent falls back to straight down.
            Vec3 next = i < segs ? path[i + 1] : path[i];
            Vec3 prev = i > 0 ? path[i - 1] : path[i];
            tangents[i] = next.subtract(prev);
            if (tangents[i].lengthSqr() < 0.0001) tangents[i] = new Vec3(0, -1, 0);
            else tangents[i] = tangents[i].normalize();
        }

        // Compute parallel-transport frames along the curve (Rotation Minimizing Frame)
        Vec3[][] frames = new Vec3[segs + 1][];
        // The first frame comes from perpFrame. Each later frame rotates the previous one by the
        // angle between consecutive tangents about their cross axis, which keeps the tube from
        // twisting.
        frames[0] = RenderUtils.perpFrame(tangents[0]);
        for (int i = 1; i <= segs; i++) {
            Vec3 t0 = tangents[i - 1], t1 = tangents[i];
            Vec3 cross = t0.cross(t1);
            double dot = t0.dot(t1);
            // Nearly parallel tangents reuse the previous frame array unchanged.
            if (cross.lengthSqr() < 1e-6 || dot > 0.9999) {
                frames[i] = frames[i - 1]; // no rotation needed
            } else {
                cross = cross.normalize();
                // Clamps dot to [−1, 1] so that float error cannot make acos return NaN.
                double angle = Math.acos(Math.max(-1, Math.min(1, dot)));
                // Rodrigues rotation of n, b around cross axis
                float cosA = (float) Math.cos(angle);
                float sinA = (float) Math.sin(angle);
                Vec3 n = frames[i - 1][0], b = frames[i - 1][1];
                // Rodrigues rotation: v·cos + (k × v)·sin + k(k·v)(1 − cos), applied to both frame
                // axes and then renormalised.
                Vec3 newN = n.scale(cosA).add(cross.cross(n).scale(sinA)).add(cross.scale((float) cross.dot(n) * (1 - cosA)));
                Vec3 newB = b.scale(cosA).add(cross.cross(b).scale(sinA)).add(cross.scale((float) cross.dot(b) * (1 - cosA)));
                frames[i] = new Vec3[]{newN.normalize(), newB.normalize()};
            }
        }

        // Alpha scales with the grow fraction, e.g. half of RenderUtils.WA at 0.5.
        int alpha = (int)(RenderUtils.WA * jetGrowProgress); // fade during grow/shrink

        for (int i = 0; i < segs; i++) {
            Vec3 c1 = path[i];
            Vec3 c2 = path[i + 1];
            Vec3[] f1 = frames[i];
            Vec3[] f2 = frames[Math.min(i + 1, segs)];

            float seg = (float) i / segs;
            // Expressive pulsing — waves travel along the jet
            float pulse = 1f + RenderUtils.s(seg * 8f + time * 5f) * 0.08f + RenderUtils.s(seg * 4f - time * 3f) * 0.05f;
            float r = tubeR * pulse;
            // Texture scrolling
            float v1 = seg * 4f - time * 2f;
            float v2 = (float)(i + 1) / segs * 4f - time * 2f;

            // Render tube quad
            for (int j = 0; j < sides; j++) {
                float a1 = (float)(2 * Math.PI * j / sides);
                float a2 = (float)(2 * Math.PI * (j + 1) / sides);
                Vec3 va = RenderUtils.circlePoint(c1, f1, r, a1);
                Vec3 vb = RenderUtils.circlePoint(c1, f1, r, a2);
                Vec3 vc2 = RenderUtils.circlePoint(c2, f2, r, a1);
                Vec3 vd = RenderUtils.circlePoint(c2, f2, r, a2);
                Vec3 fn = vc2.subtract(va).cross(vb.subtract(va));
                if (fn.lengthSqr() > 0.0001) fn = fn.normalize(); else fn = new Vec3(0, -1, 0);
                float u1 = (float) j / sides, u2 = (float)(j + 1) / sides;
                RenderUtils.vtxC(vc, m, pose, va, u1, v1, RenderUtils.WR, RenderUtils.WG, RenderUtils.WB, alpha, (float) fn.x, (float) fn.y, (float) fn.z);
                RenderUtils.vtxC(vc, m, pose, vc2, u1, v2, RenderUtils.WR, RenderUtils.WG, RenderUtils.WB, alpha, (float) fn.x, (float) fn.y, (float) fn.z);
                RenderUtils.vtxC(vc, m, pose, vd, u2, v2, RenderUtils.WR, RenderUtils.WG, RenderUtils.WB, alpha, (float) fn.x, (float) fn.y, (float) fn.z);
                RenderUtils.vtxC(vc, m, pose, vb, u2, v1, RenderUtils.WR, RenderUtils.WG, RenderUtils.WB, alpha, (float) fn.x, (float) fn.y, (float) fn.z);
            }
            // End caps at start and end
            if (i == 0) {
                // End caps close the tube: the start cap faces back along the jet and the end cap
                // faces forward, both using the segment's frame and radius.
                Vec3 tang = c2.subtract(c1).normalize();
                SphereRingRender.drawCap(vc, m, pose, c1, f1, r, tang.scale(-1), RenderUtils.WR, RenderUtils.WG, RenderUtils.WB, alpha, sides);
            }
            if (i == segs - 1) {
                Vec3 tang = c2.subtract(c1).normalize();
                SphereRingRender.drawCap(vc, m, pose, c2, f2, r, tang, RenderUtils.WR, RenderUtils.WG, RenderUtils.WB, alpha, sides);
            }
        }
    }

}
