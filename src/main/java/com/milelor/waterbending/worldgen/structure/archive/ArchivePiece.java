/*
 * Carves a flooded underground archive: a stone hall with three shelving sections, reached through
 * a narrow brick tunnel. postProcess runs the builders in a fixed order. Each builder writes
 * through StructurePiece.placeBlock in local coordinates, so later steps overwrite earlier ones
 * where they overlap. The piece keeps no state of its own between calls, so the geometry is
 * rebuilt in full on every postProcess call. The chunk box passed in limits which of those blocks
 * actually land.
 */
package com.milelor.waterbending.worldgen.structure.archive;

import com.milelor.waterbending.worldgen.ModStructurePieces;
import com.milelor.waterbending.worldgen.structure.util.BlockPalette;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * Local frame used by every builder: the hall occupies x 0 to 30, z 0 to 49 and y 0 to 5, and the
 * tunnel lies at negative z.
 */
public class ArchivePiece extends StructurePiece {

    /**
     * Hall interior runs z 0 to 49, and the far end wall sits at z = 50.
     */
    private static final int HALL_LENGTH = 50;
    /**
     * Hall floor spans x 0 to 30 inclusive, which is 31 columns, and the long walls stand at x =
     * -1 and x = 31.
     */
    private static final int HALL_WIDTH = 30;
    /**
     * Ceiling sits at y = 5, leaving interior air from y 1 to 4.
     */
    private static final int HALL_HEIGHT = 5;
    /**
     * The tunnel runs from z = -30 to z = -1, ahead of the hall.
     */
    private static final int TUNNEL_LENGTH = 30;
    /**
     * Serves as both the tunnel's inner width and its ceiling height: x 14 to 16 wide, with the
     * ceiling at y = 3.
     */
    private static final int TUNNEL_SIZE = 3;
    /**
     * Water fills y 1 to 2, so shelves and lecterns start at y = 3.
     */
    private static final int WATER_DEPTH = 2;

    /**
     * The bounding box spans 30 along x and 5 up, and reaches from pos.z - 30 to pos.z + 50 to
     * cover the tunnel length plus the hall length.
     */
    public ArchivePiece(BlockPos pos, RandomSource random) {
        super(ModStructurePieces.ARCHIVE_PIECE.get(), 0,
                new BoundingBox(pos.getX(), pos.getY(), pos.getZ() - TUNNEL_LENGTH,
                        pos.getX() + HALL_WIDTH, pos.getY() + HALL_HEIGHT, pos.getZ() + HALL_LENGTH));
        // placeBlock converts local coordinates against the bounding box using this orientation,
        // so all builders below work in the piece's own frame.
        setOrientation(Direction.NORTH);
    }

    /**
     * Rebuilds a saved piece from its tag. The base constructor reads the bounding box and
     * orientation back, which is all this piece needs because its layout comes from constants.
     */
    public ArchivePiece(CompoundTag tag) {
        super(ModStructurePieces.ARCHIVE_PIECE.get(), tag);
    }

    /**
     * Writes nothing beyond the base data, since every dimension is a constant.
     */
    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {}

    @Override
    public void postProcess(WorldGenLevel level, StructureManager mgr, ChunkGenerator gen,
                            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {

        // Order matters: each step overwrites the one before. The shell clears the hall to air,
        // the tunnel then opens its end through the shell's z = -1 wall, water refills y 1 to 2,
        // then the sections place shelves and lecterns above the water, and the lights go last.
        buildHallShell(level, random, box);
        buildAccessTunnel(level, random, box);
        fillWater(level, box);
        // Sections A, B and C cover z 0 to 14, 15 to 34 and 35 to 49 in turn, so their shelving
        // does not overlap along the hall.
        buildSectionA(level, random, box);
        buildSectionB(level, random, box);
        buildSectionC(level, random, box);
        placeCeilingLights(level, box);
    }

    /**
     * Lays the tunnel one z slice at a time from z = -30 to z = -1. Each slice gets a brick floor
     * and ceiling, a water-filled channel, and brick side walls one block outside the channel.
     */
    private void buildAccessTunnel(WorldGenLevel level, RandomSource random, BoundingBox box) {
        // 15 - 1 = 14, so the channel covers x 14 to 16, centred on the hall's middle column x =
        // 15.
        int tunnelX = (HALL_WIDTH / 2) - (TUNNEL_SIZE / 2);
        for (int z = -TUNNEL_LENGTH; z < 0; z++) {
            for (int x = tunnelX; x < tunnelX + TUNNEL_SIZE; x++) {
                // Floor
                placeBlock(level, BlockPalette.ashwalkerBrick(random), x, 0, z, box);
                // Ceiling
                placeBlock(level, BlockPalette.ashwalkerBrick(random), x, TUNNEL_SIZE, z, box);
                // Interior air
                for (int y = 1; y < TUNNEL_SIZE; y++) {
                    // This air pass is overwritten at once by water at y 1 and 2. With TUNNEL_SIZE
                    // 3 those are the only interior rows, so the channel ends up fully flooded.
                    placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, box);
                }
                // Water in tunnel
                placeBlock(level, Blocks.WATER.defaultBlockState(), x, 1, z, box);
                placeBlock(level, Blocks.WATER.defaultBlockState(), x, 2, z, box);
            }
            // Side walls
            for (int y = 0; y <= TUNNEL_SIZE; y++) {
                // Side walls at x = 13 and x = 17 run from y 0 to 3, closing the channel beside
                // its floor and ceiling rows as well.
                placeBlock(level, BlockPalette.ashwalkerBrick(random), tunnelX - 1, y, z, box);
                placeBlock(level, BlockPalette.ashwalkerBrick(random), tunnelX + TUNNEL_SIZE, y, z, box);
            }
        }
    }

