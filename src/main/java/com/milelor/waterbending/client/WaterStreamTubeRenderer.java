/*
 * Draws every nearby waterbending visual in one pass per frame. Each entity kind is looked up
 * within 128 blocks of the local player on each axis. Its synced state, growth and progress values
 * decide which render helper runs and where. Water streams carry the most logic: a numeric state
 * selects the tube, compressed stream, feeder streams, ball placement and ring variants. Every
 * helper writes into one fresh PoseStack and the shared buffer source, which is flushed once at
 * the end only when something was flagged as rendered.
 */
package com.milelor.waterbending.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.milelor.waterbending.client.render.CompressedStreamRender;
import com.milelor.waterbending.client.render.HandBallRender;
import com.milelor.waterbending.client.render.HealTentacleRender;
import com.milelor.waterbending.client.render.MegaTornadoRender;
import com.milelor.waterbending.client.render.RingFeedRender;
import com.milelor.waterbending.client.render.RingRender;
import com.milelor.waterbending.client.render.SphereRender;
import com.milelor.waterbending.client.render.StreamTubeRender;
import com.milelor.waterbending.client.render.TornadoRender;
import com.milelor.waterbending.client.render.WaterBallRender;
import com.milelor.waterbending.entity.MegaTornadoEntity;
import com.milelor.waterbending.entity.WaterHealEntity;
import com.milelor.waterbending.entity.WaterProjectileEntity;
import com.milelor.waterbending.entity.WaterSphereEntity;
import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.entity.WaterTornadoEntity;
import com.milelor.waterbending.util.WaterBendingMath;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Holds the per-frame level render hook.
 */
public class WaterStreamTubeRenderer {

