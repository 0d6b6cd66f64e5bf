package com.milelor.waterbending.worldgen.structure.arnis;

import com.milelor.waterbending.worldgen.structure.nbt.StructureBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Generates buildings from polygon outlines using the Arnis-style approach.
 *
 * Takes a polygon outline, building config, and StructureBuilder.
 * Produces: foundation, walls, floors, roof, doors, windows, and interior.
 */
public class ArnisBuildingGenerator {

    /**
     * Generate a building from a polygon outline and config.
     * The polygon should be a closed ring (first == last point).
     *
     * @param sb the structure builder
     * @param polygon closed polygon as list of [x, z] points (first and last should be same)
     * @param config the building configuration
     */
    public static void generate(StructureBuilder sb, List<int[]> polygon, ArnisBuildingConfig config) {
        // Get the wall outline lines between consecutive polygon vertices
        List<int[]> wallOutline = traceWallOutline(polygon, config.startYOffset);

        // Get floor area (filled polygon)
        List<int[]> floorArea = FloodFill.fill(polygon);

        // Place foundation / floor
        for (int[] pos : floorArea) {
            sb.setBlock(pos[0], config.startYOffset, pos[1], config.floorBlock);
        }

        // Place outline at foundation level
        for (int[] pos : wallOutline) {
            sb.setBlock(pos[0], config.startYOffset, pos[1], config.wallBlock);
        }

        // Build walls per polygon segment so each can face its outward normal
        boolean hasSlopedRoof = (config.roofType != ArnisBuildingConfig.RoofType.FLAT);
        buildWallRing(sb, polygon, config, hasSlopedRoof);

        // Floor levels
        int floorsCount = config.buildingHeight / 4;
        // Starts at 1 because the ground floor is already laid at startYOffset.
        for (int f = 1; f < floorsCount; f++) {
            int floorY = config.startYOffset + f * 4 + 1;
            for (int[] pos : floorArea) {
                sb.setBlock(pos[0], floorY, pos[1], config.floorBlock);
            }

            // Hanging lantern near the floor center
            if (!floorArea.isEmpty()) {
                // Middle entry of the fill list, not the geometric centre; for concave shapes it
                // can lie near a wall.
                int[] mid = floorArea.get(floorArea.size() / 2);
                sb.setBlock(mid[0], floorY + 3, mid[1], "minecraft:lantern", "hanging=true");
            }
        }

        // Interior furnishing
        if (config.generateInterior && !floorArea.isEmpty()) {
            int[] bb = PolygonUtils.boundingBox(polygon);
            for (int f = 0; f < floorsCount; f++) {
                // The ground floor is the foundation at startYOffset; the upper ones are laid above.
                int floorY = f == 0 ? config.startYOffset : config.startYOffset + f * 4 + 1;
                ArnisBuildingInterior.furnish(sb, floorArea, bb[0], bb[1], floorY, f,
                    config.wallBlock, config.isAbandonedBuilding);
            }
        }

        // Top outline (flat roofs only)
        if (!hasSlopedRoof) {
            // For flat roofs, top outline at roof level
            String roofLineBlock = config.useAccentRoofLine ? config.accentBlock : config.wallBlock;
            int roofLineY = config.startYOffset + config.buildingHeight + 1;
            for (int[] pos : wallOutline) {
                sb.setBlock(pos[0], roofLineY, pos[1], roofLineBlock);
            }
        }

        // Roof
        if (config.generateRoof) {
            // Roof starts one above the wall top, the same height as the flat-roof ring block.
            int roofBaseY = config.startYOffset + config.buildingHeight + 1;
            generateRoof(sb, floorArea, wallOutline, config, roofBaseY);
        }

        // Doors
        generateDoors(sb, wallOutline, config);

        // Parapets for flat roof
        if (config.hasParapet && config.roofType == ArnisBuildingConfig.RoofType.FLAT) {
            // Parapet sits two above the wall top, above the roof ring.
            int parapetY = config.startYOffset + config.buildingHeight + 2;
            for (int[] pos : wallOutline) {
                sb.setBlock(pos[0], parapetY, pos[1], "minecraft:stone_brick_wall");
            }
        }

        // Residential decorations
        if (config.category == ArnisBuildingConfig.BuildingCategory.RESIDENTIAL
                || config.category == ArnisBuildingConfig.BuildingCategory.HOUSE) {
            generateResidentialDecorations(sb, polygon, config);
        }
    }

    /**
     * Trace wall outline lines between consecutive polygon vertices.
     * Uses Bresenham to connect consecutive points.
     */
    private static List<int[]> traceWallOutline(List<int[]> polygon, int y) {
        List<int[]> outline = new ArrayList<>();
        // Stops one short because the closing point repeats the first; consecutive segments share
        // an endpoint, so corner cells appear twice in the outline.
        for (int i = 0; i < polygon.size() - 1; i++) {
            int[] p1 = polygon.get(i);
            int[] p2 = polygon.get(i + 1);
            List<int[]> line = Bresenham.lineXZ(p1[0], p1[1], p2[0], p2[1], y);
            for (int[] pt : line) {
                outline.add(new int[]{pt[0], pt[2]}); // drop Y for 2D list
            }
        }
        return outline;
    }

