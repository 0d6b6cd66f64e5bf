/*
 * Checks the mod's seven structure types from end to end, and their pieces one by one, on the
 * Fabric loader loaded once. pieces decodes a structure's worldgen JSON through its registered
 * type and asks the structure for the pieces it would place in a chunk. at and template read a
 * piece's saved position and template name back from its tag. build wraps the game's level in a
 * proxy that records every setBlock and forwards all calls. The tests compare these predictions
 * with what the host's /place structure wrote, or run pieces directly against chosen chunk boxes,
 * seeds and saved tags.
 */
package com.milelor.waterbending.worldgen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milelor.waterbending.init.ModBlocks;
import com.milelor.waterbending.worldgen.structure.NbtTemplatePiece;
import com.milelor.waterbending.worldgen.structure.archive.ArchivePiece;
import com.milelor.waterbending.worldgen.structure.chamber.BrokenCisternPiece;
import com.milelor.waterbending.worldgen.structure.chamber.ChannelMazePiece;
import com.milelor.waterbending.worldgen.structure.chamber.StillPoolPiece;
import com.milelor.waterbending.worldgen.structure.city.CityBuildingPiece;
import com.milelor.waterbending.worldgen.structure.city.CityPlazaPiece;
import com.milelor.waterbending.worldgen.structure.city.CityStreetPiece;
import com.milelor.waterbending.worldgen.structure.city.CityWallPiece;
import com.milelor.waterbending.worldgen.structure.elder.ElderAntechamberPiece;
import com.milelor.waterbending.worldgen.structure.elder.ElderChamberPiece;
import com.milelor.waterbending.worldgen.structure.elder.ElderShaftPiece;
import com.milelor.waterbending.worldgen.structure.riverbed.DryRiverbedPiece;
import com.milelor.waterbending.worldgen.structure.scattered.AqueductFragmentPiece;
import com.milelor.waterbending.worldgen.structure.scattered.SurveyStakePiece;
import com.milelor.waterbending.worldgen.structure.wellspring.WellspringAntechamberPiece;
import com.milelor.waterbending.worldgen.structure.wellspring.WellspringBasinPiece;

import host.FabricLauncher;
import host.Game;

import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The seven structure types generated through the host's /place structure, and their saved pieces. */
class StructureGenerationTest {

    /**
     * One serialization context, shared by every createTag and load call in this class.
     */
    private static final StructurePieceSerializationContext CTX = new StructurePieceSerializationContext();
    private static Game.Loader loader;

    @BeforeAll
    static void start() throws Exception {
        loader = FabricLauncher.load();
    }

    /** The structure's pieces, as its worldgen file and type find them for the chunk. */
    private static List<StructurePiece> pieces(Game game, String id, ChunkPos chunk, long seed) {
        // Reads data/waterbending/worldgen/structure/<id>.json from the test class path; the
        // JSON's "type" picks the registered structure type, and that type's codec decodes the
        // whole object into a Structure.
        JsonObject json = JsonParser.parseReader(new InputStreamReader(StructureGenerationTest.class.getClassLoader()
                .getResourceAsStream("data/waterbending/worldgen/structure/" + id + ".json"), StandardCharsets.UTF_8)).getAsJsonObject();
        Structure structure = BuiltInRegistries.STRUCTURE_TYPE.getValue(Identifier.parse(json.get("type").getAsString())).codec().decode(json);
        // The generation context takes its generator, templates and height source from the game's
        // level, plus a fresh RandomState and a random seeded with seed. orElseThrow fails the
        // test when the structure finds no point in the chunk. The pieces come back in the
        // builder's order, and the tests index into that order.
        return structure.findValidGenerationPoint(new Structure.GenerationContext(new ChunkGenerator(game.level), new RandomState(),
                game.level.getStructureManager(), RandomSource.create(seed), chunk, game.level)).orElseThrow().getPiecesBuilder().getPieces();
    }

