/*
 * Parts the water ahead of a player over many server ticks, then puts it back. Starting a parting
 * checks for water near the player, finds the water surface above them, snaps their view to one of
 * eight horizontal directions and stores a PartState under their UUID. Each call to onServerTick
 * moves a frontier one row along that direction; processColumn turns the vanilla water in each row
 * into trail-water blocks and schedules their level changes by tick, and the same tick applies
 * those that are due, clearing most blocks to air while deep edge blocks stay as walls. Stopping
 * hands the sealed positions to a RefillState, which turns them back into water farthest first, a
 * bounded number per tick.
 */
package com.milelor.waterbending.entity;

import com.mojang.logging.LogUtils;
import com.milelor.waterbending.init.ModBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Moses-style water parting with steep V-walls. Only one mode.
 */
public class WaterPartHandler {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Static state shared by all players and keyed by UUID; the guards in activateOnly and
     * togglePart keep a player out of PARTERS while they have a REFILLERS entry.
     */
    private static final Map<UUID, PartState> PARTERS = new HashMap<>();
    private static final Map<UUID, RefillState> REFILLERS = new HashMap<>();

    /**
     * Half-width of the parted strip in blocks, the depth limit below the surface, and the number
     * of forward rows processed per tick.
     */
    private static final int MAX_SIDE = 14;
    private static final int MAX_DEPTH = 40;
    private static final int FRONTIER_SPEED = 1;

    /**
     * Only blocks actually turned back into water count toward this cap; skipped positions do not.
     */
    private static final int REFILL_BLOCKS_PER_TICK = 500;

    /**
     * Width grows as curSide = min(14, (int)(t * 0.2) + 2), so t = 10 gives 4 and the cap of 14 is
     * reached at t = 60; it also sets the drain delay of 5 ticks per block of side distance.
     */
    private static final float SIDE_EXPAND_SPEED = 0.2f;
    /**
     * Depth grows as min(40, (int)((t - 5) * 0.4) + 1) once t passes 5, so t = 30 gives 11 and 40
     * is reached at t = 103; it also adds 2.5 ticks of drain delay per block of depth.
     */
    private static final float DEPTH_EXPAND_SPEED = 0.4f;

    /**
     * Levels per tick: level n is scheduled n / 2 ticks after the block's drain delay, so the
     * removal at level 8 follows level 0 by 4 ticks.
     */
    private static final float DRAIN_RATE = 2.0f;

    // === Start parting ===
    public static void activateOnly(ServerPlayer player) {
        if (PARTERS.containsKey(player.getUUID())) return;
        if (REFILLERS.containsKey(player.getUUID())) return;
        startParting(player);
        LOGGER.info("[MOSES] Cascade mode activated (activate-only)");
    }

    /**
     * Stops an active parting, or starts one unless a refill for this player is still running.
     */
    public static void togglePart(ServerPlayer player) {
        if (PARTERS.containsKey(player.getUUID())) {
            stopParting(player);
        } else if (!REFILLERS.containsKey(player.getUUID())) {
            startParting(player);
        }
    }

    public static void deactivatePart(ServerPlayer player) {
        if (PARTERS.containsKey(player.getUUID())) {
            stopParting(player);
        }
    }

