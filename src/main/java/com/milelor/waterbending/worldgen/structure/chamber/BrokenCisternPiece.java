/*
 * Builds a 30 by 30 ruined chamber with a stepped stone basin hanging above the floor, small
 * patches of water, a central altar with a lectern and a walled sub-level sunk below the floor.
 * The constructor extends the box five blocks below pos, and getWorldY shifts local heights so
 * that local 0 is pos.y and the sub-level uses negative local y. postProcess runs once for each
 * chunk the piece touches, and placeBlock writes only inside chunkBox. Later steps overwrite
 * blocks set by earlier ones at the same spot, so the order of the steps sets the final shape.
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
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class BrokenCisternPiece extends StructurePiece {
    private static final int WIDTH  = 30;
    private static final int DEPTH  = 30;
    private static final int HEIGHT = 12;

    /**
     * The box spans 30 blocks in x and z from pos, and in y runs from five below pos up to pos.y +
     * 11, so the sub-level at local y -5 still lies inside the piece's box.
     */
    public BrokenCisternPiece(BlockPos pos, RandomSource r) {
        super(ModStructurePieces.BROKEN_CISTERN_PIECE.get(), 0,
            new BoundingBox(
                pos.getX(), pos.getY() - 5, pos.getZ(),
                pos.getX() + WIDTH  - 1,
                pos.getY() + HEIGHT - 1,
                pos.getZ() + DEPTH  - 1
            )
        );
        setOrientation(Direction.NORTH);
    }

    public BrokenCisternPiece(CompoundTag tag) {
        super(ModStructurePieces.BROKEN_CISTERN_PIECE.get(), tag);
    }

    /** Local y 0 is the floor at pos, five above the box's bottom. */
    @Override
    protected int getWorldY(int y) {
        // With minY at pos.y - 5, local -5 maps to minY + 0, the box's bottom layer, where the
        // sub-level floor goes.
        return super.getWorldY(y + 5);
    }

    /**
     * Nothing beyond the base piece data is saved; apart from the wall blocks, which draw from r,
     * the layout follows from the constants and the box alone.
     */
    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext c, CompoundTag t) {}

    @Override
    public void postProcess(WorldGenLevel level, StructureManager mgr, ChunkGenerator gen,
                            RandomSource r, BoundingBox chunkBox, ChunkPos cp, BlockPos pos) {

        // Outer shell and floor
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                // Floor
                placeBlock(level, Blocks.POLISHED_ANDESITE.defaultBlockState(), x, 0, z, chunkBox);
                // Inside the sub-level footprint this layer is cleared to air again further down.
                placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(),  x, -1, z, chunkBox);
                // Air interior
                for (int y = 1; y < HEIGHT - 1; y++)
                    placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, chunkBox);
                // Ceiling
                placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), x, HEIGHT - 1, z, chunkBox);

                // Walls
                if (x == 0 || x == WIDTH - 1 || z == 0 || z == DEPTH - 1) {
                    // Perimeter columns are written after the floor, air and ceiling of the same
                    // column, so they replace all of them from y 0 to 11.
                    for (int y = 0; y < HEIGHT; y++) {
                        // Each wall block makes its own draw from r, so about one in ten becomes
                        // prismarine.
                        if (r.nextInt(10) == 0)
                            placeBlock(level, Blocks.PRISMARINE.defaultBlockState(), x, y, z, chunkBox);
                        else
                            placeBlock(level, BlockPalette.chamberWall(r), x, y, z, chunkBox);
                    }
                }
            }
        }

        // Broken cistern basin (stepped ramp)
        // Rows descend from the north end towards the south end
        int basinCenterX = WIDTH / 2;
        int basinCenterZ = DEPTH / 2;
        for (int z = 5; z < DEPTH - 5; z++) {
            // Integer division makes the rows step down rather than slope smoothly: z 5 gives 8, z
            // 8 gives 8 - 18/20 = 8, z 9 gives 7, and z 24 gives 8 - 114/20 = 3.
            int basinY = 8 - (z - 5) * 6 / (DEPTH - 10);  // slopes down towards the south
            for (int x = 8; x < WIDTH - 8; x++) {
                // Columns 8 and 21 are the basin's side walls, four blocks tall from the row's
                // height, so the stairs and slabs fill x 9 to 20.
                if (x == 8 || x == WIDTH - 9) {
                    for (int y = basinY; y <= basinY + 3; y++)
                        placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), x, y, z, chunkBox);
                } else if ((z - 5) % 3 == 0) {
                    // Rows 5, 8, 11 and so on up to 23 get stairs, and every other row gets bottom
                    // slabs.
                    placeBlock(level,
                        Blocks.STONE_BRICK_STAIRS.defaultBlockState()
                            .setValue(StairBlock.FACING, Direction.SOUTH)
                            .setValue(StairBlock.HALF, Half.BOTTOM),
                        x, basinY, z, chunkBox);
                } else {
                    placeBlock(level,
                        Blocks.STONE_BRICK_SLAB.defaultBlockState()
                            .setValue(SlabBlock.TYPE, SlabType.BOTTOM),
                        x, basinY, z, chunkBox);
                }
            }
        }

        // Broken channels: north end has remains of a water trough
        for (int x = WIDTH / 2 - 3; x < WIDTH / 2 + 3; x++) {
            // The basin height at z 5 is 8, so this water replaces the stairs at x 12 to 17; at z
            // 6 it sits one block below that row's slab.
            placeBlock(level, Blocks.WATER.defaultBlockState(), x, 8, 5, chunkBox);
            placeBlock(level, Blocks.WATER.defaultBlockState(), x, 7, 6, chunkBox);
        }

        // Chipped/cracked drain hole at lowest point
        for (int x = basinCenterX - 2; x < basinCenterX + 2; x++) {
            // Row 24 (basinCenterZ + 9) is the last basin row, at height 3, so this water lies
            // just under it, and row 25 lies past the basin's end.
            placeBlock(level, Blocks.WATER.defaultBlockState(), x, 2, basinCenterZ + 9, chunkBox);
            placeBlock(level, Blocks.WATER.defaultBlockState(), x, 1, basinCenterZ + 10, chunkBox);
        }

        // Central altar with a lectern
        int altX = basinCenterX;
        int altZ = basinCenterZ;
        // Altar base
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The altar stands on the room floor underneath the basin, whose row at z 15 is at
                // height 8 - 10 * 6 / 20 = 5.
                placeBlock(level, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), altX + dx, 1, altZ + dz, chunkBox);
            }
        }
        placeBlock(level, Blocks.LECTERN.defaultBlockState(), altX, 2, altZ, chunkBox);

        // Broken pipe stubs on channel openings
        // West channel opening
        for (int i = 0; i < 5; i++) {
            // Two diagonal runs on the west wall climb from y 3 to 7, one from z 10 to 14 and one
            // from z 20 to 16, replacing wall blocks and ending two apart.
            placeBlock(level, ModBlocks.TIDEBORN_CHANNEL_CORNER.get().defaultBlockState(), 0, 3 + i, 10 + i, chunkBox);
            placeBlock(level, ModBlocks.TIDEBORN_CHANNEL_CORNER.get().defaultBlockState(), 0, 3 + i, 20 - i, chunkBox);
        }
        // East channel opening
        for (int i = 0; i < 5; i++) {
            // The same pair of runs on the east wall.
            placeBlock(level, ModBlocks.TIDEBORN_CHANNEL_CORNER.get().defaultBlockState(), WIDTH - 1, 3 + i, 10 + i, chunkBox);
            placeBlock(level, ModBlocks.TIDEBORN_CHANNEL_CORNER.get().defaultBlockState(), WIDTH - 1, 3 + i, 20 - i, chunkBox);
        }

        // Sub-level crystal basement (5 blocks below)
        for (int x = altX - 5; x < altX + 5; x++) {
            // The half-open ranges cover x and z 10 to 19, ten blocks, so the altar at 15 sits one
            // block off the middle, with walls at 10 and 19.
            for (int z = altZ - 5; z < altZ + 5; z++) {
                placeBlock(level, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), x, -5, z, chunkBox);
                // Hollow interior of the sub-shaft
                for (int y = -4; y <= -1; y++) {
                    // Clearing y -4 to -1 also removes the stone-brick layer under the floor, so
                    // the floor at y 0 becomes the sub-level's ceiling.
                    placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, chunkBox);
                }
                // This runs after the air for the same column, so the edge columns end as
                // deepslate bricks from -5 to -1.
                if (x == altX - 5 || x == altX + 4 || z == altZ - 5 || z == altZ + 4) {
                    for (int y = -5; y <= -1; y++)
                        placeBlock(level, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), x, y, z, chunkBox);
                }
            }
        }

        // Ring of 6 lecterns in the sub-level, radius 3 around the altar
        double angleStep = Math.PI / 3.0;
        for (int i = 0; i < 6; i++) {
            // The int cast truncates toward zero, giving offsets (3,0), (1,2), (-1,2), (-3,0),
            // (-1,-2) and (1,-2); the tiny sine of pi becomes 0. All of them land inside the
            // interior, 11 to 18.
            int lx = altX + (int) (3.0 * Math.cos(i * angleStep));
            int lz = altZ + (int) (3.0 * Math.sin(i * angleStep));
            placeBlock(level, Blocks.LECTERN.defaultBlockState(), lx, -4, lz, chunkBox);
        }

        // Sea lanterns in the floor corners
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), 2, 0, 2, chunkBox);
        // These replace floor blocks two in from each corner's walls.
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), WIDTH - 3, 0, 2, chunkBox);
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), 2, 0, DEPTH - 3, chunkBox);
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), WIDTH - 3, 0, DEPTH - 3, chunkBox);
        // Sub-level lanterns
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), altX - 4, -5, altZ - 4, chunkBox);
        // Offsets -4 and +3 give 11 and 18, the interior corners just inside the walls at 10 and
        // 19.
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), altX + 3, -5, altZ - 4, chunkBox);
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), altX - 4, -5, altZ + 3, chunkBox);
        placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), altX + 3, -5, altZ + 3, chunkBox);
    }
}
