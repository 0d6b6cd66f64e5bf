/*
 * Runs one water tornado per player on the server, from its start through growth, storm, optional
 * collapse and removal. The static map of per-player state is what the gesture methods, the logout
 * hook and onServerTick all read and write. startTornado creates the entity only when the player's
 * water sphere has every ring active. After that, each onServerTick call grows or collapses the
 * funnel, moves it, steps its lightning flashes, rebuilds its shell of tornado water blocks, and
 * spins any captured mobs around it. Stopping, collapsing or losing the entity releases the mobs,
 * removes the water and sets the owner's sphere back to feed state 0.
 */
package com.milelor.waterbending.entity;

import com.milelor.waterbending.ModEntities;
import com.milelor.waterbending.fluid.TornadoWaterBlock;
import com.milelor.waterbending.init.ModBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.WeatherData;
import net.minecraft.world.phys.Vec3;

public class MegaTornadoHandler {

    /**
     * Keyed by the owner's UUID, so a player can have at most one tornado. Entries are added only
     * by startTornado and removed by stopTornado or during a tick.
     */
    private static final Map<UUID, TornadoState> activeTornadoes = new HashMap<>();

    // ============================================================
    // DELAYED WATER CLEANUP
    // ============================================================

    static class DelayedWaterCleanup {
        final List<BlockPos> positions;
        final Level level;
        /**
         * Counted down once per onServerTick call; the positions are cleared on the call where it
         * reaches 0.
         */
        int ticksRemaining;

        DelayedWaterCleanup(List<BlockPos> positions, Level level, int ticks) {
            this.positions = positions;
            this.level = level;
            this.ticksRemaining = ticks;
        }
    }

    /**
     * Filled only by the collapse burst, which passes 40 ticks, so its splash water lasts about
     * two seconds of server ticks.
     */
    private static final List<DelayedWaterCleanup> pendingCleanups = new ArrayList<>();

    static class TornadoState {
        MegaTornadoEntity entity;
        List<CapturedMob> capturedMobs = new ArrayList<>();
        /**
         * Every tornado water block this state placed, stored as longs from packPos so that
         * removeAllWater can later find and clear them.
         */
        Set<Long> placedWaterPositions = new HashSet<>(); // packed block positions
        boolean growing = false;
        boolean accelerating = false;
        boolean collapsing = false;
        float collapseHeight = 0;
        int ticksActive = 0;
        /**
         * Stays false until the owner's sphere reports a feed progress of at least 0.95. Until
         * then the height does not grow and no funnel water is built.
         */
        boolean feedArrived = false;

        // Movement
        double velocityX = 0;
        double velocityZ = 0;
        double prevX, prevZ;

        // Lightning
        int lightningPhase = 0; // 0=off, 1=pulses, 10=pause, 20-30=final flashes
        int lightningTimer = 0;
        int pulseCount = 0;     // number of pulses (0-3)
        int pulsesDone = 0;     // pulses completed
    }

    /**
     * One mob held in the funnel, tracked by entity id so that onServerTick can look it up again
     * in the level each tick.
     */
    static class CapturedMob {
        int entityId;
        float orbitAngle;
        float orbitHeight;
        float orbitSpeed;
        float tumbleAngle;
        float tumbleSpeed;

        /**
         * Randomised so that captured mobs spread out: the start angle is 0 to 2π radians, the
         * height 2 to 7, and the orbit speed 0.06 to 0.2 radians per tick (one lap takes about 31
         * to 105 ticks).
         */
        CapturedMob(int entityId, Random rng) {
            this.entityId = entityId;
            this.orbitAngle = rng.nextFloat() * 6.2831855F;
            this.orbitHeight = 2.0F + rng.nextFloat() * 5.0F;
            this.orbitSpeed = 0.06F + rng.nextFloat() * 0.14F;
            this.tumbleAngle = rng.nextFloat() * 360.0F;
            this.tumbleSpeed = 2.0F + rng.nextFloat() * 10.0F;
        }
    }

    // ============================================================
    // START TORNADO
    // ============================================================

    public static void startTornado(ServerPlayer player, BlockPos lookTarget) {
        // A second start while a tornado is already tracked for this player does nothing.
        if (activeTornadoes.containsKey(player.getUUID())) return;

        // Looks for any water sphere within 20 blocks that targets this player and has all rings
        // active. Without one, no entity is created.
        List<WaterSphereEntity> spheres = player.level().getEntitiesOfClass(
                WaterSphereEntity.class, player.getBoundingBox().inflate(20));
        boolean hasAllRings = false;
        for (WaterSphereEntity s : spheres) {
            if (s.getTargetPlayerId() == player.getId() && s.areAllRingsActive()) { hasAllRings = true; break; }
        }
        if (!hasAllRings) return;

        ServerLevel level = player.level();
        MegaTornadoEntity tornado = new MegaTornadoEntity(ModEntities.MEGA_TORNADO.get(), level);
        // The funnel stands on the first solid block at or below five blocks above the look
        // target, not on the target itself.
        int groundY = findGroundLevel(level, lookTarget.getX(), lookTarget.getZ(), lookTarget.getY());
        tornado.setPos(lookTarget.getX() + 0.5, groundY, lookTarget.getZ() + 0.5);
        tornado.setOwnerId(player.getId());
        // Starts almost invisible at 0.1. Growth comes later, from onServerTick, once the feed
        // arrives.
        tornado.setHeight(0.1F);
        tornado.setBaseRadius(0.1F);
        tornado.setMouthRadius(0.1F);
        tornado.setPower(0.0F);
        tornado.setPhase(MegaTornadoEntity.PHASE_GROWING);
        level.addFreshEntity(tornado);

        TornadoState state = new TornadoState();
        state.entity = tornado;
        state.growing = true;
        state.prevX = tornado.getX();
        state.prevZ = tornado.getZ();
        // Registered after the entity is added to the level, so the next server tick picks it up.
        activeTornadoes.put(player.getUUID(), state);
    }