    /**
     * Needs water within a box around the player: 3 blocks each way horizontally, 2 below and 4
     * above the feet.
     */
    private static void startParting(ServerPlayer player) {
        // Check if player is in or near water
        boolean nearWater = false;
        BlockPos pPos = player.blockPosition();
        // The !nearWater tests in all three loop conditions end the whole scan at the first water
        // block found.
        for (int dx = -3; dx <= 3 && !nearWater; dx++)
            for (int dy = -2; dy <= 4 && !nearWater; dy++)
                for (int dz = -3; dz <= 3 && !nearWater; dz++)
                    if (player.level().getFluidState(pPos.offset(dx, dy, dz)).is(Fluids.WATER))
                        nearWater = true;
        if (!nearWater) return;

        // Find surface
        int surfaceY = pPos.getY();
        // Climbs from the feet while the block holds water, up to 30 blocks; surfaceY ends on the
        // highest water block of that run, or stays at the feet's Y if the feet are not in water.
        for (int y = pPos.getY(); y <= pPos.getY() + 30; y++) {
            BlockPos cp = new BlockPos(pPos.getX(), y, pPos.getZ());
            if (!player.level().getFluidState(cp).is(Fluids.WATER) &&
                !player.level().getFluidState(cp).is(Fluids.FLOWING_WATER)) break;
            surfaceY = y;
        }

        PartState state = new PartState(player, surfaceY);

        // Rounds the horizontal view angle to the nearest multiple of 45 degrees; a look of (0.7,
        // 0.3) gives atan2 ≈ 0.405 rad, 0.405 / 0.785 ≈ 0.52, which rounds to 1, so the direction
        // is the diagonal (0.707, 0.707).
        Vec3 look = player.getViewVector(1.0f);
        double angle = Math.atan2(look.z, look.x);
        double snapped = Math.round(angle / (Math.PI / 4)) * (Math.PI / 4);
        double fx = Math.cos(snapped);
        double fz = Math.sin(snapped);
        // Drops the tiny cosine or sine left at a right angle (about 6e-17) so cardinal directions
        // are exactly axis-aligned.
        if (Math.abs(fx) < 0.01) fx = 0;
        if (Math.abs(fz) < 0.01) fz = 0;
        if (fx != 0 && fz != 0) {
            double dlen = Math.sqrt(fx * fx + fz * fz);
            fx /= dlen; fz /= dlen;
        }

        // Right is forward turned 90 degrees, so forward (1, 0) gives right (0, 1); all row and
        // side offsets are measured from the player's starting block column.
        state.fwdX = fx; state.fwdZ = fz;
        state.rightX = -fz; state.rightZ = fx;
        state.originBX = pPos.getX();
        state.originBZ = pPos.getZ();

        PARTERS.put(player.getUUID(), state);
        // Frontier starts behind the player so the pocket also opens around them
        state.frontier = -40;
        LOGGER.info("[MOSES] Started surfaceY={} fwd=({},{})", surfaceY, fx, fz);
    }

    /**
     * The drain schedule is dropped with the state; the refill order sorts by squared distance
     * from the player's current position, largest first, so the water nearest the player returns
     * last. With no sealed blocks there is no refill entry and no sound.
     */
    public static void stopParting(ServerPlayer player) {
        PartState state = PARTERS.remove(player.getUUID());
        if (state != null && !state.allModified.isEmpty()) {
            List<BlockPos> sorted = new ArrayList<>(state.allModified);
            BlockPos playerPos = player.blockPosition();
            sorted.sort((a, b) -> Double.compare(b.distSqr(playerPos), a.distSqr(playerPos)));
            REFILLERS.put(player.getUUID(), new RefillState(player, state.level, sorted));
            player.level().playSound(null,
                player.getX(), player.getY(), player.getZ(),
                SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 1.5f, 0.6f);
            LOGGER.info("[MOSES] Refilling {} blocks", sorted.size());
        }
    }

    public static boolean isParting(UUID uuid) { return PARTERS.containsKey(uuid); }
    public static boolean isRefilling(UUID uuid) { return REFILLERS.containsKey(uuid); }

    /**
     * True when any of the six face neighbours holds water or flowing water; a trail block with
     * such a neighbour is kept rather than turned to air.
     */
    private static boolean hasVanillaWaterNeighbor(ServerPlayer player, BlockPos pos) {
        for (int[] d : new int[][]{{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}}) {
            if (player.level().getFluidState(pos.offset(d[0],d[1],d[2])).is(Fluids.WATER) ||
                player.level().getFluidState(pos.offset(d[0],d[1],d[2])).is(Fluids.FLOWING_WATER))
                return true;
        }
        return false;
    }