    /**
     * Build walls per polygon segment, computing the outward normal per segment
     * to place depth features.
     */
    private static void buildWallRing(StructureBuilder sb, List<int[]> polygon,
                                       ArnisBuildingConfig config, boolean hasSlopedRoof) {
        for (int i = 0; i < polygon.size() - 1; i++) {
            int[] p1 = polygon.get(i);
            int[] p2 = polygon.get(i + 1);
            List<int[]> bresenhamPoints = Bresenham.lineXZ(p1[0], p1[1], p2[0], p2[1],
                config.startYOffset);

            // Normal is taken from the polygon's winding, so it points outward on concave shapes too.
            int[] outN = PolygonUtils.outwardNormal(p1, p2, polygon);
            int outNX = outN[0];
            int outNZ = outN[1];
            // Facing direction for stairs (horizontal outward)
            String facing = normalToFacing(outNX, outNZ);

            for (int[] pt : bresenhamPoints) {
                int bx = pt[0];
                int bz = pt[2]; // pt is [x, y, z] from 3D Bresenham

                // Place wall blocks at each height
                for (int h = config.startYOffset + 1; h <= config.startYOffset + config.buildingHeight; h++) {
                    String block = determineWallBlockAtPosition(bx, h, bz, config);
                    sb.setBlock(bx, h, bz, block);
                }

                // Top ring block (one above wall top) for flat roofs
                if (!hasSlopedRoof) {
                    String roofLineBlock = config.useAccentRoofLine ? config.accentBlock : config.wallBlock;
                    sb.setBlock(bx, config.startYOffset + config.buildingHeight + 1, bz, roofLineBlock);
                }

                // Compute mod6 for depth features
                int mod6 = remEuclid6(bx + bz);

                // Depth features based on wallDepthStyle
                placeDepthFeatures(sb, config, bx, bz, mod6, outNX, outNZ, facing, 0);
            }
        }
    }

    /**
     * Determine wall block type at a specific position and height.
     */
    public static String determineWallBlockAtPosition(int bx, int h, int bz, ArnisBuildingConfig config) {
        int floorRow = config.floorRow(h);
        if (!config.hasWindows) {
            // The first row above the foundation never gets accent or window blocks.
            boolean aboveFloor = h > config.startYOffset + 1;
            boolean useAccentLine = config.useAccentLines && aboveFloor && floorRow == 0;
            return useAccentLine ? config.accentBlock : config.wallBlock;
        }

        boolean aboveFloor = h > config.startYOffset + 1;

        if (config.useHorizontalWindows) {
            // Modern glass facade: solid base, then horizontal glass bands
            if (aboveFloor && config.hasLobbyBase && h <= config.startYOffset + 5) {
                return config.wallBlock; // solid lobby base
            }
            if (aboveFloor && floorRow == 0) {
                return config.accentBlock; // floor separator line
            }
            if (aboveFloor) {
                return config.windowBlock; // glass band
            }
            return config.wallBlock;
        }

        if (config.category == ArnisBuildingConfig.BuildingCategory.TOWER) {
            // Tower: narrow slit windows (every fourth position)
            boolean isSlit = aboveFloor && (floorRow == 1 || floorRow == 2)
                    && ((bx + bz) % 4 + 4) % 4 == 1;
            if (isSlit) return config.windowBlock;
            boolean useAccentLine = config.useAccentLines && aboveFloor && floorRow == 0;
            return useAccentLine ? config.accentBlock : config.wallBlock;
        }

        if (config.isTallBuilding && config.useVerticalWindows) {
            // Modern tall buildings: windows checkerboard on both axes (both sides same)
            if (aboveFloor && ((bx + bz) % 2 == 0)) {
                return config.windowBlock;
            }
            return config.wallBlock;
        }

        // Standard windows
        boolean isWindowPosition = aboveFloor && floorRow != 0 && remEuclid6(bx + bz) < 3;
        if (isWindowPosition) return config.windowBlock;

        boolean useAccentLine = config.useAccentLines && aboveFloor && floorRow == 0;
        boolean useVerticalAccentHere = config.useVerticalAccent && aboveFloor && floorRow == 0
                && remEuclid6(bx + bz) < 3;

        if (useAccentLine || useVerticalAccentHere) return config.accentBlock;
        return config.wallBlock;
    }

