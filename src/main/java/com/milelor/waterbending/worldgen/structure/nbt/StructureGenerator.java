package com.milelor.waterbending.worldgen.structure.nbt;

import com.milelor.waterbending.worldgen.structure.archive.ArchivePiece;
import com.milelor.waterbending.worldgen.structure.arnis.ArnisBuildingConfig;
import com.milelor.waterbending.worldgen.structure.arnis.ArnisBuildingGenerator;
import com.milelor.waterbending.worldgen.structure.arnis.ArnisCity;
import com.milelor.waterbending.worldgen.structure.arnis.PolygonUtils;
import com.milelor.waterbending.worldgen.structure.chamber.BrokenCisternPiece;
import com.milelor.waterbending.worldgen.structure.chamber.ChannelMazePiece;
import com.milelor.waterbending.worldgen.structure.chamber.StillPoolPiece;
import com.milelor.waterbending.worldgen.structure.city.CityBuildingPiece;
import com.milelor.waterbending.worldgen.structure.elder.ElderAntechamberPiece;
import com.milelor.waterbending.worldgen.structure.elder.ElderChamberPiece;
import com.milelor.waterbending.worldgen.structure.elder.ElderShaftPiece;
import com.milelor.waterbending.worldgen.structure.riverbed.DryRiverbedPiece;
import com.milelor.waterbending.worldgen.structure.scattered.SurveyStakePiece;
import com.milelor.waterbending.worldgen.structure.wellspring.WellspringAntechamberPiece;
import com.milelor.waterbending.worldgen.structure.wellspring.WellspringBasinPiece;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.IntSummaryStatistics;
import java.util.Map;
import java.util.Random;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

import org.slf4j.LoggerFactory;

/**
 * Writes every structure template the mod places as {@code <outDir>/<name>.nbt}, built from the
 * layouts in the tree: the hand-coded pieces, the Arnis city and the Arnis buildings.
 *
 * <p>Every template is seeded, so a rerun writes the same blocks. A write failure is thrown to the
 * caller; nothing here exits the process.
 */
public class StructureGenerator {

    /**
     * Pieces are built at the origin, and some write outside their own box (the elder shaft's
     * floor just below it, the archive's and riverbed's walls and floors just past it), so capture
     * is clipped to this much larger box instead.
     */
    private static final BoundingBox CAPTURE_BOX = new BoundingBox(-256, -256, -256, 256, 256, 256);

    /** args[0] is the output directory, created if missing. */
    public static void main(String[] args) throws IOException {
        // With no argument this throws before anything is written.
        Path dir = Path.of(args[0]);
        Files.createDirectories(dir);

        // A failure stops the run. Templates written before it stay on disk.
        piece(dir, "survey_stake", SurveyStakePiece::new);
        piece(dir, "dry_riverbed", DryRiverbedPiece::new);
        write(dir, "training_entrance", trainingEntrance());
        piece(dir, "training_chamber_pool", StillPoolPiece::new);
        piece(dir, "training_chamber_maze", ChannelMazePiece::new);
        piece(dir, "training_chamber_cistern", BrokenCisternPiece::new);
        piece(dir, "archive", ArchivePiece::new);
        piece(dir, "elder_shaft", ElderShaftPiece::new);
        piece(dir, "elder_antechamber", ElderAntechamberPiece::new);
        piece(dir, "elder_chamber", ElderChamberPiece::new);
        piece(dir, "wellspring_antechamber", WellspringAntechamberPiece::new);
        piece(dir, "wellspring_basin", WellspringBasinPiece::new);

        ArnisCity.CityConfig city = new ArnisCity.CityConfig();
        // Seeded from the name's hash, so the layout changes only if the name does.
        write(dir, "ashwalker_city", ArnisCity.generateToBuilder(city, "ashwalker_city".hashCode()));
        // One floor on the footprint of the city pieces' house.
        write(dir, "city_house_1", building(CityBuildingPiece.BuildingType.HOUSE.width,
                CityBuildingPiece.BuildingType.HOUSE.depth, 1, 1));
        // As in the city layout, each building draws width, depth and floors in the city's default
        // ranges from one seeded stream; its index picks the materials.
        Random rng = new Random("city_building".hashCode());
        // Writes city_building_1 to city_building_100. Each index draws w, d, floors in that
        // order, so changing a draw shifts every later building.
        for (int i = 1; i <= 100; i++) {
            // The bound + 1 makes both ends reachable: min 5 and max 9 give nextInt(5), so 5 to 9.
            int w = city.minBuildingSize + rng.nextInt(city.maxBuildingSize - city.minBuildingSize + 1);
            int d = city.minBuildingSize + rng.nextInt(city.maxBuildingSize - city.minBuildingSize + 1);
            int floors = city.minFloors + rng.nextInt(city.maxFloors - city.minFloors + 1);
            write(dir, "city_building_" + i, building(w, d, floors, i));
        }
    }