    /**
     * Looks at 11 blocks, from surfY down to surfY - 10. Positions this parting has sealed count
     * as water even after they became air, so drained columns do not read as land to the frontier.
     */
    private static boolean columnHasWater(ServerPlayer player, PartState state, int bx, int bz, int surfY) {
        for (int y = surfY; y >= surfY - 10; y--) {
            BlockPos bp = new BlockPos(bx, y, bz);
            if (player.level().getFluidState(bp).is(Fluids.WATER) ||
                player.level().getFluidState(bp).is(Fluids.FLOWING_WATER))
                return true;
            if (state.allModified.contains(bp.immutable()))
                return true;
            BlockState bs = player.level().getBlockState(bp);
            if (bs.getBlock() == ModBlocks.BEND_TRAIL_WATER_BLOCK.get())
                return true;
        }
        return false;
    }

    /**
     * Meant to run once per server tick: every parting advances and drains first, then every
     * refill runs. All schedules are counted in these calls through each state's tickCount.
     */
    public static void onServerTick(MinecraftServer server) {
        // === Part tick ===
        Iterator<Map.Entry<UUID, PartState>> it = PARTERS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PartState> entry = it.next();
            PartState state = entry.getValue();
            ServerPlayer player = state.player;

            // A dead or removed player, or one who has left the parting's level, gets all of their
            // modified blocks returned to water at once, with no gradual refill.
            if (player.isRemoved() || !player.isAlive() || player.level() != state.level) {
                // Only air or trail water is turned back into water, so blocks placed in the
                // pocket meanwhile are left alone.
                for (BlockPos pos : state.allModified) {
                    BlockState bs = state.level.getBlockState(pos);
                    if (bs.isAir() || bs.getBlock() == ModBlocks.BEND_TRAIL_WATER_BLOCK.get())
                        state.level.setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
                }
                it.remove();
                continue;
            }

            // tickCount starts at 0, so the first call sees t = 1; all drain keys are compared
            // with this value.
            state.tickCount++;
            int t = state.tickCount;
            if (t == 1) LOGGER.info("[MOSES-START] tick=1 frontier={}", state.frontier);

            if (t == 40) {
                player.level().playSound(null,
                    player.getX(), player.getY(), player.getZ(),
                    SoundEvents.TRIDENT_RIPTIDE_3, SoundSource.PLAYERS, 1.5f, 0.7f);
                player.level().playSound(null,
                    player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 0.8f, 0.4f);
            }

            int surfY = state.surfaceY;
            int oBX = state.originBX;
            int oBZ = state.originBZ;

            int curSide = Math.min(MAX_SIDE, (int)(t * SIDE_EXPAND_SPEED) + 2);
            int curDepth = Math.min(MAX_DEPTH, (int)(Math.max(0, t-5) * DEPTH_EXPAND_SPEED) + 1);

            // === Frontier advance ===
            if (!state.frontierDone) {
                // With a speed of 1 the loop below handles one row per tick; from -40 the frontier
                // reaches the player's column, fwd 0, on tick 41.
                int newFrontier = Math.min(state.frontier + FRONTIER_SPEED, 100000);

                for (int fwd = state.frontier; fwd < newFrontier; fwd++) {
                    // For a diagonal, fwd = 3 gives 3 × 0.707 ≈ 2.12, which rounds to 2, and fwd =
                    // 4 gives 2.83, which rounds to 3.
                    int centerBX = oBX + (int)Math.round(state.fwdX * fwd);
                    int centerBZ = oBZ + (int)Math.round(state.fwdZ * fwd);

                    if (fwd % 100 == 0)
                        LOGGER.info("[MOSES-FRONTIER] fwd={} center=({},{}) mode={}", fwd, centerBX, centerBZ, "CASCADE");

                    // Stop once the frontier reaches land ahead of the player
                    if (!columnHasWater(player, state, centerBX, centerBZ, surfY) && fwd > 5) {
                        state.frontierDone = true;
                        state.maxReach = fwd;
                        LOGGER.info("[MOSES] Frontier hit land at fwd={}", fwd);
                        break;
                    }

                    // Each row is processed once, with the width of the tick it is reached on, so
                    // rows near the start are narrower: at t = 1, curSide is 2 and row -40 gets 5
                    // columns.
                    for (int side = -curSide; side <= curSide; side++) {
                        int bx = centerBX + (int)Math.round(state.rightX * side);
                        int bz = centerBZ + (int)Math.round(state.rightZ * side);
                        processColumn(player, state, bx, bz, surfY, curDepth, Math.abs(side), fwd);
                    }
                }
                state.frontier = newFrontier;
            }

            // === Scheduled drain updates ===
            List<long[]> dueUpdates = state.scheduledDrain.remove(t);
            if (dueUpdates != null) {
                if (t % 10 == 0) LOGGER.info("[MOSES-DRAIN] tick={} dueUpdates={} pendingTicks={}", t, dueUpdates.size(), state.scheduledDrain.size());
                List<BlockPos> scheduledClear = new ArrayList<>();
                // For one position the levels arrive in rising order; entries sharing a tick go in
                // list order, so the higher level wins. With side 1, depth 2, first seen at 20,
                // the delay is 5 + 5 = 10: levels 0 to 7 land on ticks 30, 30, 31, 31, 32, 32, 33,
                // 33, and removal on 34.
                for (long[] update : dueUpdates) {
                    long posKey = update[0];
                    int targetLevel = (int)update[1];
                    BlockPos pos = BlockPos.of(posKey);
                    BlockState bs = player.level().getBlockState(pos);
                    // Level 8 means removal and is put off to the next loop; levels below 8 are
                    // written straight onto trail blocks, and any other block there is left as it
                    // is.
                    if (targetLevel >= 8) {
                        if (bs.getBlock() == ModBlocks.BEND_TRAIL_WATER_BLOCK.get()) {
                            scheduledClear.add(pos);
                        }
                    } else if (bs.getBlock() == ModBlocks.BEND_TRAIL_WATER_BLOCK.get()) {
                        int curLevel = bs.getValue(LiquidBlock.LEVEL);
                        if (curLevel != targetLevel) {
                            player.level().setBlockAndUpdate(pos, ModBlocks.BEND_TRAIL_WATER_BLOCK.get().defaultBlockState().setValue(LiquidBlock.LEVEL, targetLevel));
                        }
                        if (state.vWallPositions.contains(posKey) && t % 50 == 0)
                            LOGGER.info("[MOSES-VWALL-SET] tick={} pos={} level={}", t, pos, targetLevel);
                    }
                }
                // A trail block that borders water, or is a V-wall, stays and gets level min(6,
                // depth / 2), e.g. depth 9 gives 4. The block above the surface has depth -1,
                // which gives level 0 by integer division. It is checked again 20 ticks later, and
                // this repeats while the condition holds; otherwise the block becomes air.
                for (BlockPos pos : scheduledClear) {
                    if (player.level().getBlockState(pos).getBlock() == ModBlocks.BEND_TRAIL_WATER_BLOCK.get()) {
                        if (hasVanillaWaterNeighbor(player, pos) || state.vWallPositions.contains(pos.asLong())) {
                            int depth = state.surfaceY - pos.getY();
                            int vLevel = Math.min(6, depth / 2);
                            BlockState wallBs = player.level().getBlockState(pos);
                            if (wallBs.getBlock() == ModBlocks.BEND_TRAIL_WATER_BLOCK.get()) {
                                int curLvl = wallBs.getValue(LiquidBlock.LEVEL);
                                if (curLvl != vLevel) {
                                    player.level().setBlockAndUpdate(pos, ModBlocks.BEND_TRAIL_WATER_BLOCK.get().defaultBlockState().setValue(LiquidBlock.LEVEL, vLevel));
                                }
                            }
                            state.scheduledDrain.computeIfAbsent(t + 20, k -> new ArrayList<>()).add(new long[]{pos.asLong(), 8L});
                            if (t % 60 == 0)
                                LOGGER.info("[MOSES-VWALL] pos={} depth={} vLevel={}", pos, depth, vLevel);
                        } else {
                            player.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                        }
                    }
                }
            }

            // Periodic reseal every 10 ticks
            if (t % 10 == 0) {
                int checked = 0;
                int resealed = 0;
                for (BlockPos pos : state.allModified) {
                    if (checked++ > 200) break; // safety cap per run
                    if (player.level().getFluidState(pos).is(Fluids.WATER) ||
                        player.level().getFluidState(pos).is(Fluids.FLOWING_WATER)) {
                        resealed++;
                        player.level().setBlockAndUpdate(pos,
                            ModBlocks.BEND_TRAIL_WATER_BLOCK.get().defaultBlockState()
                                .setValue(LiquidBlock.LEVEL, 0));
                    }
                }
                if (resealed > 0) LOGGER.info("[MOSES-RESEAL] tick={} resealed={} of {} checked", t, resealed, checked);
            }

            // Periodic ambient sound and debug log
            if (t % 30 == 0) {
                player.level().playSound(null,
                    player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 0.4f, 0.5f);
                LOGGER.info("[MOSES-DBG] tick={} frontier={} done={} modified={} mode={}",
                    t, state.frontier, state.frontierDone, state.allModified.size(), "CASCADE");
                LOGGER.info("[MOSES-DBG] tick={} frontier={} done={} modified={} curSide={} curDepth={} oBX={} oBZ={}",
                    t, state.frontier, state.frontierDone, state.allModified.size(), curSide, curDepth, oBX, oBZ);
            }
        }

