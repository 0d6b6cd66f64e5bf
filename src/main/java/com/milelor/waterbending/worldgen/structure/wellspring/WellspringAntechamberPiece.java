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
 * Entry room of WIDTH x DEPTH x HEIGHT in Tideborn stone, with a one-block shell on every side. A
 * doorway in the far wall (z = DEPTH) opens towards the basin.
 */
public class WellspringAntechamberPiece extends StructurePiece {

    private static final int WIDTH = 12;
    private static final int DEPTH = 10;
    private static final int HEIGHT = 6;

    public WellspringAntechamberPiece(BlockPos origin, RandomSource random) {
        // The box runs one block beyond the interior on the low side so the shell at local -1 lies
        // within it; placeBlock drops anything outside the box it is given.
        super(ModStructurePieces.WELLSPRING_ANTECHAMBER_PIECE.get(), 0, new BoundingBox(
                origin.getX() - 1, origin.getY() - 1, origin.getZ() - 1,
                origin.getX() + WIDTH + 1, origin.getY() + HEIGHT + 1, origin.getZ() + DEPTH + 1));
        setOrientation(Direction.NORTH);
    }

    /**
     * No extra data is saved, so the layout depends only on the constants and the random source.
     */
    public WellspringAntechamberPiece(CompoundTag tag) {
        super(ModStructurePieces.WELLSPRING_ANTECHAMBER_PIECE.get(), tag);
    }

    /**
     * Nothing beyond the base tag is written, because every size here is a constant.
     */
    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager mgr, ChunkGenerator gen, RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
        // The shell goes first. The lanterns, inscriptions and doorway below overwrite parts of
        // it, and reversing the order would bury them.
        buildShell(level, random, box);

        // The floor is y = 0; the air stops below HEIGHT, where the shell puts the ceiling.
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                // With the shell floor at y = -1 this gives a two-layer brick floor. The lanterns
                // below replace some of these bricks.
                placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), x, 0, z, box);
                for (int y = 1; y < HEIGHT; y++) {
                    placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, box);
                }
            }
        }

        // 12 / 2 = 6. The lantern path and the doorway are both centred on this column.
        int cx = WIDTH / 2;
        // Sea lanterns every second block along x = 6 light a path from the back wall to the
        // doorway.
        for (int z = 0; z < DEPTH; z += 2) {
            // Placed at z = 0, 2, 4, 6 and 8, which makes five lanterns that replace floor bricks
            // at y = 0.
            placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), cx, 0, z, box);
        }

        BlockState inscription = ModBlocks.TIDEBORN_INSCRIPTION.get().defaultBlockState();
        // Inscriptions sit in both side walls at z = 2, 5 and 8, two blocks high (y = 2 to 3).
        for (int z = 2; z < DEPTH; z += 3) {
            for (int y = 2; y <= 3; y++) {
                // x = -1 and x = WIDTH are the wall columns, so these replace shell blocks rather
                // than interior air.
                placeBlock(level, inscription, -1, y, z, box);
                placeBlock(level, inscription, WIDTH, y, z, box);
            }
        }

        // A 3-wide, 3-high doorway at x = 5..7 in the far wall. The basin's doorway matches it
        // from the other side.
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int y = 1; y <= 3; y++) {
                // The doorway is cut after the shell has filled z = DEPTH, since the wall would
                // otherwise close it again.
                placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, DEPTH, box);
            }
        }
    }

    /**
     * Floor shell at y = -1, ceiling at y = HEIGHT, and walls one block outside the interior on
     * all four sides, each wall block picked at random from the palette.
     */
    private void buildShell(WorldGenLevel level, RandomSource random, BoundingBox box) {
        for (int x = -1; x <= WIDTH; x++) {
            for (int z = -1; z <= DEPTH; z++) {
                placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), x, -1, z, box);
                // Every ceiling block is drawn from the palette on its own. The floor is always
                // plain stone bricks.
                placeBlock(level, BlockPalette.tidebornStone(random), x, HEIGHT, z, box);
            }
        }

        // The walls run from y = -1 to HEIGHT, so they also cover the floor and ceiling edges.
        // Where two walls meet, a column is placed twice and the later placement stands.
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
}
