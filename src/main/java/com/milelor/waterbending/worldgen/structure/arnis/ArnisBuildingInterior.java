package com.milelor.waterbending.worldgen.structure.arnis;

import com.milelor.waterbending.worldgen.structure.nbt.StructureBuilder;

import java.util.List;

/**
 * Interior furniture/props for buildings.
 * <p>
 * 23×23 char grids; layer1 = one block above the floor, layer2 = two blocks above the floor.
 * Indexed as pattern[localZ][localX]: index = ((coord - origin + variant) % 23 + 23) % 23.
 * <p>
 * Legend:
 * <ul>
 *   space = nothing placed
 *   W = WALL (use provided wallBlock)
 *   U = FENCE       S = STAIRS      P = PRESSURE PLATE   B = BOOKSHELF
 *   C = CRAFTING TABLE   K = BARREL   F = FURNACE   M = DAMAGED ANVIL
 *   N = BREWING STAND    G = GLOWSTONE   H = CHEST   Q = SCAFFOLDING
 *   T = WHITE CARPET     L = CAULDRON
 *   1..8 = BED (N/E/S/W head/foot as defined)
 *   a..d = CHISELED BOOKSHELF (N/E/S/W facing)
 *   D = DOOR  E = OAK LEAVES  A = ANVIL  J = NOTE BLOCK  O = COBWEB
 * </ul>
 */
public final class ArnisBuildingInterior {

    private ArnisBuildingInterior() {
    }

    /**
     * Ground-floor pattern (floorIndex 0), one block above the floor. Rows are picked by the
     * wrapped Z index and characters by the wrapped X index, so the 23-row, 23-column size must
     * match the modulus in furnish.
     */
    static final String[] I1_L1 = {
        "                       ",
        " UUSSBB    FF   BBSSUU ",
        " U    B    C     B    U",
        "       B          B    ",
        "  SS         SS        ",
        "  PP         PP        ",
        "                       ",
        "       B          B    ",
        " U    B    C     B    U",
        " UUSSBB    FF   BBSSUU ",
        "                       ",
        "  BB    UU    UU    BB ",
        "  BB    SS    SS    BB ",
        "        PP    PP       ",
        "                       ",
        "  BB                BB ",
        "  BB    SS    SS    BB ",
        "        PP    PP       ",
        "                       ",
        " UUSSBB    FF   BBSSUU ",
        " U    B    C     B    U",
        "       B          B    ",
        "                       ",
    };

    static final String[] I1_L2 = {
        "                       ",
        "      BB         BB    ",
        "       B          B    ",
        "       B          B    ",
        "                       ",
        "                       ",
        "                       ",
        "       B          B    ",
        "       B          B    ",
        "      BB         BB    ",
        "                       ",
        "  BB                BB ",
        "  BB                BB ",
        "                       ",
        "                       ",
        "  BB                BB ",
        "  BB                BB ",
        "                       ",
        "                       ",
        "      BB         BB    ",
        "       B          B    ",
        "       B          B    ",
        "                       ",
    };

    /**
     * Upper-floor pattern, used for every floorIndex other than 0. Some rows here are 22
     * characters long, and furnish's length check leaves the last column of those rows empty.
     */
    static final String[] I2_L1 = {
        "                       ",
        " 78   BB        HH  78",
        "      BB        KK    ",
        "                       ",
        "  TT                TT ",
        "  TT                TT ",
        "                       ",
        "       BB    BB        ",
        "       BB    BB        ",
        "                       ",
        "  78                78 ",
        "                       ",
        "  TT                TT ",
        "                       ",
        "       BB    BB        ",
        "       BB    BB        ",
        "                       ",
        "  TT                TT ",
        "  TT                TT ",
        "                       ",
        " 78   BB        HH  78",
        "      BB        KK    ",
        "                       ",
    };

    static final String[] I2_L2 = {
        "                       ",
        "      BB         G     ",
        "      BB               ",
        "                       ",
        "                       ",
        "                       ",
        "                       ",
        "       BB    BB        ",
        "       BB    BB        ",
        "                       ",
        "                       ",
        "                       ",
        "                       ",
        "                       ",
        "       BB    BB        ",
        "       BB    BB        ",
        "                       ",
        "                       ",
        "                       ",
        "                       ",
        "      BB         G     ",
        "      BB               ",
        "                       ",
    };

    /**
     * Place furniture for one floor of a building interior.
     *
     * @param sb        structure builder
     * @param floorArea interior floor positions this floor
     * @param minX      bbox origin X
     * @param minZ      bbox origin Z
     * @param floorY    Y of the floor block (structure coords)
     * @param floorIndex 0 = ground, otherwise upper floor
     * @param wallBlock the wall block used for W glyphs
     * @param isAbandoned currently unused
     */
    public static void furnish(StructureBuilder sb,
                                List<int[]> floorArea,
                                int minX, int minZ, int floorY,
                                int floorIndex, String wallBlock,
                                boolean isAbandoned) {
        if (floorArea.isEmpty()) return;

        // Only floorIndex 0 gets the ground-floor patterns. Any other value, negative included,
        // gets the upper-floor ones.
        String[] map1 = floorIndex == 0 ? I1_L1 : I2_L1;
        String[] map2 = floorIndex == 0 ? I1_L2 : I2_L2;

        for (int[] pos : floorArea) {
            int x = pos[0], z = pos[1];
            // Adding floorIndex shifts each floor's pattern one cell further in X and Z than the
            // floor below it. The second modulo corrects Java's negative remainder: x - minX +
            // floorIndex = -1 gives -1 % 23 = -1, then (-1 + 23) % 23 = 22.
            int px = ((x - minX + floorIndex) % 23 + 23) % 23;
            int pz = ((z - minZ + floorIndex) % 23 + 23) % 23;

            // Layer 1 — furniture / floor content
            if (pz < map1.length && px < map1[pz].length()) {
                // The length checks above skip cells past the end of a short row, placing nothing
                // instead of throwing.
                char c1 = map1[pz].charAt(px);
                // Layer 1 passes isLayer2 false, which selects the lower half for a 'D' glyph.
                placeBlock(sb, c1, x, floorY + 1, z, wallBlock, false);
            }

            // Layer 2 — second-level furniture
            if (pz < map2.length && px < map2[pz].length()) {
                char c2 = map2[pz].charAt(px);
                // Layer 2 sits at floorY + 2, and a 'D' here becomes the upper door half. A whole
                // door therefore needs 'D' at the same cell in both maps.
                placeBlock(sb, c2, x, floorY + 2, z, wallBlock, true);
            }
        }
    }