    /**
     * Place wall depth features based on the wallDepthStyle enum.
     */
    private static void placeDepthFeatures(StructureBuilder sb, ArnisBuildingConfig config,
                                            int bx, int bz, int mod6,
                                            int outNX, int outNZ, String facing,
                                            int hReduction) {
        switch (config.wallDepthStyle) {
            case SUBTLE_PILASTERS:
                placeSubtlePilasters(sb, config, bx, bz, mod6, outNX, outNZ, hReduction);
                break;
            case MODERN_PILLARS:
                placeModernPillars(sb, config, bx, bz, mod6, outNX, outNZ, hReduction);
                break;
            case INSTITUTIONAL_BANDS:
                placeInstitutionalBands(sb, config, bx, bz, mod6, outNX, outNZ, facing, hReduction);
                break;
            case INDUSTRIAL_BEAMS:
                placeIndustrialBeams(sb, config, bx, bz, outNX, outNZ, hReduction);
                break;
            case HISTORIC_ORNATE:
                placeHistoricOrnate(sb, config, bx, bz, mod6, outNX, outNZ, facing, hReduction);
                break;
            case RELIGIOUS_BUTTRESS:
                placeReligiousButtress(sb, config, bx, bz, mod6, outNX, outNZ, facing, hReduction);
                break;
            case SKYSCRAPER_FINS:
                placeSkyscraperFins(sb, config, bx, bz, mod6, outNX, outNZ, hReduction);
                break;
            default:
                break; // no depth features
        }
    }

    // ── 7 Depth Feature Styles ───────────────────────────────────────────

    /** mod 6 == 3: single pilaster column with an accent block at the base. */
    private static void placeSubtlePilasters(StructureBuilder sb, ArnisBuildingConfig cfg,
                                              int bx, int bz, int mod6, int outNX, int outNZ,
                                              int hReduction) {
        if (mod6 != 3) return;
        int lx = bx + outNX;
        int lz = bz + outNZ;
        int topH = cfg.startYOffset + cfg.buildingHeight - hReduction;
        for (int h = cfg.startYOffset + 1; h <= topH; h++) {
            String block = (h == cfg.startYOffset + 1) ? cfg.accentBlock : cfg.wallBlock;
            sb.setBlock(lx, h, lz, block);
        }
    }

    /** mod 6 == 3 or mod 6 == 5: full-height accent pillar columns; slab lines elsewhere. */
    private static void placeModernPillars(StructureBuilder sb, ArnisBuildingConfig cfg,
                                            int bx, int bz, int mod6, int outNX, int outNZ,
                                            int hReduction) {
        int lx = bx + outNX;
        int lz = bz + outNZ;
        int topH = cfg.startYOffset + cfg.buildingHeight - hReduction;
        if (mod6 == 3) {
            // Wide pillar: full height accent column
            for (int h = cfg.startYOffset + 1; h <= topH; h++) {
                sb.setBlock(lx, h, lz, cfg.accentBlock);
            }
        } else if (mod6 == 5) {
            // Thin pillar: full height
            for (int h = cfg.startYOffset + 1; h <= topH; h++) {
                sb.setBlock(lx, h, lz, cfg.accentBlock);
            }
        } else if (mod6 < 3) {
            // Accent line: single accent block at ground + stone_brick_slab at floor boundaries
            sb.setBlock(lx, cfg.startYOffset + 1, lz, cfg.accentBlock);
            for (int h = cfg.startYOffset + 2; h <= topH; h++) {
                if (cfg.floorRow(h) == 0) {
                    sb.setBlock(lx, h, lz, "minecraft:stone_brick_slab", "type=top");
                }
            }
        }
    }

    /** mod 6 == 3: fill pilaster space; elsewhere ground quoin + stone_brick_stair cornice at floor boundaries. */
    private static void placeInstitutionalBands(StructureBuilder sb, ArnisBuildingConfig cfg,
                                                 int bx, int bz, int mod6, int outNX, int outNZ,
                                                 String facing, int hReduction) {
        int lx = bx + outNX;
        int lz = bz + outNZ;
        int topH = cfg.startYOffset + cfg.buildingHeight - hReduction;
        if (mod6 == 3) {
            // Fill pilaster space with accent wall
            for (int h = cfg.startYOffset + 1; h <= topH; h++) {
                sb.setBlock(lx, h, lz, cfg.accentBlock);
            }
        } else {
            // Quoin at ground level
            sb.setBlock(lx, cfg.startYOffset + 1, lz, cfg.accentBlock);
            if (mod6 < 3) {
                // Cornice at floor boundaries
                for (int h = cfg.startYOffset + 2; h <= topH; h++) {
                    if (cfg.floorRow(h) == 0) {
                        sb.setBlock(lx, h, lz, "minecraft:stone_brick_stairs", "facing=" + facing, "half=top");
                    }
                }
            }
        }
    }

    /** Continuous wall column from ground to top at every wall position. */
    private static void placeIndustrialBeams(StructureBuilder sb, ArnisBuildingConfig cfg,
                                              int bx, int bz, int outNX, int outNZ,
                                              int hReduction) {
        int lx = bx + outNX;
        int lz = bz + outNZ;
        int topH = cfg.startYOffset + cfg.buildingHeight - hReduction;
        for (int h = cfg.startYOffset + 1; h <= topH; h++) {
            sb.setBlock(lx, h, lz, cfg.wallBlock);
        }
    }