    /**
     * Template pieces save their position as TPosX, TPosY and TPosZ; a piece without these keys
     * reads as (0, 0, 0).
     */
    private static BlockPos at(StructurePiece piece) {
        CompoundTag tag = piece.createTag(CTX);
        return new BlockPos(tag.getIntOr("TPosX", 0), tag.getIntOr("TPosY", 0), tag.getIntOr("TPosZ", 0));
    }

    private static StructureTemplate template(Game game, StructurePiece piece) {
        // The saved Template name is looked up in the waterbending namespace; an unknown name
        // fails through orElseThrow.
        String name = piece.createTag(CTX).getStringOr("Template", "");
        return game.level.getStructureManager().get(Identifier.fromNamespaceAndPath("waterbending", name)).orElseThrow();
    }

    @Test
    void eachStructureTypePlacesEveryBlockOfItsTemplatesWhereItsCodePutsThem() {
        for (String id : List.of("survey_stake", "dry_riverbed", "training_chambers", "ashwalker_city", "archive",
                "elder_chambers", "wellspring")) {
            // A new world for each type, so a structure placed earlier cannot overlap a later one.
            Game game = new Game(loader);
            // The host generates with the game time as seed, for the player's chunk.
            List<StructurePiece> pieces = pieces(game, id, new ChunkPos(game.player.blockPosition()), game.level.getGameTime());
            // The place command's result must equal the number of predicted pieces.
            assertEquals(pieces.size(), game.runCommand("place structure waterbending:" + id), id);
            // A later piece overwrites an earlier one where they overlap.
            Set<BlockPos> placed = new HashSet<>();
            // Walking the pieces from last to first means a position is first seen from the piece
            // that wrote it last; for the earlier pieces' blocks at that position placed.add
            // returns false, so only the winning state is compared. For pieces A then B both
            // covering p, B's block at p is checked and A's is skipped.
            for (int i = pieces.size() - 1; i >= 0; i--) {
                BlockPos at = at(pieces.get(i));
                for (StructureTemplate.BlockInfo block : template(game, pieces.get(i)).blocks()) {
                    // Template offsets are added to the saved corner as they are, without
                    // rotation.
                    BlockPos pos = at.offset(block.pos());
                    // Block states are shared instances, so the check compares identity.
                    if (placed.add(pos)) assertSame(block.state(), game.level.getBlockState(pos), () -> id + " at " + pos);
                }
            }
        }
    }

    @Test
    void aTemplatePieceWritesOnlyInsideTheChunkBoxItIsGiven() {
        Game game = new Game(loader);
        BlockPos pos = new BlockPos(-37, 30, 205);
        NbtTemplatePiece piece = new NbtTemplatePiece("archive", pos);
        List<BlockPos> written = new ArrayList<>();
        // Records each setBlock position, then forwards every call, setBlock included, to the real
        // level.
        WorldGenLevel level = (WorldGenLevel) Proxy.newProxyInstance(WorldGenLevel.class.getClassLoader(),
                new Class<?>[]{WorldGenLevel.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setBlock")) written.add((BlockPos) args[0]);
                    return method.invoke(game.level, args);
                });
        // Chunk (-2, 13), which the 33 x 81 archive crosses.
        BoundingBox box = new BoundingBox(-32, game.level.getMinY(), 208, -17, game.level.getMaxY(), 223);

        // The box alone limits where the piece may write; the chunk and reference position go to
        // the piece with it.
        piece.postProcess(level, new StructureManager(), new ChunkGenerator(game.level), RandomSource.create(0), box,
                new ChunkPos(-2, 13), pos);

        // Counts the template blocks whose world position falls inside the box; needing some
        // inside and some outside makes sure the box really cuts the template.
        long inside = template(game, piece).blocks().stream().filter(b -> box.isInside(pos.offset(b.pos()))).count();
        assertTrue(inside > 0 && inside < template(game, piece).blocks().size());
        // The piece must write as many times as there are inside blocks, and every write must land
        // inside the box.
        assertEquals(inside, written.size());
        for (BlockPos at : written) assertTrue(box.isInside(at), at::toString);
    }

