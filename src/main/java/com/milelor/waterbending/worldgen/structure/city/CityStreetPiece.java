/*
 * Builds a straight street section running along Z in code, with a configurable width and length.
 * It saves the width and length so that a reloaded piece redraws the same section. postProcess
 * clears six layers above the road, paves the middle with cobblestone and the two outer columns
 * with gravel, and puts lamp posts along both edges. The lamps on the two sides are staggered.
 */
package com.milelor.waterbending.worldgen.structure.city;

import com.milelor.waterbending.worldgen.ModStructurePieces;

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

public class CityStreetPiece extends StructurePiece {
    /**
     * The width runs along X and the length along Z. Both values are read again in postProcess, so
     * they must match the bounding box the constructor built.
     */
    private int streetWidth;
    private int streetLength;

    public CityStreetPiece(BlockPos pos, int width, int length, RandomSource random) {
        // The height is fixed at six layers, from pos.y to pos.y + 5, which matches the clearing
        // loop in postProcess.
        super(ModStructurePieces.CITY_STREET_PIECE.get(), 0, new BoundingBox(
            pos.getX(), pos.getY(), pos.getZ(),
            pos.getX() + width - 1, pos.getY() + 5, pos.getZ() + length - 1));
        setOrientation(Direction.NORTH);
        this.streetWidth = width;
        this.streetLength = length;
    }

    public CityStreetPiece(CompoundTag tag) {
        super(ModStructurePieces.CITY_STREET_PIECE.get(), tag);
        // If a tag is missing, the saved piece falls back to 6 wide and 10 long. The inherited
        // bounding box is restored separately by the superclass constructor.
        this.streetWidth = tag.getIntOr("streetWidth", 6);
        this.streetLength = tag.getIntOr("streetLength", 10);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("streetWidth", streetWidth);
        tag.putInt("streetLength", streetLength);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator chunkGen,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {

        // Street surface
        for (int x = 0; x < streetWidth; x++) {
            for (int z = 0; z < streetLength; z++) {
                // Clear air above
                for (int y = 1; y <= 5; y++) {
                    placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, box);
                }

                // Cobblestone surface with gravel edges
                if (x == 0 || x == streetWidth - 1) {
                    placeBlock(level, Blocks.GRAVEL.defaultBlockState(), x, 0, z, box);
                } else {
                    placeBlock(level, Blocks.COBBLESTONE.defaultBlockState(), x, 0, z, box);
                }
            }
        }

        // Street lamps every 8 blocks
        for (int z = 4; z < streetLength - 2; z += 8) {
            // Left lamp post
            placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), 0, 1, z, box);
            placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), 0, 2, z, box);
            placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), 0, 3, z, box);
            placeBlock(level, Blocks.LANTERN.defaultBlockState(), 0, 4, z, box);

            // Right lamp post (offset by 4)
            if (z + 4 < streetLength - 2) {
                int rz = z + 4;
                placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), streetWidth - 1, 1, rz, box);
                placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), streetWidth - 1, 2, rz, box);
                placeBlock(level, Blocks.OAK_FENCE.defaultBlockState(), streetWidth - 1, 3, rz, box);
                placeBlock(level, Blocks.LANTERN.defaultBlockState(), streetWidth - 1, 4, rz, box);
            }
        }
    }
}