    /** mod 6 == 3: fill pilaster + top stair; elsewhere quoins + stair trim + top stair. */
    private static void placeHistoricOrnate(StructureBuilder sb, ArnisBuildingConfig cfg,
                                             int bx, int bz, int mod6, int outNX, int outNZ,
                                             String facing, int hReduction) {
        int lx = bx + outNX;
        int lz = bz + outNZ;
        int topH = cfg.startYOffset + cfg.buildingHeight - hReduction;
        if (mod6 == 3) {
            for (int h = cfg.startYOffset + 1; h <= topH; h++) {
                sb.setBlock(lx, h, lz, cfg.wallBlock);
            }
            // Battlement merlon at top if not stepped
            if (hReduction == 0) {
                sb.setBlock(lx, topH + 1, lz, "minecraft:stone_brick_stairs", "facing=" + facing, "half=top");
            }
        } else {
            // Quoin at ground
            sb.setBlock(lx, cfg.startYOffset + 1, lz, cfg.accentBlock);
            // Stair trim at floor row 3
            if (mod6 == 0 || mod6 == 2) {
                for (int h = cfg.startYOffset + 2; h <= topH; h++) {
                    if (cfg.floorRow(h) == 3) {
                        sb.setBlock(lx, h, lz, "minecraft:stone_brick_stairs", "facing=" + facing, "half=top");
                    }
                }
            }
            // Top edge
            if (hReduction == 0) {
                sb.setBlock(lx, topH + 1, lz, "minecraft:stone_brick_stairs", "facing=" + facing, "half=top");
            }
        }
    }

    /** mod 6 == 0 and even window group: stepped buttress; elsewhere a stair at the top. */
    private static void placeReligiousButtress(StructureBuilder sb, ArnisBuildingConfig cfg,
                                                int bx, int bz, int mod6, int outNX, int outNZ,
                                                String facing, int hReduction) {
        int lx = bx + outNX;
        int lz = bz + outNZ;
        int topH = cfg.startYOffset + cfg.buildingHeight - hReduction;
        // Java division truncates toward zero, so (bx + bz) / 6 groups -5..5 together as 0; the
        // outer "+ 2) % 2" only fixes the sign of the remainder, not this wider group around zero.
        int windowGroup = (((bx + bz) / 6) % 2 + 2) % 2;
        if (mod6 == 0 && windowGroup == 0) {
            // Buttress: full tall wall column with second ring at 60%
            int buttressCutoff = cfg.startYOffset + (cfg.buildingHeight * 3 / 5);
            for (int h = cfg.startYOffset + 1; h <= topH; h++) {
                sb.setBlock(lx, h, lz, cfg.wallBlock);
            }
            // Second ring offset outward by 2
            int lx2 = bx + outNX * 2;
            int lz2 = bz + outNZ * 2;
            for (int h = cfg.startYOffset + 1; h <= buttressCutoff; h++) {
                sb.setBlock(lx2, h, lz2, cfg.wallBlock);
            }
        } else {
            // Groove: single stair at top
            if (hReduction == 0) {
                sb.setBlock(lx, topH + 1, lz, "minecraft:stone_brick_stairs", "facing=" + facing, "half=top");
            }
        }
    }

    /** mod 6 == 3: full-height accent fin; elsewhere slab lines at floor boundaries. */
    private static void placeSkyscraperFins(StructureBuilder sb, ArnisBuildingConfig cfg,
                                             int bx, int bz, int mod6, int outNX, int outNZ,
                                             int hReduction) {
        int lx = bx + outNX;
        int lz = bz + outNZ;
        int topH = cfg.startYOffset + cfg.buildingHeight - hReduction;
        sb.setBlock(lx, cfg.startYOffset + 1, lz, cfg.accentBlock);
        if (mod6 == 3) {
            for (int h = cfg.startYOffset + 1; h <= topH; h++) {
                sb.setBlock(lx, h, lz, cfg.accentBlock);
            }
        } else {
            for (int h = cfg.startYOffset + 2; h <= topH; h++) {
                if (cfg.floorRow(h) == 0) {
                    sb.setBlock(lx, h, lz, "minecraft:stone_brick_slab", "type=top");
                }
            }
        }
    }

    // ── Roof generators ─────────────────────────────────────────────────

    private static void generateRoof(StructureBuilder sb, List<int[]> floorArea,
                                     List<int[]> wallOutline, ArnisBuildingConfig config,
                                     int baseY) {
        switch (config.roofType) {
            case FLAT:
                generateFlatRoof(sb, floorArea, config, baseY);
                break;
            case GABLED:
                generateGabledRoof(sb, floorArea, config, baseY);
                break;
            case HIPPED:
                generateHippedRoof(sb, floorArea, config, baseY);
                break;
            case PYRAMIDAL:
                generatePyramidalRoof(sb, floorArea, config, baseY);
                break;
            case DOME:
                generateDomeRoof(sb, floorArea, config, baseY);
                break;
            case SKILLION:
                generateSkillionRoof(sb, floorArea, config, baseY);
                break;
            default:
                break;
        }
    }

    private static void generateFlatRoof(StructureBuilder sb, List<int[]> floorArea,
                                          ArnisBuildingConfig config, int baseY) {
        for (int[] pos : floorArea) {
            sb.setBlock(pos[0], baseY, pos[1], config.floorBlock);
        }
    }

