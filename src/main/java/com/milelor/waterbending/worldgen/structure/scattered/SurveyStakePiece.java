/*
 * Places one four-block marker column at a given position. The constructor fixes a box with its
 * base at pos, and postProcess fills that column from bottom to top in local coordinates. No extra
 * state is saved, because the box alone fixes where the column goes.
 */
package com.milelor.waterbending.worldgen.structure.scattered;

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

/**
 * A lone survey marker: three polished deepslate blocks topped with prismarine.
 */
public class SurveyStakePiece extends StructurePiece {
    public SurveyStakePiece(BlockPos pos, RandomSource random) {
        // The box is one block wide in X and Z and spans pos.getY() to pos.getY() + 3 inclusive,
        // which is exactly the four cells postProcess writes.
        super(ModStructurePieces.SURVEY_STAKE.get(), 0, new BoundingBox(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY() + 3, pos.getZ()));
        setOrientation(Direction.NORTH);
    }

    public SurveyStakePiece(CompoundTag tag) {
        super(ModStructurePieces.SURVEY_STAKE.get(), tag);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        // No additional state to persist.
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager mgr, ChunkGenerator gen, RandomSource random,
                            BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
        // placeBlock writes only cells inside the chunk box passed in, so the column appears when
        // the chunk holding its X and Z is processed.
        placeBlock(level, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), 0, 0, 0, box);
        placeBlock(level, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), 0, 1, 0, box);
        placeBlock(level, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), 0, 2, 0, box);
        placeBlock(level, Blocks.PRISMARINE.defaultBlockState(), 0, 3, 0, box);
    }
}
