/*
 * Builds a straight city wall segment in code: three blocks thick along X, running along Z for a
 * saved length, optionally with a gateway in its middle. postProcess walks the wall one Z slice at
 * a time. Each slice is either solid brick with battlements on top or part of the three-block gate
 * opening. Torches are then added along the top every fourth slice outside the opening. The length
 * and gate flag are saved so that reloading rebuilds the same segment.
 */
package com.milelor.waterbending.worldgen.structure.city;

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

public class CityWallPiece extends StructurePiece {
    private int wallLength;
    private boolean isGate;

    public CityWallPiece(BlockPos pos, int length, boolean isGate, RandomSource random) {
        // The box is 3 blocks on X and 7 on Y (pos.y to pos.y + 6), and the length is along Z.
        super(ModStructurePieces.CITY_WALL_PIECE.get(), 0, new BoundingBox(
            pos.getX(), pos.getY(), pos.getZ(),
            pos.getX() + 2, pos.getY() + 6, pos.getZ() + length - 1));
        setOrientation(Direction.NORTH);
        this.wallLength = length;
        this.isGate = isGate;
    }

    public CityWallPiece(CompoundTag tag) {
        super(ModStructurePieces.CITY_WALL_PIECE.get(), tag);
        // If a tag is missing, the wall falls back to a length of 10 with no gate.
        this.wallLength = tag.getIntOr("wallLength", 10);
        this.isGate = tag.getBooleanOr("isGate", false);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("wallLength", wallLength);
        tag.putBoolean("isGate", isGate);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator chunkGen,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {

        // The opening covers midZ - 1 to midZ + 1; e.g. for a length of 10, midZ = 5, so z = 4, 5
        // and 6 form the gate.
        int midZ = wallLength / 2;
        for (int z = 0; z < wallLength; z++) {
            // When isGate is false this is always false, so every slice is built as solid wall.
            boolean inGateOpening = isGate && z >= midZ - 1 && z <= midZ + 1;

            for (int x = 0; x < 3; x++) {
                if (inGateOpening) {
                    // Clear gate opening
                    for (int y = 0; y <= 2; y++) {
                        // Air is set from y 0 to 2 across all three X columns of the opening,
                        // before the bars and fence gate are placed into it.
                        placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, box);
                    }
                    // Gate frame above opening
                    placeBlock(level, BlockPalette.ashwalkerBrick(random), x, 3, z, box);
                    placeBlock(level, BlockPalette.ashwalkerBrick(random), x, 4, z, box);
                    
                    // Gate bars
                    if (z == midZ - 1 || z == midZ + 1) {
                        placeBlock(level, Blocks.IRON_BARS.defaultBlockState(), x, 1, z, box);
                        placeBlock(level, Blocks.IRON_BARS.defaultBlockState(), x, 2, z, box);
                    }
                    // Gate fence in middle
                    if (z == midZ && x == 1) {
                        placeBlock(level, Blocks.OAK_FENCE_GATE.defaultBlockState(), x, 1, z, box);
                    }
                } else {
                    // Wall body: 3 wide, 5 tall
                    for (int y = 0; y < 5; y++) {
                        placeBlock(level, BlockPalette.ashwalkerBrick(random), x, y, z, box);
                    }

                    // Top battlements
                    if (x == 0 || x == 2) {
                        if (z % 2 == 0) {
                            placeBlock(level, BlockPalette.ashwalkerBrick(random), x, 5, z, box);
                        } else {
                            placeBlock(level, Blocks.STONE_BRICK_SLAB.defaultBlockState(), x, 5, z, box);
                        }
                    }
                }
            }

            // Torches along the middle of the wall top
            if (z % 4 == 0 && !inGateOpening) {
                placeBlock(level, Blocks.TORCH.defaultBlockState(), 1, 4, z, box);
            }
        }
    }
}
