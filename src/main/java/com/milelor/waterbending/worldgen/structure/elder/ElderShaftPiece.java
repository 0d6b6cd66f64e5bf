/*
 * Builds a square vertical shaft 41 layers deep, with one wall block on each side of a 4 by 4
 * hollow. getWorldY is shifted so that local y 0 is the top and the shaft runs down to y =
 * -SHAFT_DEPTH. postProcess fills the layers from the top down, then adds a floor below and clears
 * the layer above the top.
 */
package com.milelor.waterbending.worldgen.structure.elder;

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

public class ElderShaftPiece extends StructurePiece {

    private static final int SHAFT_DEPTH = 40;
    private static final int SHAFT_WIDTH = 4;

    public ElderShaftPiece(BlockPos topPos, RandomSource random) {
        // The box is SHAFT_WIDTH + 2 blocks across in x and z and runs from SHAFT_DEPTH below
        // topPos to one above it.
        super(ModStructurePieces.ELDER_SHAFT_PIECE.get(), 0, new BoundingBox(
                topPos.getX(), topPos.getY() - SHAFT_DEPTH, topPos.getZ(),
                topPos.getX() + SHAFT_WIDTH + 1, topPos.getY() + 1, topPos.getZ() + SHAFT_WIDTH + 1));
        setOrientation(Direction.NORTH);
    }

    public ElderShaftPiece(CompoundTag tag) {
        super(ModStructurePieces.ELDER_SHAFT_PIECE.get(), tag);
    }

    /** Local y 0 is the top, SHAFT_DEPTH above the box's bottom; the shaft is built below it. */
    @Override
    protected int getWorldY(int y) {
        // With topPos.getY() = 60 the box's minY is 20, so local y = -40 maps to 20 and local y =
        // 1 maps to 61, the box's top.
        return super.getWorldY(y + SHAFT_DEPTH);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager mgr, ChunkGenerator gen, RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
        // On even layers, wall blocks become inscriptions except at the four corner columns, where
        // both tests fail, so the corners stay prismarine. Because y is never above 0, odd layers
        // give y % 2 = -1, never 0. From y = 0 down to -40 this makes 21 inscribed rings.
        for (int y = 0; y >= -SHAFT_DEPTH; y--) {
            for (int x = 0; x <= SHAFT_WIDTH + 1; x++) {
                for (int z = 0; z <= SHAFT_WIDTH + 1; z++) {
                    boolean isWall = x == 0 || x == SHAFT_WIDTH + 1 || z == 0 || z == SHAFT_WIDTH + 1;

                    if (isWall) {
                        if (y % 2 == 0 && (x == 0 || x == SHAFT_WIDTH + 1) && z > 0 && z <= SHAFT_WIDTH) {
                            placeBlock(level, ModBlocks.TIDEBORN_INSCRIPTION.get().defaultBlockState(), x, y, z, box);
                        } else if (y % 2 == 0 && (z == 0 || z == SHAFT_WIDTH + 1) && x > 0 && x <= SHAFT_WIDTH) {
                            placeBlock(level, ModBlocks.TIDEBORN_INSCRIPTION.get().defaultBlockState(), x, y, z, box);
                        } else {
                            placeBlock(level, BlockPalette.elderPrismarine(random), x, y, z, box);
                        }
                    } else {
                        // Only the bottom four layers, y = -40 to -37, hold water, and the rest of
                        // the hollow is air.
                        if (y >= -SHAFT_DEPTH && y <= -SHAFT_DEPTH + 3) {
                            placeBlock(level, Blocks.WATER.defaultBlockState(), x, y, z, box);
                        } else {
                            placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, box);
                        }
                    }
                }
            }
        }

        for (int x = 0; x <= SHAFT_WIDTH + 1; x++) {
            for (int z = 0; z <= SHAFT_WIDTH + 1; z++) {
                // A solid floor one layer under the lowest one, at y = -41, spans the whole 6 by 6
                // footprint.
                placeBlock(level, Blocks.DARK_PRISMARINE.defaultBlockState(), x, -SHAFT_DEPTH - 1, z, box);
            }
        }

        // Clears the 4 by 4 hollow at y = 1, the box's top layer, above the shaft's first ring.
        for (int x = 1; x <= SHAFT_WIDTH; x++) {
            for (int z = 1; z <= SHAFT_WIDTH; z++) {
                placeBlock(level, Blocks.AIR.defaultBlockState(), x, 1, z, box);
            }
        }
    }
}