    /**
     * Gable roof: distance-from-edge heights + per-neighbor stair facing + eave overhang.
     */
    private static void generateGabledRoof(StructureBuilder sb, List<int[]> floorArea,
                                            ArnisBuildingConfig config, int baseY) {
        if (floorArea.isEmpty()) return;

        // Build set of footprint positions
        Set<Long> footprint = new HashSet<>();
        for (int[] p : floorArea) {
            footprint.add(packXZ(p[0], p[1]));
        }

        int[] bb = PolygonUtils.boundingBox(new ArrayList<>(floorArea));
        // Ridge runs along the longer bounding-box axis; on a tie it runs along X.
        boolean ridgeAlongX = (bb[2] - bb[0]) >= (bb[3] - bb[1]);
        // Roof rise never exceeds 60% of wall height and is at least 1. Example: buildingHeight 8
        // gives round(4.8) = 5.
        int wallCap = Math.max(1, (int)Math.round(config.buildingHeight * 0.6));

        // Per-position distance-to-edge (perpendicular to the ridge) and roof heights
        Map<Long, Integer> roofHeights = new HashMap<>();
        for (int[] pos : floorArea) {
            int x = pos[0];
            int z = pos[1];
            int dmPerp, dpPerp;
            if (ridgeAlongX) {
                dmPerp = scanDir(x, z, 0, -1, footprint);
                dpPerp = scanDir(x, z, 0, 1, footprint);
            } else {
                dmPerp = scanDir(x, z, -1, 0, footprint);
                dpPerp = scanDir(x, z, 1, 0, footprint);
            }
            int distToEdge = Math.min(dmPerp, dpPerp);
            // Height grows by one per cell inward from the nearer perpendicular edge, so the roof
            // peaks along the ridge line and is flattened at wallCap.
            int roofHeight = Math.min(baseY + distToEdge, baseY + wallCap);
            roofHeights.put(packXZ(x, z), roofHeight);
        }

        // Place blocks with correct stair facing based on neighbor comparison
        for (int[] pos : floorArea) {
            int x = pos[0];
            int z = pos[1];
            int roofHeight = roofHeights.getOrDefault(packXZ(x, z), baseY);

            // Check if on outer ridge edge (adjacent perpendicular to gable direction is outside footprint)
            boolean isOuterEdge;
            if (ridgeAlongX) {
                isOuterEdge = !footprint.contains(packXZ(x, z - 1)) || !footprint.contains(packXZ(x, z + 1));
            } else {
                isOuterEdge = !footprint.contains(packXZ(x - 1, z)) || !footprint.contains(packXZ(x + 1, z));
            }

            // Edge cells get only a single stair at baseY, with no stacked column beneath.
            if (isOuterEdge) {
                String facing = getOuterEdgeFacing(x, z, ridgeAlongX, footprint);
                sb.setBlock(x, baseY, z, config.roofStair, "facing=" + facing, "half=bottom");
                continue;
            }

            // Interior positions: stack of blocks up to roofHeight
            for (int y = baseY; y <= roofHeight; y++) {
                // Only the top block of a column becomes a stair, and only where a 4-neighbour is
                // lower; plateau cells stay full blocks.
                boolean hasLowerNeighbor = hasLowerNeighborRoof(x, z, roofHeight, roofHeights);
                if (y == roofHeight && hasLowerNeighbor) {
                    // Stair at top if lower neighbor
                    String facing = getSlopeFacing(x, z, ridgeAlongX, footprint);
                    sb.setBlock(x, y, z, config.roofStair, "facing=" + facing, "half=bottom");
                } else {
                    sb.setBlock(x, y, z, config.roofBlock);
                }
            }
        }

        // Eave overhang (1 block out)
        for (int[] pos : floorArea) {
            int x = pos[0];
            int z = pos[1];
            if (ridgeAlongX) {
                // Eaves sit one below baseY and one cell outside the footprint, facing back
                // inward.
                if (!footprint.contains(packXZ(x, z - 1))) {
                    sb.setBlock(x, baseY - 1, z - 1, config.roofStair, "facing=south", "half=bottom");
                }
                if (!footprint.contains(packXZ(x, z + 1))) {
                    sb.setBlock(x, baseY - 1, z + 1, config.roofStair, "facing=north", "half=bottom");
                }
            } else {
                if (!footprint.contains(packXZ(x - 1, z))) {
                    sb.setBlock(x - 1, baseY - 1, z, config.roofStair, "facing=east", "half=bottom");
                }
                if (!footprint.contains(packXZ(x + 1, z))) {
                    sb.setBlock(x + 1, baseY - 1, z, config.roofStair, "facing=west", "half=bottom");
                }
            }
        }
    }

