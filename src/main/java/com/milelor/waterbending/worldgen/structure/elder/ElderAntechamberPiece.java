/*
 * Builds a closed 20 by 20 room, 8 high, with a patterned floor, lantern columns, a glass ceiling
 * under a layer of water and a water wall on one side. postProcess runs its steps in a set order,
 * and later steps overwrite earlier ones where they meet. Every block goes through placeBlock in
 * local coordinates under the NORTH orientation.
 */
package com.milelor.waterbending.worldgen.structure.elder;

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

public class ElderAntechamberPiece extends StructurePiece {

    /**
     * Inside size of the room in blocks. The shell's base and walls sit one block outside it, at
     * -1 and at WIDTH or DEPTH, and the walls rise to HEIGHT + 1.
     */
    private static final int WIDTH = 20;
    private static final int DEPTH = 20;
    private static final int HEIGHT = 8;

    public ElderAntechamberPiece(BlockPos origin, RandomSource random) {
        // The box is padded by one block on each side so that it takes in the shell.
        super(ModStructurePieces.ELDER_ANTECHAMBER_PIECE.get(), 0, new BoundingBox(
                origin.getX() - 1, origin.getY() - 1, origin.getZ() - 1,
                origin.getX() + WIDTH + 1, origin.getY() + HEIGHT + 1, origin.getZ() + DEPTH + 1));
        setOrientation(Direction.NORTH);
    }

    public ElderAntechamberPiece(CompoundTag tag) {
        // Only the superclass reads the tag back, and no other state is saved, since every size is
        // a constant.
        super(ModStructurePieces.ELDER_ANTECHAMBER_PIECE.get(), tag);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager mgr, ChunkGenerator gen, RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
        // The shell and floor come first so that the clearing loop, which starts at y = 1, leaves
        // the floor at y = 0 in place.
        buildShell(level, random, box);
        buildCompassRoseFloor(level, box);

        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                for (int y = 1; y <= HEIGHT; y++) {
                    placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, box);
                }
            }
        }

        // Columns stand at x and z = 2, 6, 10, 14 and 18, and the test skips only (10, 10), the
        // one grid point with both values in 8 to 12. Because they start at y = 0, they replace
        // floor blocks such as the diagonal at (6, 6) and the arm at (2, 10). Their tops at y =
        // HEIGHT are later replaced by the glass.
        BlockState seaLantern = Blocks.SEA_LANTERN.defaultBlockState();
        for (int x = 2; x < WIDTH; x += 4) {
            for (int z = 2; z < DEPTH; z += 4) {
                if (x < 8 || x > 12 || z < 8 || z > 12) {
                    for (int y = 0; y <= HEIGHT; y++) placeBlock(level, seaLantern, x, y, z, box);
                }
            }
        }

        BlockState relief = Blocks.CHISELED_DEEPSLATE.defaultBlockState();
        // For z = 0, 4, ..., 16 this fills the pairs of rows 1-2, 5-6, ..., 17-18 on the side
        // walls x = 0 and x = WIDTH - 1, from y = 2 to 6.
        for (int z = 0; z < DEPTH; z += 4) {
            for (int y = 2; y <= 6; y++) {
                placeBlock(level, relief, 0, y, z + 1, box);
                placeBlock(level, relief, 0, y, z + 2, box);
                placeBlock(level, relief, WIDTH - 1, y, z + 1, box);
                placeBlock(level, relief, WIDTH - 1, y, z + 2, box);
            }
        }

        BlockState glass = Blocks.BLUE_STAINED_GLASS.defaultBlockState();
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                placeBlock(level, glass, x, HEIGHT, z, box);
            }
        }

        // Water at y = HEIGHT + 1 rests on the glass and is held in by the shell walls, which
        // reach that height.
        BlockState water = Blocks.WATER.defaultBlockState();
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                placeBlock(level, water, x, HEIGHT + 1, z, box);
            }
        }

        // This runs after the glass, so at y = HEIGHT it replaces the glass on the row z = DEPTH -
        // 1 for x = 5 to 14, which joins this wall to the water layer above.
        int waterWallStartX = 5;
        for (int x = waterWallStartX; x < waterWallStartX + 10; x++) {
            for (int y = 1; y <= HEIGHT; y++) {
                placeBlock(level, water, x, y, DEPTH - 1, box);
            }
        }
    }

    /**
     * Lays a dark prismarine base at y = -1, then walls from y = -1 to HEIGHT + 1 that overwrite
     * the base's outer ring. BlockPalette.elderPrismarine is called once for each wall block with
     * the given random.
     */
    private void buildShell(WorldGenLevel level, RandomSource random, BoundingBox box) {
        for (int x = -1; x <= WIDTH; x++) {
            for (int z = -1; z <= DEPTH; z++) {
                placeBlock(level, Blocks.DARK_PRISMARINE.defaultBlockState(), x, -1, z, box);
            }
        }

        for (int z = -1; z <= DEPTH; z++) {
            for (int y = -1; y <= HEIGHT + 1; y++) {
                placeBlock(level, BlockPalette.elderPrismarine(random), -1, y, z, box);
                placeBlock(level, BlockPalette.elderPrismarine(random), WIDTH, y, z, box);
            }
        }

        for (int x = -1; x <= WIDTH; x++) {
            for (int y = -1; y <= HEIGHT + 1; y++) {
                placeBlock(level, BlockPalette.elderPrismarine(random), x, y, -1, box);
                placeBlock(level, BlockPalette.elderPrismarine(random), x, y, DEPTH, box);
            }
        }
    }

    private void buildCompassRoseFloor(WorldGenLevel level, BoundingBox box) {
        BlockState base = Blocks.DARK_PRISMARINE.defaultBlockState();
        BlockState accent = Blocks.PRISMARINE_BRICKS.defaultBlockState();
        BlockState center = Blocks.SEA_LANTERN.defaultBlockState();

        // Dark prismarine paves all of y = 0 first, so the rose's lanterns and bricks overwrite
        // it.
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                placeBlock(level, base, x, 0, z, box);
            }
        }

        // Centre is (10, 10), lit with the four blocks next to it; the arms start past them and
        // reach 9 blocks, out to x or z = 1 and 19.
        int cx = WIDTH / 2;
        int cz = DEPTH / 2;
        placeBlock(level, center, cx, 0, cz, box);
        placeBlock(level, center, cx - 1, 0, cz, box);
        placeBlock(level, center, cx + 1, 0, cz, box);
        placeBlock(level, center, cx, 0, cz - 1, box);
        placeBlock(level, center, cx, 0, cz + 1, box);

        for (int i = 2; i < WIDTH / 2; i++) {
            placeBlock(level, accent, cx + i, 0, cz, box);
            placeBlock(level, accent, cx - i, 0, cz, box);
            placeBlock(level, accent, cx, 0, cz + i, box);
            placeBlock(level, accent, cx, 0, cz - i, box);
        }

        // The diagonal length is the smaller side divided by 3, here 20 / 3 = 6, so i = 1 to 5
        // marks (11, 11) to (15, 15) and its three mirror images.
        for (int i = 1; i < Math.min(WIDTH, DEPTH) / 3; i++) {
            placeBlock(level, accent, cx + i, 0, cz + i, box);
            placeBlock(level, accent, cx - i, 0, cz - i, box);
            placeBlock(level, accent, cx + i, 0, cz - i, box);
            placeBlock(level, accent, cx - i, 0, cz + i, box);
        }
    }
}
