/*
 * Builds a short broken aqueduct span three blocks wide. The constructor rolls a random length and
 * pier height into the bounding box, and the fields read them back from it. postProcess then
 * raises piers at both ends, lays a deck and cap between them, and clears cells above. Length and
 * height are saved, so a reloaded piece keeps its dimensions, while bricks, gaps and air come from
 * the random passed to postProcess.
 */
package com.milelor.waterbending.worldgen.structure.scattered;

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
 * Small broken aqueduct arches. Length, height and gaps are chosen with
 * {@link RandomSource}, so fragments vary.
 */
public class AqueductFragmentPiece extends StructurePiece {
    private final int length;
    private final int height;

    public AqueductFragmentPiece(BlockPos pos, RandomSource random) {
        super(ModStructurePieces.AQUEDUCT_FRAGMENT.get(), 0, makeBounds(pos, random));
        setOrientation(Direction.NORTH);
        // Length and height are read back from the box makeBounds drew, so the fragment fills it.
        this.length = boundingBox.maxZ() - boundingBox.minZ();
        // makeBounds adds three above the pier height, so subtracting three recovers it. With h
        // rolled as 10, maxY minus minY is 13 and height is 10. That leaves local Y 10, 11 and 12
        // for the deck, cap and air layer.
        this.height = boundingBox.maxY() - boundingBox.minY() - 3;
    }

    public AqueductFragmentPiece(CompoundTag tag) {
        super(ModStructurePieces.AQUEDUCT_FRAGMENT.get(), tag);
        // A tag without these keys falls back to 10 for each.
        this.length = tag.getIntOr("Length", 10);
        this.height = tag.getIntOr("Height", 10);
    }

    private static BoundingBox makeBounds(BlockPos pos, RandomSource random) {
        // Length runs 5 to 20 and height 8 to 15. BoundingBox maxima are inclusive, so the box
        // covers len + 1 blocks in Z, which matches the z <= length loops.
        int len = 5 + random.nextInt(16);
        int h = 8 + random.nextInt(8);
        return new BoundingBox(pos.getX(), pos.getY(), pos.getZ(),
            pos.getX() + 2, pos.getY() + h + 3, pos.getZ() + len);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.putInt("Length", length);
        tag.putInt("Height", height);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager mgr, ChunkGenerator gen, RandomSource random,
                            BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
        for (int y = 0; y < height; y++) {
            placeBlock(level, BlockPalette.aqueductBrick(random), 0, y, 0, box);
            placeBlock(level, BlockPalette.aqueductBrick(random), 2, y, 0, box);
            placeBlock(level, BlockPalette.aqueductBrick(random), 0, y, length, box);
            placeBlock(level, BlockPalette.aqueductBrick(random), 2, y, length, box);
        }

        for (int z = 0; z <= length; z++) {
            // A skipped column draws one float and places no deck or cap there, which also shifts
            // every later draw from this random.
            if (random.nextFloat() < 0.15F) {
                continue; // Randomly leave gaps in the arch.
            }
            placeBlock(level, BlockPalette.aqueductBrick(random), 0, height, z, box);
            placeBlock(level, BlockPalette.aqueductBrick(random), 1, height + 1, z, box);
            placeBlock(level, BlockPalette.aqueductBrick(random), 2, height, z, box);
        }

        for (int z = 0; z <= length; z++) {
            // About 60 percent of the cells one above the cap are set to air, replacing whatever
            // is already there.
            if (random.nextFloat() < 0.6F) {
                placeBlock(level, Blocks.AIR.defaultBlockState(), 1, height + 2, z, box);
            }
        }
    }
}