    /**
     * Builds the piece at the origin, seeded from the template name, runs its postProcess into a
     * capturing level and writes what it placed, shifted so the lowest captured corner is the
     * template's (0, 0, 0). Captured air stays explicit air in the template.
     */
    private static void piece(Path dir, String name, BiFunction<BlockPos, RandomSource, StructurePiece> factory)
            throws IOException {
        // The constructor and postProcess share one random and draw from the same stream in turn.
        RandomSource random = RandomSource.create(name.hashCode());
        StructurePiece piece = factory.apply(BlockPos.ZERO, random);
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        // The structure manager and chunk generator are null, so a piece that uses either fails
        // here.
        piece.postProcess(capturingLevel(blocks, random), null, null, random, CAPTURE_BOX,
                new ChunkPos(BlockPos.ZERO), BlockPos.ZERO);

        // The template spans only what was placed: x from -3 to 4 gives width 8, and -3 shifts to
        // 0.
        IntSummaryStatistics xs = blocks.keySet().stream().mapToInt(BlockPos::getX).summaryStatistics();
        IntSummaryStatistics ys = blocks.keySet().stream().mapToInt(BlockPos::getY).summaryStatistics();
        IntSummaryStatistics zs = blocks.keySet().stream().mapToInt(BlockPos::getZ).summaryStatistics();
        StructureBuilder sb = new StructureBuilder(xs.getMax() - xs.getMin() + 1, ys.getMax() - ys.getMin() + 1,
                zs.getMax() - zs.getMin() + 1);
        blocks.forEach((pos, state) -> sb.setBlock(pos.getX() - xs.getMin(), pos.getY() - ys.getMin(),
                pos.getZ() - zs.getMin(), BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(), properties(state)));
        write(dir, name, sb);
    }

    /**
     * A level that only records: setBlock stores the state, reads answer from what was stored
     * (air elsewhere), and any other call throws, so a piece needing more of the level fails
     * loudly instead of writing a wrong template.
     */
    private static WorldGenLevel capturingLevel(Map<BlockPos, BlockState> blocks, RandomSource random) {
        return (WorldGenLevel) Proxy.newProxyInstance(WorldGenLevel.class.getClassLoader(),
                new Class<?>[]{WorldGenLevel.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "setBlock" -> {
                        // Pieces may pass a MutableBlockPos and keep moving it. Storing it as the
                        // key would let the key change inside the map.
                        blocks.put(((BlockPos) args[0]).immutable(), (BlockState) args[1]);
                        yield true;
                    }
                    // Positions compare by coordinates, so a mutable position still finds its
                    // entry.
                    case "getBlockState" -> blocks.getOrDefault(args[0], Blocks.AIR.defaultBlockState());
                    case "getFluidState" -> blocks.getOrDefault(args[0], Blocks.AIR.defaultBlockState()).getFluidState();
                    case "getRandom" -> random;
                    // A piece that goes on to use the level gets null and fails where it uses it.
                    case "getLevel" -> null;
                    // Object methods such as toString and hashCode also reach this handler, so
                    // they throw too.
                    default -> throw new UnsupportedOperationException("Capturing level cannot answer " + method);
                });
    }

    /** The state's properties as "name=value", the form StructureBuilder.setBlock takes. */
    private static String[] properties(BlockState state) {
        return state.getValues().entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + valueName(e.getKey(), e.getValue()))
                .toArray(String[]::new);
    }

    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        // The cast ties the value to the property's own type, as getName requires.
        return property.getName(property.getValueClass().cast(value));
    }

    /**
     * The training entrance has no piece: a stone-brick stairwell, three wide inside, rising toward
     * -z from a floor at y 3 (level with the pool template's floor, 15 blocks on in +z) to a top
     * step at y 17, and open at z 14 toward the pool.
     */
    private static StructureBuilder trainingEntrance() {
        // 5 wide with walls at x 0 and 4, 18 high, 15 deep.
        StructureBuilder sb = new StructureBuilder(5, 18, 15);
        sb.fillBox(0, 3, 0, 4, 17, 14, "minecraft:stone_bricks");
        // Hollows x 1 to 3 above the floor at y 3, leaving walls at x 0 and 4.
        sb.fillBox(1, 4, 0, 3, 17, 14, "minecraft:air");
        // At each z a solid fill reaches y 16 - z and a stair sits at 17 - z. z 0 gets the top
        // step at y 17, z 13 the lowest at y 4, and z 14 stays open.
        for (int z = 0; z <= 13; z++) {
            sb.fillBox(1, 3, z, 3, 16 - z, z, "minecraft:stone_bricks");
            for (int x = 1; x <= 3; x++) {
                sb.setBlock(x, 17 - z, z, "minecraft:stone_brick_stairs", "facing=north");
            }
        }
        return sb;
    }

    /**
     * One rectangular building as the arnis_building command makes it, with the seed standing in
     * for the command's position hash: a w x d footprint with a 2-block margin on a grass layer,
     * twelve blocks of headroom above the walls.
     */
    private static StructureBuilder building(int w, int d, int floors, int seed) {
        ArnisBuildingConfig cfg = new ArnisBuildingConfig();
        // Four blocks per floor: 3 floors give height 12 and a grid 24 high.
        cfg.buildingHeight = floors * 4;
        cfg.wallBlock = ArnisBuildingConfig.randomWall(ArnisBuildingConfig.RESIDENTIAL_WALL_OPTIONS, seed);
        // seed + 1 keeps the accent draw apart from the wall draw.
        cfg.accentBlock = ArnisBuildingConfig.randomAccent(seed + 1);
        // One of five palettes, cycling with the index: building 7 takes palette 2.
        cfg.roofPalette(Math.abs(seed) % 5);

        int margin = 2;
        // Footprint plus the margin on both sides plus 2: w 10 gives sx 16.
        int sx = w + margin * 2 + 2;
        int sz = d + margin * 2 + 2;
        StructureBuilder sb = new StructureBuilder(sx, cfg.buildingHeight + 12, sz);
        sb.fillBox(0, 0, 0, sx - 1, 0, sz - 1, "minecraft:grass_block");
        ArnisBuildingGenerator.generate(sb, PolygonUtils.translate(PolygonUtils.rectangle(w, d), margin, margin), cfg);
        return sb;
    }

    private static void write(Path dir, String name, StructureBuilder sb) throws IOException {
        Path file = dir.resolve(name + ".nbt");
        sb.save(file);
        LoggerFactory.getLogger("WATERBENDING").info("[STRUCTURE] StructureGenerator wrote {}", file);
    }
}