    /**
     * Maps one legend glyph to a block at (x, y, z). Glyphs are case-sensitive, so 'A'–'D' and
     * 'a'–'d' are different blocks. A space, or any glyph without a case, leaves the existing
     * block untouched.
     */
    private static void placeBlock(StructureBuilder sb,
                                    char c, int x, int y, int z,
                                    String wallBlock, boolean isLayer2) {
        switch (c) {
            case ' ' -> { /* air */ }
            // 'W' is the only glyph whose block comes from the caller.
            case 'W' -> sb.setBlock(x, y, z, wallBlock);
            // ── Fences / stairs / half-height props ──────────────────────────
            case 'U' -> sb.setBlock(x, y, z, "minecraft:oak_fence");
            // Orientations are fixed per glyph and never depend on the cell's position, so every
            // stair, furnace and chest faces south.
            case 'S' -> sb.setBlock(x, y, z, "minecraft:oak_stairs", "facing=south");
            case 'P' -> sb.setBlock(x, y, z, "minecraft:oak_pressure_plate");
            // ── Bookshelves ──────────────────────────────────────────────────
            case 'B' -> sb.setBlock(x, y, z, "minecraft:bookshelf");
            // ── Furniture ────────────────────────────────────────────────────
            case 'C' -> sb.setBlock(x, y, z, "minecraft:crafting_table");
            case 'K' -> sb.setBlock(x, y, z, "minecraft:barrel", "facing=up");
            case 'F' -> sb.setBlock(x, y, z, "minecraft:furnace", "facing=south");
            case 'H' -> sb.setBlock(x, y, z, "minecraft:chest", "facing=south");
            // ── Lighting ─────────────────────────────────────────────────────
            case 'G' -> sb.setBlock(x, y, z, "minecraft:glowstone");
            // ── Carpet ───────────────────────────────────────────────────────
            case 'T' -> sb.setBlock(x, y, z, "minecraft:white_carpet");
            // ── Misc furniture ───────────────────────────────────────────────
            case 'N' -> sb.setBlock(x, y, z, "minecraft:brewing_stand");
            case 'A' -> sb.setBlock(x, y, z, "minecraft:anvil", "facing=north");
            case 'L' -> sb.setBlock(x, y, z, "minecraft:cauldron");
            case 'Q' -> sb.setBlock(x, y, z, "minecraft:scaffolding");
            case 'O' -> sb.setBlock(x, y, z, "minecraft:cobweb");
            case 'J' -> sb.setBlock(x, y, z, "minecraft:note_block");
            // persistent=true stops these leaves from decaying, since no logs are placed with
            // them.
            case 'E' -> sb.setBlock(x, y, z, "minecraft:oak_leaves", "persistent=true");
            case 'M' -> sb.setBlock(x, y, z, "minecraft:damaged_anvil", "facing=north");
            // ── Beds (N/E/S/W, head/foot) ────────────────────────────────────
            case '1' -> sb.setBlock(x, y, z, "minecraft:red_bed", "facing=north", "part=head");
            case '2' -> sb.setBlock(x, y, z, "minecraft:red_bed", "facing=north", "part=foot");
            case '3' -> sb.setBlock(x, y, z, "minecraft:red_bed", "facing=east",  "part=head");
            case '4' -> sb.setBlock(x, y, z, "minecraft:red_bed", "facing=east",  "part=foot");
            case '5' -> sb.setBlock(x, y, z, "minecraft:red_bed", "facing=south", "part=head");
            case '6' -> sb.setBlock(x, y, z, "minecraft:red_bed", "facing=south", "part=foot");
            case '7' -> sb.setBlock(x, y, z, "minecraft:red_bed", "facing=west",  "part=head");
            case '8' -> sb.setBlock(x, y, z, "minecraft:red_bed", "facing=west",  "part=foot");
            // ── Chiseled bookshelves ────────────────────────────────────────
            case 'a' -> sb.setBlock(x, y, z, "minecraft:chiseled_bookshelf", "facing=north");
            case 'b' -> sb.setBlock(x, y, z, "minecraft:chiseled_bookshelf", "facing=east");
            case 'c' -> sb.setBlock(x, y, z, "minecraft:chiseled_bookshelf", "facing=south");
            case 'd' -> sb.setBlock(x, y, z, "minecraft:chiseled_bookshelf", "facing=west");
            // ── Door (lower/upper per Y layer) ───────────────────────────────
            case 'D' -> {
                // The half depends only on the layer. Both halves share facing and hinge so that
                // they join as one door.
                if (isLayer2) {
                    sb.setBlock(x, y, z, "minecraft:dark_oak_door",
                        "facing=south", "half=upper", "hinge=left", "open=false");
                } else {
                    sb.setBlock(x, y, z, "minecraft:dark_oak_door",
                        "facing=south", "half=lower", "hinge=left", "open=false");
                }
            }
            default -> { /* unknown — nothing placed */ }
        }
    }
}