    /**
     * Hipped roof: distance-to-nearest-edge heights capped by local half width and wallCap, with stairs.
     */
    private static void generateHippedRoof(StructureBuilder sb, List<int[]> floorArea,
                                            ArnisBuildingConfig config, int baseY) {
        if (floorArea.isEmpty()) return;

        Set<Long> footprint = new HashSet<>();
        for (int[] p : floorArea) {
            footprint.add(packXZ(p[0], p[1]));
        }

        int wallCap = Math.max(1, (int)Math.round(config.buildingHeight * 0.6));

        // Track which direction is closest (0=-X, 1=+X, 2=-Z, 3=+Z)
        Map<Long, Integer> roofHeights = new HashMap<>();
        Map<Long, Integer> closestDirs = new HashMap<>();

        for (int[] pos : floorArea) {
            int x = pos[0];
            int z = pos[1];
            int dmX = scanDir(x, z, -1, 0, footprint);
            int dpX = scanDir(x, z, 1, 0, footprint);
            int dmZ = scanDir(x, z, 0, -1, footprint);
            int dpZ = scanDir(x, z, 0, 1, footprint);

            int[] dists = {dmX, dpX, dmZ, dpZ};
            int distToEdge = Integer.MAX_VALUE;
            int closestDir = 0;
            // Strict less-than breaks ties in the order -X, +X, -Z, +Z, which picks the stair
            // facing below.
            for (int d = 0; d < 4; d++) {
                if (dists[d] < distToEdge) {
                    distToEdge = dists[d];
                    closestDir = d;
                }
            }

            // localHalf for guaranteed peak at center
            int halfX = (dmX + dpX + 1) / 2;
            int halfZ = (dmZ + dpZ + 1) / 2;
            int localHalf = Math.min(halfX, halfZ);
            // Boost is 85% of the narrower local half, at least 1. Example: localHalf 4 gives
            // round(3.4) = 3.
            int localBoost = Math.max(1, (int)Math.round(localHalf * 0.85));
            int cappedBoost = Math.min(localBoost, wallCap);

            int roofHeight = Math.min(baseY + distToEdge, baseY + cappedBoost);
            long key = packXZ(x, z);
            roofHeights.put(key, roofHeight);
            closestDirs.put(key, closestDir);
        }

        // Place blocks
        String[] dirFacings = {"east", "west", "south", "north"};
        for (int[] pos : floorArea) {
            int x = pos[0];
            int z = pos[1];
            long key = packXZ(x, z);
            int roofHeight = roofHeights.getOrDefault(key, baseY);
            int dir = closestDirs.getOrDefault(key, 0);

            for (int y = baseY; y <= roofHeight; y++) {
                if (y == roofHeight && hasLowerNeighborRoof(x, z, roofHeight, roofHeights)) {
                    sb.setBlock(x, y, z, config.roofStair, "facing=" + dirFacings[dir], "half=bottom");
                } else {
                    sb.setBlock(x, y, z, config.roofBlock);
                }
            }
        }
    }

    private static void generatePyramidalRoof(StructureBuilder sb, List<int[]> floorArea,
                                               ArnisBuildingConfig config, int baseY) {
        if (floorArea.isEmpty()) return;

        int[] bb = PolygonUtils.boundingBox(new ArrayList<>(floorArea));
        int cx = (bb[0] + bb[2]) / 2;
        int cz = (bb[1] + bb[3]) / 2;

        int w = bb[2] - bb[0] + 1;
        int d = bb[3] - bb[1] + 1;
        int shorterHalf = Math.min(w, d) / 2;

        // uncappedBoost: guarantee peak above center + allow steep slope
        int uncappedBoost = Math.max(3, (int)Math.round(shorterHalf * 0.75));
        // wallCap: max roof height = buildingHeight * 0.6
        int wallCap = Math.max(3, (int)Math.round(config.buildingHeight * 0.6));
        int peakHeight = baseY + Math.min(uncappedBoost, wallCap);

        double maxDist = Math.max(w / 2.0, d / 2.0);

        for (int[] pos : floorArea) {
            int x = pos[0];
            int z = pos[1];
            double dx = Math.abs(x - cx);
            double dz = Math.abs(z - cz);
            // Chebyshev distance from center
            double distToEdge = Math.max(dx, dz);
            // Height falls linearly with Chebyshev distance from the box centre, reaching zero at
            // maxDist; the maxDist > 0 guard avoids dividing by zero, though w and d are at least
            // 1 here.
            double heightFactor = maxDist > 0 ? Math.max(0, 1.0 - distToEdge / maxDist) : 1.0;
            // Truncation rounds heights down. Example: baseY 10, peak 14, heightFactor 0.6 gives
            // 10 + (int)2.4 = 12, so the column spans y 10..12.
            int roofHeight = baseY + (int)(heightFactor * (peakHeight - baseY));
            for (int y = baseY; y <= roofHeight; y++) {
                sb.setBlock(x, y, z, config.roofBlock);
            }
        }
    }