    /**
     * Combined renderer for nearby water-bending visuals: stream tubes, water balls,
     * feeder streams, rings, projectiles, hand balls, heal tentacles, tornados,
     * mega tornado lightning flashes and water spheres.
     */
    public static void onRenderLevel(PoseStack poseStack, float partialTick, Vec3 cameraPos) {
        // Does nothing unless a level and a local player are loaded.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        float pt = partialTick;
        Vec3 cam = cameraPos;
        // One new PoseStack, shared by every helper call in this frame.
        PoseStack ps = new PoseStack();
        // The game's main buffer source. Everything queued into it below is flushed by the
        // endBatch at the end.
        MultiBufferSource.BufferSource buf = mc.renderBuffers().bufferSource();
        // Gates the final endBatch. Any stream sets it, while the other kinds set it only when
        // they actually draw.
        boolean rendered = false;

        // Render persistent water streams
        List<WaterStreamEntity> streams = mc.level.getEntitiesOfClass(WaterStreamEntity.class,
                mc.player.getBoundingBox().inflate(128));

        for (WaterStreamEntity stream : streams) {
            rendered = true;
            Player target = stream.getTargetPlayer();
            int state = stream.getState();
            // Ball size is interpolated with the partial tick. The value 0.01 serves as the
            // visibility cutoff throughout this method.
            float ballSize = stream.getLerpedBallSize(pt);

            // Tube rendering whenever the stream has grown
            if (stream.getGrowth() > 0.01f && target != null) {
                // Growth is used twice, as the gate and as the tube's draw amount. A stream whose
                // target player is null draws no tube.
                StreamTubeRender.renderTube(ps, buf, stream, target, stream.getGrowth(), stream.getStreamStart(), pt, cam);
            }

            // Stays null unless the state has a free-floating ball; while null, the feeders and
            // the ball draws below are skipped.
            Vec3 ballPos = null;

            // COMPRESSED STREAM (state 10): render tube from fire hand, then compressed ball at the hand
            if (state == 10 && target != null) {
                // In state 10 the ball is drawn at the hand with compression 1.0 rather than at
                // ballPos.
                CompressedStreamRender.renderCompressedStream(ps, buf, stream, target, pt, cam);
                Vec3 handPos = WaterBendingMath.getPlayerHandPos(target, pt);
                if (ballSize > 0.01f) {
                    WaterBallRender.renderWaterBall(ps, buf, stream.tickCount, pt, cam, ballSize, handPos, 1.0f);
                }
            }

            if (ballSize > 0.01f && target != null &&
                    (state == 1 || state == 2 || state == 4 || state == 5 || state == 9)) {
                // Only states 1, 2, 4, 5 and 9 compute a ball position, so the state 10 hand ball
                // is never drawn a second time.
                ballPos = WaterBendingMath.computeBallPos(target, ballSize, pt);
            }

            // Feeder streams:
            // - Feeding (4): full feeder streams
            if (state == 4 && target != null && ballPos != null) {
                StreamTubeRender.renderFeederStreams(ps, buf, stream, target, pt, cam, ballPos, ballSize, stream.getFeederStreamCount());
            }
            // - Receding in holding (2): feeder streams retract
            if (state == 2 && stream.isFeederReceding() && target != null && ballPos != null) {
                // Feeders shrink as the recede progress rises. Progress 0.25 leaves drawLen 0.75,
                // and from 0.99 on nothing is drawn.
                float recedeProgress = stream.getFeederRecedeProgress();
                float drawLen = 1.0f - recedeProgress;
                if (drawLen > 0.01f) {
                    StreamTubeRender.renderFeederStreams(ps, buf, stream, target, pt, cam, ballPos, ballSize, stream.getFeederStreamCount(), drawLen);
                }
            }

            // Render water ball at ball position
            float compressProgress = stream.getCompressProgress();

            // Calculate ball position - animate towards the compress target while compressing
            if (ballPos != null && ballSize > 0.01f && state == 9 && target != null) {
                // Whale state: ball goes to player's right side
                Vec3 look = target.getViewVector(pt);
                // The right vector is look crossed with world up, so it stays horizontal at any
                // pitch.
                Vec3 right = look.cross(new Vec3(0, 1, 0)).normalize();
                
                // Position relative to player's eyes
                Vec3 eyePos = target.getEyePosition(pt);
                // Target position: 0.8 to the right, 0.8 forward, slightly lower than eyes
                Vec3 rightSideTarget = eyePos.add(right.scale(0.8)).add(look.scale(0.8)).add(0, -0.2 - compressProgress * 0.3, 0);
                
                // Secondary target to loop back to the center
                Vec3 centerTarget = eyePos.add(look.scale(0.6)).add(0, -0.4, 0);
                
                // The target stays on the right side for most of the compression and sinks from
                // 0.2 to 0.5 below the eyes as progress goes from 0 to 1.
                Vec3 compressTarget;
                // For example, progress 0.925 gives returnT 0.5, halfway back from the right side
                // to the centre point. At 1.0 the target reaches the centre.
                if (compressProgress > 0.85f) {
                    // Last 15% of compression: interpolate from rightSideTarget back to centerTarget
                    float returnT = (compressProgress - 0.85f) / 0.15f;
                    compressTarget = rightSideTarget.add(centerTarget.subtract(rightSideTarget).scale(returnT));
                } else {
                    compressTarget = rightSideTarget;
                }
                
                // Blends away from the computed ball position by compressProgress itself. At 0 the
                // ball stays where it was, and at 1 it sits exactly on the target.
                ballPos = ballPos.add(compressTarget.subtract(ballPos).scale(compressProgress));
                
                WaterBallRender.renderWaterBall(ps, buf, stream.tickCount, pt, cam, ballSize, ballPos, compressProgress);
            } else if (ballPos != null && ballSize > 0.01f && stream.isCompressed() && target != null) {
                // Compressed but not whale state: keep it orbiting in front of the player
                Vec3 look = target.getViewVector(pt);
                Vec3 eyePos = target.getEyePosition(pt);
                // A compressed ball outside state 9 ignores computeBallPos and sits 0.6 ahead of
                // the eyes and 0.4 below them, the same point the whale return ends at.
                Vec3 rightHandPos = eyePos.add(look.scale(0.6)).add(0, -0.4, 0);
                
                // Add gentle orbiting motion
                float time = (stream.tickCount + pt) * 0.08f;
                float ox = (float)Math.cos(time) * 0.05f;
                float oz = (float)Math.sin(time) * 0.05f;
                float oy = (float)Math.sin(time * 2) * 0.02f;
                ballPos = rightHandPos.add(ox, oy, oz);
                
                WaterBallRender.renderWaterBall(ps, buf, stream.tickCount, pt, cam, ballSize, ballPos, compressProgress);
            } else if (ballPos != null && ballSize > 0.01f) {
                // Ordinary balls are drawn with compression 0.
                WaterBallRender.renderWaterBall(ps, buf, stream.tickCount, pt, cam, ballSize, ballPos, 0);
            }

            // --- Water Ring ---
            float rp = stream.getLerpedRingProgress(pt);
            // Ring progress is interpolated, and every ring state below uses the centre from
            // computeRingPos.
            if (rp > 0.01f && target != null) {
                Vec3 ringCenter = WaterBendingMath.computeRingPos(target, pt);
                // States 5 and 6 share the thick ring, while 7 and 8 are separate animations. Any
                // other state draws no ring even when it has progress.
                if (state == 5 || state == 6) {
                    // Render the ring with thickness + combat compression
                    float thickness = stream.getRingThickness();
                    float combatProgress = stream.getRingCombatProgress();
                    RingRender.renderRing(ps, buf, stream.tickCount, pt, cam, rp, ringCenter, 1.0f, thickness, combatProgress);

                    // Ring jetstream: render feeding stream when replenishing
                    if (stream.isRingReplenishing() && stream.getRingFeedProgress() > 0.01f) {
                        // The feed stream needs both the replenishing flag and visible feed
                        // progress.
                        RingFeedRender.renderFeedStream(ps, buf, stream, ringCenter, pt, cam);
                    }
                } else if (state == 7) {
                    // Ring Expand: ring flying away and dissolving
                    RingRender.renderExpandingRing(ps, buf, stream.tickCount, pt, cam, rp, ringCenter);
                } else if (state == 8) {
                    // Ring Lost: flat ring expanding and fading out
                    float expandRadius = rp * 2.5f;
                    // In state 8, rp above 1 drives the fade. rp 3 gives expandRadius 7.5 and
                    // alpha 0.7, and alpha reaches the 0.01 cutoff near rp 7.6.
                    float alpha = Math.max(0, 1.0f - (rp - 1.0f) * 0.15f);
                    if (alpha > 0.01f) {
                        // Ring progress is fixed at 1.0 here, and the scaled radius sits in the
                        // argument position that holds thickness in the state 5 and 6 call.
                        RingRender.renderRing(ps, buf, stream.tickCount, pt, cam, 1.0f, ringCenter, alpha, expandRadius, 1.0f, 1.0f);
                    }
                }
            }
        }

        // Render standalone water projectiles
        List<WaterProjectileEntity> projectiles = mc.level.getEntitiesOfClass(WaterProjectileEntity.class,
                mc.player.getBoundingBox().inflate(128));

        for (WaterProjectileEntity proj : projectiles) {
            // A positive visual size overrides the interpolated ball size; visual size 0.6 is used
            // even if the lerped size is 0.
            float ballSize = proj.getVisualSize() > 0 ? proj.getVisualSize() : proj.getLerpedBallSize(pt);
            if (ballSize > 0.01f) {
                rendered = true;
                // Drawn at the interpolated fired position with no compression.
                Vec3 ballPos = proj.getLerpedFiredPos(pt);
                WaterBallRender.renderWaterBall(ps, buf, proj.tickCount, pt, cam, ballSize, ballPos, 0);
            }
        }

        // Render hand water balls (idle reserve)
        if (ClientBallInventory.hasAny()) {
            rendered = true;
            HandBallRender.renderHandBalls(ps, buf, mc.player, mc.player.tickCount, pt, cam);
        }

        // Render healing tentacles
        List<WaterHealEntity> heals = mc.level.getEntitiesOfClass(WaterHealEntity.class,
                mc.player.getBoundingBox().inflate(128));
        for (WaterHealEntity heal : heals) {
            float hp = heal.getLerpedHealProgress(pt);
            Player target = heal.getTargetPlayer();
            // Tentacles need heal progress above 0.01 and a non-null target player.
            if (hp > 0.01f && target != null) {
                rendered = true;
                HealTentacleRender.renderHealTentacles(ps, buf, heal, target, pt, cam, hp);
            }
        }

        // Render tornados
        List<WaterTornadoEntity> tornados = mc.level.getEntitiesOfClass(WaterTornadoEntity.class,
                mc.player.getBoundingBox().inflate(128));
        for (WaterTornadoEntity tornado : tornados) {
            Player tornadoTarget = tornado.getTargetPlayer();
            // A tornado is drawn only when it is taller than 0.1 and has a known target player.
            if (tornadoTarget != null && tornado.getTornadoHeight() > 0.1f) {
                rendered = true;
                TornadoRender.renderTornado(ps, buf, tornado, tornadoTarget, pt, cam);
            }
        }

        // Render mega tornado lightning flashes
        List<MegaTornadoEntity> megaTornados = mc.level.getEntitiesOfClass(MegaTornadoEntity.class, 
                mc.player.getBoundingBox().inflate(128));
            for (MegaTornadoEntity megaTornado : megaTornados) {
            // Mega tornados only add their lightning flash here, drawn when the flash flag is set
            // and the height is over 1 block.
            if (megaTornado.isLightningFlash() && megaTornado.getHeight() > 1.0f) {
                rendered = true;
                MegaTornadoRender.renderLightningFlash(ps, buf, megaTornado, pt, cam);
            }
        }

        // Render water spheres
        List<WaterSphereEntity> spheres = mc.level.getEntitiesOfClass(WaterSphereEntity.class,
                mc.player.getBoundingBox().inflate(128));
        for (WaterSphereEntity sphere : spheres) {
            Player sphereTarget = sphere.getTargetPlayer();
            // A sphere is drawn once its form progress passes 0.01 and its target player is
            // non-null.
            if (sphereTarget != null && sphere.getFormProgress() > 0.01f) {
                rendered = true;
                SphereRender.renderSphere(ps, buf, sphere, sphereTarget, pt, cam);
            }
        }

        // One flush covers every helper's output. It is skipped when nothing was flagged, for
        // example with no entities nearby and no hand balls.
        if (rendered) {
            buf.endBatch();
        }
    }
}