    @Test
    void theElderShaftReachesTheAntechamberRoofAndTheWellspringDoorwaysMeet() {
        Game game = new Game(loader);
        List<StructurePiece> elder = pieces(game, "elder_chambers", new ChunkPos(game.player.blockPosition()), game.level.getGameTime());
        game.runCommand("place structure waterbending:elder_chambers");
        // base is the second piece, whose roof the shaft must reach; piece 0 is the shaft, since
        // the height check below uses its template.
        BlockPos base = at(elder.get(1));
        // The shaft's top sits 40 above the base; its walls and open inside run down to the
        // antechamber's water-covered roof.
        assertEquals(base.getY() + 40, at(elder.get(0)).getY() + template(game, elder.get(0)).getSize().getY() - 2);
        // From base + 11 to base + 40, the column at (0, y, 2) must be solid and the one at (2, y,
        // 2) open; at base + 10 the open column meets liquid.
        for (int y = 11; y <= 40; y++) {
            assertFalse(game.level.getBlockState(base.offset(0, y, 2)).isAir(), "shaft wall at base + " + y);
            assertTrue(game.level.getBlockState(base.offset(2, y, 2)).isAir(), "shaft inside at base + " + y);
        }
        assertTrue(game.level.getBlockState(base.offset(2, 10, 2)).liquid());

        game = new Game(loader);
        List<StructurePiece> wellspring = pieces(game, "wellspring", new ChunkPos(game.player.blockPosition()), game.level.getGameTime());
        game.runCommand("place structure waterbending:wellspring");
        // base is the wellspring's first piece, the antechamber.
        base = at(wellspring.get(0));
        // The antechamber's far wall and the basin's near wall stand back to back, doorways aligned.
        for (int x = 6; x <= 8; x++) {
            // The doorway runs 3 wide (x 6 to 8) and 4 deep (z 10 to 13) at y 2; the basin's
            // corner lies 12 further along z, as the placement test below expects, so this air run
            // crosses from one piece into the other.
            for (int z = 10; z <= 13; z++) assertTrue(game.level.getBlockState(base.offset(x, 2, z)).isAir(), "doorway at " + x + ", " + z);
        }
        // The basin's template must hold at least one wellspring rim block.
        assertNotEquals(0, template(game, wellspring.get(1)).blocks().stream()
                .filter(b -> b.state().is(ModBlocks.WELLSPRING_RIM.get())).count());
    }

    @Test
    void theElderChamberThroneStandsWithItsConduitInTheWaterSphere() {
        Game game = new Game(loader);
        List<StructurePiece> elder = pieces(game, "elder_chambers", new ChunkPos(game.player.blockPosition()), game.level.getGameTime());
        game.runCommand("place structure waterbending:elder_chambers");
        // The template's corner is the shell's, one block out from the room; the conduit sits 3 up
        // at the room's centre (15, 15), on the seat's slab, the backrest to its south.
        BlockPos conduit = at(elder.get(2)).offset(16, 4, 16);
        // Besides the slab below and the backrest to the south, the conduit must have water above
        // it and to its north, east and west.
        assertSame(Blocks.CONDUIT, game.level.getBlockState(conduit).getBlock());
        assertSame(Blocks.PRISMARINE_BRICK_SLAB, game.level.getBlockState(conduit.below()).getBlock());
        assertSame(Blocks.PRISMARINE_BRICKS, game.level.getBlockState(conduit.south()).getBlock());
        for (BlockPos side : List.of(conduit.above(), conduit.north(), conduit.east(), conduit.west())) {
            assertTrue(game.level.getBlockState(side).liquid(), side::toString);
        }
    }