    /**
     * Starts the shrink-down that onServerTick turns into the final burst. A second call during a
     * collapse changes nothing.
     */
    public static void startCollapse(ServerPlayer player) {
        TornadoState state = activeTornadoes.get(player.getUUID());
        if (state == null || state.collapsing) return;
        state.collapsing = true;
        state.growing = false;
        state.accelerating = false;
        // The starting height is saved because the collapse speed, the burst size, the blast reach
        // and the spoke count all scale with it. If the entity is missing, 10 is used.
        state.collapseHeight = state.entity != null ? state.entity.getHeight() : 10.0F;

        // Reset sphere feed immediately so it stops vibrating
        List<WaterSphereEntity> spheres = player.level().getEntitiesOfClass(
                WaterSphereEntity.class, player.getBoundingBox().inflate(20));
        for (WaterSphereEntity s : spheres) {
            if (s.getTargetPlayerId() == player.getId()) {
                s.setTornadoFeedState(0);
                s.setTornadoPos(BlockPos.ZERO);
                break;
            }
        }
        // With growing now false, this writes feed state 0 again and points the sphere at the
        // tornado's current block.
        updateSphereFeedState(player, state);
    }

    public static void stopTornado(ServerPlayer player) {
        // Removed from the map first, so later ticks and gestures treat the tornado as gone even
        // if the cleanup below is skipped.
        TornadoState state = activeTornadoes.remove(player.getUUID());
        if (state == null) return;

        System.out.println("[TORNADO] stopTornado called, resetting sphere feedState to 0");

        List<WaterSphereEntity> spheres = player.level().getEntitiesOfClass(
                WaterSphereEntity.class, player.getBoundingBox().inflate(20));
        for (WaterSphereEntity s : spheres) {
            if (s.getTargetPlayerId() == player.getId()) {
                System.out.println("[TORNADO] Found sphere, feedState was " + s.getTornadoFeedState()
                        + " fp1=" + String.format("%.3f", s.getFeedProgress(1))
                        + " fp2=" + String.format("%.3f", s.getFeedProgress(2))
                        + " rp1=" + String.format("%.3f", s.getRingProgress(1))
                        + " rp2=" + String.format("%.3f", s.getRingProgress(2)));
                s.setTornadoFeedState(0);
                s.setTornadoPos(BlockPos.ZERO);
                break;
            }
        }
        // Mobs and water are only cleaned up here if the entity is still in the world. A tornado
        // that is already removed just loses its state.
        if (state.entity != null && !state.entity.isRemoved()) {
            releaseMobs(state, player.level(), false);
            removeAllWater(state, player.level());
            state.entity.discard();
        }
    }

    // ============================================================
    // SERVER TICK
    // ============================================================

