package com.milelor.waterbending.worldgen.structure.arnis;

import com.milelor.waterbending.worldgen.structure.nbt.StructureBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Layout manager — places multiple Arnis buildings in a city grid
 * with streets, intersections, and varied building types.
 * <p>
 * Generates a network of procedural buildings with streets between them.
 *
 * @see ArnisBuildingGenerator
 * @see ArnisBuildingConfig
 */
public class ArnisCity {

    /**
     * City style preset.
     */
    public static final int STYLE_MEDIEVAL = 0;
    /**
     * Values 0..3 give every building the same style. STYLE_MIXED, or any value outside 0..3,
     * makes createConfigForStyle pick a style per building.
     */
    public static final int STYLE_MODERN = 1;
    public static final int STYLE_DESERT = 2;
    public static final int STYLE_DARK = 3;
    public static final int STYLE_MIXED = 4;

    /**
     * City layout configuration.
     */
    public static class CityConfig {

        /**
         * How many buildings to try to place.
         */
        public int buildingCount = 20;

        /**
         * How many blocks wide streets should be.
         */
        public int streetWidth = 5;

        /**
         * Minimum building dimension (width or depth).
         */
        public int minBuildingSize = 7;

        /**
         * Maximum building dimension.
         */
        public int maxBuildingSize = 14;

        /**
         * Minimum floors per building.
         */
        public int minFloors = 1;

        /**
         * Maximum floors per building.
         */
        public int maxFloors = 3;

        /**
         * Percent of buildings that should have irregular shapes (0-100).
         */
        public int irregularPercent = 30;

        /**
         * City style preset.
         */
        public int stylePreset = STYLE_MEDIEVAL;
    }

    /**
     * Place a complete city into the world.
     *
     * @param level    the world level
     * @param origin   top-left corner of the city in world coordinates
     * @param cityConfig city layout configuration
     */
    public static void generateInWorld(Level level, BlockPos origin, CityConfig cityConfig) {
        // Seeding from the origin's hash means a given origin always reproduces the same city.
        // generateToBuilder with seed origin.hashCode() builds the identical structure.
        Random rng = new Random(origin.hashCode());
        List<PlacedBuilding> buildings = layoutCity(cityConfig, rng);

        // Determine total city bounds
        int cityW = 0, cityD = 0;
        for (PlacedBuilding b : buildings) {
            // The extent is the furthest building edge plus a 2-block margin. With buildingCount 0
            // the list is empty, both values stay 0, and only a 4×4 grass pad is produced.
            cityW = Math.max(cityW, b.ox + b.width + 2);
            cityD = Math.max(cityD, b.oz + b.depth + 2);
        }

        // Generate base ground
        int sy = 30;
        // The builder is 4 blocks wider and deeper than the extent, and the grass fill over
        // 0..cityW+3 covers exactly its footprint. Height is fixed at 30.
        StructureBuilder sb = new StructureBuilder(cityW + 4, sy, cityD + 4);
        sb.fillBox(0, 0, 0, cityW + 3, 0, cityD + 3, "minecraft:grass_block");

        // Lay streets (cobblestone grid)
        layStreets(sb, cityW, cityD, cityConfig.streetWidth, lotSize(cityConfig));

        // Place each building
        for (PlacedBuilding b : buildings) {
            // Buildings come after the grass and streets, so they overwrite them where footprints
            // overlap. This rng continues from layoutCity, so adding or removing a draw there
            // changes every building's style.
            ArnisBuildingConfig config = createConfigForStyle(
                    cityConfig.stylePreset, b, rng);
            // Shape polygons are built around the local origin and moved onto their lot here.
            List<int[]> polygon = PolygonUtils.translate(b.polygon, b.ox, b.oz);
            ArnisBuildingGenerator.generate(sb, polygon, config);
        }

        sb.placeInWorld(level, origin);
    }

    /**
     * Build a city and return the StructureBuilder without placing in world.
     *
     * @param cityConfig city layout configuration
     * @param seed       random seed
     * @return the constructed StructureBuilder
     */
    public static StructureBuilder generateToBuilder(CityConfig cityConfig, long seed) {
        // This runs the same steps as generateInWorld, but with an explicit seed and no placement.
        Random rng = new Random(seed);
        List<PlacedBuilding> buildings = layoutCity(cityConfig, rng);

        int cityW = 0, cityD = 0;
        for (PlacedBuilding b : buildings) {
            cityW = Math.max(cityW, b.ox + b.width + 2);
            cityD = Math.max(cityD, b.oz + b.depth + 2);
        }

        int sy = 30;
        StructureBuilder sb = new StructureBuilder(cityW + 4, sy, cityD + 4);
        sb.fillBox(0, 0, 0, cityW + 3, 0, cityD + 3, "minecraft:grass_block");
        layStreets(sb, cityW, cityD, cityConfig.streetWidth, lotSize(cityConfig));

        for (PlacedBuilding b : buildings) {
            ArnisBuildingConfig config = createConfigForStyle(
                    cityConfig.stylePreset, b, rng);
            List<int[]> polygon = PolygonUtils.translate(b.polygon, b.ox, b.oz);
            ArnisBuildingGenerator.generate(sb, polygon, config);
        }

        return sb;
    }