    @Test
    void eachStructureFindsItsPointFromTheChunkAndItsRandomHeight() {
        Game game = new Game(loader);
        // Chunk (1, -2) starts at block x 16, z -32, so survey_stake's first piece must sit at
        // (24, -24).
        ChunkPos chunk = new ChunkPos(1, -2);
        int x = chunk.getMinBlockX(), z = chunk.getMinBlockZ();
        // id -> {first piece's x, z, lowest and highest y}, then each further piece's offset from it.
        Map<String, int[][]> expected = Map.of(
                "survey_stake", new int[][]{{x + 8, z + 8, 63, 63}},
                "dry_riverbed", new int[][]{{x, z, 60, 60}},
                "ashwalker_city", new int[][]{{x, z, 63, 63}},
                "training_chambers", new int[][]{{x, z, 40, 50}, {0, 0, 15}, {25, 0, 15}, {0, 0, 45}},
                "archive", new int[][]{{x, z, 25, 35}},
                "elder_chambers", new int[][]{{x, z, 9, 19}, {0, 1, 0}, {0, 1, 22}},
                "wellspring", new int[][]{{x, z, 0, 10}, {-4, 0, 12}});
        // For each id, all 200 seeds must give the same number of pieces, put the first piece at
        // the listed x and z, and put later pieces at fixed offsets from it; only the height may
        // change. The lowest and highest heights seen must be exactly the listed ends, such as 40
        // and 50 for training_chambers, so the range is both kept and fully reached within these
        // seeds.
        expected.forEach((id, want) -> {
            TreeSet<Integer> heights = new TreeSet<>();
            for (long seed = 0; seed < 200; seed++) {
                List<StructurePiece> pieces = pieces(game, id, chunk, seed);
                assertEquals(want.length, pieces.size(), id);
                BlockPos first = at(pieces.get(0));
                assertEquals(want[0][0], first.getX(), id);
                assertEquals(want[0][1], first.getZ(), id);
                heights.add(first.getY());
                for (int i = 1; i < want.length; i++) {
                    // For example, training_chambers' second piece must sit at the first piece's
                    // corner plus (0, 0, 15), and its fourth at plus (0, 0, 45).
                    assertEquals(first.offset(want[i][0], want[i][1], want[i][2]), at(pieces.get(i)), id + " piece " + i);
                }
            }
            assertEquals(want[0][2], heights.first(), id);
            assertEquals(want[0][3], heights.last(), id);
        });
    }

    @Test
    void everyRegisteredPieceTypeRebuildsItsPieceFromTheTagItSaved() {
        BlockPos pos = new BlockPos(-37, 41, 205);
        RandomSource random = RandomSource.create(5);
        // One piece of each of the seventeen piece classes, with the template piece turned 90°
        // clockwise; one random feeds every constructor in list order.
        List<StructurePiece> pieces = List.of(new NbtTemplatePiece("archive", pos, Rotation.CLOCKWISE_90),
                new SurveyStakePiece(pos, random), new AqueductFragmentPiece(pos, random), new DryRiverbedPiece(pos, random),
                new StillPoolPiece(pos, random), new ChannelMazePiece(pos, random), new BrokenCisternPiece(pos, random),
                new CityPlazaPiece(pos, random), new CityBuildingPiece(pos, random, CityBuildingPiece.BuildingType.values()[1]),
                new CityStreetPiece(pos, 7, 23, random), new CityWallPiece(pos, 12, true, random), new ArchivePiece(pos, random),
                new ElderShaftPiece(pos, random), new ElderAntechamberPiece(pos, random), new ElderChamberPiece(pos, random),
                new WellspringAntechamberPiece(pos, random), new WellspringBasinPiece(pos, random));
        Set<Identifier> types = new HashSet<>();
        for (StructurePiece piece : pieces) {
            CompoundTag saved = piece.createTag(CTX);
            // The saved "id" names the registered piece type, and that type's load rebuilds the
            // piece from the same tag.
            Identifier id = Identifier.parse(saved.getStringOr("id", ""));
            types.add(id);
            StructurePiece loaded = BuiltInRegistries.STRUCTURE_PIECE.getValue(id).load(CTX, saved);
            // The rebuilt piece must be of the same class and save an equal tag, so every saved
            // field survives the round trip.
            assertSame(piece.getClass(), loaded.getClass(), id.toString());
            assertEquals(saved, loaded.createTag(CTX), id.toString());
        }
        // The number of distinct ids seen must equal the number of piece types registered in the
        // namespace; a registered type missing from the list above, or two pieces saving the same
        // id, makes the counts differ.
        assertEquals(BuiltInRegistries.STRUCTURE_PIECE.keySet().stream().filter(id -> id.getNamespace().equals("waterbending")).count(),
                types.size());
    }

