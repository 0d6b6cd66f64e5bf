/*
 * Holds one building's generation settings as public mutable fields, with chainable setters so a
 * preset can be built in one expression. Block choices are kept as namespaced id strings. The
 * static arrays list candidate ids, and randomWall and randomAccent turn a seed into one of them.
 * roofPalette and roofMaterial set all four roof fields together, keeping roofBlock equal to
 * roofPlank. floorRow places a height on a 4-block cycle measured from startYOffset.
 */
package com.milelor.waterbending.worldgen.structure.arnis;

/**
 * Mutable configuration descriptor for a single Arnis building.
 * Holds wall/floor/window/accent/roof materials, heights, and feature flags.
 */
public class ArnisBuildingConfig {

    public enum RoofType {
        GABLED, HIPPED, SKILLION, PYRAMIDAL, DOME, FLAT
    }

    public enum WallDepthStyle {
        NONE,
        SUBTLE_PILASTERS,
        MODERN_PILLARS,
        INSTITUTIONAL_BANDS,
        INDUSTRIAL_BEAMS,
        HISTORIC_ORNATE,
        RELIGIOUS_BUTTRESS,
        SKYSCRAPER_FINS,
        GLASS_CURTAIN
    }

    public enum BuildingCategory {
        RESIDENTIAL, HOUSE, FARM, COMMERCIAL, OFFICE, HOTEL, INDUSTRIAL, WAREHOUSE,
        SCHOOL, HOSPITAL, RELIGIOUS, TALL_BUILDING, GLASSY_SKYSCRAPER, MODERN_SKYSCRAPER,
        HISTORIC, TOWER, GARAGE, SHED, GREENHOUSE, DEFAULT
    }

    // ---- Core geometry ----
    public boolean isGroundLevel = true;
    /**
     * Defaults describe a plain building: 8 high, at ground level, with zero offsets.
     */
    public int buildingHeight = 8;
    public boolean isTallBuilding = false;
    public int startYOffset = 0;
    public int absTerrainOffset = 0;

    // ---- Materials ----
    public String wallBlock = "minecraft:stone_bricks";
    /**
     * Block ids are held as namespaced strings, not resolved block states.
     */
    public String floorBlock = "minecraft:oak_planks";
    public String windowBlock = "minecraft:glass";
    public String accentBlock = "minecraft:polished_andesite";
    public String roofBlock = "minecraft:dark_oak_planks";

    // ---- Window / accent controls ----
    public boolean useVerticalWindows = false;
    public boolean useHorizontalWindows = false;
    public boolean useAccentRoofLine = true;
    public boolean useAccentLines = true;
    public boolean useVerticalAccent = false;
    public boolean isAbandonedBuilding = false;
    public boolean hasWindows = true;
    public boolean hasGarageDoor = false;
    public boolean hasSingleDoor = true;
    public boolean hasParapet = false;
    public boolean hasChimney = true;
    public boolean hasLobbyBase = false;
    /**
     * generateRoof has no chainable setter, and neither do isGroundLevel and absTerrainOffset;
     * these are changed by assigning the field.
     */
    public boolean generateRoof = true;
    public boolean generateInterior = true;

    // ---- Identity / style ----
    public BuildingCategory category = BuildingCategory.RESIDENTIAL;
    public WallDepthStyle wallDepthStyle = WallDepthStyle.SUBTLE_PILASTERS;
    public RoofType roofType = RoofType.GABLED;
    /**
     * These defaults match ROOF_PALETTES[0], and roofBlock starts equal to roofPlank.
     */
    public String roofStair = "minecraft:dark_oak_stairs";
    public String roofSlab = "minecraft:dark_oak_slab";
    public String roofPlank = "minecraft:dark_oak_planks";

    // Position of height h within a repeating 4-block cycle, never negative
    public int floorRow(int h) {
        // Java's % keeps the dividend's sign, so adding 4 and taking % 4 again lifts negatives.
        // With startYOffset 0, h = 1 gives -1 and then 3, h = 2 gives 0, and h = 6 gives 0 again.
        return ((h - startYOffset - 2) % 4 + 4) % 4;
    }

