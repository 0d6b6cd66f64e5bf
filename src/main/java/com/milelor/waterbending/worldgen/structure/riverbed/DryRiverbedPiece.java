package com.milelor.waterbending.worldgen.structure.riverbed;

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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * A procedurally built dry riverbed: a straight channel with a packed mud
 * floor and walls, carved stone glyphs, scattered dead bushes, a collapsed
 * aqueduct, a buried chest and openings in the west wall. Glyph, bush and
 * rubble placement use a {@link RandomSource} seeded from the piece's box.
 *
 * <p>The riverbed runs along the Z axis: the piece extends {@code LENGTH}
 * blocks in Z and {@code WIDTH} blocks in X.</p>
 */
public class DryRiverbedPiece extends StructurePiece {

    /**
     * The channel runs from local z 0 to 149; the bounding box reaches pos.getZ() + LENGTH, one
     * block past the last placed row.
     */
    private static final int LENGTH = 150;
    private static final int WIDTH = 10;
    /**
     * Walls rise to local y WALL_HEIGHT - 1, while the channel is cleared up to WALL_HEIGHT + 1,
     * so two air layers sit above the wall tops inside the channel.
     */
    private static final int WALL_HEIGHT = 4;

    /**
     * The box spans x from pos.getX() - 1 to pos.getX() + WIDTH so both walls (local x -1 and
     * WIDTH) fit, and y from two below the floor up to WALL_HEIGHT + 1 for the cleared air.
     */
    public DryRiverbedPiece(BlockPos pos, RandomSource random) {
        super(ModStructurePieces.DRY_RIVERBED_PIECE.get(), 0,
            new BoundingBox(pos.getX() - 1, pos.getY() - 2, pos.getZ(),
                pos.getX() + WIDTH, pos.getY() + WALL_HEIGHT + 1, pos.getZ() + LENGTH));
        setOrientation(Direction.NORTH);
    }

    /**
     * Rebuilds the piece from saved data; no extra fields are read because the layout depends only
     * on the box and the generation random.
     */
    public DryRiverbedPiece(CompoundTag tag) {
        super(ModStructurePieces.DRY_RIVERBED_PIECE.get(), tag);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        // No additional state to persist; bounding box already captures position.
    }