    // ── Layout engine ───────────────────────────────────────────────────────

    /**
     * Lots repeat at this pitch on both axes: a street band, then room for the largest building,
     * whose outline spans maxBuildingSize + 1 blocks, so no building reaches the next band.
     */
    private static int lotSize(CityConfig cfg) {
        return cfg.streetWidth + cfg.maxBuildingSize + 1;
    }

    private static List<PlacedBuilding> layoutCity(CityConfig cfg, Random rng) {
        List<PlacedBuilding> buildings = new ArrayList<>();

        // Grid-based layout with fixed lot size
        int lotSize  = lotSize(cfg);

        // Grid dimensions to fit the requested building count
        int gridCols = (int) Math.ceil(Math.sqrt(cfg.buildingCount * 1.3));
        int gridRows = (int) Math.ceil(cfg.buildingCount / (double) gridCols);

        int placed = 0;
        for (int row = 0; row < gridRows && placed < cfg.buildingCount; row++) {
            for (int col = 0; col < gridCols && placed < cfg.buildingCount; col++) {
                // nextInt needs a positive bound, so maxBuildingSize below minBuildingSize, or
                // maxFloors below minFloors, throws IllegalArgumentException. The draw order bw,
                // bd, floors, shape is part of what a seed reproduces.
                int bw = cfg.minBuildingSize + rng.nextInt(
                        cfg.maxBuildingSize - cfg.minBuildingSize + 1);
                int bd = cfg.minBuildingSize + rng.nextInt(
                        cfg.maxBuildingSize - cfg.minBuildingSize + 1);
                int floors = cfg.minFloors + rng.nextInt(
                        cfg.maxFloors - cfg.minFloors + 1);

                // Lot origins start one street width in from 0, which leaves the first street band
                // along the city edge.
                int ox = col * lotSize + cfg.streetWidth;
                int oz = row * lotSize + cfg.streetWidth;

                // Decide building shape
                List<int[]> polygon;
                // irregularPercent 0 never produces an irregular shape, and 100 or more always
                // does.
                if (rng.nextInt(100) < cfg.irregularPercent) {
                    int shapeType = rng.nextInt(4);
                    // The default arm is required for an int switch expression; nextInt(4) only
                    // returns 0..3.
                    polygon = switch (shapeType) {
                        case 0 -> PolygonUtils.lShape(bw, bd, bw / 3, bd / 3);
                        // The stem is part of the drawn depth, keeping the T within its lot.
                        case 1 -> PolygonUtils.tShape(bw, bd - bd / 4, bw / 3, bd / 4);
                        case 2 -> PolygonUtils.uShape(bw, bd, bw / 3, bd / 3);
                        case 3 -> PolygonUtils.hexagon(Math.min(bw, bd) / 2);
                        default -> PolygonUtils.rectangle(bw, bd);
                    };
                } else {
                    polygon = PolygonUtils.rectangle(bw, bd);
                }

                // width and depth keep the drawn bw and bd, which set the city extent even for
                // irregular shapes.
                buildings.add(new PlacedBuilding(ox, oz, bw, bd, floors, polygon));
                placed++;
            }
        }

        return buildings;
    }

    // ── Street layout ───────────────────────────────────────────────────────

    private static void layStreets(StructureBuilder sb, int cityW, int cityD,
                                    int streetWidth, int lotSize) {
        for (int x = 0; x < cityW + 4; x++) {
            for (int z = 0; z < cityD + 4; z++) {
                boolean isStreet = false;

                // Streets along both axes
                // Street bands repeat every lot on both axes, one at the start of each lot, and
                // run on across the whole city.
                for (int s = 0; s * lotSize < Math.max(cityW, cityD) + 4; s++) {
                    int streetZ = s * lotSize;
                    if (z >= streetZ && z < streetZ + streetWidth) {
                        isStreet = true;
                    }
                    int streetX = s * lotSize;
                    if (x >= streetX && x < streetX + streetWidth) {
                        isStreet = true;
                    }
                }

                if (isStreet) {
                    sb.setBlock(x, 0, z, "minecraft:cobblestone");

                    // Markings along street edges
                    if (z % lotSize == 0 || z % lotSize == streetWidth - 1
                            || x % lotSize == 0 || x % lotSize == streetWidth - 1) {
                        sb.setBlock(x, 0, z, "minecraft:stone_bricks");
                    }
                }
            }
        }
    }

    // ── Building configs by style ───────────────────────────────────────────