    private static void generateDomeRoof(StructureBuilder sb, List<int[]> floorArea,
                                          ArnisBuildingConfig config, int baseY) {
        if (floorArea.isEmpty()) return;

        int[] bb = PolygonUtils.boundingBox(new ArrayList<>(floorArea));
        int cx = (bb[0] + bb[2]) / 2;
        int cz = (bb[1] + bb[3]) / 2;
        // A footprint one block wide or deep still has radius 0 when both spans are 0; then the
        // division yields NaN or infinity and the dome height collapses to baseY.
        double radius = Math.max(bb[2] - bb[0], bb[3] - bb[1]) / 2.0;

        for (int[] pos : floorArea) {
            int x = pos[0];
            int z = pos[1];
            double distSq = Math.pow(x - cx, 2) + Math.pow(z - cz, 2);
            // Clamped to 1 so corner cells of the bounding box, which lie beyond the radius, give
            // heightFactor 0 instead of taking the square root of a negative.
            double normDist = Math.min(1.0, Math.sqrt(distSq) / radius);
            double heightFactor = Math.sqrt(1.0 - normDist * normDist);
            // Dome peaks at 0.8 of the radius. Example: radius 5 at the centre gives baseY + 4.
            int surfaceHeight = baseY + (int)(heightFactor * radius * 0.8);
            for (int y = baseY; y <= surfaceHeight; y++) {
                sb.setBlock(x, y, z, config.roofBlock);
            }
        }
    }

    private static void generateSkillionRoof(StructureBuilder sb, List<int[]> floorArea,
                                              ArnisBuildingConfig config, int baseY) {
        if (floorArea.isEmpty()) return;

        int[] bb = PolygonUtils.boundingBox(new ArrayList<>(floorArea));
        // Clamped to 1 so a footprint with a single x column avoids dividing by zero; progress
        // then runs 0..1 from bb[0] to bb[2].
        int width = Math.max(1, bb[2] - bb[0]);
        // Rise is a third of width plus depth, held within 4..10. Example: spans 12 and 9 give 21
        // / 3 = 7.
        int maxRoofHeight = Math.min(10, Math.max(4, (bb[2] - bb[0] + bb[3] - bb[1]) / 3));

        for (int[] pos : floorArea) {
            double progress = (double)(pos[0] - bb[0]) / width;
            // Slope rises only along +X; the cell at bb[2] reaches baseY + maxRoofHeight.
            int roofHeight = baseY + (int)(progress * maxRoofHeight);
            for (int y = baseY; y <= roofHeight; y++) {
                sb.setBlock(pos[0], y, pos[1], config.roofBlock);
            }
        }
    }

    /**
     * Place doors on the building walls.
     */
    private static void generateDoors(StructureBuilder sb, List<int[]> wallOutline,
                                       ArnisBuildingConfig config) {
        if (wallOutline.isEmpty()) return;

        int doorY = config.startYOffset + 1;

        if (config.hasSingleDoor) {
            // Place one door at the 1/4 point of the wall outline
            int doorIdx = wallOutline.size() / 4;
            int[] doorPos = wallOutline.get(doorIdx);
            sb.setBlock(doorPos[0], doorY, doorPos[1], "minecraft:oak_door",
                "facing=south", "half=lower", "hinge=left", "open=false");
            sb.setBlock(doorPos[0], doorY + 1, doorPos[1], "minecraft:oak_door",
                "facing=south", "half=upper", "hinge=left", "open=false");
        }

        // Needs at least 4 outline cells so mid + 1 stays in range; mid = size / 2 is at most size
        // - 2 once size is 4 or more.
        if (config.hasGarageDoor && wallOutline.size() >= 4) {
            // Garage door at mid-point (two doors side by side)
            int mid = wallOutline.size() / 2;
            int[] d1 = wallOutline.get(mid);
            int[] d2 = wallOutline.get(mid + 1);
            sb.setBlock(d1[0], doorY, d1[1], "minecraft:spruce_door",
                "facing=south", "half=lower", "hinge=left", "open=false");
            sb.setBlock(d1[0], doorY + 1, d1[1], "minecraft:spruce_door",
                "facing=south", "half=upper", "hinge=left", "open=false");
            sb.setBlock(d2[0], doorY, d2[1], "minecraft:spruce_door",
                "facing=south", "half=lower", "hinge=right", "open=false");
            sb.setBlock(d2[0], doorY + 1, d2[1], "minecraft:spruce_door",
                "facing=south", "half=upper", "hinge=right", "open=false");
        }
    }

