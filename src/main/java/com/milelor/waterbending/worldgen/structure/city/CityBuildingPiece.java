/*
 * Builds one rectangular city building in code, block by block, sized by its building type. A
 * piece is either created with a position and type or rebuilt from saved NBT, and only the type's
 * ordinal is stored. postProcess lays the floor, walls, cleared interior and roof in one pass over
 * the footprint. It then overwrites parts of the shell with a door, windows and a lantern. Last,
 * it hands the absolute corner and footprint to the matching BuildingTemplates furnishing routine.
 * Each placement is clipped to the box passed into postProcess.
 */
package com.milelor.waterbending.worldgen.structure.city;

import com.milelor.waterbending.worldgen.ModStructurePieces;
import com.milelor.waterbending.worldgen.structure.util.BlockPalette;
import com.milelor.waterbending.worldgen.structure.util.BuildingTemplates;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class CityBuildingPiece extends StructurePiece {

    /**
     * Each constant fixes the footprint (width along X, depth along Z) and the total height
     * including the floor and roof layers. The ordinal is what gets saved, so reordering or
     * inserting constants changes which type existing saved pieces load as.
     */
    public enum BuildingType {
        HOUSE(8, 8, 5),
        SHOP(10, 8, 5),
        SCHOOL(12, 10, 6),
        INN(12, 12, 7),
        BARRACKS(14, 8, 5),
        CHAPEL(10, 14, 8),
        LIBRARY(10, 10, 6);

        public final int width, depth, height;
        BuildingType(int w, int d, int h) { width = w; depth = d; height = h; }
    }

    private BuildingType buildingType;

    /**
     * The bounding box is inclusive at both ends; e.g. a HOUSE at (100, 64, 200) spans (100, 64,
     * 200) to (107, 68, 207). The random argument is not used here.
     */
    public CityBuildingPiece(BlockPos pos, RandomSource random, BuildingType type) {
        super(ModStructurePieces.CITY_BUILDING_PIECE.get(), 0, new BoundingBox(
            pos.getX(), pos.getY(), pos.getZ(),
            pos.getX() + type.width - 1, pos.getY() + type.height - 1, pos.getZ() + type.depth - 1));
        setOrientation(Direction.NORTH);
        this.buildingType = type;
    }

    public CityBuildingPiece(CompoundTag tag) {
        super(ModStructurePieces.CITY_BUILDING_PIECE.get(), tag);
        // A missing tag falls back to ordinal 0, which is HOUSE. A stored ordinal outside the
        // enum's range would throw an ArrayIndexOutOfBoundsException.
        this.buildingType = BuildingType.values()[tag.getIntOr("buildingType", 0)];
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("buildingType", this.buildingType.ordinal());
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator chunkGen,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {

        // All coordinates below are local to the piece. placeBlock maps them through the bounding
        // box and the NORTH orientation, and skips any block outside the given box, so a building
        // that spans chunks is completed across several calls.
        int w = buildingType.width;
        int d = buildingType.depth;
        int h = buildingType.height;

        // Floor
        for (int x = 0; x < w; x++) {
            for (int z = 0; z < d; z++) {
                placeBlock(level, Blocks.OAK_PLANKS.defaultBlockState(), x, 0, z, box);
                // Walls, clear interior
                for (int y = 1; y < h - 1; y++) {
                    // Only the outer ring of the footprint gets bricks. Every interior column is
                    // set to air from y = 1 up to h - 2, which wipes terrain that was already
                    // inside the shell.
                    if (x == 0 || x == w - 1 || z == 0 || z == d - 1) {
                        placeBlock(level, BlockPalette.ashwalkerBrick(random), x, y, z, box);
                    } else {
                        placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, box);
                    }
                }
                // Roof
                if (x == 0) {
                    // The west and east roof edges use bottom-half stairs facing inward, and the
                    // slabs in between lie along the top layer at y = h - 1.
                    placeBlock(level, Blocks.OAK_STAIRS.defaultBlockState()
                        .setValue(StairBlock.FACING, Direction.EAST)
                        .setValue(StairBlock.HALF, Half.BOTTOM), x, h - 1, z, box);
                } else if (x == w - 1) {
                    placeBlock(level, Blocks.OAK_STAIRS.defaultBlockState()
                        .setValue(StairBlock.FACING, Direction.WEST)
                        .setValue(StairBlock.HALF, Half.BOTTOM), x, h - 1, z, box);
                } else {
                    placeBlock(level, Blocks.OAK_SLAB.defaultBlockState(), x, h - 1, z, box);
                }
            }
        }

        // Door
        int doorX = w / 2;
        // The door sits in the middle of the south wall (z = d - 1), with the lower half at y 1
        // and the upper half at y 2, replacing two wall bricks; e.g. for a HOUSE, w = 8, so doorX
        // = 4.
        placeBlock(level, Blocks.OAK_DOOR.defaultBlockState()
            .setValue(DoorBlock.FACING, Direction.SOUTH)
            .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), doorX, 1, d - 1, box);
        placeBlock(level, Blocks.OAK_DOOR.defaultBlockState()
            .setValue(DoorBlock.FACING, Direction.SOUTH)
            .setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), doorX, 2, d - 1, box);

        // Windows
        for (int wz = 2; wz < d - 2; wz += 3) {
            placeBlock(level, Blocks.GLASS_PANE.defaultBlockState(), 0, 2, wz, box);
            placeBlock(level, Blocks.GLASS_PANE.defaultBlockState(), w - 1, 2, wz, box);
        }
        // The two front windows go two blocks either side of the door, and only if they stay clear
        // of the corner columns; for a HOUSE, doorX = 4 gives panes at x = 2 and x = 6, because 2
        // > 0 and 6 < 7.
        if (doorX > 2) placeBlock(level, Blocks.GLASS_PANE.defaultBlockState(), doorX - 2, 2, d - 1, box);
        if (doorX + 2 < w - 1) placeBlock(level, Blocks.GLASS_PANE.defaultBlockState(), doorX + 2, 2, d - 1, box);

        // Lantern inside
        placeBlock(level, Blocks.LANTERN.defaultBlockState(), w / 2, h - 2, d / 2, box);

        // Furnish interior
        int bx = this.boundingBox.minX();
        int by = this.boundingBox.minY();
        int bz = this.boundingBox.minZ();
        switch (buildingType) {
            case HOUSE -> BuildingTemplates.furnishHouse(this, level, box, random, bx, by, bz, w, d);
            case SHOP -> BuildingTemplates.furnishShop(this, level, box, random, bx, by, bz, w, d);
            case SCHOOL -> BuildingTemplates.furnishSchool(this, level, box, random, bx, by, bz, w, d);
            case INN -> BuildingTemplates.furnishInn(this, level, box, random, bx, by, bz, w, d);
            case BARRACKS -> BuildingTemplates.furnishBarracks(this, level, box, random, bx, by, bz, w, d);
            case CHAPEL -> BuildingTemplates.furnishChapel(this, level, box, random, bx, by, bz, w, d);
            case LIBRARY -> BuildingTemplates.furnishLibrary(this, level, box, random, bx, by, bz, w, d);
        }
    }

    /**
     * Picks each of the seven types with equal probability.
     */
    public static BuildingType randomType(RandomSource random) {
        BuildingType[] types = BuildingType.values();
        return types[random.nextInt(types.length)];
    }
}