        // === Refiller tick ===
        Iterator<Map.Entry<UUID, RefillState>> refillIt = REFILLERS.entrySet().iterator();
        // For a removed player, every remaining position that is still air or trail water becomes
        // water at once and the entry is dropped.
        while (refillIt.hasNext()) {
            Map.Entry<UUID, RefillState> entry = refillIt.next();
            RefillState rs = entry.getValue();
            ServerPlayer player = rs.player;

            if (player == null || player.isRemoved()) {
                for (int i = rs.nextIndex; i < rs.sortedBlocks.size(); i++) {
                    BlockPos pos = rs.sortedBlocks.get(i);
                    if (player != null) {
                        BlockState bs = rs.level.getBlockState(pos);
                        if (bs.isAir() || bs.getBlock() == ModBlocks.BEND_TRAIL_WATER_BLOCK.get())
                            rs.level.setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
                    }
                }
                refillIt.remove();
                continue;
            }

            int restored = 0;
            // A position that is no longer air or trail water moves the index on without counting,
            // so one tick may scan more than 500 positions. Writes go to rs.level, the level that
            // was parted.
            while (rs.nextIndex < rs.sortedBlocks.size() && restored < REFILL_BLOCKS_PER_TICK) {
                BlockPos pos = rs.sortedBlocks.get(rs.nextIndex);
                BlockState bs = rs.level.getBlockState(pos);
                if (bs.isAir() || bs.getBlock() == ModBlocks.BEND_TRAIL_WATER_BLOCK.get()) {
                    rs.level.setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
                    restored++;
                }
                rs.nextIndex++;
            }
            if (rs.nextIndex >= rs.sortedBlocks.size()) refillIt.remove();
        }
    }

    /**
     * Walks one column from one block above the surface down to maxDepth below it. On its first
     * visit a water or trail block gets its first-seen tick and its drain schedule; vanilla water
     * is then sealed into trail water, and trail blocks past full drain are cleared.
     */
    private static void processColumn(ServerPlayer player, PartState state,
                                      int bx, int bz, int surfY, int maxDepth,
                                      int sideDistance, int fwdDistance) {
        List<BlockPos> toSeal = new ArrayList<>();
        List<BlockPos> toClear = new ArrayList<>();

        if (state.tickCount <= 3 && sideDistance == 0)
            LOGGER.info("[MOSES-COL] fwd={} side={} bx={} bz={} surfY={} depth={}", fwdDistance, sideDistance, bx, bz, surfY, maxDepth);

        for (int depthBelow = -1; depthBelow <= maxDepth; depthBelow++) {
            int y = (depthBelow == -1) ? surfY + 1 : surfY - depthBelow;
            BlockPos bp = new BlockPos(bx, y, bz);

            BlockState currentState = player.level().getBlockState(bp);
            boolean isVanillaWater = player.level().getFluidState(bp).is(Fluids.WATER) ||
                                     player.level().getFluidState(bp).is(Fluids.FLOWING_WATER);
            boolean isTrailWater = currentState.getBlock() == ModBlocks.BEND_TRAIL_WATER_BLOCK.get();
            boolean isAir = currentState.isAir();

            // Solid blocks are skipped without ending the loop, so water below a solid layer in
            // the same column is still handled.
            if (!isVanillaWater && !isTrailWater && !isAir) continue;
            // Air is not tracked or drained
            if (isAir) continue;

            // SIDE>=7: vertical walls
            float d = Math.max(0, depthBelow);
            float s = sideDistance;
            long key = bp.asLong();
            // Side 3 at depth 4 gives a delay of 3 / 0.2 + 4 / 0.4 = 15 + 10 = 25 ticks.
            float sideDelay = s / SIDE_EXPAND_SPEED;
            float drainDelay = sideDelay + d / DEPTH_EXPAND_SPEED;

            // A position that a later row reaches again, through rounding on diagonals, keeps its
            // first-seen tick and is not scheduled twice.
            int firstSeen;
            if (state.firstSeenTick.containsKey(key)) {
                firstSeen = state.firstSeenTick.get(key);
            } else {
                firstSeen = state.tickCount;
                state.firstSeenTick.put(key, state.tickCount);
                state.blockDrainDelay.put(key, drainDelay);
                float effectiveDrainRate = DRAIN_RATE;

                // Edge columns clear only to 2 + 4 × (14 - side) blocks deep: 2 at side 14, 6 at
                // side 13, 30 at side 7. Deeper blocks get only level 0 and join vWallPositions;
                // e.g. side 12 at depth 11 is past its limit of 10, so it becomes a wall.
                boolean isVWall = (sideDistance >= 7);
                int vWallMaxLevel;
                if (isVWall) {
                    // 2 blocks deep on edges, plus 4 per row inward
                    int depthVal = (int)d;
                    int distFromEdge = MAX_SIDE - sideDistance;
                    int maxClearDepth = 2 + distFromEdge * 4;
                    if (depthVal <= maxClearDepth) {
                        vWallMaxLevel = 8; // clear to air
                    } else {
                        vWallMaxLevel = 0; // remain as water block
                        state.vWallPositions.add(key);
                    }
                    if (fwdDistance % 20 == 0)
                        LOGGER.info("[MOSES-VWALL-SCHED] fwd={} side={} depth={} dist={} maxClearD={} maxLvl={}", fwdDistance, sideDistance, depthVal, distFromEdge, maxClearDepth, vWallMaxLevel);
                } else {
                    vWallMaxLevel = 8; // non-wall cascade = always full drain
                }
                // lvl / effectiveDrainRate is float division, so levels 0 and 1 share a tick;
                // because firstSeen equals the current tick here, no entry lands before the tick
                // it is made on.
                for (int lvl = 0; lvl <= vWallMaxLevel; lvl++) {
                    int scheduledTick = Math.max(state.tickCount, firstSeen + (int)(drainDelay + lvl / effectiveDrainRate));
                    state.scheduledDrain.computeIfAbsent(scheduledTick, k -> new ArrayList<>()).add(new long[]{key, lvl});
                }
                if (state.tickCount <= 3 || (sideDistance <= 2 && fwdDistance % 50 == 0)) {
                    int airTick = firstSeen + (int)(drainDelay + 8.0f / effectiveDrainRate);
                    LOGGER.info("[MOSES-SCHED] fwd={} side={} depth={} firstSeen={} drainDelay={} airAt={} mode={}", fwdDistance, sideDistance, (int)d, firstSeen, drainDelay, airTick, "CASCADE");
                }
            }
            // On a first visit localTime is 0, so progress is -2 × drainDelay; only side 0 at
            // depth 0 or one block above the surface (delay 0) passes the -1 test below, and
            // everything else drains through the schedule in onServerTick.
            int localTime = state.tickCount - firstSeen;
            float drainProgress = (localTime - drainDelay) * DRAIN_RATE;

            if (isVanillaWater) {
                // Vanilla water is queued for sealing before the progress test, so sealing happens
                // on the first visit whatever the drain stage.
                toSeal.add(bp.immutable());
            }

            if (drainProgress <= -1.0f) continue;

            // V-wall blocks are never cleared
            if (drainProgress >= 8.0f && isTrailWater && !state.vWallPositions.contains(key))
                toClear.add(bp.immutable());
            if (drainProgress >= 0f && drainProgress < 8.0f && isTrailWater) {
                int level = Math.min(7, (int)drainProgress);
                int curLevel = currentState.getValue(LiquidBlock.LEVEL);
                if (curLevel != level)
                    player.level().setBlockAndUpdate(bp, ModBlocks.BEND_TRAIL_WATER_BLOCK.get().defaultBlockState().setValue(LiquidBlock.LEVEL, level));
            }
        }

        // Fluid is checked again because writes earlier in this call may have changed it; only
        // positions sealed here enter allModified, which the refill and the removed-player restore
        // rely on.
        for (BlockPos pos : toSeal) {
            if (player.level().getFluidState(pos).is(Fluids.WATER) ||
                player.level().getFluidState(pos).is(Fluids.FLOWING_WATER)) {
                player.level().setBlockAndUpdate(pos,
                    ModBlocks.BEND_TRAIL_WATER_BLOCK.get().defaultBlockState()
                        .setValue(LiquidBlock.LEVEL, 0));
                state.allModified.add(pos);
            }
        }

        // Runs after sealing, so water just sealed in this column no longer counts as a vanilla
        // neighbour; blocks beside other water or in vWallPositions stay.
        for (BlockPos pos : toClear) {
            if (player.level().getBlockState(pos).getBlock() == ModBlocks.BEND_TRAIL_WATER_BLOCK.get()) {
                if (!hasVanillaWaterNeighbor(player, pos) && !state.vWallPositions.contains(pos.asLong())) {
                    player.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                }
            }
        }

        if (!toSeal.isEmpty() && state.tickCount <= 5)
            LOGGER.info("[MOSES-SEAL] fwd={} side={} sealed={} cleared={}", fwdDistance, sideDistance, toSeal.size(), toClear.size());
    }

    /**
     * Per-player parting state. Positions in the long-keyed maps and sets are stored as
     * BlockPos.asLong values.
     */
    private static class PartState {
        final ServerPlayer player;
        final ServerLevel level;
        final int surfaceY;
        /**
         * Unit forward and right directions in the horizontal plane, set once when the parting
         * starts.
         */
        double fwdX, fwdZ, rightX, rightZ;
        int originBX, originBZ;
        int tickCount = 0;
        /**
         * Next forward row to process, as a block offset from the origin along fwd.
         */
        int frontier = -40;
        int maxReach = 10000;
        boolean frontierDone = false;
        /**
         * Every position this parting turned from water into trail water; it drives the reseal,
         * the removed-player restore and the refill.
         */
        Set<BlockPos> allModified = new HashSet<>();
        Map<Long, Integer> firstSeenTick = new HashMap<>();
        Map<Long, Float> blockDrainDelay = new HashMap<>();
        Set<Long> vWallPositions = new HashSet<>();

        // Scheduled drain: targetTick -> list of [posKey, targetLevel]
        Map<Integer, List<long[]>> scheduledDrain = new HashMap<>();

        /**
         * The level is fixed here; onServerTick ends the parting when the player's level is no
         * longer this one.
         */
        PartState(ServerPlayer player, int surfaceY) {
            this.player = player;
            this.level = player.level();
            this.surfaceY = surfaceY;
        }
    }

    /**
     * Refill progress for one player: sortedBlocks is walked from nextIndex, and the entry is
     * removed once the index passes the end.
     */
    private static class RefillState {
        final ServerPlayer player;
        final ServerLevel level;
        final List<BlockPos> sortedBlocks;
        int nextIndex = 0;

        RefillState(ServerPlayer player, ServerLevel level, List<BlockPos> sorted) {
            this.player = player;
            this.level = level;
            this.sortedBlocks = sorted;
        }
    }
}
