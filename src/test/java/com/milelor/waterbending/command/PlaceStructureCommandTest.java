/*
 * Tests the /waterbending command tree in two ways. For most tests, a bare ServerLevel gets a
 * dispatcher filled by PlaceStructureCommand.register, and run() executes lines as a player at
 * feet with a chosen permission level. For the template subcommands, a Game built from a loader
 * shared across the class is used through runInGame. Every reply from either path goes into chat
 * in order, so tests read replies by index. One test starts the launcher in a separate process
 * whose working folder is a temporary project.
 */
package com.milelor.waterbending.command;

import com.milelor.waterbending.worldgen.structure.arnis.ArnisBuildingConfig;
import com.milelor.waterbending.worldgen.structure.arnis.ArnisBuildingGenerator;
import com.milelor.waterbending.worldgen.structure.arnis.ArnisCity;
import com.milelor.waterbending.worldgen.structure.arnis.PolygonUtils;
import com.milelor.waterbending.worldgen.structure.nbt.StructureBuilder;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import host.FabricLauncher;
import host.Game;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs /waterbending lines through the real command tree, as a player standing at {@link #feet}. */
class PlaceStructureCommandTest {

    /**
     * JUnit makes a new instance for each test by default, so each test starts with an empty
     * level, an empty chat list and a fresh dispatcher.
     */
    private final ServerLevel level = new ServerLevel();
    /**
     * The player's block; run() puts the source at its bottom centre, (100.5, 64, 200.5).
     */
    private final BlockPos feet = new BlockPos(100, 64, 200);
    /**
     * Every message sent to either kind of source, in the order it was sent; tests compare entries
     * by index.
     */
    private final List<String> chat = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Loaded once in start() and shared by every test that builds a Game.
     */
    private static Game.Loader loader;

    /** The template subcommands run in the game, through the loader's own registration. */
    @BeforeAll
    static void start() throws Exception {
        loader = FabricLauncher.load();
    }

    @BeforeEach
    void register() {
        // Must run before run(), which parses against this dispatcher only.
        PlaceStructureCommand.register(dispatcher);
    }

    /**
     * Returns the command's int result; most tests pass 2, and one passes 0 to show that the
     * command is absent.
     */
    private int run(String line, int permissionLevel) throws CommandSyntaxException {
        return dispatcher.execute(line, new CommandSourceStack(level, Vec3.atBottomCenterOf(feet),
                new PermissionSet(permissionLevel), message -> chat.add(message.getString())));
    }

    /**
     * Bounds are inclusive on every axis and only non-air states are kept; if from exceeds to on
     * any axis, the result is empty. For example, x 0..15, y 9..20, z 0..13 scans 16*12*14 = 2688
     * cells.
     */
    private List<BlockState> blocksIn(BlockPos from, BlockPos to) {
        List<BlockState> found = new ArrayList<>();
        for (int x = from.getX(); x <= to.getX(); x++)
            for (int y = from.getY(); y <= to.getY(); y++)
                for (int z = from.getZ(); z <= to.getZ(); z++) {
                    BlockState state = level.getBlockState(new BlockPos(x, y, z));
                    if (!state.isAir()) found.add(state);
                }
        return found;
    }

    /**
     * Uses the game's own dispatcher, level and player position at permission 2, and still writes
     * replies into this test's chat list.
     */
    private int runInGame(Game game, String line) throws CommandSyntaxException {
        return game.commands.execute(line, new CommandSourceStack(game.level, game.player.position(),
                new PermissionSet(2), message -> chat.add(message.getString())));
    }

    /** Every block of the template the game's manager now holds stands at the player's block. */
    private static void assertPlacedAtPlayer(Game game, String name) {
        // orElseThrow fails the test when the manager holds no template under that name.
        StructureTemplate template = game.level.getStructureManager()
                .get(Identifier.fromNamespaceAndPath("waterbending", name)).orElseThrow();
        for (StructureTemplate.BlockInfo block : template.blocks()) {
            // block.pos() is relative to the template origin, so the origin must sit exactly at
            // the player's block.
            assertEquals(block.state(), game.level.getBlockState(game.player.blockPosition().offset(block.pos())), name + " " + block.pos());
        }
    }

    @Test
    void placePutsTheShippedTemplateAtThePlayerAndReportsAnUnknownName() throws CommandSyntaxException {
        Game game = new Game(loader);
        // This shadows the field: the Game's player stands somewhere other than the bare level's
        // feet.
        BlockPos feet = game.player.blockPosition();

        // The command returns 1 on success; an unknown name returns 0 and a hint naming the
        // expected .nbt path.
        assertEquals(1, runInGame(game, "waterbending place survey_stake"));
        assertEquals("Placed structure 'survey_stake' at " + feet, chat.get(0));
        // The stake is three polished deepslate blocks at y+0..2 with prismarine on top at y+3.
        for (int y = 0; y < 3; y++) assertEquals(Blocks.POLISHED_DEEPSLATE, game.level.getBlockState(feet.above(y)).getBlock());
        assertEquals(Blocks.PRISMARINE, game.level.getBlockState(feet.above(3)).getBlock());

        assertEquals(0, runInGame(game, "waterbending place no_such_name"));
        assertEquals("Failed to load template: no_such_name. Check data/waterbending/structure/no_such_name.nbt", chat.get(1));
    }

    @Test
    void generateAndPlaceRewritesEveryTemplateThenReloadPlacesFromTheSourceFolder() throws CommandSyntaxException {
        File folder = new File("src/main/resources/data/waterbending/structure");
        // Files count as written by the command if they were modified at or after two seconds
        // before it ran.
        long before = System.currentTimeMillis() - 2000;
        Game game = new Game(loader);

        assertEquals(1, runInGame(game, "waterbending generate_and_place elder_chamber"));
        assertEquals(List.of("Regenerating structures to: src/main/resources/data/waterbending/structure (cwd: "
                        + System.getProperty("user.dir") + ")", "Regeneration complete. Loading fresh NBT...",
                "Generated + placed fresh 'elder_chamber' at " + game.player.blockPosition()), chat);
        // Only .nbt files whose modification time is not older than before are counted; there must
        // be 114, the same count list_structures reports.
        File[] written = folder.listFiles((dir, name) -> name.endsWith(".nbt") && new File(dir, name).lastModified() >= before);
        assertEquals(114, written.length);
        assertPlacedAtPlayer(game, "elder_chamber");

        chat.clear();
        // A fresh Game, so the placed template comes from reading the file again rather than from
        // the previous game's manager.
        game = new Game(loader);
        assertEquals(1, runInGame(game, "waterbending reload_and_place elder_chamber"));
        assertEquals("Reloaded + placed 'elder_chamber' from " + new File(folder, "elder_chamber.nbt").getAbsolutePath(), chat.get(0));
        assertPlacedAtPlayer(game, "elder_chamber");

        // An unknown name returns 0, and the message lists both paths tried: one relative to the
        // working folder and one a folder above it.
        assertEquals(0, runInGame(game, "waterbending reload_and_place no_such_name"));
        assertEquals("File not found. Tried: src/main/resources/data/waterbending/structure/no_such_name.nbt, "
                + "../src/main/resources/data/waterbending/structure/no_such_name.nbt", chat.get(1));
    }

    @Test
    void listStructuresPrintsEveryName() throws CommandSyntaxException {
        // The result is the template count; chat holds one header line plus one line per name, 1 +
        // 114 = 115, starting with survey_stake and ending with city_building_100.
        assertEquals(114, run("waterbending list_structures", 2));

        assertEquals("Available structures (114):", chat.get(0));
        assertEquals(115, chat.size());
        assertEquals("  - survey_stake", chat.get(1));
        assertEquals("  - city_building_100", chat.get(114));
    }

    @Test
    void arnisBuildingBuildsWallsFloorsRoofAndDoorAtThePlayer() throws CommandSyntaxException {
        // Arguments are width 10, depth 8 and 2 floors. The grass layer is 6 blocks wider on each
        // axis (16x14), and the footprint starts at offset 2 on x and z.
        assertEquals(1, run("waterbending arnis_building 10 8 2", 2));

        assertTrue(chat.get(0).startsWith("[Arnis] Built 10x8x2F building at "), chat.get(0));
        // The 16x14 grass layer starts at the player's block.
        assertEquals(Blocks.GRASS_BLOCK, level.getBlockState(feet).getBlock());
        assertEquals(Blocks.GRASS_BLOCK, level.getBlockState(feet.offset(15, 0, 13)).getBlock());
        assertEquals(Blocks.AIR, level.getBlockState(feet.offset(16, 0, 14)).getBlock());
        // Walls stand on the footprint's edge from the ground floor to the top of the second.
        for (int y = 1; y <= 8; y++) {
            // The wall column at x 2 spans z 2..9, the 8 blocks of the footprint's depth starting
            // at offset 2.
            assertTrue(!blocksIn(feet.offset(2, y, 2), feet.offset(2, y, 9)).isEmpty(), "wall at y=" + y);
        }
        // A floor over the ground floor, inside the walls.
        assertTrue(blocksIn(feet.offset(3, 5, 3), feet.offset(10, 5, 8)).size() > 30);
        // A roof above the walls.
        assertTrue(!blocksIn(feet.offset(0, 9, 0), feet.offset(15, 20, 13)).isEmpty());
        // Each door takes two blocks, a lower and an upper half, so a whole number of doors gives
        // an even count of at least 2.
        long doorHalves = blocksIn(feet.offset(0, 1, 0), feet.offset(15, 8, 13)).stream()
                .filter(s -> s.getBlock() instanceof DoorBlock).count();
        assertTrue(doorHalves >= 2 && doorHalves % 2 == 0, "door halves: " + doorHalves);
    }

    @Test
    void arnisBuildingRefusesAZeroWidth() {
        // Width 0 is rejected while the line is parsed; the message names the minimum, 1. Nothing
        // is chatted and no block is placed.
        CommandSyntaxException refused = assertThrows(CommandSyntaxException.class,
                () -> run("waterbending arnis_building 0 8 2", 2));

        assertTrue(refused.getMessage().contains("1"), refused.getMessage());
        assertTrue(chat.isEmpty());
        assertTrue(blocksIn(feet.offset(-2, 0, -2), feet.offset(16, 10, 16)).isEmpty());
    }

    @Test
    void arnisCityBuildsStreetsAndBuildings() throws CommandSyntaxException {
        // The number is the building count, which the reply repeats.
        assertEquals(1, run("waterbending arnis_city 4", 2));

        assertEquals("[Arnis] Generated medieval city with 4 buildings at " + feet, chat.get(0));
        // The city spreads from the player's block toward +x and +z.
        assertTrue(blocksIn(feet.offset(-20, -2, -20), feet.offset(-1, 29, -1)).isEmpty());
        List<BlockState> city = blocksIn(feet, feet.offset(200, 29, 200));
        assertTrue(city.stream().anyMatch(s -> s.is(Blocks.COBBLESTONE)));
        assertTrue(city.stream().anyMatch(s -> s.getBlock() instanceof DoorBlock));
        // More than 500 non-air blocks above ground level, so the city has buildings as well as
        // street.
        assertTrue(blocksIn(feet.offset(0, 1, 0), feet.offset(200, 29, 200)).size() > 500);
    }

    @Test
    void aPlayerWithoutGamemasterPermissionHasNoWaterbendingCommand() {
        // At permission 0 the line does not parse, so it throws before anything runs and nothing
        // is chatted.
        assertThrows(CommandSyntaxException.class, () -> run("waterbending list_structures", 0));
        assertTrue(chat.isEmpty());
    }

    @Test
    void generateAndPlaceFromARunFolderBelowTheProjectWritesTheProjectsTemplates(@TempDir Path project) throws Exception {
        // The temporary project has the source structure folder plus a run folder below the
        // project, which becomes the launcher's working folder.
        Path structures = Files.createDirectories(project.resolve("src/main/resources/data/waterbending/structure"));
        Path run = Files.createDirectories(project.resolve("run"));
        // The same java executable and class path start host.FabricLauncher in its own process;
        // stderr is merged into the output that is read below.
        Process launcher = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(),
                "-cp", System.getProperty("java.class.path"), "host.FabricLauncher")
                .directory(run.toFile()).redirectErrorStream(true).start();
        // The command line is followed by stop. Closing stdin ends the input, and readAllBytes
        // blocks until the process closes its output.
        launcher.getOutputStream().write("/waterbending generate_and_place survey_stake\nstop\n".getBytes(StandardCharsets.UTF_8));
        launcher.getOutputStream().close();
        String out = new String(launcher.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        assertTrue(out.contains("Generated + placed fresh 'survey_stake'"), out);
        // All 114 templates land in the project's folder, one level above run, and no src folder
        // is created under run.
        assertEquals(114, structures.toFile().list().length);
        assertFalse(Files.exists(run.resolve("src")));
    }

    @Test
    void aFlatRoofHasOneRingAtItsRoofWhateverTheTerrainOffset() {
        // absTerrainOffset is set to 3; the checks below still expect the roof ring at y 9.
        ArnisBuildingConfig cfg = new ArnisBuildingConfig().roof(ArnisBuildingConfig.RoofType.FLAT);
        cfg.absTerrainOffset = 3;
        // Builder size 14x20x12 is the 10x8 rectangle shifted by (2, 2), plus 2 blocks beyond it
        // on x and z.
        StructureBuilder sb = new StructureBuilder(14, 20, 12);
        ArnisBuildingGenerator.generate(sb, PolygonUtils.translate(PolygonUtils.rectangle(10, 8), 2, 2), cfg);
        sb.placeInWorld(level, feet);

        // Walls up to 8, then the roof with its ring at 9, and nothing above it.
        assertEquals(Blocks.POLISHED_ANDESITE, level.getBlockState(feet.offset(2, 9, 2)).getBlock());
        // Covers the whole builder area from y 10 to 19: a flat roof adds no layer above its ring.
        assertTrue(blocksIn(feet.offset(0, 10, 0), feet.offset(13, 19, 11)).isEmpty());
    }

    @Test
    void theBedsOfAnUpperFloorAreWholeBeds() throws CommandSyntaxException {
        // A 22x18 footprint with 2 floors. The scan below covers the 28x24 area (22+6 by 18+6) at
        // y 6, one row above the upper floor at y 5 seen in the earlier building.
        run("waterbending arnis_building 22 18 2", 2);

        int halves = 0;
        for (int x = 0; x < 28; x++)
            for (int z = 0; z < 24; z++) {
                BlockPos pos = feet.offset(x, 6, z);
                BlockState bed = level.getBlockState(pos);
                if (!bed.is(Blocks.RED_BED)) continue;
                halves++;
                // From a head, the foot lies opposite the facing; from a foot, the head lies along
                // the facing. Both halves must share that facing and have opposite parts.
                Direction facing = bed.getValue(BlockStateProperties.HORIZONTAL_FACING);
                boolean head = bed.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD;
                // The head lies one block from the foot the way both face.
                BlockState other = level.getBlockState(head ? pos.relative(facing.getOpposite()) : pos.relative(facing));
                assertTrue(other.is(Blocks.RED_BED), "other half of " + pos);
                assertEquals(facing, other.getValue(BlockStateProperties.HORIZONTAL_FACING), pos.toString());
                assertEquals(head ? BedPart.FOOT : BedPart.HEAD, other.getValue(BlockStateProperties.BED_PART), pos.toString());
            }
        // Each half is counted once, so 4 halves means two whole beds.
        assertEquals(4, halves);
    }

    @Test
    void cityStreetsRunAlongEveryLotAndNoBuildingStandsOnThem() throws CommandSyntaxException {
        // Uses the default CityConfig, so assertStreetsClear checks against the default widths.
        run("waterbending arnis_city 9", 2);
        assertStreetsClear(feet, new ArnisCity.CityConfig());

        // The building screen's city can narrow the streets and the buildings.
        ArnisCity.CityConfig narrow = new ArnisCity.CityConfig();
        narrow.buildingCount = 9;
        narrow.streetWidth = 3;
        narrow.minBuildingSize = 5;
        narrow.maxBuildingSize = 9;
        // The second city is placed 200 blocks along +z by calling generateInWorld directly,
        // without the command.
        BlockPos at = feet.offset(0, 0, 200);
        ArnisCity.generateInWorld(level, at, narrow);
        assertStreetsClear(at, narrow);
    }

    /**
     * Each lot is a street band, then room for the largest building's outline (maxBuildingSize +
     * 1 blocks); every cell of a band, across the whole city, is street at ground level.
     */
    private void assertStreetsClear(BlockPos at, ArnisCity.CityConfig config) {
        // Lot stride; for the narrow city, 3 + 9 + 1 = 13.
        int lot = config.streetWidth + config.maxBuildingSize + 1;
        int width = 0, depth = 0;
        while (!level.getBlockState(at.offset(width, 0, 0)).isAir()) width++;
        while (!level.getBlockState(at.offset(0, 0, depth)).isAir()) depth++;
        // More than two lots on each side, so the bands between lots are checked, not only the
        // first.
        assertTrue(width > 2 * lot && depth > 2 * lot, width + " x " + depth);
        for (int x = 0; x < width; x++)
            for (int z = 0; z < depth; z++) {
                // A cell is skipped only when both x mod lot and z mod lot are past the band. For
                // example, with a lot of 13 and a street width of 3, x 15 gives 2, which falls
                // inside the band, so the cell must be street.
                if (x % lot >= config.streetWidth && z % lot >= config.streetWidth) continue;
                BlockState ground = level.getBlockState(at.offset(x, 0, z));
                assertTrue(ground.is(Blocks.COBBLESTONE) || ground.is(Blocks.STONE_BRICKS), "street at " + x + ", " + z + ": " + ground);
            }
    }

    @Test
    void theWallsOfACourtyardHaveTheirPilastersInTheCourtyard() {
        // An office: no shutters or window boxes, which a house hangs on its walls.
        ArnisBuildingConfig cfg = new ArnisBuildingConfig().cat(ArnisBuildingConfig.BuildingCategory.OFFICE);
        // A 17x20x17 builder holds the 12x12 U shifted by (2, 2).
        StructureBuilder sb = new StructureBuilder(17, 20, 17);
        // A U whose courtyard, x 7 to 9 and z 11 to 14, opens to +z between walls at x 6 and 10.
        ArnisBuildingGenerator.generate(sb, PolygonUtils.translate(PolygonUtils.uShape(12, 12, 4, 4), 2, 2), cfg);
        // Blocks are copied into the level with the builder's origin at feet.
        sb.placeInWorld(level, feet);

        // Pilasters stand where x + z is 3 modulo 6, as (10, 11) on the courtyard's east wall.
        for (int y = 2; y <= 8; y++) {
            // The pilaster for wall cell (10, 11) stands one block west at (9, 11), inside the
            // courtyard, and is checked from y 2 to y 8.
            assertEquals(Blocks.STONE_BRICKS, level.getBlockState(feet.offset(9, y, 11)).getBlock(), "courtyard side at y=" + y);
        }
        // East of that wall, inside the wing, there is no pilaster pushed inward.
        assertTrue(level.getBlockState(feet.offset(11, 4, 11)).isAir(), "inside the wing");
    }

    @Test
    void theGroundFloorsFurnitureStandsOnTheGroundFloor() throws CommandSyntaxException {
        // One floor, so the floor lies at the player's level and the only furniture row checked is
        // y 1.
        run("waterbending arnis_building 22 18 1", 2);

        // The floor is at the player's level inside the walls (x 3 to 23, z 3 to 19); the
        // furniture's first layer is the row just above it.
        assertTrue(level.getBlockState(feet.offset(3, 0, 3)).is(Blocks.OAK_PLANKS));
        // More than 20 non-air blocks in the row just above the floor, inside the walls.
        assertTrue(blocksIn(feet.offset(3, 1, 3), feet.offset(23, 1, 19)).size() > 20);
    }
}