    private static ArnisBuildingConfig createConfigForStyle(int style,
                                                             PlacedBuilding b,
                                                             Random rng) {
        ArnisBuildingConfig cfg = new ArnisBuildingConfig();
        // Each floor adds four blocks of height, so 1..3 floors give 4..12.
        cfg.buildingHeight = b.floors * 4;

        // Common settings
        cfg.hasSingleDoor = true;
        cfg.hasWindows     = true;
        cfg.generateInterior = true;
        cfg.generateRoof     = true;

        switch (style) {
            case STYLE_MEDIEVAL -> {
                // Historic: oak_planks floors, gabled or hipped roofs
                cfg.wallBlock
                        = ArnisBuildingConfig.randomWall(ArnisBuildingConfig.HISTORIC_WALL_OPTIONS,
                                rng.nextLong());
                cfg.accentBlock   = ArnisBuildingConfig.randomAccent(rng.nextLong());
                cfg.floorBlock    = "minecraft:oak_planks";
                cfg.roofPalette(rng.nextInt(2));
                cfg.wallDepthStyle = rng.nextFloat() < 0.5f
                        ? ArnisBuildingConfig.WallDepthStyle.SUBTLE_PILASTERS
                        : ArnisBuildingConfig.WallDepthStyle.HISTORIC_ORNATE;
                cfg.roofType      = rng.nextFloat() < 0.7f
                        ? ArnisBuildingConfig.RoofType.GABLED
                        : ArnisBuildingConfig.RoofType.HIPPED;
                cfg.useAccentLines = true;
            }
            case STYLE_MODERN -> {
                // Commercial: smooth stone, glass, flat roofs
                cfg.wallBlock
                        = ArnisBuildingConfig.randomWall(ArnisBuildingConfig.COMMERCIAL_WALL_OPTIONS,
                                rng.nextLong());
                cfg.accentBlock   = "minecraft:smooth_stone";
                cfg.windowBlock   = "minecraft:light_gray_stained_glass";
                cfg.floorBlock    = "minecraft:smooth_stone";
                cfg.roofPalette(4);
                cfg.wallDepthStyle = rng.nextFloat() < 0.5f
                        ? ArnisBuildingConfig.WallDepthStyle.MODERN_PILLARS
                        : ArnisBuildingConfig.WallDepthStyle.GLASS_CURTAIN;
                cfg.roofType      = ArnisBuildingConfig.RoofType.FLAT;
                cfg.hasParapet    = true;
                cfg.useAccentLines = true;
            }
            case STYLE_DESERT -> {
                // Adobe: smooth sandstone/sandstone, flat roofs
                cfg.wallBlock     = rng.nextFloat() < 0.5f
                        ? "minecraft:smooth_sandstone" : "minecraft:sandstone";
                cfg.accentBlock   = "minecraft:cut_sandstone";
                cfg.floorBlock    = "minecraft:smooth_sandstone";
                cfg.roofPalette(2);
                cfg.wallDepthStyle = ArnisBuildingConfig.WallDepthStyle.SUBTLE_PILASTERS;
                cfg.roofType      = ArnisBuildingConfig.RoofType.FLAT;
                cfg.hasChimney    = false;
            }
            case STYLE_DARK -> {
                // Industrial: blackstone accents, gray glass, dark oak floors
                cfg.wallBlock
                        = ArnisBuildingConfig.randomWall(ArnisBuildingConfig.INDUSTRIAL_WALL_OPTIONS,
                                rng.nextLong());
                cfg.accentBlock   = "minecraft:polished_blackstone";
                cfg.windowBlock   = "minecraft:gray_stained_glass";
                cfg.floorBlock    = "minecraft:dark_oak_planks";
                cfg.roofPalette(3);
                cfg.wallDepthStyle = ArnisBuildingConfig.WallDepthStyle.INSTITUTIONAL_BANDS;
                cfg.roofType      = rng.nextFloat() < 0.5f
                        ? ArnisBuildingConfig.RoofType.GABLED
                        : ArnisBuildingConfig.RoofType.FLAT;
            }
            // Any style not in 0..3 lands here. The recursive call picks from 0..3, so it recurses
            // only once and discards the cfg built above. Its extra nextInt(4) draw shifts every
            // later rng value.
            default -> {
                // Random style per building
                return createConfigForStyle(rng.nextInt(4), b, rng);
            }
        }

        return cfg;
    }

    // ── Placed building record ──────────────────────────────────────────────

    private static class PlacedBuilding {

        /**
         * ox and oz are the lot origin in city coordinates. polygon stays relative to (0, 0) until
         * it is translated.
         */
        int ox, oz;
        int width, depth;
        int floors;
        List<int[]> polygon;

        PlacedBuilding(int ox, int oz, int w, int d, int floors,
                       List<int[]> polygon) {
            this.ox = ox;
            this.oz = oz;
            this.width = w;
            this.depth = d;
            this.floors = floors;
            this.polygon = polygon;
        }
    }
}
