/*
 * Picks a block state for a structure surface by weighted chance, with one palette per kind of
 * surface. Each method draws exactly one value from random.nextInt(100) and checks its thresholds
 * in order, so each block's share is the gap between successive bounds, and a seeded source gives
 * the same block for the same call order.
 */
package com.milelor.waterbending.worldgen.structure.util;

import com.milelor.waterbending.init.ModBlocks;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockPalette {
    public static BlockState tidebornStone(RandomSource random) {
        // roll is 0 to 99, so the bounds read as percentages: 70 plain, 20 mossy, 10 cracked.
        int roll = random.nextInt(100);
        if (roll < 70) return Blocks.STONE_BRICKS.defaultBlockState();
        if (roll < 90) return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
    }

    public static BlockState riverbedFloor(RandomSource random) {
        // Splits into 70 mud, 15 coarse dirt, 10 cracked deepslate tiles and 5 gravel; for
        // example, a roll of 87 passes the 70 and 85 checks and stops at 95.
        int roll = random.nextInt(100);
        if (roll < 70) return Blocks.MUD.defaultBlockState();
        if (roll < 85) return Blocks.COARSE_DIRT.defaultBlockState();
        if (roll < 95) return Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState();
        return Blocks.GRAVEL.defaultBlockState();
    }

    public static BlockState aqueductBrick(RandomSource random) {
        int roll = random.nextInt(100);
        // Same shares as tidebornStone, but cracked takes the 20 and mossy the 10.
        if (roll < 70) return Blocks.STONE_BRICKS.defaultBlockState();
        if (roll < 90) return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
    }

    public static BlockState ashwalkerBrick(RandomSource random) {
        int roll = random.nextInt(100);
        // Splits 65 plain, 20 cracked, 15 mossy.
        if (roll < 65) return ModBlocks.ASHWALKER_BRICK.get().defaultBlockState();
        if (roll < 85) return ModBlocks.ASHWALKER_BRICK_CRACKED.get().defaultBlockState();
        return ModBlocks.ASHWALKER_BRICK_MOSSY.get().defaultBlockState();
    }

    public static BlockState chamberWall(RandomSource random) {
        int roll = random.nextInt(100);
        // Splits 60 plain, 30 mossy, 10 cracked.
        if (roll < 60) return Blocks.STONE_BRICKS.defaultBlockState();
        if (roll < 90) return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
    }

    public static BlockState elderPrismarine(RandomSource random) {
        int roll = random.nextInt(100);
        // Splits 50 prismarine, 30 prismarine bricks, 20 dark prismarine.
        if (roll < 50) return Blocks.PRISMARINE.defaultBlockState();
        if (roll < 80) return Blocks.PRISMARINE_BRICKS.defaultBlockState();
        return Blocks.DARK_PRISMARINE.defaultBlockState();
    }
}