    @Test
    void everyPieceBuildsInsideItsOwnBoxAwayFromTheWorldOrigin() {
        Game game = new Game(loader);
        // The same pieces without the template piece; the shared random keeps advancing through
        // every constructor and build.
        BlockPos pos = new BlockPos(-37, 41, 205);
        RandomSource random = RandomSource.create(5);
        List<StructurePiece> pieces = List.of(new SurveyStakePiece(pos, random), new AqueductFragmentPiece(pos, random),
                new DryRiverbedPiece(pos, random), new StillPoolPiece(pos, random), new ChannelMazePiece(pos, random),
                new BrokenCisternPiece(pos, random), new CityPlazaPiece(pos, random),
                new CityBuildingPiece(pos, random, CityBuildingPiece.BuildingType.values()[1]), new CityStreetPiece(pos, 7, 23, random),
                new CityWallPiece(pos, 12, true, random), new ArchivePiece(pos, random), new ElderShaftPiece(pos, random),
                new ElderAntechamberPiece(pos, random), new ElderChamberPiece(pos, random),
                new WellspringAntechamberPiece(pos, random), new WellspringBasinPiece(pos, random));
        for (StructurePiece piece : pieces) {
            // Each piece is built against its own bounding box only, and it must write at least
            // one block there.
            Map<BlockPos, BlockState> built = build(game, piece, List.of(piece.getBoundingBox()), random);
            assertFalse(built.isEmpty(), piece.getClass().getSimpleName());
            // The stake's local (0, 0, 0) is its box's bottom.
            if (piece instanceof SurveyStakePiece) assertSame(Blocks.POLISHED_DEEPSLATE, built.get(pos).getBlock());
            // The cistern's lit sub-level and the shaft's flooded bottom lie below their local y 0.
            if (piece instanceof BrokenCisternPiece) assertEquals(8, built.values().stream().filter(s -> s.is(Blocks.SEA_LANTERN)).count());
            if (piece instanceof ElderShaftPiece) assertTrue(built.values().stream().anyMatch(s -> s.is(Blocks.WATER)));
        }
    }

    @Test
    void theChannelMazeBuiltChunkByChunkKeepsTheChannelsOfOneBuild() {
        ChannelMazePiece maze = new ChannelMazePiece(new BlockPos(-37, 41, 205), RandomSource.create(5));
        BoundingBox b = maze.getBoundingBox();
        // As the host generates: one call per chunk the 40 x 15 room reaches, one running random.
        List<BoundingBox> chunks = new ArrayList<>();
        // >> 4 rounds negative coordinates down too: -37 >> 4 is -3, the chunk from -48 to -33.
        // Each box is a full 16 × 16 chunk column from y -64 to 320.
        for (int x = b.minX() >> 4; x <= b.maxX() >> 4; x++) {
            for (int z = b.minZ() >> 4; z <= b.maxZ() >> 4; z++) chunks.add(new BoundingBox(x << 4, -64, z << 4, (x << 4) + 15, 320, (z << 4) + 15));
        }
        // More than two chunks, so the chunked build really runs as several calls.
        assertTrue(chunks.size() > 2);
        // Separate worlds and equally seeded randoms: one call with the whole box, then one call
        // per chunk box with the random carrying on between them; the channel positions must match
        // exactly.
        Map<BlockPos, BlockState> whole = build(new Game(loader), maze, List.of(b), RandomSource.create(1));
        Map<BlockPos, BlockState> chunked = build(new Game(loader), maze, chunks, RandomSource.create(1));
        Set<BlockPos> wholeChannels = new HashSet<>(), chunkedChannels = new HashSet<>();
        whole.forEach((p, state) -> { if (state.is(ModBlocks.TIDEBORN_CHANNEL.get())) wholeChannels.add(p); });
        chunked.forEach((p, state) -> { if (state.is(ModBlocks.TIDEBORN_CHANNEL.get())) chunkedChannels.add(p); });
        assertFalse(wholeChannels.isEmpty());
        assertEquals(wholeChannels, chunkedChannels);
    }

