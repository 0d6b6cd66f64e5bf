/*
 * Parts water in a straight corridor ahead of a player and later puts it back. startEven stores a
 * per-player state in PARTERS: the water surface height, a snapped forward and right vector, and
 * the origin block. onServerTick then advances a frontier 20 forward columns per tick. For each
 * column, processColumn turns vanilla water into level-0 trailwater and schedules it to step down
 * through levels to air, later for blocks farther to the side or deeper. stopParting moves the
 * tracked positions into REFILLERS, sorted by descending drain delay, and later ticks write them
 * back as vanilla water, at most 500 per tick. Both maps are static and keyed by player UUID, so
 * all progress lives between server ticks.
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

public class WaterPartEvenHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Players currently parting; an entry lasts from startEven until stopParting, or until the
     * tick loop finds the player dead, removed or in another level.
     */
    private static final Map<UUID, EvenPartState> PARTERS = new HashMap<>();
    /**
     * Players whose parted blocks are being written back; an entry is removed once its cursor
     * passes the end of the list or the player is removed.
     */
    private static final Map<UUID, RefillState>   REFILLERS = new HashMap<>();

    /**
     * Half-width of the corridor: sides run from -14 to 14, so each forward step touches up to 29
     * columns.
     */
    private static final int MAX_SIDE            = 14;
    /**
     * Deepest scan below the surface; with the one block above it, a column covers 42 heights.
     */
    private static final int MAX_DEPTH           = 40;
    /**
     * Forward steps processed per tick: steps 0 to 19 on the first tick, so steps 0 to 99 are done
     * after five ticks.
     */
    private static final int FRONTIER_SPEED      = 20;
    /**
     * Cap on blocks actually rewritten per tick while refilling; positions that are skipped don't
     * count toward it.
     */
    private static final int REFILL_BLOCKS_PER_TICK = 500;

    /**
     * Levels gained per tick once draining starts: one level takes about 26.7 ticks, so level 8
     * comes about 213 ticks after the delay.
     */
    private static final float EVEN_DRAIN_RATE   = 0.0375f;
    /**
     * Ticks of delay added per block of sideways distance from the corridor's centre line.
     */
    private static final float EVEN_SIDE_DELAY   = 8.0f;
    /**
     * Ticks of delay added per block below the surface; processColumn also uses this value as the
     * drain progress at which trailwater is cleared.
     */
    private static final float EVEN_DEPTH_DELAY  = 8.0f;

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    public static void startEven(ServerPlayer player) {
        // A player can hold only one part or refill at a time, in this handler or in
        // WaterPartHandler; repeat calls are ignored.
        if (PARTERS.containsKey(player.getUUID())) return;
        if (REFILLERS.containsKey(player.getUUID())) return;
        if (WaterPartHandler.isParting(player.getUUID())) return; // don't conflict
        if (WaterPartHandler.isRefilling(player.getUUID())) return; // wait for refill to finish

        boolean nearWater = false;
        BlockPos pPos = player.blockPosition();
        // Requires water somewhere in a 7 by 7 by 7 box around the player, from 2 blocks below to
        // 4 above; otherwise nothing starts.
        for (int dx = -3; dx <= 3 && !nearWater; dx++)
            for (int dy = -2; dy <= 4 && !nearWater; dy++)
                for (int dz = -3; dz <= 3 && !nearWater; dz++)
                    if (player.level().getFluidState(pPos.offset(dx, dy, dz)).is(Fluids.WATER))
                        nearWater = true;
        if (!nearWater) return;

        // Scan upward from the player to find the TRUE vanilla water surface.
        int surfaceY = pPos.getY();
        // Walks up the player's own column and keeps the highest y of the unbroken water run, at
        // most 30 blocks up; if the player's block is not water, surfaceY stays at the player's y.
        for (int y = pPos.getY(); y <= pPos.getY() + 30; y++) {
            BlockPos cp = new BlockPos(pPos.getX(), y, pPos.getZ());
            if (player.level().getFluidState(cp).is(Fluids.WATER)
                    || player.level().getFluidState(cp).is(Fluids.FLOWING_WATER))
                surfaceY = y;
            else break;
        }

        EvenPartState state = new EvenPartState(player, surfaceY);
        // Snap look direction to nearest 45-DEGREE diagonal (blocks are grid-aligned)
        Vec3 look = player.getViewVector(1.0f);
        // atan2 of z over x gives the yaw in the XZ plane, and rounding to multiples of pi/4 picks
        // one of eight directions. A look at 30 degrees gives 30/45 = 0.67, which rounds to 1, so
        // forward becomes (0.707, 0.707).
        double angle = Math.atan2(look.z, look.x);
        double snapped = Math.round(angle / (Math.PI / 4.0)) * (Math.PI / 4.0);
        // cos and sin of an axis angle return tiny residues rather than exact 0; the 0.01 cut
        // below zeroes them, so an axis direction stays exactly on the axis.
        double fx = Math.cos(snapped);
        double fz = Math.sin(snapped);
        // Clean up floating point error
        if (Math.abs(fx) < 0.01) fx = 0;
        if (Math.abs(fz) < 0.01) fz = 0;
        // Normalize to unit length
        if (fx != 0 && fz != 0) {
            double dlen = Math.sqrt(fx * fx + fz * fz);
            fx /= dlen; fz /= dlen;
        }
        state.fwdX = fx;
        state.fwdZ = fz;
        // Right vector: 90 deg CW in XZ
        state.rightX = -fz;
        // Right is (-fz, fx): forward (1, 0) gives right (0, 1), and forward (0, 1) gives right
        // (-1, 0).
        state.rightZ =  fx;

        // Fixed block-space origin: player's exact block X/Z at cast time
        state.originBX = pPos.getX();
        state.originBZ = pPos.getZ();

        PARTERS.put(player.getUUID(), state);
        LOGGER.info("[EVEN-MOSES] Started surfaceY={} fwd=({},{})", surfaceY, fx, fz);
    }

    public static void stopParting(ServerPlayer player) {
        // Removing the state first means the tick loop stops sealing and draining for this player
        // before the refill starts.
        EvenPartState state = PARTERS.remove(player.getUUID());
        // With no state, or nothing sealed, no refill entry is made and no sound plays.
        if (state == null || state.allModified.isEmpty()) return;
        // Build reverse refill list: longest drain delay refills first
        List<BlockPos> sorted = new ArrayList<>(state.allModified);
        // Positions missing from blockDrainDelay count as 0 and come last. Example: delays 64, 16
        // and 0 refill in that order, so the far, deep blocks that drained last come back first.
        sorted.sort((a, b) -> {
            float da = state.blockDrainDelay.getOrDefault(a.asLong(), 0f);
            float db = state.blockDrainDelay.getOrDefault(b.asLong(), 0f);
            return Float.compare(db, da); // descending drain delay
        });
        // The refill keeps the level captured at start, so it writes there even if the player has
        // since moved to another level.
        REFILLERS.put(player.getUUID(), new RefillState(player, state.level, sorted));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 1.5f, 0.6f);
        LOGGER.info("[EVEN-MOSES] Reverse refilling {} blocks", sorted.size());
    }

    public static boolean isParting(UUID uuid)   { return PARTERS.containsKey(uuid); }
    public static boolean isRefilling(UUID uuid) { return REFILLERS.containsKey(uuid); }

    /** True if any of the 6 neighbors of pos contain vanilla water. */
    private static boolean hasVanillaWaterNeighbor(ServerPlayer player, BlockPos pos) {
        // Checks only the six face neighbours, not edges or corners.
        for (int[] d : new int[][]{{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}}) {
            if (player.level().getFluidState(pos.offset(d[0], d[1], d[2])).is(Fluids.WATER)
                    || player.level().getFluidState(pos.offset(d[0], d[1], d[2])).is(Fluids.FLOWING_WATER))
                return true;
        }
        return false;
    }

    /** True if the vertical column at (bx,bz) contains trailwater, vanilla water or
     *  an already modified block within 10 blocks below surfY.
     *  Used to decide whether the water path has reached solid land. */
    private static boolean columnHasWater(ServerPlayer player, EvenPartState state, int bx, int bz, int surfY) {
        // Checks eleven heights, surfY down to surfY - 10 inclusive; water, a tracked position or
        // trailwater at any one of them makes the column count as water.
        for (int y = surfY; y >= surfY - 10; y--) {
            BlockPos bp = new BlockPos(bx, y, bz);
            if (player.level().getFluidState(bp).is(Fluids.WATER)
                    || player.level().getFluidState(bp).is(Fluids.FLOWING_WATER)) return true;
            if (state.allModified.contains(bp.immutable())) return true;
            BlockState bs = player.level().getBlockState(bp);
            if (bs.getBlock() == ModBlocks.BEND_TRAIL_WATER_BLOCK.get()) return true;
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Server tick
    // -------------------------------------------------------------------------

    public static void onServerTick(MinecraftServer server) {
        // ---- Active parters ----
        Iterator<Map.Entry<UUID, EvenPartState>> it = PARTERS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, EvenPartState> entry = it.next();
            EvenPartState state = entry.getValue();
            ServerPlayer player = state.player;

            // If the player dies, leaves or changes level mid-part, all tracked air or trailwater is
            // restored at once with no refill order.
            if (player.isRemoved() || !player.isAlive() || player.level() != state.level) {
                // Only air or trailwater goes back to water, so blocks that others placed in the
                // corridor are left alone.
                for (BlockPos pos : state.allModified) {
                    BlockState bs = state.level.getBlockState(pos);
                    if (bs.isAir() || bs.getBlock() == ModBlocks.BEND_TRAIL_WATER_BLOCK.get())
                        state.level.setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
                }
                it.remove();
                continue;
            }

            // tickCount is 1 on the first tick, the same value processColumn uses as its firstSeen
            // when scheduling.
            state.tickCount++;
            int t = state.tickCount;
            if (t == 1) LOGGER.info("[EVEN-MOSES-START] tick=1 frontier={}", state.frontier);

            if (t == 40) {
                // Delayed booming sound -- wall is already up, now BOOM
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.TRIDENT_RIPTIDE_3, SoundSource.PLAYERS, 1.5f, 0.7f);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 0.8f, 0.4f);
            }

            int surfY   = state.surfaceY;
            int oBX     = state.originBX;
            int oBZ     = state.originBZ;
            // Full wall width and depth from the first tick
            int curSide  = MAX_SIDE;
            int curDepth = MAX_DEPTH;

            // Advance frontier: seal new forward columns every tick
            if (!state.frontierDone) {
                // The 100000 cap bounds the frontier when no land is ever found.
                int newFrontier = Math.min(state.frontier + FRONTIER_SPEED, 100000);
                // The land check is skipped for steps 0 to 5, so the first six steps are always
                // processed, even from a shore.
                for (int fwd = state.frontier; fwd < newFrontier; fwd++) {
                    // Forward steps are rounded on each axis: on a diagonal, steps 1 and 2 both
                    // round to 1 block, so consecutive steps can land on the same centre.
                    int centerBX = oBX + (int)Math.round(state.fwdX * fwd);
                    int centerBZ = oBZ + (int)Math.round(state.fwdZ * fwd);

                    // If the column at center has no water, we have hit land.
                    // Stop exactly here — don't touch anything beyond.
                    if (!columnHasWater(player, state, centerBX, centerBZ, surfY) && fwd > 5) {
                        state.frontierDone = true;
                        state.maxReach = fwd;
                        LOGGER.info("[EVEN-MOSES] Frontier hit land at fwd={}", fwd);
                        break;
                    }

                    for (int side = -curSide; side <= curSide; side++) {
                        // Sideways steps round the same way: on a diagonal, sides 1 and 2 (or -2
                        // and -1) land on the same block. The repeat visit keeps the timing of
                        // whichever came first, through firstSeenTick.
                        int bx = centerBX + (int)Math.round(state.rightX * side);
                        int bz = centerBZ + (int)Math.round(state.rightZ * side);
                        processColumn(player, state, bx, bz, surfY, curDepth, Math.abs(side), fwd);
                    }
                }
                // Set even after a land stop; frontierDone keeps the frontier from advancing
                // again.
                state.frontier = newFrontier;
            }

            // Process scheduled per-level drains (8-level vWalls / deep active walls)
            List<long[]> dueUpdates = state.scheduledDrain.remove(t);
            // Entries are keyed by absolute tick and removed as they run. Entries that
            // processColumn clamped to the current tick run here in the same tick, because drains
            // are handled after the frontier.
            if (dueUpdates != null) {
                List<BlockPos> scheduledClear = new ArrayList<>();
                for (long[] update : dueUpdates) {
                    long posKey = update[0];
                    int targetLevel = (int) update[1];
                    BlockPos pos = BlockPos.of(posKey);
                    BlockState bs = player.level().getBlockState(pos);

                    // Level 8 or more means fully drained; those positions are gathered and
                    // cleared only after all level updates of this tick.
                    if (targetLevel >= 8) {
                        // Transition to AIR -- only if it's still our trailwater
                        if (bs.getBlock() == ModBlocks.BEND_TRAIL_WATER_BLOCK.get())
                            scheduledClear.add(pos);
                        continue;
                    }

                    // Update level -- only if it's still our trailwater
                    if (bs.getBlock() == ModBlocks.BEND_TRAIL_WATER_BLOCK.get()) {
                        // Reached only while the position is still trailwater; anything refilled,
                        // broken or replaced since scheduling is left alone.
                        int curLevel = bs.getValue(LiquidBlock.LEVEL);
                        if (curLevel != targetLevel) {
                            player.level().setBlockAndUpdate(pos,
                                    ModBlocks.BEND_TRAIL_WATER_BLOCK.get().defaultBlockState()
                                    .setValue(LiquidBlock.LEVEL, targetLevel));
                        }
                    }
                }
                // Deferred clear: only turn level-8 water into AIR once it no
                // longer touches VANILLA water. If it does, push 5 more ticks.
                for (BlockPos pos : scheduledClear) {
                    if (player.level().getBlockState(pos).getBlock()
                            == ModBlocks.BEND_TRAIL_WATER_BLOCK.get()) {
                        // Positions listed in vWallPositions, or touching vanilla water, stay
                        // trailwater and are rescheduled at level 8 every five ticks, until the
                        // block changes or the part ends.
                        if (!hasVanillaWaterNeighbor(player, pos) && !state.vWallPositions.contains(pos.asLong())) {
                            player.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                        } else {
                            // Too close to live water -- retry in 5 ticks
                            state.scheduledDrain.computeIfAbsent(t + 5, k -> new ArrayList<>())
                                    .add(new long[]{pos.asLong(), 8});
                        }
                    }
                }
            }

            // Lock every tracked block as trailwater -- vanilla never owns our wall
            for (BlockPos pos : state.allModified) {
                player.level().getBlockState(pos);
                // Any tracked position whose fluid reads as water or flowing water is rewritten as
                // level-0 trailwater, so water that flows back into the corridor is taken over
                // again.
                if (player.level().getFluidState(pos).is(Fluids.WATER)
                        || player.level().getFluidState(pos).is(Fluids.FLOWING_WATER)) {
                    player.level().setBlockAndUpdate(pos,
                            ModBlocks.BEND_TRAIL_WATER_BLOCK.get().defaultBlockState()
                            .setValue(LiquidBlock.LEVEL, 0));
                }
            }

            // Ambient sound repeats every 30 ticks for as long as the part lasts.
            if (t % 30 == 0)
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 0.4f, 0.5f);
        }

        // ---- Refillers ----
        Iterator<Map.Entry<UUID, RefillState>> refillIt = REFILLERS.entrySet().iterator();
        while (refillIt.hasNext()) {
            Map.Entry<UUID, RefillState> entry = refillIt.next();
            RefillState rs = entry.getValue();
            ServerPlayer player = rs.player;

            // Player gone -- silently restore the rest without sound
            if (player == null || player.isRemoved()) {
                // Only removal ends a refill early; death or a level change does not, since the
                // refill writes to its fixed rs.level.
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
            // Only rewrites count toward the cap, so one tick may scan more than 500 positions
            // when many are already water or solid.
            while (rs.nextIndex < rs.sortedBlocks.size() && restored < REFILL_BLOCKS_PER_TICK) {
                BlockPos pos = rs.sortedBlocks.get(rs.nextIndex);
                BlockState bs = rs.level.getBlockState(pos);
                // Same rule as the other restore paths: only air or trailwater is turned back into
                // water.
                if (bs.isAir() || bs.getBlock() == ModBlocks.BEND_TRAIL_WATER_BLOCK.get()) {
                    rs.level.setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
                    restored++;
                }
                // The cursor advances on every position, so a skipped block is never looked at
                // again.
                rs.nextIndex++;
            }

            if (rs.nextIndex >= rs.sortedBlocks.size())
                refillIt.remove();
        }
    }

    // -------------------------------------------------------------------------
    // Column processor
    // -------------------------------------------------------------------------

    private static void processColumn(ServerPlayer player, EvenPartState state,
                                       int bx, int bz, int surfY,
                                       int maxDepth, int sideDistance,
                                       int fwdDistance) {
        // Scan from above surface down to maxDepth, collecting seal/clear lists
        List<BlockPos> toSeal  = new ArrayList<>();
        List<BlockPos> toClear = new ArrayList<>();

        // Start one block above the surface (surfY+1)
        for (int depthBelow = -1; depthBelow <= maxDepth; depthBelow++) {
            // depthBelow -1 stands for the block above the surface, and 0 to maxDepth count down
            // from surfY; with 40, the scan covers surfY + 1 down to surfY - 40.
            int y = (depthBelow == -1) ? surfY + 1 : surfY - depthBelow;
            BlockPos bp = new BlockPos(bx, y, bz);
            BlockState currentState = player.level().getBlockState(bp);

            boolean isVanillaWater = player.level().getFluidState(bp).is(Fluids.WATER)
                    || player.level().getFluidState(bp).is(Fluids.FLOWING_WATER);
            boolean isTrailWater = currentState.getBlock()
                    == ModBlocks.BEND_TRAIL_WATER_BLOCK.get();
            // Air doesn't end the scan, so water below an opened pocket is still reached.
            boolean isAir = currentState.isAir();

            // Stop scanning once we hit solid non-water blocks past surface
            if (!isVanillaWater && !isTrailWater && !isAir) {
                // A solid block at or below the surface ends the column; above the surface it is
                // only skipped.
                if (depthBelow >= 0) break;
                continue; // solid above surface -- skip this position
            }

            // Air positions already opened: skip re-processing
            if (isAir) continue;

            // Drain timing
            float d = Math.max(0, depthBelow);
            float s = sideDistance;

            long key = bp.asLong();
            float drainDelay;
            int firstSeen;
            float sideDelay  = s * EVEN_SIDE_DELAY;
            float depthDelay = d * EVEN_DEPTH_DELAY;
            // Example: side 3 and depth 5 give 3 * 8 + 5 * 8 = 64 ticks of delay before draining
            // starts.
            drainDelay = sideDelay + depthDelay;

            if (!state.firstSeenTick.containsKey(key)) {
                // Scheduling counts from tick 1, while the real tick of this visit goes into
                // firstSeenTick for later visits.
                firstSeen = 1;
                state.firstSeenTick.put(key, state.tickCount);
                state.blockDrainDelay.put(key, drainDelay);


                int vWallMaxLevel = 8;
                // Nine entries, levels 0 to 8, each at 1 + (int)(delay + lvl / 0.0375). With delay
                // 64: level 0 at tick 65, level 1 at 1 + 90 = 91, level 8 at 1 + 277 = 278. Times
                // already past move to the current tick.
                for (int lvl = 0; lvl <= vWallMaxLevel; lvl++) {
                    int scheduledTick = Math.max(state.tickCount,
                            firstSeen + (int)(drainDelay + lvl / EVEN_DRAIN_RATE));
                    state.scheduledDrain.computeIfAbsent(scheduledTick, k -> new ArrayList<>())
                            .add(new long[]{key, lvl});
                }
            } else {
                firstSeen = state.firstSeenTick.get(key);
            }

            // Progress is counted in levels: negative while waiting, 0 to 8 while stepping down.
            // Example: delay 64 and firstSeen 1 at tick 92 give (92 - 1 - 64) * 0.0375 = 1.01, so
            // level 1.
            float drainProgress = (state.tickCount - firstSeen - drainDelay)
                    * EVEN_DRAIN_RATE;

            // Vanilla water is queued for sealing whatever its progress, before the waiting check
            // below.
            if (isVanillaWater) toSeal.add(bp.immutable());

            // Progress at or below -1 means more than about 27 ticks of delay remain, so the level
            // and clear steps are skipped.
            if (drainProgress <= -1.0f) continue;
            // Progress of 8 or more marks trailwater for clearing, with the same neighbour and
            // vWallPositions checks as the scheduled path.
            if (drainProgress >= EVEN_DEPTH_DELAY && isTrailWater
                    && !state.vWallPositions.contains(key)) toClear.add(bp.immutable());

            if (drainProgress >= 0 && drainProgress < EVEN_DEPTH_DELAY && isTrailWater) {
                // The cast truncates, and min holds the level at 7, since reaching 8 is left to
                // the clear paths.
                int level = Math.min(7, (int)drainProgress);
                int curLevel = currentState.getValue(LiquidBlock.LEVEL);
                if (curLevel != level) {
                    player.level().setBlockAndUpdate(bp,
                            ModBlocks.BEND_TRAIL_WATER_BLOCK.get().defaultBlockState()
                            .setValue(LiquidBlock.LEVEL, level));
                }
            }

        }

        // Seal vanilla water found in the column as level-0 trailwater
        for (BlockPos pos : toSeal) {
            if (player.level().getFluidState(pos).is(Fluids.WATER)
                    || player.level().getFluidState(pos).is(Fluids.FLOWING_WATER)) {
                player.level().setBlockAndUpdate(pos,
                        ModBlocks.BEND_TRAIL_WATER_BLOCK.get().defaultBlockState()
                        .setValue(LiquidBlock.LEVEL, 0));
                // allModified grows only here, so both the refill and the abort path restore only
                // positions sealed in this loop.
                state.allModified.add(pos);
            }
        }

        // Clear fully drained trailwater (no vanilla neighbor) to AIR
        for (BlockPos pos : toClear) {
            if (player.level().getBlockState(pos).getBlock()
                    == ModBlocks.BEND_TRAIL_WATER_BLOCK.get()
                    && !hasVanillaWaterNeighbor(player, pos)
                    && !state.vWallPositions.contains(pos.asLong())) {
                player.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            }
        }
    }

    // -------------------------------------------------------------------------
    // State classes
    // -------------------------------------------------------------------------

    private static class EvenPartState {
        final ServerPlayer player;
        final ServerLevel  level;
        final int surfaceY;
        /**
         * Unit forward and right vectors in the XZ plane, set once by startEven.
         */
        double fwdX, fwdZ, rightX, rightZ;
        int originBX, originBZ;
        int tickCount = 0;
        int frontier  = 0;       // how far forward (0-based) processed so far
        int maxReach  = 10000;   // forward distance at which the frontier hit land
        boolean frontierDone = false; // true once the frontier has hit land
        /**
         * Every position converted from vanilla water; stopParting sorts these for the refill, and
         * the abort path restores them.
         */
        Set<BlockPos>       allModified    = new HashSet<>();
        /**
         * Tick of the first processColumn visit for each packed position key; a key being present
         * means its drain is already scheduled.
         */
        Map<Long, Integer>  firstSeenTick  = new HashMap<>();
        /**
         * Drain delay for each packed key, which stopParting uses to order the refill.
         */
        Map<Long, Float>    blockDrainDelay = new HashMap<>();
        /**
         * Packed keys that neither clear path will turn to air.
         */
        Set<Long> vWallPositions = new HashSet<>();
        /**
         * Absolute tick mapped to pending pairs of packed position and target level; level 8 means
         * clear to air.
         */
        Map<Integer, List<long[]>> scheduledDrain = new HashMap<>();

        EvenPartState(ServerPlayer player, int surfaceY) {
            this.player   = player;
            // The level is fixed at start and compared with the player's level each tick to detect
            // a level change.
            this.level    = player.level();
            this.surfaceY = surfaceY;
        }
    }

    private static class RefillState {
        final ServerPlayer player;
        final ServerLevel level;
        final List<BlockPos> sortedBlocks;
        /**
         * Index of the next position to restore; every entry before it has been handled.
         */
        int nextIndex = 0;
        RefillState(ServerPlayer player, ServerLevel level, List<BlockPos> sorted) {
            this.player       = player;
            this.level        = level;
            this.sortedBlocks = sorted;
        }
    }
}