    /**
     * Residential decorations: fences, trapdoors, flower pots.
     */
    private static void generateResidentialDecorations(StructureBuilder sb, List<int[]> polygon,
                                                        ArnisBuildingConfig config) {
        for (int i = 0; i < polygon.size() - 1; i++) {
            int[] p1 = polygon.get(i);
            int[] p2 = polygon.get(i + 1);
            int[] outN = PolygonUtils.outwardNormal(p1, p2, polygon);
            List<int[]> wallPoints = Bresenham.lineXZ(p1[0], p1[1], p2[0], p2[1], 0);

            for (int[] pt : wallPoints) {
                int bx = pt[0];
                int bz = pt[2];
                int mod6 = remEuclid6(bx + bz);

                // Open trapdoor shutters on the ground floor
                if (mod6 == 3 || mod6 == 5) {
                    int centreSum = bx + bz;
                    // Seeded from the cell's x + z and the base height, so the same wall layout
                    // always gets the same shutters; cells with equal x + z share an outcome.
                    Random rng = new Random((long)centreSum * 31 + config.startYOffset);
                    if (rng.nextInt(100) < 25) {
                        int wy = config.startYOffset + 3;
                        int ox = bx + outN[0];
                        int oz = bz + outN[1];
                        sb.setBlock(ox, wy, oz, "minecraft:spruce_trapdoor",
                            "facing=" + normalToFacing(outN[0], outN[1]), "half=bottom", "open=true");
                        sb.setBlock(ox, wy + 1, oz, "minecraft:spruce_trapdoor",
                            "facing=" + normalToFacing(outN[0], outN[1]), "half=bottom", "open=true");
                    }
                }

                // Fence / ledge / plant pot decorations on each floor at window positions
                if (mod6 < 3) {
                    for (int floorIdx = 0; floorIdx < config.buildingHeight / 4; floorIdx++) {
                        // Decoration row is two above each 4-block floor base.
                        int floorBaseY = config.startYOffset + floorIdx * 4 + 2;
                        int centreSum = bx + bz + floorIdx;
                        // Decorator random per floor
                        Random rng = new Random((long)centreSum * 37);
                        int roll = rng.nextInt(100);
                        if (roll < 15) {
                            int ox = bx + outN[0];
                            int oz = bz + outN[1];
                            sb.setBlock(ox, floorBaseY, oz, "minecraft:stone_brick_slab", "type=top");
                            if (rng.nextInt(100) < 50) {
                                String[] plants = {"minecraft:potted_poppy", "minecraft:potted_dandelion",
                                    "minecraft:potted_cornflower", "minecraft:potted_fern"};
                                sb.setBlock(ox, floorBaseY + 1, oz, plants[rng.nextInt(plants.length)]);
                            }
                        } else if (roll < 23 && mod6 == 1) {
                            int ox = bx + outN[0];
                            int oz = bz + outN[1];
                            sb.setBlock(ox, floorBaseY, oz, "minecraft:smooth_stone_slab", "type=top");
                            sb.setBlock(ox, floorBaseY + 1, oz, "minecraft:dark_oak_fence");
                        }
                    }
                }
            }
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────

    /** Positive modulo 6 (Euclidean remainder). */
    static int remEuclid6(int v) {
        // Java % keeps the dividend's sign, so -7 % 6 is -1; adding 6 and reducing again gives 5,
        // keeping results in 0..5 for negative coordinates.
        return ((v % 6) + 6) % 6;
    }

    /** Pack x,z into a long for use as a hash key. */
    private static long packXZ(int x, int z) {
        // Upper 32 bits hold x, lower 32 hold z; masking z stops sign extension of negatives from
        // overwriting x. Example: (1, -1) packs to 0x00000001FFFFFFFF, distinct from (0, -1).
        return ((long)x << 32) | (z & 0xFFFFFFFFL);
    }

    /** Scan in a direction from (x,z) stepping by (dx,dz) until leaving the footprint. */
    private static int scanDir(int x, int z, int dx, int dz, Set<Long> footprint) {
        // Counts footprint cells strictly beyond the start cell; an edge cell with no neighbour in
        // that direction returns 0. Terminates because the footprint set is finite.
        int dist = 0;
        int cx = x, cz = z;
        while (true) {
            cx += dx;
            cz += dz;
            if (!footprint.contains(packXZ(cx, cz))) break;
            dist++;
        }
        return dist;
    }

    /** Convert outward normal to facing direction string. */
    private static String normalToFacing(int nx, int nz) {
        if (nx > 0) return "east";
        if (nx < 0) return "west";
        if (nz > 0) return "south";
        return "north";
    }

    /** Check if any 4-connected neighbor has lower roof height. */
    private static boolean hasLowerNeighborRoof(int x, int z, int height, Map<Long, Integer> heights) {
        int[][] neighbors = {{x-1,z},{x+1,z},{x,z-1},{x,z+1}};
        for (int[] n : neighbors) {
            Integer nh = heights.get(packXZ(n[0], n[1]));
            if (nh != null && nh < height) return true;
        }
        return false;
    }

    /** For outer ridge edge: facing toward the outside. */
    private static String getOuterEdgeFacing(int x, int z, boolean ridgeAlongX, Set<Long> footprint) {
        if (ridgeAlongX) {
            // North edge faces south, south edge faces north
            return !footprint.contains(packXZ(x, z - 1)) ? "south" : "north";
        } else {
            return !footprint.contains(packXZ(x - 1, z)) ? "east" : "west";
        }
    }

    /** For interior slope: compute gable slope stair direction via neighbor distance comparison. */
    private static String getSlopeFacing(int x, int z, boolean ridgeAlongX, Set<Long> footprint) {
        if (ridgeAlongX) {
            int dm = scanDir(x, z, 0, -1, footprint);
            int dp = scanDir(x, z, 0, 1, footprint);
            return dm <= dp ? "south" : "north";
        } else {
            int dm = scanDir(x, z, -1, 0, footprint);
            int dp = scanDir(x, z, 1, 0, footprint);
            return dm <= dp ? "east" : "west";
        }
    }
}