    @Test
    void anAqueductFragmentStandsAtBothEndsOfItsBoxWithItsArchUnderItsTop() {
        Game game = new Game(loader);
        // Ten seeds, each used both to lay out the piece and to build it.
        for (long seed = 0; seed < 10; seed++) {
            AqueductFragmentPiece piece = new AqueductFragmentPiece(new BlockPos(-37, 41, 205), RandomSource.create(seed));
            BoundingBox b = piece.getBoundingBox();
            Map<BlockPos, BlockState> built = build(game, piece, List.of(b), RandomSource.create(seed));
            // The end columns rise from the box's bottom to four below its top; the arch's middle row
            // is two below it.
            for (BlockPos p : List.of(new BlockPos(b.minX(), b.minY(), b.minZ()), new BlockPos(b.minX(), b.maxY() - 4, b.minZ()),
                    new BlockPos(b.maxX(), b.minY(), b.maxZ()), new BlockPos(b.maxX(), b.maxY() - 4, b.maxZ()))) {
                // A position that was never written counts as air, so each of the four points must
                // have been written with a solid block.
                assertFalse(built.getOrDefault(p, Blocks.AIR.defaultBlockState()).isAir(), "seed " + seed + " at " + p);
            }
            // At least one block written two below the box's top must be solid.
            assertTrue(built.keySet().stream().anyMatch(p -> p.getY() == b.maxY() - 2 && !built.get(p).isAir()), "seed " + seed);
        }
    }

    @Test
    void theArchiveTunnelOpensIntoTheFloodedHall() {
        Game game = new Game(loader);
        // Piece 0 is the template piece whose corner the comment below describes.
        List<StructurePiece> archive = pieces(game, "archive", new ChunkPos(game.player.blockPosition()), game.level.getGameTime());
        game.runCommand("place structure waterbending:archive");
        // The template's corner is the tunnel's far end at the hall's west wall and floor: the
        // tunnel's middle runs along x 16, flooded at y 2, through the hall's wall at z 29 into the hall.
        BlockPos corner = at(archive.get(0));
        // All 33 positions, from z 0 to 32, at x 16 and y 2 must be liquid.
        for (int z = 0; z <= 32; z++) assertTrue(game.level.getBlockState(corner.offset(16, 2, z)).liquid(), "z " + z);
    }

    /** What the piece writes when generated with each box in turn, delegating to the game's level. */
    private static Map<BlockPos, BlockState> build(Game game, StructurePiece piece, List<BoundingBox> boxes, RandomSource random) {
        // A later write replaces an earlier one at the same position, so the map holds each
        // position's final state.
        Map<BlockPos, BlockState> written = new HashMap<>();
        WorldGenLevel level = (WorldGenLevel) Proxy.newProxyInstance(WorldGenLevel.class.getClassLoader(),
                new Class<?>[]{WorldGenLevel.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setBlock")) written.put((BlockPos) args[0], (BlockState) args[1]);
                    return method.invoke(game.level, args);
                });
        for (BoundingBox box : boxes) {
            // Calls postProcess once for each box in list order, with the same running random,
            // chunk (0, 0) and the origin as reference, so only the box changes from one call to
            // the next.
            piece.postProcess(level, new StructureManager(), new ChunkGenerator(game.level), random, box, new ChunkPos(0, 0), BlockPos.ZERO);
        }
        return written;
    }

