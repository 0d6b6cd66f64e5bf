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

/**
 * A 40x15 room four blocks high whose floor is covered by randomly drifting channel branches.
 */
public class ChannelMazePiece extends StructurePiece {
    private static final int WIDTH  = 40;
    private static final int DEPTH  = 15;
    private static final int HEIGHT = 4;

    public ChannelMazePiece(BlockPos pos, RandomSource r) {
        super(ModStructurePieces.CHANNEL_MAZE_PIECE.get(), 0,
            new BoundingBox(
                pos.getX(), pos.getY(), pos.getZ(),
                pos.getX() + WIDTH  - 1,
                pos.getY() + HEIGHT - 1,
                pos.getZ() + DEPTH  - 1
            )
        );
        setOrientation(Direction.NORTH);
    }

    public ChannelMazePiece(CompoundTag tag) {
        super(ModStructurePieces.CHANNEL_MAZE_PIECE.get(), tag);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext c, CompoundTag t) {}

    @Override
    public void postProcess(WorldGenLevel level, StructureManager mgr, ChunkGenerator gen,
                            RandomSource r, BoundingBox chunkBox, ChunkPos cp, BlockPos pos) {

        // Base room shell
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < DEPTH; z++) {
                placeBlock(level, Blocks.POLISHED_ANDESITE.defaultBlockState(), x, 0, z, chunkBox);
                placeBlock(level, Blocks.STONE_BRICKS.defaultBlockState(), x, -1, z, chunkBox);
                for (int y = 1; y < HEIGHT - 1; y++)
                    placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, chunkBox);
                // The top layer is slabs, leaving only y 1 to 2 as open headroom.
                placeBlock(level, Blocks.STONE_BRICK_SLAB.defaultBlockState(), x, HEIGHT - 1, z, chunkBox);

                if (x == 0 || x == WIDTH - 1 || z == 0 || z == DEPTH - 1) {
                    for (int y = 0; y < HEIGHT; y++) {
                        placeBlock(level, BlockPalette.chamberWall(r), x, y, z, chunkBox);
                    }
                }
            }
        }

        // Maze channels: each branch runs east from its start and
        // randomly drifts towards the middle row

        int channelY = 0;   // channel bed is at floor level
        // The drift is drawn from the piece's own box, not the chunk's random, so every chunk the
        // room spans draws the same channels.
        RandomSource drift = RandomSource.create(new BlockPos(boundingBox.minX(), boundingBox.minY(), boundingBox.minZ()).asLong());

        int[][] channelPaths = {
            // {start_x, start_z} for each maze branch
            {2, 2}, {2, 5}, {2, 8}, {2, 11},
            {8, 1}, {8, 4}, {8, 9}, {8, 13}
        };

        for (int i = 0; i < channelPaths.length; i++) {
            int sx = channelPaths[i][0];
            int sz = channelPaths[i][1];
            // Each branch steps at most one z per x toward row 7, with a 30% chance at each step.
            int ez = 7;  // all drift towards the middle row
            int currentZ = sz;
            // Horizontal run
            for (int cx = sx; cx < WIDTH - 2; cx++) {
                // Placement is kept to x 2 to WIDTH-3 and z 2 to DEPTH-3, so drifting branches
                // never cut into the walls; later branches overwrite earlier ones where they
                // cross.
                if (cx > 1 && cx < WIDTH - 2 && currentZ > 1 && currentZ < DEPTH - 2) {
                    placeBlock(level, ModBlocks.TIDEBORN_CHANNEL.get().defaultBlockState(), cx, channelY, currentZ, chunkBox);
                }
                // S-curve: occasional Z drift
                if (currentZ < ez && drift.nextFloat() < 0.3f) currentZ++;
                else if (currentZ > ez && drift.nextFloat() < 0.3f) currentZ--;
            }
        }

        // Far end of the maze
        int jx = WIDTH - 1;
        int jz = 7;

        // Conduit at the far end
        placeBlock(level, Blocks.CONDUIT.defaultBlockState(), jx, 2, jz, chunkBox);
        // Glass pane in front of it
        placeBlock(level, Blocks.GLASS_PANE.defaultBlockState(), jx - 1, 2, jz, chunkBox);

        // Inscription on the wall above the conduit
        for (int dz = -2; dz <= 2; dz++) {
            placeBlock(level, ModBlocks.TIDEBORN_INSCRIPTION.get().defaultBlockState(), jx, 3, jz + dz, chunkBox);
        }

        // Chest halfway along the maze
        int chestX = WIDTH / 2;
        // (8 + 7) / 2 = 7, so the chest lands on the middle row, where branches tend to gather.
        int chestZ = (channelPaths[2][1] + 7) / 2;  // between branch 3 and the middle row
        // The clamp keeps the chest within z 1 to DEPTH-2 if the start rows change.
        placeBlock(level, Blocks.CHEST.defaultBlockState(), chestX, 0, Math.max(1, Math.min(DEPTH - 2, chestZ)), chunkBox);

        // Ambient lighting
        for (int x = 3; x < WIDTH - 2; x += 6) {
            placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), x, 0, 1, chunkBox);
            placeBlock(level, Blocks.SEA_LANTERN.defaultBlockState(), x, 0, DEPTH - 2, chunkBox);
        }
    }
}
