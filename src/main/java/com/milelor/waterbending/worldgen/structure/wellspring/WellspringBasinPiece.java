package com.milelor.waterbending.worldgen.structure.wellspring;

import com.milelor.waterbending.init.ModBlocks;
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
 * Chamber of 20 x 20 x 10 around a round pool ringed with wellspring rim blocks. Walls, ceiling
 * and floor sit one block outside the 0..WIDTH-1 interior, and the doorway is in the z = -1 wall.
 */
public class WellspringBasinPiece extends StructurePiece {

    private static final int WIDTH = 20;
    private static final int DEPTH = 20;
    private static final int HEIGHT = 10;
    private static final int POOL_RADIUS = 4;

    public WellspringBasinPiece(BlockPos origin, RandomSource random) {
        super(ModStructurePieces.WELLSPRING_BASIN_PIECE.get(), 0, new BoundingBox(
                origin.getX() - 1, origin.getY() - 1, origin.getZ() - 1,
                origin.getX() + WIDTH + 1, origin.getY() + HEIGHT + 1, origin.getZ() + DEPTH + 1));
        setOrientation(Direction.NORTH);
    }

    /**
     * No extra data is saved, so the layout depends only on the constants and the random source.
     */
    public WellspringBasinPiece(CompoundTag tag) {
        super(ModStructurePieces.WELLSPRING_BASIN_PIECE.get(), tag);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager mgr, ChunkGenerator gen, RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
        buildShell(level, random, box);

        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), x, 0, z, box);
                // Stops below HEIGHT because y = HEIGHT is the ceiling placed by the shell.
                for (int y = 1; y < HEIGHT; y++) {
                    placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, box);
                }
            }
        }

        // cx = cz = 10. Both the pool and the doorway are centred on them.
        int cx = WIDTH / 2;
        int cz = DEPTH / 2;
        // This must run after the interior fill. Otherwise the air loop would clear the water and
        // rim at y = 1.
        buildPool(level, cx, cz, box);
        placeCornerPillars(level, box);

        BlockState inscription = ModBlocks.TIDEBORN_INSCRIPTION.get().defaultBlockState();
        // Inscription pairs on the side walls and the back wall at 3, 4 / 8, 9 / 13, 14, from y = 2
        // to 5.
        for (int i = 3; i < WIDTH - 3; i += 5) {
            for (int y = 2; y <= 5; y++) {
                placeBlock(level, inscription, -1, y, i, box);
                placeBlock(level, inscription, -1, y, i + 1, box);
                placeBlock(level, inscription, WIDTH, y, i, box);
                placeBlock(level, inscription, WIDTH, y, i + 1, box);
                placeBlock(level, inscription, i, y, DEPTH, box);
                placeBlock(level, inscription, i + 1, y, DEPTH, box);
            }
        }

        // A 3-wide, 3-high doorway at x = 9..11 in the z = -1 wall, facing the antechamber's. It
        // goes last so nothing closes it again.
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int y = 1; y <= 3; y++) {
                placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, -1, box);
            }
        }
    }

    private void buildShell(WorldGenLevel level, RandomSource random, BoundingBox box) {
        for (int x = -1; x <= WIDTH; x++) {
            for (int z = -1; z <= DEPTH; z++) {
                placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), x, -1, z, box);
                placeBlock(level, BlockPalette.tidebornStone(random), x, HEIGHT, z, box);
            }
        }

        // As in the antechamber, corner columns are placed by both loops and the last placement
        // stands.
        for (int y = -1; y <= HEIGHT; y++) {
            for (int z = -1; z <= DEPTH; z++) {
                placeBlock(level, BlockPalette.tidebornStone(random), -1, y, z, box);
                placeBlock(level, BlockPalette.tidebornStone(random), WIDTH, y, z, box);
            }
            for (int x = -1; x <= WIDTH; x++) {
                placeBlock(level, BlockPalette.tidebornStone(random), x, y, -1, box);
                placeBlock(level, BlockPalette.tidebornStone(random), x, y, DEPTH, box);
            }
        }
    }

    /**
     * Water fills the disc dx² + dz² ≤ 16 at y = 0 and 1, two deep on the floor shell. The next
     * band out, up to (radius + 1)², is the rim at the same two heights, so its top stands one
     * block above the floor like a well curb.
     */
    private void buildPool(WorldGenLevel level, int cx, int cz, BoundingBox box) {
        BlockState water = Blocks.WATER.defaultBlockState();
        BlockState rim = ModBlocks.WELLSPRING_RIM.get().defaultBlockState();
        int outer = POOL_RADIUS + 1;
        for (int dx = -outer; dx <= outer; dx++) {
            for (int dz = -outer; dz <= outer; dz++) {
                // With radius 4: (4, 0) gives 16 and is water, (3, 3) gives 18 and (4, 3) gives
                // 25, both rim, and (4, 4) gives 32 and is skipped. Water spans x = 6..14 and the
                // rim reaches 5..15, well inside the 0..19 interior.
                int d2 = dx * dx + dz * dz;
                BlockState state;
                if (d2 <= POOL_RADIUS * POOL_RADIUS) state = water;
                else if (d2 <= outer * outer) state = rim;
                else continue;
                // At y = 0 this replaces the floor bricks, and at y = 1 it replaces the air laid
                // before it.
                placeBlock(level, state, cx + dx, 0, cz + dz, box);
                placeBlock(level, state, cx + dx, 1, cz + dz, box);
            }
        }
        // A sea lantern under the centre lights the pool from below.
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), cx, -1, cz, box);
    }

    private void placeCornerPillars(WorldGenLevel level, BoundingBox box) {
        BlockState lantern = Blocks.SEA_LANTERN.defaultBlockState();
        // The pillars are inset one block from each corner and fill the full interior height.
        int[][] corners = {{1, 1}, {1, DEPTH - 2}, {WIDTH - 2, 1}, {WIDTH - 2, DEPTH - 2}};
        for (int[] corner : corners) {
            // y = 1 to 9 reaches up to the ceiling at HEIGHT = 10.
            for (int y = 1; y < HEIGHT; y++) {
                placeBlock(level, lantern, corner[0], y, corner[1], box);
            }
        }
    }
}