    /**
     * Order matters: floor and air go first, then walls, so later glyphs, bushes, aqueduct, chest
     * and entrances overwrite them. Every placeBlock is clipped to box, so each chunk only writes
     * its own part.
     */
    @Override
    public void postProcess(WorldGenLevel level, StructureManager mgr, ChunkGenerator gen, RandomSource random,
                            BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
        // Lay the floor and subfloor, and clear the channel above it.
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < LENGTH; z++) {
                // Pass 0 is the floor, -1 and -2 are packed mud subfloor; the chest later replaces
                // one subfloor block at y -2.
                placeBlock(level, BlockPalette.riverbedFloor(random), x, 0, z, box);
                placeBlock(level, Blocks.PACKED_MUD.defaultBlockState(), x, -1, z, box);
                placeBlock(level, Blocks.PACKED_MUD.defaultBlockState(), x, -2, z, box);
                for (int y = 1; y <= WALL_HEIGHT + 1; y++) {
                    placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, box);
                }
            }
        }

        // Walls on the west and east sides.
        for (int z = 0; z < LENGTH; z++) {
            for (int y = 0; y < WALL_HEIGHT; y++) {
                placeBlock(level, Blocks.PACKED_MUD.defaultBlockState(), -1, y, z, box);
                placeBlock(level, Blocks.PACKED_MUD.defaultBlockState(), WIDTH, y, z, box);
            }
        }

        // Glyphs, bushes and rubble are drawn from the piece's own box, not the chunk's random, so
        // every chunk the riverbed spans places the same layout.
        RandomSource layout = RandomSource.create(new BlockPos(boundingBox.minX(), boundingBox.minY(), boundingBox.minZ()).asLong());

        // Carved stone glyphs along the floor.
        int glyphStride = 28 + layout.nextInt(7);
        // Glyph spacing is drawn fresh each step from 28 to 34, so roughly four to five glyphs fit
        // in 150 blocks; the first one sits at the initial stride, never at z 0.
        for (int z = glyphStride; z < LENGTH; z += 28 + layout.nextInt(7)) {
            placeGlyph(level, random, z, box);
        }

        // Dead bush scatter.
        for (int z = 8 + layout.nextInt(5); z < LENGTH; z += 8 + layout.nextInt(5)) {
            // Bush x is 0..WIDTH-1, always inside the channel and never on a wall.
            int bx = layout.nextInt(WIDTH);
            placeBlock(level, Blocks.DEAD_BUSH.defaultBlockState(), bx, 1, z, box);
        }

        // Dilapidated aqueduct stub stretching partway across the riverbed.
        placeCollapsedAqueduct(level, layout, 2 * LENGTH / 5, box);

        // Chest buried beneath the middle of the floor.
        placeBlock(level, Blocks.CHEST.defaultBlockState(), WIDTH / 2, -2, LENGTH - 50, box);

        // Entrances in the west wall at three fixed points.
        placeEntrance(level, LENGTH / 5, box);
        // This z equals the aqueduct position (60), so the entrance is carved beside the aqueduct
        // pillar at z 59.
        placeEntrance(level, 2 * LENGTH / 5, box);
        placeEntrance(level, 3 * LENGTH / 5, box);
    }

    /**
     * Places a plus-shaped cross of five blocks centred on the middle column, replacing floor at y
     * 0; random is accepted but not used.
     */
    private void placeGlyph(WorldGenLevel level, RandomSource random, int z, BoundingBox box) {
        int cx = WIDTH / 2;
        BlockState glyph = Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
        placeBlock(level, glyph, cx, 0, z, box);
        placeBlock(level, glyph, cx - 1, 0, z, box);
        placeBlock(level, glyph, cx + 1, 0, z, box);
        // z - 1 and z + 1 can reach one row beyond the glyph's z; near z 149 the +1 block lands
        // outside the channel floor.
        placeBlock(level, glyph, cx, 0, z - 1, box);
        placeBlock(level, glyph, cx, 0, z + 1, box);
    }

    /**
     * Each column from x 1 to WIDTH - 2 gets a random height of 1 to 3 blocks, with a 40% chance
     * per block of a second layer at z + 1.
     */
    private void placeCollapsedAqueduct(WorldGenLevel level, RandomSource random, int z, BoundingBox box) {
        for (int x = 1; x < WIDTH - 1; x++) {
            int height = 1 + random.nextInt(3);
            for (int y = 1; y <= height; y++) {
                placeBlock(level, BlockPalette.aqueductBrick(random), x, y, z, box);
                if (random.nextFloat() < 0.4F) {
                    placeBlock(level, BlockPalette.aqueductBrick(random), x, y, z + 1, box);
                }
            }
        }
        // A single intact "pillar" next to the west wall.
        for (int y = 0; y < WALL_HEIGHT + 2; y++) {
            // The pillar runs from the floor (y 0) to WALL_HEIGHT + 1, replacing floor and
            // reaching the top of the cleared air.
            placeBlock(level, BlockPalette.aqueductBrick(random), 1, y, z - 1, box);
        }
    }

    /**
     * Clears x -1 for z - 1 to z + 1 and y 0 to 2; the wall is four high (y 0 to 3), so the top
     * wall block stays as a lintel.
     */
    private void placeEntrance(WorldGenLevel level, int z, BoundingBox box) {
        // Carve a three-block wide entrance on the west wall.
        for (int dz = -1; dz <= 1; dz++) {
            for (int y = 0; y < 3; y++) {
                placeBlock(level, Blocks.AIR.defaultBlockState(), -1, y, z + dz, box);
            }
        }
    }
}
