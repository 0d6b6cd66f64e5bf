/*
 * Holds one supplier of a structure piece type for each kind of generated piece, as public static
 * fields that start out null. Callers resolve a type through get() when a piece is built, so each
 * field must be assigned before its piece is created or read back from saved data.
 */
package com.milelor.waterbending.worldgen;

import java.util.function.Supplier;

import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Registry holder for custom {@link StructurePieceType} instances used by the NBT
 * template pipeline and all hand-coded structure pieces.
 */
public class ModStructurePieces {

    /**
     * NbtTemplatePiece calls get() on this field in both its building constructor and its
     * tag-loading constructor. It must be set before a template piece is made or a saved chunk
     * holding one is loaded.
     */
    public static Supplier<StructurePieceType> NBT_TEMPLATE_PIECE;
    public static Supplier<StructurePieceType> SURVEY_STAKE;
    public static Supplier<StructurePieceType> AQUEDUCT_FRAGMENT;
    public static Supplier<StructurePieceType> DRY_RIVERBED_PIECE;
    public static Supplier<StructurePieceType> STILL_POOL_PIECE;
    public static Supplier<StructurePieceType> CHANNEL_MAZE_PIECE;
    public static Supplier<StructurePieceType> BROKEN_CISTERN_PIECE;
    public static Supplier<StructurePieceType> CITY_PLAZA_PIECE;
    public static Supplier<StructurePieceType> CITY_BUILDING_PIECE;
    public static Supplier<StructurePieceType> CITY_STREET_PIECE;
    public static Supplier<StructurePieceType> CITY_WALL_PIECE;
    public static Supplier<StructurePieceType> ARCHIVE_PIECE;
    public static Supplier<StructurePieceType> ELDER_SHAFT_PIECE;
    public static Supplier<StructurePieceType> ELDER_ANTECHAMBER_PIECE;
    public static Supplier<StructurePieceType> ELDER_CHAMBER_PIECE;
    public static Supplier<StructurePieceType> WELLSPRING_ANTECHAMBER_PIECE;
    public static Supplier<StructurePieceType> WELLSPRING_BASIN_PIECE;
}
