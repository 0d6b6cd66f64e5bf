package com.milelor.waterbending.util;

import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.init.ModBlocks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Utility methods for managing water blocks placed by the water-bending ability system.
 *
 * <p>The static {@link #PLACED_WATER} set tracks every {@link net.minecraft.core.BlockPos}
 * where {@code BEND_WATER_BLOCK} or {@code BEND_TRAIL_WATER_BLOCK} was placed so that
 * they can be cleared on demand.
 * {@link #isPlayerBending(net.minecraft.world.level.Level, Player)} provides a simple
 * check for whether a player is still bending.
 */
public class WaterBlockUtils {

    /**
     * Every {@link BlockPos} where {@code BEND_WATER_BLOCK} or {@code BEND_TRAIL_WATER_BLOCK}
     * was placed. Cleared by {@link #clearPlacedWater}.
     */
    public static final Set<BlockPos> PLACED_WATER = new HashSet<>();

    /**
     * Returns {@code true} if the given player still has at least one active, bending
     * {@link WaterStreamEntity} within 128 blocks.
     *
     * @param level  the world containing {@code player}
     * @param player the player to check
     */
    public static boolean isPlayerBending(Level level, Player player) {
        // Searches a 128-block radius around the player's box; streams beyond that range are not
        // counted even if they target this player.
        for (WaterStreamEntity s : level.getEntitiesOfClass(
                WaterStreamEntity.class, player.getBoundingBox().inflate(128))) {
            // Matches by entity id, which identifies the player only within the current level.
            if (s.getTargetPlayerId() == player.getId() && s.isBendingActive()) return true;
        }
        return false;
    }

    /**
     * Scans {@link #PLACED_WATER} (all recorded positions plus connected bending water up to
     * 20 steps away) and replaces every {@code BEND_WATER_BLOCK} or
     * {@code BEND_TRAIL_WATER_BLOCK} found with air, then clears {@link #PLACED_WATER}.
     *
     * @param level the world to operate in
     */
    public static void clearPlacedWater(Level level) {
        // Copied so the scan can add connected blocks without altering the shared set while it is
        // iterated.
        Set<BlockPos> toRemove = new HashSet<>(PLACED_WATER);
        Set<BlockPos> scanned = new HashSet<>();
        // Iterates a second copy because scanConnectedWater adds to toRemove during the loop.
        for (BlockPos placed : new HashSet<>(toRemove)) {
            // A position already reached from an earlier seed is skipped, so each block is visited
            // at most once across all seeds.
            scanConnectedWater(level, placed, toRemove, scanned, 20);
        }
        for (BlockPos pos : toRemove) {
            Block b = level.getBlockState(pos).getBlock();
            // Only the two bending block types are removed; a recorded position now holding
            // anything else is left as is.
            if (b == ModBlocks.BEND_WATER_BLOCK.get() || b == ModBlocks.BEND_TRAIL_WATER_BLOCK.get())
                level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
        // Every record is dropped even where the block was not removed, so such positions are no
        // longer tracked.
        PLACED_WATER.clear();
    }

    /** Recursive helper for {@link #clearPlacedWater} that expands through adjacent bending water up to {@code maxDepth} hops. */
    private static void scanConnectedWater(Level level, BlockPos pos,
                                            Set<BlockPos> toRemove, Set<BlockPos> scanned,
                                            int maxDepth) {
        // Depth 20 means a seed plus at most 19 further hops; a block first reached at low
        // remaining depth is marked scanned and is not re-expanded from a shorter path.
        if (maxDepth <= 0 || scanned.contains(pos)) return;
        scanned.add(pos);
        Block b = level.getBlockState(pos).getBlock();
        // Non-bending blocks end the branch, so the flood only spreads through contiguous bending
        // water.
        if (b != ModBlocks.BEND_WATER_BLOCK.get() && b != ModBlocks.BEND_TRAIL_WATER_BLOCK.get()) return;
        toRemove.add(pos);
        // Six face neighbours only; diagonal contact does not connect.
        for (int[] d : new int[][]{{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}})
            scanConnectedWater(level, pos.offset(d[0],d[1],d[2]), toRemove, scanned, maxDepth - 1);
    }
}
