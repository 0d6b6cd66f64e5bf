/*
 * Furnishes the inside of a building that spans x from ox to ox + w - 1 and z from oz to oz + d -
 * 1, with oy as the floor layer, so most items stand at oy + 1. Each furnish method works out
 * positions from the origin and footprint, often from integer halves of w and d, and sends every
 * block through placeBlock, which drops any position outside the given bounding box. A method can
 * therefore be called once per box that a building overlaps and only writes what lies in that box.
 * Within a method, a later block at the same spot overwrites an earlier one.
 */
package com.milelor.waterbending.worldgen.structure.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public class BuildingTemplates {
    public static void furnishHouse(StructurePiece piece, WorldGenLevel level, BoundingBox bb,
                                    RandomSource random, int ox, int oy, int oz, int w, int d) {
        // The bed faces north, so its foot lands at oz + 2; the crafting table and furnace stand
        // one block in from the east side, at x = ox + w - 2.
        placeBed(piece, level, ox + 1, oy + 1, oz + 1, Direction.NORTH, bb);
        placeBlock(piece, level, Blocks.CRAFTING_TABLE.defaultBlockState(), ox + w - 2, oy + 1, oz + 1, bb);
        placeBlock(piece, level, Blocks.FURNACE.defaultBlockState(), ox + w - 2, oy + 1, oz + 2, bb);
        placeBlock(piece, level, Blocks.OAK_SLAB.defaultBlockState(), ox + 1, oy + 1, oz + d - 2, bb);
        placeBlock(piece, level, Blocks.FLOWER_POT.defaultBlockState(), ox + 1, oy + 2, oz + d - 2, bb);
        // Integer halves put the rug off centre on odd sizes: w = 7 and d = 7 give carpets at ox +
        // 3 and ox + 4, both at oz + 3.
        placeBlock(piece, level, Blocks.RED_CARPET.defaultBlockState(), ox + w / 2, oy + 1, oz + d / 2, bb);
        placeBlock(piece, level, Blocks.RED_CARPET.defaultBlockState(), ox + w / 2 + 1, oy + 1, oz + d / 2, bb);
        placeBlock(piece, level, Blocks.TORCH.defaultBlockState(), ox + w / 2, oy + 3, oz + 1, bb);
    }

    public static void furnishShop(StructurePiece piece, WorldGenLevel level, BoundingBox bb,
                                   RandomSource random, int ox, int oy, int oz, int w, int d) {
        // The counter runs along mid-depth from x = 2 to w - 3: w = 10 gives six slabs at x = 2 to
        // 7, and the barrel loop puts barrels just south of it at x = 2, 4 and 6. Both loops place
        // nothing when w is 4 or less.
        for (int x = 2; x < w - 2; x++) {
            placeBlock(piece, level, Blocks.OAK_SLAB.defaultBlockState(), ox + x, oy + 1, oz + d / 2, bb);
        }
        for (int x = 2; x < w - 2; x += 2) {
            placeBlock(piece, level, Blocks.BARREL.defaultBlockState(), ox + x, oy + 1, oz + d / 2 + 1, bb);
        }
        placeBlock(piece, level, Blocks.CHEST.defaultBlockState(), ox + 1, oy + 1, oz + d - 2, bb);
        placeBlock(piece, level, Blocks.LANTERN.defaultBlockState(), ox + w / 2, oy + 2, oz + d / 2, bb);
    }

    public static void furnishSchool(StructurePiece piece, WorldGenLevel level, BoundingBox bb,
                                     RandomSource random, int ox, int oy, int oz, int w, int d) {
        placeBlock(piece, level, Blocks.LECTERN.defaultBlockState(), ox + w / 2, oy + 1, oz + 2, bb);
        // Three rows of three seats at fixed offsets x = 3, 5, 7 and z = 4, 6, 8, independent of w
        // and d; any seat outside the box is skipped by placeBlock. The stairs face north, toward
        // the lectern at oz + 2.
        for (int row = 0; row < 3; row++) {
            int z = oz + 4 + row * 2;
            for (int seat = 0; seat < 3; seat++) {
                int x = ox + 3 + seat * 2;
                placeBlock(piece, level, Blocks.OAK_STAIRS.defaultBlockState()
                                .setValue(StairBlock.FACING, Direction.NORTH),
                        x, oy + 1, z, bb);
            }
        }
        // Bookshelves two high along the row z = oz + d - 2, from x = 1 to w - 2.
        for (int x = 1; x < w - 1; x++) {
            placeBlock(piece, level, Blocks.BOOKSHELF.defaultBlockState(), ox + x, oy + 1, oz + d - 2, bb);
            placeBlock(piece, level, Blocks.BOOKSHELF.defaultBlockState(), ox + x, oy + 2, oz + d - 2, bb);
        }
    }

    public static void furnishInn(StructurePiece piece, WorldGenLevel level, BoundingBox bb,
                                  RandomSource random, int ox, int oy, int oz, int w, int d) {
        // Three fence-and-pressure-plate tables, three blocks apart at x = ox + 2, 5 and 8, all on
        // the mid-depth row z = oz + d / 2.
        for (int t = 0; t < 3; t++) {
            int tx = ox + 2 + t * 3;
            int tz = oz + d / 2;
            placeBlock(piece, level, Blocks.OAK_FENCE.defaultBlockState(), tx, oy + 1, tz, bb);
            placeBlock(piece, level, Blocks.OAK_PRESSURE_PLATE.defaultBlockState(), tx, oy + 2, tz, bb);
        }
        placeBlock(piece, level, Blocks.BREWING_STAND.defaultBlockState(), ox + w - 2, oy + 1, oz + 1, bb);

        // The upper floor sits two blocks above the ground-floor items, covering the whole
        // interior but the stairwell, so the stairs must reach it; each floor keeps two blocks of
        // headroom under the one above (the inn's roof is at oy + 6).
        int secondFloor = oy + 3;
        for (int x = 1; x < w - 1; x++) {
            for (int z = 1; z < d - 1; z++) {
                // The stairwell over the stairs' column, from the foot of the flight at d - 2 to
                // the second stair at d - 4, is left open.
                if (x == 1 && z >= d - 4) continue;
                placeBlock(piece, level, Blocks.OAK_PLANKS.defaultBlockState(), ox + x, secondFloor, oz + z, bb);
            }
        }
        // Upstairs beds have their heads at oz + 2 and their feet at oz + 3, resting on the planks
        // at secondFloor; x = ox + 2, 5 and 8 puts them directly above the tables below.
        for (int b = 0; b < 3; b++) {
            placeBed(piece, level, ox + 2 + b * 3, secondFloor + 1, oz + 2, Direction.NORTH, bb);
        }
        // Three stairs climbing north from z = d - 3 to d - 5 and y = oy+1 to oy+3. The top one sits
        // in the second floor's layer, level with it; the floor is placed first, so this stair
        // replaces the plank there.
        for (int s = 0; s < 3; s++) {
            placeBlock(piece, level, Blocks.OAK_STAIRS.defaultBlockState()
                            .setValue(StairBlock.FACING, Direction.NORTH)
                            .setValue(StairBlock.HALF, Half.BOTTOM),
                    ox + 1, oy + 1 + s, oz + d - 3 - s, bb);
        }
    }

    public static void furnishBarracks(StructurePiece piece, WorldGenLevel level, BoundingBox bb,
                                       RandomSource random, int ox, int oy, int oz, int w, int d) {
        // Two rows of four beds at x = ox + 2, 5, 8 and 11. North-facing heads sit at oz + 1 with
        // their feet at oz + 2; south-facing heads sit at oz + d - 2, so placeBed puts their feet
        // at oz + d - 3, and both rows point their feet toward the middle.
        for (int b = 0; b < 4; b++) {
            int bx = ox + 2 + b * 3;
            placeBed(piece, level, bx, oy + 1, oz + 1, Direction.NORTH, bb);
            placeBed(piece, level, bx, oy + 1, oz + d - 2, Direction.SOUTH, bb);
        }
        // A two-high stone brick pillar at the integer centre of the room; the chest stands on the
        // same z at the west side, x = ox + 1.
        placeBlock(piece, level, Blocks.STONE_BRICKS.defaultBlockState(), ox + w / 2, oy + 1, oz + d / 2, bb);
        placeBlock(piece, level, Blocks.STONE_BRICKS.defaultBlockState(), ox + w / 2, oy + 2, oz + d / 2, bb);
        placeBlock(piece, level, Blocks.CHEST.defaultBlockState(), ox + 1, oy + 1, oz + d / 2, bb);
    }

    public static void furnishChapel(StructurePiece piece, WorldGenLevel level, BoundingBox bb,
                                     RandomSource random, int ox, int oy, int oz, int w, int d) {
        placeBlock(piece, level, Blocks.ENCHANTING_TABLE.defaultBlockState(), ox + w / 2, oy + 1, oz + 2, bb);

        // Panes go in both side columns, x = ox and x = ox + w - 1, at every third z from 2 while
        // z is below d - 2. For example, d = 12 gives z = 2, 5 and 8, each two panes high at oy +
        // 3 and oy + 4.
        for (int z = 2; z < d - 2; z += 3) {
            placeBlock(piece, level, Blocks.BLUE_STAINED_GLASS_PANE.defaultBlockState(), ox, oy + 3, oz + z, bb);
            placeBlock(piece, level, Blocks.CYAN_STAINED_GLASS_PANE.defaultBlockState(), ox + w - 1, oy + 3, oz + z, bb);
            placeBlock(piece, level, Blocks.LIGHT_BLUE_STAINED_GLASS_PANE.defaultBlockState(), ox, oy + 4, oz + z, bb);
            placeBlock(piece, level, Blocks.LIGHT_BLUE_STAINED_GLASS_PANE.defaultBlockState(), ox + w - 1, oy + 4, oz + z, bb);
        }

        // Four rows of three pews at z = oz + 5, 7, 9, 11 and x = ox + 2, 4, 6, facing north
        // toward the enchanting table at oz + 2.
        for (int row = 0; row < 4; row++) {
            int z = oz + 5 + row * 2;
            for (int seat = 0; seat < 3; seat++) {
                int x = ox + 2 + seat * 2;
                placeBlock(piece, level, Blocks.OAK_STAIRS.defaultBlockState()
                                .setValue(StairBlock.FACING, Direction.NORTH),
                        x, oy + 1, z, bb);
            }
        }
        // The two candles flank the table's column, one block either side of w / 2, at oy + 2.
        placeBlock(piece, level, Blocks.CANDLE.defaultBlockState(), ox + w / 2 - 1, oy + 2, oz + 2, bb);
        placeBlock(piece, level, Blocks.CANDLE.defaultBlockState(), ox + w / 2 + 1, oy + 2, oz + 2, bb);
    }

    public static void furnishLibrary(StructurePiece piece, WorldGenLevel level, BoundingBox bb,
                                      RandomSource random, int ox, int oy, int oz, int w, int d) {
        // Shelves three high line the row z = oz + 1 and, in the next loop, the columns x = ox + 1
        // and x = ox + w - 2; where these meet, the corners are written twice with the same block.
        for (int x = 1; x < w - 1; x++) {
            for (int y = 1; y <= 3; y++) {
                placeBlock(piece, level, Blocks.BOOKSHELF.defaultBlockState(), ox + x, oy + y, oz + 1, bb);
            }
        }
        for (int z = 1; z < d - 1; z++) {
            for (int y = 1; y <= 3; y++) {
                placeBlock(piece, level, Blocks.BOOKSHELF.defaultBlockState(), ox + 1, oy + y, oz + z, bb);
                placeBlock(piece, level, Blocks.BOOKSHELF.defaultBlockState(), ox + w - 2, oy + y, oz + z, bb);
            }
        }
        for (int t = 0; t < 2; t++) {
            // Tables at w / 2 - 1 and w / 2 + 1 leave one gap between them; the candle goes in
            // that gap at the height of the table tops.
            int tx = ox + w / 2 - 1 + t * 2;
            int tz = oz + d / 2;
            placeBlock(piece, level, Blocks.OAK_FENCE.defaultBlockState(), tx, oy + 1, tz, bb);
            placeBlock(piece, level, Blocks.OAK_PRESSURE_PLATE.defaultBlockState(), tx, oy + 2, tz, bb);
        }
        placeBlock(piece, level, Blocks.CANDLE.defaultBlockState(), ox + w / 2, oy + 2, oz + d / 2, bb);
    }

    // A bed's head at (x, y, z), its foot one block behind it, both facing the given way.
    private static void placeBed(StructurePiece piece, WorldGenLevel level, int x, int y, int z,
                                 Direction facing, BoundingBox box) {
        // Both halves share this facing and differ only in BED_PART.
        BlockState bed = Blocks.RED_BED.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        placeBlock(piece, level, bed.setValue(BlockStateProperties.BED_PART, BedPart.HEAD), x, y, z, box);
        // The foot steps back against the facing. NORTH has a z step of -1, so a head at z = 5
        // puts the foot at z = 6; SOUTH puts it at z = 4.
        placeBlock(piece, level, bed.setValue(BlockStateProperties.BED_PART, BedPart.FOOT),
                x - facing.getStepX(), y, z - facing.getStepZ(), box);
    }

    // Only places the block when it falls inside the piece's bounding box.
    private static void placeBlock(StructurePiece piece, WorldGenLevel level, BlockState state,
                                   int x, int y, int z, BoundingBox box) {
        BlockPos pos = new BlockPos(x, y, z);
        // Positions outside the box are skipped without error, so callers may pass coordinates
        // beyond the piece.
        if (box.isInside(pos)) {
            // UPDATE_CLIENTS sends the change to clients but leaves out the neighbour-update flag,
            // so neighbouring blocks are not notified of the placement.
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
    }
}