    // ---- Fluent builder methods ----
    public ArnisBuildingConfig wall(String b) { wallBlock = b; return this; }
    /**
     * Each setter assigns one field and returns this, so calls chain; no value is checked.
     */
    public ArnisBuildingConfig floor(String b) { floorBlock = b; return this; }
    public ArnisBuildingConfig window(String b) { windowBlock = b; return this; }
    public ArnisBuildingConfig accent(String b) { accentBlock = b; return this; }
    /**
     * Takes the stairs, slab and planks ids in that order, and copies the planks id into roofBlock
     * too.
     */
    public ArnisBuildingConfig roofMaterial(String s, String sl, String p) {
        roofStair = s; roofSlab = sl; roofPlank = p; roofBlock = p; return this;
    }
    public ArnisBuildingConfig height(int h) { buildingHeight = h; return this; }
    public ArnisBuildingConfig startY(int y) { startYOffset = y; return this; }
    public ArnisBuildingConfig depth(WallDepthStyle s) { wallDepthStyle = s; return this; }
    public ArnisBuildingConfig roof(RoofType t) { roofType = t; return this; }
    public ArnisBuildingConfig cat(BuildingCategory c) { category = c; return this; }
    public ArnisBuildingConfig tall(boolean t) { isTallBuilding = t; return this; }
    public ArnisBuildingConfig verticalWindows(boolean b) { useVerticalWindows = b; return this; }
    public ArnisBuildingConfig horizontalWindows(boolean b) { useHorizontalWindows = b; return this; }
    public ArnisBuildingConfig accentRoofLine(boolean b) { useAccentRoofLine = b; return this; }
    public ArnisBuildingConfig accentLines(boolean b) { useAccentLines = b; return this; }
    public ArnisBuildingConfig verticalAccent(boolean b) { useVerticalAccent = b; return this; }
    public ArnisBuildingConfig windows(boolean b) { hasWindows = b; return this; }
    public ArnisBuildingConfig garageDoor(boolean b) { hasGarageDoor = b; return this; }
    public ArnisBuildingConfig singleDoor(boolean b) { hasSingleDoor = b; return this; }
    public ArnisBuildingConfig parapet(boolean b) { hasParapet = b; return this; }
    public ArnisBuildingConfig chimney(boolean b) { hasChimney = b; return this; }
    public ArnisBuildingConfig lobbyBase(boolean b) { hasLobbyBase = b; return this; }
    public ArnisBuildingConfig abandoned(boolean b) { isAbandonedBuilding = b; return this; }
    public ArnisBuildingConfig interior(boolean b) { generateInterior = b; return this; }

    // ---- Palette presets ----
    public static final String[] RESIDENTIAL_WALL_OPTIONS = {
        "minecraft:bricks", "minecraft:stone_bricks", "minecraft:white_terracotta",
        "minecraft:brown_terracotta", "minecraft:sandstone", "minecraft:smooth_sandstone",
        "minecraft:quartz_bricks", "minecraft:mud_bricks", "minecraft:polished_granite",
        "minecraft:end_stone_bricks", "minecraft:brown_concrete", "minecraft:deepslate_bricks",
        "minecraft:gray_concrete", "minecraft:gray_terracotta", "minecraft:light_blue_terracotta",
        "minecraft:light_gray_concrete", "minecraft:light_gray_terracotta", "minecraft:nether_bricks",
        "minecraft:polished_andesite", "minecraft:polished_blackstone", "minecraft:polished_blackstone_bricks",
        "minecraft:polished_deepslate", "minecraft:quartz_block", "minecraft:white_concrete"
    };

    /**
     * Like the residential list, these are wall candidates for randomWall, which indexes by seed
     * modulo the array size. The sizes are 24 residential, 8 commercial, 7 industrial, 8
     * religious, 8 institutional, 6 farm and 10 historic.
     */
    public static final String[] COMMERCIAL_WALL_OPTIONS = {
        "minecraft:white_concrete", "minecraft:light_gray_concrete", "minecraft:gray_concrete",
        "minecraft:polished_andesite", "minecraft:smooth_stone", "minecraft:quartz_block",
        "minecraft:quartz_bricks", "minecraft:stone_bricks"
    };