    @Test
    void cityBuildingsFurnishWholeBedsAndTheInnsStairsClimbToItsUpperFloor() {
        Game game = new Game(loader);
        int beds = 0;
        for (CityBuildingPiece.BuildingType type : CityBuildingPiece.BuildingType.values()) {
            // Each building type stands 20 × its ordinal blocks further along x, at y 100 and z
            // 300, which keeps buildings apart as long as each type is narrower than 20.
            BlockPos at = new BlockPos(200 + 20 * type.ordinal(), 100, 300);
            CityBuildingPiece piece = new CityBuildingPiece(at, RandomSource.create(1), type);
            // The whole bounding box is passed as the chunk box, so the building is written in one
            // call.
            piece.postProcess(game.level, new StructureManager(), new ChunkGenerator(game.level), RandomSource.create(1),
                    piece.getBoundingBox(), new ChunkPos(at), at);
            // Scans the type's width × height × depth from the corner for red beds.
            for (int x = 0; x < type.width; x++)
                for (int y = 0; y < type.height; y++)
                    for (int z = 0; z < type.depth; z++) {
                        BlockPos pos = at.offset(x, y, z);
                        BlockState bed = game.level.getBlockState(pos);
                        if (!bed.is(Blocks.RED_BED)) continue;
                        beds++;
                        // The head lies one block from the foot the way both face.
                        Direction facing = bed.getValue(BlockStateProperties.HORIZONTAL_FACING);
                        boolean head = bed.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD;
                        // A head's partner lies against its facing, a foot's along it; the partner
                        // must be a red bed with the same facing and the other part. Each half is
                        // counted, so one whole bed adds 2.
                        BlockState other = game.level.getBlockState(head ? pos.relative(facing.getOpposite()) : pos.relative(facing));
                        assertTrue(other.is(Blocks.RED_BED) && other.getValue(BlockStateProperties.HORIZONTAL_FACING) == facing
                                && other.getValue(BlockStateProperties.BED_PART) != bed.getValue(BlockStateProperties.BED_PART), type + " bed at " + pos);
                    }
            // Only the inn has its staircase checked.
            if (type != CityBuildingPiece.BuildingType.INN) continue;
            // Three stairs climb north at x 1 from z d - 3, each with two blocks of headroom, and
            // the floor after the top one is level with it, with two blocks above.
            for (int s = 0; s < 3; s++) {
                // Stair s sits at (1, 1 + s, d - 3 - s), so s = 0, 1, 2 give (1, 1, d - 3), (1, 2,
                // d - 4) and (1, 3, d - 5); each needs air in the two blocks above.
                BlockPos stair = at.offset(1, 1 + s, type.depth - 3 - s);
                assertTrue(game.level.getBlockState(stair).is(Blocks.OAK_STAIRS), stair::toString);
                assertTrue(game.level.getBlockState(stair.above()).isAir() && game.level.getBlockState(stair.above(2)).isAir(), "headroom over " + stair);
            }
            // The landing at (1, 3, d - 6) is the next block north of the top stair, at the same
            // height; it must be planks with two blocks of air above.
            BlockPos landing = at.offset(1, 3, type.depth - 6);
            assertTrue(game.level.getBlockState(landing).is(Blocks.OAK_PLANKS), landing::toString);
            assertTrue(game.level.getBlockState(landing.above()).isAir() && game.level.getBlockState(landing.above(2)).isAir(), "headroom over " + landing);
        }
        // One in the house, three in the inn, eight in the barracks, two halves each.
        assertEquals(24, beds);
    }
}
