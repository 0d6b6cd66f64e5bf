/*
 * Builds a 30 by 30 room, 10 high, around a throne that stands in a sphere of water, with no saved
 * state of its own. postProcess lays the prismarine shell, clears the inside and paves a striped
 * floor. It then places the water sphere, throne, wall murals and corner pillars, and last cuts a
 * doorway through one wall. Each later step overwrites what earlier ones placed at the same spot,
 * and all sizes come from the three constants.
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

public class ElderChamberPiece extends StructurePiece {

    private static final int WIDTH = 30;
    private static final int DEPTH = 30;
    private static final int HEIGHT = 10;

    public ElderChamberPiece(BlockPos origin, RandomSource random) {
        // The box is padded by one block on each side so that it takes in the shell.
        super(ModStructurePieces.ELDER_CHAMBER_PIECE.get(), 0, new BoundingBox(
                origin.getX() - 1, origin.getY() - 1, origin.getZ() - 1,
                origin.getX() + WIDTH + 1, origin.getY() + HEIGHT + 1, origin.getZ() + DEPTH + 1));
        setOrientation(Direction.NORTH);
    }

    public ElderChamberPiece(CompoundTag tag) {
        // Only the superclass reads the tag back, which matches the empty save method.
        super(ModStructurePieces.ELDER_CHAMBER_PIECE.get(), tag);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager mgr, ChunkGenerator gen, RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
        buildPrismarineShell(level, random, box);

        // Clears only y = 1 to HEIGHT - 1, so the floor at y = 0 and the shell ceiling at y =
        // HEIGHT stay in place.
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                for (int y = 1; y < HEIGHT; y++) {
                    placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, box);
                }
            }
        }

        BlockState floor = Blocks.PRISMARINE.defaultBlockState();
        BlockState floorAccent = Blocks.SEA_LANTERN.defaultBlockState();
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                // Lanterns fall on the diagonal lines x + z = 0, 7, 14, ..., 56, for example at
                // (0, 0), (3, 4) and (29, 27). The rest of the floor is plain prismarine.
                if ((x + z) % 7 == 0) {
                    placeBlock(level, floorAccent, x, 0, z, box);
                } else {
                    placeBlock(level, floor, x, 0, z, box);
                }
            }
        }

        int cx = WIDTH / 2;
        int cz = DEPTH / 2;
        // The sphere is centred at y = 3 with radius 5. The throne is built after it, so it
        // stands in the water.
        placeWaterSphere(level, cx, cz, 3, 5, box);
        buildThrone(level, cx, cz, box);

        placeMurals(level, random, box);
        placeCornerPillars(level, box);

        // This runs last, so the doorway, 5 wide and 4 high at x = 13 to 17, cuts through both the
        // shell wall at z = -1 and whatever was placed at z = 0. That includes the mural strip at
        // x = 13 and 14 from y = 2 to 4.
        for (int x = cx - 2; x <= cx + 2; x++) {
            for (int y = 1; y <= 4; y++) {
                placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, -1, box);
                placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, 0, box);
            }
        }
    }

    /**
     * Lays plain prismarine as the floor at y = -1 and the ceiling at y = HEIGHT. The walls then
     * cover every layer from -1 to HEIGHT on all four sides and replace the outer ring of both,
     * with a fresh BlockPalette.elderPrismarine call for each block.
     */
    private void buildPrismarineShell(WorldGenLevel level, RandomSource random, BoundingBox box) {
        for (int x = -1; x <= WIDTH; x++) {
            for (int z = -1; z <= DEPTH; z++) {
                placeBlock(level, Blocks.PRISMARINE.defaultBlockState(), x, -1, z, box);
                placeBlock(level, Blocks.PRISMARINE.defaultBlockState(), x, HEIGHT, z, box);
            }
        }

        for (int y = -1; y <= HEIGHT; y++) {
            for (int z = -1; z <= DEPTH; z++) {
                placeBlock(level, BlockPalette.elderPrismarine(random), -1, y, z, box);
                placeBlock(level, BlockPalette.elderPrismarine(random), WIDTH, y, z, box);
            }
            for (int x = -1; x <= WIDTH; x++) {
                placeBlock(level, BlockPalette.elderPrismarine(random), x, y, -1, box);
                placeBlock(level, BlockPalette.elderPrismarine(random), x, y, DEPTH, box);
            }
        }
    }

    /**
     * Places a 3 by 3 brick base at y = 1 and three slabs at y = 2 across cz. Behind them goes a
     * brick back at cz + 1, three wide at y = 3 with one more block at y = 4, and a conduit sits
     * at (cx, 3, cz) over the middle slab.
     */
    private void buildThrone(WorldGenLevel level, int cx, int cz, BoundingBox box) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                placeBlock(level, Blocks.PRISMARINE_BRICKS.defaultBlockState(), cx + dx, 1, cz + dz, box);
            }
        }

        BlockState slab = Blocks.PRISMARINE_BRICK_SLAB.defaultBlockState();
        placeBlock(level, slab, cx, 2, cz, box);
        placeBlock(level, slab, cx - 1, 2, cz, box);
        placeBlock(level, slab, cx + 1, 2, cz, box);

        placeBlock(level, Blocks.PRISMARINE_BRICKS.defaultBlockState(), cx, 3, cz + 1, box);
        placeBlock(level, Blocks.PRISMARINE_BRICKS.defaultBlockState(), cx - 1, 3, cz + 1, box);
        placeBlock(level, Blocks.PRISMARINE_BRICKS.defaultBlockState(), cx + 1, 3, cz + 1, box);
        placeBlock(level, Blocks.PRISMARINE_BRICKS.defaultBlockState(), cx, 4, cz + 1, box);

        placeBlock(level, Blocks.CONDUIT.defaultBlockState(), cx, 3, cz, box);
    }

    /**
     * Fills each offset whose squared distance is at most radius squared, clipped to the inside so
     * that the shell and floor are left alone. With baseY = 3 and radius 5, dy = -5 would reach y
     * = -2, so the layers below y = 1 are dropped and the sphere sits flat on the floor, rising to
     * y = 8.
     */
    private void placeWaterSphere(WorldGenLevel level, int cx, int cz, int baseY, int radius, BoundingBox box) {
        BlockState water = Blocks.WATER.defaultBlockState();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dy * dy + dz * dz <= radius * radius) {
                        int wx = cx + dx;
                        int wy = baseY + dy;
                        int wz = cz + dz;
                        if (wx >= 0 && wx < WIDTH && wy >= 1 && wy < HEIGHT && wz >= 0 && wz < DEPTH) {
                            placeBlock(level, water, wx, wy, wz, box);
                        }
                    }
                }
            }
        }
    }

    private void placeMurals(WorldGenLevel level, RandomSource random, BoundingBox box) {
        BlockState mural = Blocks.CHISELED_DEEPSLATE.defaultBlockState();
        // Murals are two-wide strips from y = 2 to 7, starting at 3, 8, 13, 18 and 23. The last
        // start is 23 because 28 fails the bound WIDTH - 3 = 27.
        for (int x = 3; x < WIDTH - 3; x += 5) {
            for (int y = 2; y <= 7; y++) {
                placeBlock(level, mural, x, y, 0, box);
                placeBlock(level, mural, x + 1, y, 0, box);
                placeBlock(level, mural, x, y, DEPTH - 1, box);
                placeBlock(level, mural, x + 1, y, DEPTH - 1, box);
            }
        }

        // The same strips are placed along z on the side walls x = 0 and x = WIDTH - 1.
        for (int z = 3; z < DEPTH - 3; z += 5) {
            for (int y = 2; y <= 7; y++) {
                placeBlock(level, mural, 0, y, z, box);
                placeBlock(level, mural, 0, y, z + 1, box);
                placeBlock(level, mural, WIDTH - 1, y, z, box);
                placeBlock(level, mural, WIDTH - 1, y, z + 1, box);
            }
        }
    }

    private void placeCornerPillars(WorldGenLevel level, BoundingBox box) {
        BlockState lantern = Blocks.SEA_LANTERN.defaultBlockState();
        // Sea lantern columns stand one block in from each corner, at 1 and at WIDTH - 2 or DEPTH
        // - 2, and fill y = 1 to HEIGHT - 1 up to the ceiling.
        int[][] corners = {{1, 1}, {1, DEPTH - 2}, {WIDTH - 2, 1}, {WIDTH - 2, DEPTH - 2}};
        for (int[] corner : corners) {
            for (int y = 1; y < HEIGHT; y++) {
                placeBlock(level, lantern, corner[0], y, corner[1], box);
            }
        }
    }
}