    public static final String[] INDUSTRIAL_WALL_OPTIONS = {
        "minecraft:gray_concrete", "minecraft:light_gray_concrete", "minecraft:stone",
        "minecraft:smooth_stone", "minecraft:polished_andesite", "minecraft:deepslate_bricks",
        "minecraft:blackstone"
    };

    public static final String[] RELIGIOUS_WALL_OPTIONS = {
        "minecraft:stone_bricks", "minecraft:chiseled_stone_bricks", "minecraft:quartz_block",
        "minecraft:white_concrete", "minecraft:sandstone", "minecraft:smooth_sandstone",
        "minecraft:polished_diorite", "minecraft:end_stone_bricks"
    };

    public static final String[] INSTITUTIONAL_WALL_OPTIONS = {
        "minecraft:white_concrete", "minecraft:light_gray_concrete", "minecraft:quartz_bricks",
        "minecraft:stone_bricks", "minecraft:polished_andesite", "minecraft:smooth_stone",
        "minecraft:sandstone", "minecraft:end_stone_bricks"
    };

    public static final String[] FARM_WALL_OPTIONS = {
        "minecraft:oak_planks", "minecraft:spruce_planks", "minecraft:dark_oak_planks",
        "minecraft:cobblestone", "minecraft:stone", "minecraft:mud_bricks"
    };

    public static final String[] HISTORIC_WALL_OPTIONS = {
        "minecraft:stone_bricks", "minecraft:cracked_stone_bricks", "minecraft:chiseled_stone_bricks",
        "minecraft:cobblestone", "minecraft:polished_blackstone_bricks", "minecraft:deepslate_bricks",
        "minecraft:polished_andesite", "minecraft:andesite", "minecraft:smooth_stone", "minecraft:bricks"
    };

    /**
     * Six accent ids, indexed by randomAccent.
     */
    public static final String[] ACCENT_BLOCK_OPTIONS = {
        "minecraft:polished_andesite", "minecraft:smooth_stone", "minecraft:stone_bricks",
        "minecraft:mud_bricks", "minecraft:andesite", "minecraft:chiseled_stone_bricks"
    };

    /**
     * Each row holds stairs, slab and planks, the order roofPalette reads them in.
     */
    public static final String[][] ROOF_PALETTES = {
        {"minecraft:dark_oak_stairs", "minecraft:dark_oak_slab", "minecraft:dark_oak_planks"},
        {"minecraft:spruce_stairs", "minecraft:spruce_slab", "minecraft:spruce_planks"},
        {"minecraft:acacia_stairs", "minecraft:acacia_slab", "minecraft:acacia_planks"},
        {"minecraft:deepslate_tile_stairs", "minecraft:deepslate_tile_slab", "minecraft:deepslate_tiles"},
        {"minecraft:stone_brick_stairs", "minecraft:stone_brick_slab", "minecraft:stone_bricks"}
    };

    /**
     * An index outside 0 to 4 changes nothing and still returns this, so a chain continues with
     * the current roof.
     */
    public ArnisBuildingConfig roofPalette(int idx) {
        if (idx >= 0 && idx < ROOF_PALETTES.length) {
            roofStair = ROOF_PALETTES[idx][0];
            roofSlab = ROOF_PALETTES[idx][1];
            roofPlank = ROOF_PALETTES[idx][2];
            roofBlock = ROOF_PALETTES[idx][2];
        }
        return this;
    }

    public static String randomWall(String[] palette, long seed) {
        // Masking with 0x7FFFFFFF keeps the low 31 bits, so the index is never negative. For
        // example, seed -1 becomes 2147483647, and % 24 over RESIDENTIAL_WALL_OPTIONS gives 7,
        // mud_bricks. Seeds that differ only above bit 30 pick the same entry, and an empty array
        // makes the modulo throw ArithmeticException.
        return palette[(int) ((seed & 0x7FFFFFFFL) % palette.length)];
    }

    public static String randomAccent(long seed) {
        // Applies the same masking as randomWall over six entries: seed 10 gives 10 % 6 = 4,
        // andesite.
        return ACCENT_BLOCK_OPTIONS[(int) ((seed & 0x7FFFFFFFL) % ACCENT_BLOCK_OPTIONS.length)];
    }
}