    public static void onServerTick(MinecraftServer server) {
        // Process delayed water cleanup
        BlockState air = Blocks.AIR.defaultBlockState();
        // Delayed splash cleanups run before the tornadoes are ticked, on the same server tick.
        Iterator<DelayedWaterCleanup> cleanupIt = pendingCleanups.iterator();
        while (cleanupIt.hasNext()) {
            DelayedWaterCleanup cleanup = cleanupIt.next();
            // A tick count of 40 counts down to 0 on the 40th call, and the positions are cleared
            // then.
            cleanup.ticksRemaining--;
            if (cleanup.ticksRemaining <= 0) {
                for (BlockPos pos : cleanup.positions) {
                    if (cleanup.level.getBlockState(pos).is(ModBlocks.BEND_WATER_BLOCK.get())) {
                        cleanup.level.setBlock(pos, air, Block.UPDATE_ALL);
                    }
                }
                // Only blocks that are still bend water are turned to air, so blocks that have
                // changed since placement are left alone.
                cleanupIt.remove();
            }
        }

        Random rng = new Random();
        // The explicit iterator lets finished or vanished tornadoes be removed during the loop
        // without breaking the iteration.
        Iterator<Map.Entry<UUID, TornadoState>> it = activeTornadoes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, TornadoState> entry = it.next();
            TornadoState state = entry.getValue();
            // A tornado entity that vanished by other means still has its mobs released and its
            // water removed here, and its owner's sphere reset if the owner is online, before its
            // state is dropped.
            if (state.entity == null || state.entity.isRemoved()) {
                System.out.println("[TORNADO] Entity removed/null, cleaning up state for " + entry.getKey());
                if (state.entity != null) {
                    releaseMobs(state, state.entity.level(), false);
                    removeAllWater(state, state.entity.level());
                }
                ServerPlayer sp = server.getPlayerList().getPlayer(entry.getKey());
                if (sp != null) {
                    List<WaterSphereEntity> spheres = sp.level().getEntitiesOfClass(
                            WaterSphereEntity.class, sp.getBoundingBox().inflate(20));
                    for (WaterSphereEntity s : spheres) {
                        if (s.getTargetPlayerId() == sp.getId()) {
                            System.out.println("[TORNADO] Resetting feedState from " + s.getTornadoFeedState() + " to 0");
                            s.setTornadoFeedState(0);
                            s.setTornadoPos(BlockPos.ZERO);
                            break;
                        }
                    }
                }
                it.remove();
                continue;
            }

            // Also drives the vertical wave of captured mobs and their yaw, so it must go up even
            // during a collapse.
            state.ticksActive++;
            MegaTornadoEntity t = state.entity;
            Level level = t.level();

            if (state.collapsing) {
                float currentH = t.getHeight();
                // The height falls by 2.5% of the starting height per tick, but never by less than
                // 1. From 120 it drops 3 per tick, and the burst fires on the 40th collapse tick,
                // when the new height would be 0.
                float collapseSpeed = Math.max(1.0F, state.collapseHeight * 0.025F);
                float newH = currentH - collapseSpeed;
                // At or below 1 block the funnel bursts instead of shrinking further, and the rest
                // of this tick is skipped.
                if (newH <= 1.0F) {
                    // ENHANCED BOOM
                    double topX = t.getX();
                    double topY = t.getY() + currentH;
                    double topZ = t.getZ();
                    float baseR = t.getBaseRadius();
                    double baseX = t.getX();
                    double baseY = t.getY();
                    double baseZ = t.getZ();

                    // Wave of Particles
                    float waterVolume = state.collapseHeight * baseR;
                    // Worked example: a start height of 40 and a last base radius of 1.87 give a
                    // volume of about 74.7, which makes about 1120 splash particles.
                    int particleCount = (int)(waterVolume * 15.0F);
                    
                    if (level instanceof ServerLevel sl) {
                        // RING SPLASH at base
                        sl.sendParticles(ParticleTypes.SPLASH, baseX, baseY + 1.0, baseZ, particleCount, baseR * 1.5, 0.5, baseR * 1.5, 1.5);
                        sl.sendParticles(ParticleTypes.FALLING_WATER, baseX, baseY + 2.0, baseZ, particleCount/3, baseR * 2.0F, 1.0, baseR * 2.0F, 0.3);
                        
                        // UPWARD WAVE at top
                        sl.sendParticles(ParticleTypes.RAIN, topX, topY, topZ, particleCount/4, baseR * 3.0F, 5.0, baseR * 3.0F, 0.1);
                        
                        // Rain
                        WeatherData wd = sl.getServer().overworld().getWeatherData();
                        wd.setClearWeatherTime(0);
                        wd.setRainTime(40);
                        wd.setRaining(true);
                        wd.setThundering(false);
                        
                        // Sound Wave
                        level.playSound(null, BlockPos.containing(baseX, baseY, baseZ), SoundEvents.GENERIC_SPLASH, SoundSource.WEATHER, 4.0F, 0.4F);
                        level.playSound(null, BlockPos.containing(baseX, baseY, baseZ), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.WEATHER, 2.0F, 0.6F);

                        // EJECT ENTITIES
                        float blastRadius = baseR * 3.0F + (state.collapseHeight * 0.2F);
                        // Damage is capped at 20. In the example above it is 7.47, and the blast
                        // radius is 1.87 × 3 + 8, about 13.6.
                        float damage = Math.min(20.0F, waterVolume * 0.1F);
                        
                        // The box grows by the blast radius on all axes around the entity's box,
                        // so mobs above and below are hit as well.
                        List<LivingEntity> nearbyEntities = level.getEntitiesOfClass(LivingEntity.class, t.getBoundingBox().inflate(blastRadius));
                        for (LivingEntity e : nearbyEntities) {
                            // Server players are skipped; every other living entity in the box is
                            // pushed and hurt.
                            if (e instanceof ServerPlayer) continue; // Don't hurt/throw players
                            double dx = e.getX() - baseX;
                            double dz = e.getZ() - baseZ;
                            double dist = Math.sqrt(dx * dx + dz * dz);
                            // Keeps the direction division finite for an entity standing on the
                            // axis.
                            if (dist < 0.5) dist = 0.5;
                            
                            // Push horizontally and UPWARDS
                            float falloff = (float) Math.max(0, 1.0 - (dist / blastRadius));
                            // The push and damage fade linearly to 0 at the blast radius. An
                            // entity at half the radius gets half the knockback, half the upward
                            // 0.4 and half the damage.
                            float knockback = falloff * waterVolume * 0.05F;
                            
                            // Each entity gets a drowning hurt and an outward, upward push.
                            e.push(dx / dist * knockback, 0.4 * falloff, dz / dist * knockback);
                            e.hurt(level.damageSources().drown(), damage * falloff);
                        }
                    }

                    // Spawn water blocks with flow
                    int bx = (int) Math.round(baseX);
                    int by = (int) Math.round(baseY);
                    int bz = (int) Math.round(baseZ);
                    // How far the spokes reach, measured from the rounded base position. It uses
                    // the same base radius and start height as the blast.
                    int blastDist = (int) (baseR * 2.0F + state.collapseHeight * 0.15F);
                    BlockState bendWater = ModBlocks.BEND_WATER_BLOCK.get().defaultBlockState();
                    List<BlockPos> placedWaterPositions = new ArrayList<>();
                    // At least 8 spokes; taller collapses get one spoke per two blocks of start
                    // height, so 40 blocks gives 20.
                    int spokes = Math.max(8, (int) (state.collapseHeight * 0.5F));
                    
                    for (int spoke = 0; spoke < spokes; spoke++) {
                        double angle = 2.0 * Math.PI * spoke / spokes;
                        double dirX = Math.cos(angle), dirZ = Math.sin(angle);
                        // Starts 2 blocks out, leaving the centre clear.
                        for (int d = 2; d <= blastDist; d++) {
                            int wx = bx + (int) (dirX * d), wz = bz + (int) (dirZ * d);
                            int wy = by;
                            // Scans from 3 blocks above to 3 below for the highest air block with
                            // a non-air block under it. If none is found, the base height is used.
                            for (int dy = 3; dy >= -3; dy--) {
                                BlockPos check = new BlockPos(wx, by + dy, wz);
                                if (level.getBlockState(check).isAir() && !level.getBlockState(check.below()).isAir()) {
                                    wy = by + dy; break;
                                }
                            }
                            BlockPos waterPos = new BlockPos(wx, wy, wz);
                            // Only air is replaced, so solid blocks and existing fluids stay as
                            // they are.
                            if (level.getBlockState(waterPos).isAir()) {
                                level.setBlock(waterPos, bendWater, Block.UPDATE_ALL);
                                placedWaterPositions.add(waterPos);
                            }
                        }
                    }

                    // Schedule cleanup (2 seconds)
                    if (!placedWaterPositions.isEmpty()) {
                        // Only the blocks that were actually placed are handed to the cleanup, and
                        // an empty burst schedules nothing.
                        pendingCleanups.add(new DelayedWaterCleanup(placedWaterPositions, level, 40));
                    }

                    // Mobs are released where they are (not thrown), the funnel water is cleared,
                    // and the entity and its map entry are dropped in the same tick.
                    releaseMobs(state, level, false);
                    removeAllWater(state, level);
                    t.discard();
                    it.remove();
                    continue;
                }
                // Uses the same height-based formulas as growth and shrink, so all three paths
                // keep the same shape.
                t.setHeight(newH);
                t.setBaseRadius(1.0F + (float) Math.sqrt(newH) * 0.5F + newH * 0.08F);
                t.setMouthRadius(0.3F + newH * 0.06F);
                t.setPower(newH / 10.0F);

                // Fast remove only water ABOVE current tornado height
                int baseY = (int) t.getY();
                // Only water above the new top is cleared here. Layers that stay below it are
                // overwritten in place by the rebuild.
                Iterator<Long> posIt = state.placedWaterPositions.iterator();
                while (posIt.hasNext()) {
                    BlockPos pos = unpackPos(posIt.next());
                    // The packed set is trimmed as well, so later removals do not look at these
                    // positions again.
                    if (pos.getY() > baseY + (int) newH) {
                        if (level.getBlockState(pos).is(ModBlocks.TORNADO_WATER_BLOCK.get())) {
                            level.setBlock(pos, air, 82); // 2+16+64 flags, no update, no neighbor
                        }
                        posIt.remove();
                    }
                }

                // Rebuild water blocks to move with tornado
                buildTornadoWater(state, level, t);
                // A collapsing tornado skips growth, movement, lightning, capture and orbit for
                // the rest of its life.
                continue;
            }

            if (state.growing) {
                // Once set, this flag is never cleared, so the sphere is only polled until the
                // feed first arrives.
                if (!state.feedArrived) {
                    ServerPlayer owner = server.getPlayerList().getPlayer(entry.getKey());
                    if (owner != null) {
                        List<WaterSphereEntity> spheres = owner.level().getEntitiesOfClass(
                                WaterSphereEntity.class, owner.getBoundingBox().inflate(20));
                        for (WaterSphereEntity s : spheres) {
                            if (s.getTargetPlayerId() == owner.getId()) {
                                // Only the first sphere found that targets the owner is checked.
                                // Either feed progress reaching 0.95 is enough.
                                if (s.getFeedProgress(1) >= 0.95F || s.getFeedProgress(2) >= 0.95F) state.feedArrived = true;
                                break;
                            }
                        }
                    }
                }
                if (state.feedArrived) {
                    // Growth is 0.04 per tick, or 0.1 while accelerating. Reaching the 100-block
                    // storm threshold takes 2500 ticks at the slow rate and 1000 at the fast rate.
                    float growSpeed = state.accelerating ? 0.1F : 0.04F;
                    float newH = t.getHeight() + growSpeed;
                    t.setHeight(newH);
                    // At height 100 the base radius is 1 + 10 × 0.5 + 8 = 14, the mouth radius is
                    // 6.3 and the power is 10.
                    t.setBaseRadius(1.0F + (float) Math.sqrt(newH) * 0.5F + newH * 0.08F);
                    t.setMouthRadius(0.3F + newH * 0.06F);
                    t.setPower(newH / 10.0F);
                }
            }

            // The change to the storm phase happens only from the growing phase and only once. It
            // starts a 6000-tick rain in the overworld, whatever level the tornado is in.
            if (t.getHeight() > 100.0F && t.getPhase() == MegaTornadoEntity.PHASE_GROWING) {
                t.setPhase(MegaTornadoEntity.PHASE_STORM);
                if (level instanceof ServerLevel sl) {
                    WeatherData wd = sl.getServer().overworld().getWeatherData();
                    wd.setClearWeatherTime(0); wd.setRainTime(6000); wd.setRaining(true); wd.setThundering(false);
                }
            }
            // The full storm also needs acceleration to be on at the moment the height passes 150.
            // It adds thunder and a 12000-tick rain.
            if (t.getHeight() > 150.0F && state.accelerating && t.getPhase() == MegaTornadoEntity.PHASE_STORM) {
                t.setPhase(MegaTornadoEntity.PHASE_FULL_STORM);
                if (level instanceof ServerLevel sl) {
                    WeatherData wd = sl.getServer().overworld().getWeatherData();
                    wd.setClearWeatherTime(0); wd.setRainTime(12000); wd.setRaining(true); wd.setThundering(true);
                }
            }

            // === MOVEMENT (always tick) ===
            double friction = 0.94;
            // Velocity decays by 6% each tick before it is applied. From the 0.35 cap it falls
            // below 0.005 after about 69 ticks, after moving roughly 5.5 blocks.
            state.velocityX *= friction;
            state.velocityZ *= friction;

            // Below the 0.005 threshold the tornado stays put, which avoids a ground search every
            // tick.
            boolean moved = Math.abs(state.velocityX) > 0.005 || Math.abs(state.velocityZ) > 0.005;
            if (moved) {
                double newX = t.getX() + state.velocityX;
                double newZ = t.getZ() + state.velocityZ;
                // The ground search starts from the current base height, so the funnel can climb
                // at most 5 blocks in one step but can drop any distance.
                int groundY = findGroundLevel(level, (int) Math.floor(newX), (int) Math.floor(newZ), (int) t.getY());
                t.setPos(newX, groundY, newZ);
            }

            // === LIGHTNING FLASH ===
            if (state.lightningPhase > 0) {
                // The timer is incremented before it is checked, so after a reset the first tick
                // of each stage sees 1.
                state.lightningTimer++;
                boolean flashOn = false;
                int lp = state.lightningPhase;
                int lt = state.lightningTimer;

                if (lp == 1) {
                    // Pulsing (flash lasts 1-2 ticks per pulse)
                    if (lt <= 1 + (state.pulsesDone % 2)) flashOn = true;
                    // An even-numbered pulse is lit for 1 tick and lasts 4; an odd one is lit for
                    // 2 and lasts 5. Three pulses take 4 + 5 + 4 ticks before the pause.
                    if (lt > 3 + (state.pulsesDone % 2)) {
                        state.pulsesDone++;
                        state.lightningTimer = 0;
                        if (state.pulsesDone >= state.pulseCount) state.lightningPhase = 10; // pause
                    }
                } else if (lp == 10) {
                    // Pause before the final flashes
                    if (lt > 4 + (state.pulseCount > 0 ? 2 : 0)) { state.lightningPhase = 20; state.lightningTimer = 0; }
                } else if (lp == 20) {
                    // Long flash
                    if (lt <= 3) flashOn = true;
                    // The long flash is lit on ticks 1 to 3 and passes to the next stage on tick
                    // 5.
                    if (lt > 4) { state.lightningPhase = 21; state.lightningTimer = 0; }
                } else if (lp == 21) {
                    // Shorter flash
                    if (lt <= 2) flashOn = true;
                    // Lit on ticks 1 and 2, then the next stage starts on tick 4.
                    if (lt > 3) { state.lightningPhase = 22; state.lightningTimer = 0; }
                } else if (lp == 22) {
                    // Shorter flash
                    if (lt <= 2) flashOn = true;
                    // The same timing as stage 21, followed by a dark stage of 3 ticks before the
                    // sequence ends.
                    if (lt > 3) { state.lightningPhase = 30; state.lightningTimer = 0; }
                } else if (lp == 30) {
                    // Off, then end
                    if (lt > 3) { state.lightningPhase = 0; state.lightningTimer = 0; }
                }

                // Sent only while a sequence is running. The tick that ends stage 30 sends false,
                // so the entity is not left lit.
                t.setLightningFlash(flashOn);
            }

            // Update nearby sphere
            if (level instanceof ServerLevel sl) {
                // This search is centred on the tornado and reaches 64 blocks, wider than the 20
                // blocks around the player used elsewhere. The sphere keeps following a tornado
                // that has moved away from its owner.
                List<WaterSphereEntity> spheres = sl.getEntitiesOfClass(
                        WaterSphereEntity.class, t.getBoundingBox().inflate(64));
                for (WaterSphereEntity s : spheres) {
                    // Matches on the entity id stored as owner, not on the UUID key.
                    if (s.getTargetPlayerId() == t.getOwnerId()) {
                        s.setTornadoPos(t.blockPosition()); break;
                    }
                }
            }

            // Rebuild every tick to move water with tornado
            if (state.feedArrived) {
                // Each tick clears the whole shell before placing it again at the new position and
                // rotation.
                removeAllWater(state, level);
                buildTornadoWater(state, level, t);
            }

            // Written after the move on every tick that is not a collapse.
            state.prevX = t.getX();
            state.prevZ = t.getZ();

            // === CAPTURE MOBS ===
            double captureR = t.getBaseRadius() * 1.5;
            // Candidates come from a box as tall again as the funnel. The distance test below then
            // narrows them to a cylinder.
            if (level instanceof ServerLevel sl) {
                List<LivingEntity> nearby = sl.getEntitiesOfClass(LivingEntity.class,
                        t.getBoundingBox().inflate(captureR, t.getHeight(), captureR));
                for (LivingEntity mob : nearby) {
                    // Players, not only server players, are never captured.
                    if (mob instanceof Player) continue;
                    boolean already = false;
                    // A linear scan by entity id keeps a mob from being added twice.
                    for (CapturedMob cm : state.capturedMobs) { if (cm.entityId == mob.getId()) { already = true; break; } }
                    if (already) continue;
                    double dx = mob.getX() - t.getX(), dz = mob.getZ() - t.getZ();
                    // Captured only inside 1.5 times the base radius horizontally and below the
                    // funnel top.
                    if (Math.sqrt(dx * dx + dz * dz) < captureR && mob.getY() < t.getY() + t.getHeight()) {
                        state.capturedMobs.add(new CapturedMob(mob.getId(), rng));
                        t.setCapturedCount(state.capturedMobs.size());
                    }
                }
            }

            // === ORBIT: vertical sine wave + steady spin + TUMBLE ===
            // Each mob bounces up and down within the tornado height
            Iterator<CapturedMob> mobIt = state.capturedMobs.iterator();
            while (mobIt.hasNext()) {
                CapturedMob cm = mobIt.next();
                Entity mob = level.getEntity(cm.entityId);
                // Mobs that have died, despawned or left the level are dropped from the list.
                if (mob == null || mob.isRemoved()) { mobIt.remove(); continue; }

                cm.orbitAngle += cm.orbitSpeed;
                cm.tumbleAngle += cm.tumbleSpeed; // tumble spin

                // Sine wave: height oscillates between 5% and 95% of tornado
                float waveT = state.ticksActive * 0.04F + (float) cm.entityId * 1.7F;
                // A per-mob phase of entityId × 1.7 spreads the mobs out; one full bounce takes
                // about 157 ticks.
                float normalizedHeight = (float) Math.sin(waveT);
                float minY = 1.0F;
                float maxY = t.getHeight() - 1.0F;
                // Worked example: at height 40 the target runs from 2 to 38. It is clamped to
                // between 1 block and the top minus 1.
                float targetHeight = t.getHeight() * 0.5F + normalizedHeight * (t.getHeight() * 0.45F);
                targetHeight = Math.max(minY, Math.min(maxY, targetHeight));
                // Moves 8% of the way toward the target each tick, so height changes are smoothed.
                cm.orbitHeight += (targetHeight - cm.orbitHeight) * 0.08F;

                // Mobs circle just outside the base radius, not inside the water.
                float orbitR = t.getBaseRadius() + 0.8F;
                double targetX = t.getX() + orbitR * Math.cos(cm.orbitAngle);
                double targetZ = t.getZ() + orbitR * Math.sin(cm.orbitAngle);
                double targetY = t.getY() + cm.orbitHeight;

                // Teleporting each tick with zero velocity and no gravity holds the mob on its
                // path. Resetting the fall distance stops fall damage from building up while it is
                // held.
                mob.teleportTo(targetX, targetY, targetZ);
                mob.setDeltaMovement(Vec3.ZERO);
                mob.setNoGravity(true);
                mob.fallDistance = 0;
                mob.hurtMarked = true;

                // === TUMBLE ===
                // Deterministic seed from entity type and size for consistent randomized rotation
                int hash = mob.getType().hashCode() + (int)(mob.getBbHeight() * 1000);
                // Mobs with the same type and bounding-box height get the same hash, so they turn
                // in step.
                float tick = (float) state.ticksActive;
                
                // Yaw (Horizontal rotation)
                // Combine two sine waves at different frequencies so it never repeats perfectly
                float yaw = (float)((Math.sin(tick * 0.05 + hash * 0.7) * 180.0) 
                                  + (Math.sin(tick * 0.03 + hash * 1.3) * 180.0));
                
                // The sum of two sines gives a yaw between -360 and 360 degrees; the pitch is held
                // level.
                mob.setYRot(yaw);
                mob.setXRot(0);
            }

            // Refreshed after the orbit loop so that mobs dropped this tick are counted.
            t.setCapturedCount(state.capturedMobs.size());
        }
    }

    // ============================================================
    // WATER BUILDING
    // ============================================================

    private static void buildTornadoWater(TornadoState state, Level level, MegaTornadoEntity t) {
        // Builds one ring of tornado water blocks per whole block of height. Each ring is offset
        // by a rotation-driven wobble, and the water level at a block depends on how far that
        // block is from the ring's centre.
        float height = t.getHeight();
        float baseR = t.getBaseRadius();
        float rotation = t.getRotationAngle();
        int cx = (int) Math.round(t.getX());
        int cz = (int) Math.round(t.getZ());
        int baseY = t.blockPosition().getY();

        BlockState tornadoWater = ModBlocks.TORNADO_WATER_BLOCK.get().defaultBlockState();

        // A height below 1 builds no layers.
        for (int y = 0; y < (int) height; y++) {
            float yFrac = (float) y / Math.max(1.0F, height);
            // Funnels taller than 50 blocks get a thicker base: at height 100 every layer gains
            // 7.5 blocks of radius.
            float baseThickness = height > 50.0F ? (height - 50.0F) * 0.15F : 0.0F;
            // The radius widens with the square of the height fraction, from 0.5 plus the
            // thickening at the bottom to about the full base radius plus that at the top.
            float funnelR = 0.5F + baseThickness + yFrac * yFrac * baseR;
            float rotOffset = rotation + yFrac * 2.5F;
            // The layer centre shifts by 15% of its radius in a circle. The shift turns a further
            // 2.5 radians from bottom to top, so the column twists.
            float offsetX = (float) Math.sin(rotOffset) * funnelR * 0.15F;
            float offsetZ = (float) Math.cos(rotOffset) * funnelR * 0.15F;

            float effCX = cx + offsetX;
            float effCZ = cz + offsetZ;
            // Scans a square two blocks wider than the radius, so the offset centre and the
            // half-block margin below always fit inside it.
            int scanR = (int) Math.ceil(funnelR) + 2;

            for (int dx = -scanR; dx <= scanR; dx++) {
                for (int dz = -scanR; dz <= scanR; dz++) {
                    float dist = (float) Math.sqrt((cx + dx - effCX) * (cx + dx - effCX) + (cz + dz - effCZ) * (cz + dz - effCZ));
                    // Blocks up to half a block outside the radius are still filled. This is why
                    // normalised distances slightly above 1 reach the outer band.
                    if (dist > funnelR + 0.5F) continue;

                    int bx = cx + dx, bz = cz + dz, by = baseY + y;
                    BlockPos pos = new BlockPos(bx, by, bz);
                    BlockState current = level.getBlockState(pos);
                    // The funnel never replaces terrain or other fluids, only air or its own
                    // blocks.
                    if (!current.isAir() && !current.is(ModBlocks.TORNADO_WATER_BLOCK.get())) continue;

                    // Ratio of the block's distance to the layer radius; the 0.1 floor keeps the
                    // division finite.
                    float normalizedDist = dist / Math.max(0.1F, funnelR);
                    int waterLevel;

                    // Inner core below 40% of the radius: level 0.
                    if (normalizedDist < 0.4F) {
                        waterLevel = 0;
                    } else if (normalizedDist < 0.8F) {
                        float angle = (float) Math.atan2(bz - effCZ, bx - effCX);
                        float spiral = (float) Math.sin(angle * 3.0F + yFrac * 10.0F + rotation * 2.0F);
                        // Middle band: three spiral arms whose level varies from 0 to 3 with the
                        // angle, height and rotation.
                        waterLevel = (int) ((1.0F - spiral) * 1.5F);
                        waterLevel = Math.max(0, Math.min(3, waterLevel));
                    } else {
                        // Outer band: the level rises with distance from 2 to 7, and a four-arm
                        // spiral shifts it by -1 to +1. The result is held between 1 and 7.
                        float edgeFrac = (normalizedDist - 0.8F) / 0.2F;
                        waterLevel = 2 + (int) (edgeFrac * 5.0F);
                        waterLevel = Math.min(7, waterLevel);
                        float angle = (float) Math.atan2(bz - effCZ, bx - effCX);
                        float shellSpiral = (float) Math.sin(angle * 4.0F + yFrac * 8.0F + rotation * 3.0F);
                        waterLevel = Math.max(1, waterLevel + (int) (shellSpiral * 1.5F));
                        waterLevel = Math.min(7, waterLevel);
                    }

                    // The bottom three layers are raised to at least 7, 5 and 3.
                    if (y < 3) waterLevel = Math.max(waterLevel, 7 - y * 2);

                    // Flags 2 + 16 send the change to clients without neighbour shape updates.
                    level.setBlock(pos, tornadoWater.setValue(TornadoWaterBlock.LEVEL, waterLevel), 2 + 16);
                    state.placedWaterPositions.add(packPos(bx, by, bz));
                }
            }
        }
    }

    /**
     * Clears every recorded position that still holds tornado water, then empties the set,
     * including positions that had changed and were skipped.
     */
    private static void removeAllWater(TornadoState state, Level level) {
        BlockState air = Blocks.AIR.defaultBlockState();
        for (long l : state.placedWaterPositions) {
            BlockPos pos = unpackPos(l);
            BlockState current = level.getBlockState(pos);
            if (current.is(ModBlocks.TORNADO_WATER_BLOCK.get())) {
                level.setBlock(pos, air, 82); // no update for cleanup
            }
        }
        state.placedWaterPositions.clear();
    }

    // ============================================================
    // GESTURES
    // ============================================================

    public static void setGrowing(ServerPlayer player, boolean growing) {
        // The new growing flag is sent to the sphere right away, without waiting for a tick.
        TornadoState state = activeTornadoes.get(player.getUUID());
        if (state != null) {
            state.growing = growing;
            updateSphereFeedState(player, state);
        }
    }

    public static void setAccelerating(ServerPlayer player, boolean accel) {
        TornadoState state = activeTornadoes.get(player.getUUID());
        if (state != null) {
            state.accelerating = accel;
            updateSphereFeedState(player, state);
        }
    }

    /**
     * The first sphere near the player that targets the player gets 0 when not growing, 1 when
     * growing and 2 when growing and accelerating. Acceleration alone gives 0.
     */
    private static void updateSphereFeedState(ServerPlayer player, TornadoState state) {
        List<WaterSphereEntity> spheres = player.level().getEntitiesOfClass(
                WaterSphereEntity.class, player.getBoundingBox().inflate(20));
        for (WaterSphereEntity s : spheres) {
            if (s.getTargetPlayerId() != player.getId()) continue;
            // Always stop vibration when collapsing
            int feedState = 0;
            if (state.growing) feedState = 1;
            if (state.growing && state.accelerating) feedState = 2;
            System.out.println("[TORNADO] updateSphereFeedState: " + s.getTornadoFeedState() + " -> " + feedState + " growing=" + state.growing + " accel=" + state.accelerating);
            s.setTornadoFeedState(feedState);
            // Also points that sphere at the tornado's current block when the entity exists.
            if (state.entity != null) s.setTornadoPos(state.entity.blockPosition());
            break;
        }
    }

    // ============================================================
    // GESTURE ACTIONS
    // ============================================================

    public static void triggerLightning(ServerPlayer player) {
        // Ignored without a tornado, and ignored while a flash sequence is still running.
        TornadoState state = activeTornadoes.get(player.getUUID());
        if (state == null || state.entity == null) return;
        if (state.lightningPhase != 0) return; // already flashing

        // 0 to 3 pulses. With 0, the sequence starts at the pause.
        state.pulseCount = player.getRandom().nextInt(4); // 0-3
        state.pulsesDone = 0;
        state.lightningTimer = 0;

        if (state.pulseCount == 0) {
            state.lightningPhase = 10; // skip pulses, go to pause
        } else {
            state.lightningPhase = 1; // pulse phase
        }

        // Lightning sound
        player.level().playSound(null, state.entity.blockPosition(),
                SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.WEATHER, 2.5F, 0.7F + player.getRandom().nextFloat() * 0.3F);
    }

    /**
     * Each call takes 0.3 blocks off the height. A result of 1 or less stops the tornado entirely,
     * with no burst.
     */
    public static void shrink(ServerPlayer player) {
        TornadoState state = activeTornadoes.get(player.getUUID());
        if (state == null || state.entity == null) return;
        MegaTornadoEntity t = state.entity;
        float newH = t.getHeight() - 0.3F;
        if (newH <= 1.0F) {
            // Stop when too small
            stopTornado(player);
            return;
        }
        t.setHeight(newH);
        t.setBaseRadius(1.0F + (float) Math.sqrt(newH) * 0.5F + newH * 0.08F);
        t.setMouthRadius(0.3F + newH * 0.06F);
        t.setPower(newH / 10.0F);
    }

    /**
     * Unlike the other release paths, this one throws the mobs and empties the list, so the next
     * tick can capture them again.
     */
    public static void ejectMobs(ServerPlayer player) {
        TornadoState state = activeTornadoes.get(player.getUUID());
        if (state == null) return;
        releaseMobs(state, player.level(), true);
        state.capturedMobs.clear();
        if (state.entity != null) state.entity.setCapturedCount(0);
    }

    public static void moveTornado(ServerPlayer player, int moveDir) {
        TornadoState state = activeTornadoes.get(player.getUUID());
        if (state == null) return;

        // moveDir: 0=forward, 1=backward, 2=left, 3=right
        // Add velocity in direction relative to player's facing
        float yaw = player.getYRot() * 0.017453292F;
        // The player's yaw, in radians, gives the facing direction (-sin, cos). Left and right use
        // that vector turned 90 degrees.
        float sinYaw = (float) Math.sin(yaw);
        float cosYaw = (float) Math.cos(yaw);

        // Each call adds 0.025 of velocity; from rest, 14 forward calls reach the cap, ignoring
        // friction.
        double accel = 0.025; // acceleration per call
        switch (moveDir) {
            case 0: // forward
                state.velocityX += -sinYaw * accel;
                state.velocityZ += cosYaw * accel;
                break;
            case 1: // backward
                state.velocityX += sinYaw * accel;
                state.velocityZ += -cosYaw * accel;
                break;
            case 2: // left
                state.velocityX += cosYaw * accel;
                state.velocityZ += sinYaw * accel;
                break;
            case 3: // right
                state.velocityX += -cosYaw * accel;
                state.velocityZ += -sinYaw * accel;
                break;
        }

        // Cap max velocity
        double maxVel = 0.35;
        double spd = Math.sqrt(state.velocityX * state.velocityX + state.velocityZ * state.velocityZ);
        // Scaling keeps the direction and limits the speed to 0.35 blocks per tick.
        if (spd > maxVel) {
            state.velocityX = state.velocityX / spd * maxVel;
            state.velocityZ = state.velocityZ / spd * maxVel;
        }
    }

    // ============================================================
    // QUERIES
    // ============================================================

    public static boolean hasTornado(UUID uuid) {
        return activeTornadoes.containsKey(uuid);
    }

    /**
     * Logout goes through the same cleanup as an explicit stop.
     */
    public static void onPlayerLogout(ServerPlayer player) {
        if (activeTornadoes.containsKey(player.getUUID())) {
            System.out.println("[TORNADO] Player logged out, stopping tornado");
            stopTornado(player);
        }
    }

    /**
     * Restores gravity and resets rotation for every mob that still exists. The eject flag adds a
     * throw along the spin. The list itself is not cleared here.
     */
    private static void releaseMobs(TornadoState state, Level level, boolean eject) {
        MegaTornadoEntity t = state.entity;
        for (CapturedMob cm : state.capturedMobs) {
            Entity mob = level.getEntity(cm.entityId);
            if (mob == null) continue;
            if (eject) {
                // Mobs within 0.1 blocks of the axis have no usable direction and are released
                // without a push.
                double dx = mob.getX() - t.getX(), dz = mob.getZ() - t.getZ();
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > 0.1) {
                    // (-dz, dx) is the direction at right angles to the radius, so the throw
                    // follows the swirl.
                    double tx = -dz / dist, tz = dx / dist;
                    double speed = 3.0 + t.getPower() * 0.8;
                    // At power 10 the speed is 11, so the tangential push is 11, the outward push
                    // 3.3 and the upward push 2.7.
                    mob.setDeltaMovement(
                        tx * speed + (dx / dist) * speed * 0.3,
                        1.2 + t.getPower() * 0.15,
                        tz * speed + (dz / dist) * speed * 0.3);
                }
            }
            mob.setNoGravity(false);
            mob.setYRot(0); mob.setXRot(0);
        }
    }

    /**
     * Returns one block above the first solid block found scanning down from five blocks above
     * startY. Liquids and tornado water are skipped, so the funnel does not stand on its own
     * blocks. Example: with startY 64 and the first solid block at 62, it returns 63.
     */
    private static int findGroundLevel(Level level, int x, int z, int startY) {
        for (int y = startY + 5; y > level.getMinY(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.liquid() && !state.is(ModBlocks.TORNADO_WATER_BLOCK.get())) return y + 1;
        }
        // If no solid block is found down to the level's minimum height, the starting height is
        // kept.
        return startY;
    }

    // Pack XYZ into a single long: x(26 bits) | y(12 bits) | z(26 bits)
    private static long packPos(int x, int y, int z) {
        // x and z keep 26 bits each (plus or minus about 33 million) and y keeps 12 bits (-2048 to
        // 2047). Values outside these ranges wrap.
        return (((long) (x & 0x3FFFFFF)) << 38) | (((long) (y & 0xFFF)) << 26) | ((long) (z & 0x3FFFFFF));
    }

    private static BlockPos unpackPos(long packed) {
        // The arithmetic shift restores x's sign: packing x = -1 and unpacking it gives -1 again.
        int x = (int) (packed >> 38);
        int y = (int) ((packed >> 26) & 0xFFF);
        int z = (int) (packed & 0x3FFFFFF);
        // Turns the 26- and 12-bit two's-complement fields back into signed ints. For example, a
        // packed y field of 4095 becomes -1.
        if (x >= (1 << 25)) x -= (1 << 26);
        if (z >= (1 << 25)) z -= (1 << 26);
        if (y >= (1 << 11)) y -= (1 << 12);
        return new BlockPos(x, y, z);
    }
}
