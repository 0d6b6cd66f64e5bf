/*
 * Builds a square town plaza in code: a striped paved floor with the space above it cleared, a
 * walled fountain at the centre under a slab canopy, benches, lamp posts and flower pots. Nothing
 * beyond the vanilla piece state is saved, because every placement comes from the fixed SIZE and
 * HEIGHT constants. The steps in postProcess run in order, and later ones overwrite earlier blocks
 * at the same spot, such as the fountain water replacing floor blocks. Each placement goes through
 * placeBlock, which clips it to the box given to postProcess.
 */
package com.milelor.waterbending.worldgen.structure.city;

import com.milelor.waterbending.worldgen.ModStructurePieces;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class CityPlazaPiece extends StructurePiece {
    /**
     * SIZE is the footprint on both X and Z, and HEIGHT is the vertical extent used for the
     * bounding box and for the cleared layers.
     */
    private static final int SIZE = 20;
    private static final int HEIGHT = 8;

    public CityPlazaPiece(BlockPos pos, RandomSource random) {
        super(ModStructurePieces.CITY_PLAZA_PIECE.get(), 0, new BoundingBox(
            pos.getX(), pos.getY(), pos.getZ(),
            pos.getX() + SIZE - 1, pos.getY() + HEIGHT - 1, pos.getZ() + SIZE - 1));
        setOrientation(Direction.NORTH);
    }

    public CityPlazaPiece(CompoundTag tag) {
        super(ModStructurePieces.CITY_PLAZA_PIECE.get(), tag);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {}

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator chunkGen,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {

        // With SIZE = 20, the centre is (10, 10). The fountain below extends from -1 to +2 around
        // it, covering x and z 9 through 12.
        int cx = SIZE / 2;
        int cz = SIZE / 2;

        // Plaza floor
        for (int x = 0; x < SIZE; x++) {
            for (int z = 0; z < SIZE; z++) {
                // Diagonal slab stripes
                if ((x + z) % 5 == 0) {
                    placeBlock(level, Blocks.STONE_BRICK_SLAB.defaultBlockState(), x, 0, z, box);
                } else {
                    placeBlock(level, Blocks.COBBLESTONE.defaultBlockState(), x, 0, z, box);
                }
                // Clear above
                for (int y = 1; y < HEIGHT; y++) {
                    placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, box);
                }
            }
        }

        // Central fountain
        // Pool of water
        for (int dx = -1; dx <= 2; dx++) {
            for (int dz = -1; dz <= 2; dz++) {
                // The outer ring of the 4x4 square becomes a wall two blocks high at y 1 and 2.
                // The inner 2x2 at x and z 10 to 11 becomes the water basin.
                boolean isWall = (dx == -1 || dx == 2 || dz == -1 || dz == 2);
                if (isWall) {
                    placeBlock(level, Blocks.COBBLESTONE_WALL.defaultBlockState(), cx + dx, 1, cz + dz, box);
                    placeBlock(level, Blocks.COBBLESTONE_WALL.defaultBlockState(), cx + dx, 2, cz + dz, box);
                } else {
                    // The water replaces the floor at y = 0 and goes two layers lower, with a
                    // cobblestone bed at y = -3, so the basin is three blocks deep below floor
                    // level.
                    placeBlock(level, Blocks.WATER.defaultBlockState(), cx + dx, 0, cz + dz, box);
                    placeBlock(level, Blocks.WATER.defaultBlockState(), cx + dx, -1, cz + dz, box);
                    placeBlock(level, Blocks.WATER.defaultBlockState(), cx + dx, -2, cz + dz, box);
                    placeBlock(level, Blocks.COBBLESTONE.defaultBlockState(), cx + dx, -3, cz + dz, box);
                }
            }
        }

        // Fountain corner posts and canopy
        placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), cx - 1, 3, cz - 1, box);
        placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), cx + 2, 3, cz - 1, box);
        placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), cx - 1, 3, cz + 2, box);
        placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), cx + 2, 3, cz + 2, box);
        for (int dx = -1; dx <= 2; dx++) {
            for (int dz = -1; dz <= 2; dz++) {
                placeBlock(level, Blocks.OAK_SLAB.defaultBlockState(), cx + dx, 4, cz + dz, box);
            }
        }

        // Benches around edges
        // North side, west half
        for (int x = 3; x < 7; x++) {
            // The benches are default-state stairs in four rows of four: x 3 to 6 and x 13 to 16,
            // along z = 3 and z = 16.
            placeBlock(level, Blocks.OAK_STAIRS.defaultBlockState(), x, 1, 3, box);
        }
        // South side, west half
        for (int x = 3; x < 7; x++) {
            placeBlock(level, Blocks.OAK_STAIRS.defaultBlockState(), x, 1, SIZE - 4, box);
        }
        // North side, east half
        for (int x = SIZE - 7; x < SIZE - 3; x++) {
            placeBlock(level, Blocks.OAK_STAIRS.defaultBlockState(), x, 1, 3, box);
        }
        // South side, east half
        for (int x = SIZE - 7; x < SIZE - 3; x++) {
            placeBlock(level, Blocks.OAK_STAIRS.defaultBlockState(), x, 1, SIZE - 4, box);
        }

        // Lamps
        int[][] lampPositions = {{2, 2}, {SIZE - 3, 2}, {2, SIZE - 3}, {SIZE - 3, SIZE - 3}, {cx - 5, cz}, {cx + 5, cz}, {cx, cz - 5}, {cx, cz + 5}};
        for (int[] lp : lampPositions) {
            // Each lamp is a three-high fence post with a lantern on top at y = 4.
            placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), lp[0], 1, lp[1], box);
            placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), lp[0], 2, lp[1], box);
            placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), lp[0], 3, lp[1], box);
            placeBlock(level, Blocks.LANTERN.defaultBlockState(), lp[0], 4, lp[1], box);
        }

        // Flower pots decoration
        placeBlock(level, Blocks.FLOWER_POT.defaultBlockState(), 2, 1, 3, box);
        placeBlock(level, Blocks.FLOWER_POT.defaultBlockState(), 7, 1, 3, box);
        placeBlock(level, Blocks.FLOWER_POT.defaultBlockState(), 2, 1, SIZE - 4, box);
        placeBlock(level, Blocks.FLOWER_POT.defaultBlockState(), 7, 1, SIZE - 4, box);
    }
}
