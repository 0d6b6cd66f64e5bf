/*
 * Builds a 20 by 20 room, six blocks high, with a round water pool sunk into the floor, a rim
 * around it, eight pillars, a deepslate panel on the west wall, a dark prismarine panel in the
 * east wall and lanterns set into the floor. postProcess runs for each chunk the piece touches,
 * and placeBlock writes only inside chunkBox. Later steps overwrite blocks set by earlier ones at
 * the same spot. Local y counts up from the box's bottom at pos.y, so the pool layers at y -1 to
 * -3 lie below the box.
 */
package com.milelor.waterbending.worldgen.structure.chamber;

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
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class StillPoolPiece extends StructurePiece {
    private static final int WIDTH  = 20;
    private static final int DEPTH  = 20;
    private static final int HEIGHT = 6;

    /**
     * The box runs from pos to pos + 19 in x and z, and from pos.y to pos.y + 5 in y.
     */
    public StillPoolPiece(BlockPos pos, RandomSource r) {
        super(ModStructurePieces.STILL_POOL_PIECE.get(), 0,
            new BoundingBox(
                pos.getX(), pos.getY(), pos.getZ(),
                pos.getX() + WIDTH  - 1,
                pos.getY() + HEIGHT - 1,
                pos.getZ() + DEPTH  - 1
            )
        );
        setOrientation(Direction.NORTH);
    }

    public StillPoolPiece(CompoundTag tag) {
        super(ModStructurePieces.STILL_POOL_PIECE.get(), tag);
    }

    /**
     * Only the base piece data is saved; apart from the wall blocks, which draw from r, the layout
     * follows from the constants and the box.
     */
    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext c, CompoundTag t) {}

    @Override
    public void postProcess(WorldGenLevel level, StructureManager mgr, ChunkGenerator gen,
                            RandomSource r, BoundingBox chunkBox, ChunkPos cp, BlockPos pos) {

        int cx = WIDTH / 2;
        int cz = DEPTH / 2;

        // Room shell
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                placeBlock(level, Blocks.POLISHED_ANDESITE.defaultBlockState(), x, 0, z, chunkBox);
                placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), x, -1, z, chunkBox);
                // Air fills y 1 to 5, then the ceiling replaces y 5, which leaves four open
                // layers.
                for (int y = 1; y < HEIGHT; y++)
                    placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, chunkBox);
                placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), x, HEIGHT - 1, z, chunkBox);

                // Edge columns come last in each column, so wall blocks replace the floor, air and
                // ceiling there.
                if (x == 0 || x == WIDTH - 1 || z == 0 || z == DEPTH - 1) {
                    for (int y = 0; y < HEIGHT; y++)
                        placeBlock(level, BlockPalette.chamberWall(r), x, y, z, chunkBox);
                }
            }
        }

        // Still water pool in the center (circular depression)
        int poolRadius = 5;
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                // For example, (15,10) and (14,13) lie at distance 5 and become rim, while
                // (13,13), at about 4.24, becomes water from y 0 down to -2 over an andesite
                // bottom.
                double dist = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
                if (dist < poolRadius) {
                    // Pool cavity
                    for (int y = 0; y >= -2; y--)
                        placeBlock(level, Blocks.WATER.defaultBlockState(), x, y, z, chunkBox);
                    // Pool bottom
                    placeBlock(level, Blocks.POLISHED_ANDESITE.defaultBlockState(), x, -3, z, chunkBox);
                } else if (dist < poolRadius + 1) {
                    // Pool rim
                    placeBlock(level, ModBlocks.TIDEBORN_CHANNEL.get().defaultBlockState(), x, 0, z, chunkBox);
                }
            }
        }

        // Inscription patch in the center of the pool bottom
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The 3 by 3 patch lies well inside radius 5, so it replaces only pool-bottom
                // andesite.
                placeBlock(level, ModBlocks.TIDEBORN_INSCRIPTION.get().defaultBlockState(), cx + dx, -3, cz + dz, chunkBox);
            }
        }

        // Stone pillars (8 pillars)
        int[][] pillarPositions = {
            {cx - 6, cz}, {cx + 6, cz}, {cx, cz - 6}, {cx, cz + 6},
            {cx - 4, cz - 4}, {cx + 4, cz - 4}, {cx - 4, cz + 4}, {cx + 4, cz + 4}
        };
        for (int[] pp : pillarPositions) {
            // With width and depth 20, all eight pass (coordinates 4 to 16). The axis pillars, at
            // distance 6, stand just outside the rim, while the diagonal ones, at about 5.66,
            // stand on rim tiles.
            if (pp[0] >= 1 && pp[0] < WIDTH - 1 && pp[1] >= 1 && pp[1] < DEPTH - 1) {
                placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), pp[0], 1, pp[1], chunkBox);
                placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), pp[0], 2, pp[1], chunkBox);
                placeBlock(level, Blocks.CHISELED_STONE_BRICKS.defaultBlockState(), pp[0], 3, pp[1], chunkBox);
            }
        }

        // Mirror wall on the west side
        for (int mz = cz - 5; mz < cz + 5; mz++) {
            for (int my = 1; my <= 4; my++) {
                // Covers z 5 to 14 and y 1 to 4 of the west wall, replacing its wall blocks.
                placeBlock(level, Blocks.CHISELED_DEEPSLATE.defaultBlockState(), 0, my, mz, chunkBox);
            }
        }

        // Hidden exit door in the east wall (dark prismarine)
        for (int dz = cz - 1; dz <= cz + 1; dz++) {
            for (int y = 1; y <= 3; y++) {
                // A 3 by 3 patch at x 19, z 9 to 11, replacing east-wall blocks.
                placeBlock(level, Blocks.DARK_PRISMARINE.defaultBlockState(), WIDTH - 1, y, dz, chunkBox);
            }
        }

        // Sea lanterns along the walls
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), 6, 0, 1, chunkBox);
        // Each lantern sits one block in from a wall, at 6 and 13 along it. It is set into the
        // floor at y 0, outside the pool and rim.
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), cx + 3, 0, 1, chunkBox);
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), 6, 0, DEPTH - 2, chunkBox);
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), cx + 3, 0, DEPTH - 2, chunkBox);
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), 1, 0, 6, chunkBox);
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), 1, 0, cz + 3, chunkBox);
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), WIDTH - 2, 0, 6, chunkBox);
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), WIDTH - 2, 0, cz + 3, chunkBox);
    }
}