    /**
     * Builds the hall box: a slab floor on a brick sub-floor, a smooth stone ceiling, cleared air
     * inside, and brick walls on all four sides.
     */
    private void buildHallShell(WorldGenLevel level, RandomSource random, BoundingBox box) {
        // Floor
        for (int x = 0; x <= HALL_WIDTH; x++) {
            for (int z = 0; z < HALL_LENGTH; z++) {
                placeBlock(level, Blocks.STONE_BRICK_SLAB.defaultBlockState(), x, 0, z, box);
                placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), x, -1, z, box);
                // Ceiling
                placeBlock(level, Blocks.SMOOTH_STONE.defaultBlockState(), x, HALL_HEIGHT, z, box);
                // Interior air
                for (int y = 1; y < HALL_HEIGHT; y++) {
                    placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, box);
                }
            }
        }
        // Walls
        for (int z = 0; z < HALL_LENGTH; z++) {
            for (int y = 0; y <= HALL_HEIGHT; y++) {
                placeBlock(level, BlockPalette.ashwalkerBrick(random), -1, y, z, box);
                placeBlock(level, BlockPalette.ashwalkerBrick(random), HALL_WIDTH + 1, y, z, box);
            }
        }
        // Entry/exit walls
        for (int x = -1; x <= HALL_WIDTH + 1; x++) {
            for (int y = 0; y <= HALL_HEIGHT; y++) {
                // Solid across x 14 to 16 too; the tunnel, built next, opens it there.
                placeBlock(level, BlockPalette.ashwalkerBrick(random), x, y, -1, box);
                placeBlock(level, BlockPalette.ashwalkerBrick(random), x, y, HALL_LENGTH, box);
            }
        }
    }

    /**
     * Runs after the shell and tunnel, replacing the hall's air at y 1 and 2 across the whole 31
     * by 50 floor. The slab floor at y 0 stays in place.
     */
    private void fillWater(WorldGenLevel level, BoundingBox box) {
        BlockState water = Blocks.WATER.defaultBlockState();
        for (int x = 0; x <= HALL_WIDTH; x++) {
            for (int z = 0; z < HALL_LENGTH; z++) {
                for (int y = 1; y <= WATER_DEPTH; y++) {
                    placeBlock(level, water, x, y, z, box);
                }
            }
        }
    }

    /**
     * Section A, z 0 to 14: double shelf rows at x 0 to 1 and x 29 to 30 on y 3 and 4 above the
     * water, plus twelve lecterns without books.
     */
    private void buildSectionA(WorldGenLevel level, RandomSource random, BoundingBox box) {
        BlockState bookshelf = Blocks.CHISELED_BOOKSHELF.defaultBlockState();
        for (int z = 0; z <= 14; z++) {
            for (int y = WATER_DEPTH + 1; y < HALL_HEIGHT; y++) {
                placeBlock(level, bookshelf, 0, y, z, box);
                placeBlock(level, bookshelf, 1, y, z, box);
                placeBlock(level, bookshelf, HALL_WIDTH - 1, y, z, box);
                placeBlock(level, bookshelf, HALL_WIDTH, y, z, box);
            }
        }
        // Lecterns
        BlockState lectern = Blocks.LECTERN.defaultBlockState()
                .setValue(LecternBlock.FACING, Direction.NORTH);
        for (int i = 0; i < 12; i++) {
            // Lecterns alternate sides while z walks 1 to 12: i = 3 gives x = 20, z = 4, and i = 4
            // gives x = 10, z = 5.
            int lx = (i % 2 == 0) ? 10 : 20;
            int lz = 1 + i;
            placeBlock(level, lectern, lx, WATER_DEPTH + 1, lz, box);
        }
    }

    /**
     * Section B, z 15 to 34: single shelf columns at x 0 and x 30, broken where z is a multiple of
     * 3, plus eight lecterns that hold books.
     */
    private void buildSectionB(WorldGenLevel level, RandomSource random, BoundingBox box) {
        BlockState bookshelf = Blocks.CHISELED_BOOKSHELF.defaultBlockState();
        for (int z = 15; z <= 34; z++) {
            // Skips z 15, 18, 21, 24, 27, 30 and 33, leaving 13 shelved rows.
            if (z % 3 == 0) continue; // gaps in the shelving
            for (int y = WATER_DEPTH + 1; y < HALL_HEIGHT; y++) {
                placeBlock(level, bookshelf, 0, y, z, box);
                placeBlock(level, bookshelf, HALL_WIDTH, y, z, box);
            }
        }
        // More lecterns
        BlockState lectern = Blocks.LECTERN.defaultBlockState()
                .setValue(LecternBlock.FACING, Direction.NORTH)
                .setValue(LecternBlock.HAS_BOOK, true);
        for (int i = 0; i < 8; i++) {
            int lx = (i % 2 == 0) ? 10 : 20;
            // z steps by two from 16 to 30, again alternating x 10 and 20; for example, i = 5
            // gives x = 20, z = 26.
            int lz = 16 + i * 2;
            placeBlock(level, lectern, lx, WATER_DEPTH + 1, lz, box);
        }
    }

    /**
     * Section C, z 35 to 49: replaces the side columns with prismarine walls and sets a dark
     * prismarine panel at the section's start. It also adds one lectern holding a book and two
     * rows of pillars.
     */
    private void buildSectionC(WorldGenLevel level, RandomSource random, BoundingBox box) {
        // Prismarine-walled chamber
        int sectionStart = 35;
        for (int z = sectionStart; z < HALL_LENGTH; z++) {
            // y 0 to 5 covers the floor, water and ceiling rows, so these walls replace the slab,
            // water and smooth stone at x 0 and x 30.
            for (int y = 0; y <= HALL_HEIGHT; y++) {
                placeBlock(level, Blocks.PRISMARINE_BRICKS.defaultBlockState(), 0, y, z, box);
                placeBlock(level, Blocks.PRISMARINE_BRICKS.defaultBlockState(), HALL_WIDTH, y, z, box);
            }
        }
        // Doorway
        int doorX = (HALL_WIDTH / 2) - (TUNNEL_SIZE / 2);
        for (int dx = 0; dx < TUNNEL_SIZE; dx++) {
            for (int dy = WATER_DEPTH + 1; dy < HALL_HEIGHT + 1; dy++) {
                placeBlock(level, Blocks.DARK_PRISMARINE.defaultBlockState(), doorX + dx, dy, sectionStart, box);
            }
        }
        // Lectern with book in center
        BlockState lectern = Blocks.LECTERN.defaultBlockState()
                .setValue(LecternBlock.FACING, Direction.SOUTH)
                .setValue(LecternBlock.HAS_BOOK, true);
        // Lands at x 15, y 3, z 37, two rows in from the panel.
        placeBlock(level, lectern, HALL_WIDTH / 2, WATER_DEPTH + 1, sectionStart + 2, box);

        // Dark prismarine pillars
        for (int z = sectionStart + 1; z < HALL_LENGTH; z += 4) {
            for (int y = WATER_DEPTH - 1; y < WATER_DEPTH + 3; y++) {
                placeBlock(level, Blocks.DARK_PRISMARINE.defaultBlockState(), 3, y, z, box);
                placeBlock(level, Blocks.DARK_PRISMARINE.defaultBlockState(), HALL_WIDTH - 3, y, z, box);
            }
        }
    }

    /**
     * Places 4 by 6 = 24 shroomlights one row below the ceiling, at x 4, 12, 20, 28 and z 4, 12,
     * 20, 28, 36, 44. None of those spots holds a shelf, lectern or pillar.
     */
    private void placeCeilingLights(WorldGenLevel level, BoundingBox box) {
        BlockState light = Blocks.SHROOMLIGHT.defaultBlockState();
        for (int x = 4; x < HALL_WIDTH; x += 8) {
            for (int z = 4; z < HALL_LENGTH; z += 8) {
                placeBlock(level, light, x, HALL_HEIGHT - 1, z, box);
            }
        }
    }
}
