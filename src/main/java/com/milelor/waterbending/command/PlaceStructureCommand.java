/*
 * Registers the operator-only /waterbending command tree, whose subcommands build or place
 * structures at the block containing the command source's position. place looks up a template by
 * id in the waterbending namespace through the level's template manager. generate_and_place first
 * runs the structure generator into a source resource folder, then reads the NBT file it wrote,
 * while reload_and_place reads an existing file from that folder. arnis_building and arnis_city
 * build procedurally from their arguments. Every template placement uses no rotation or mirror,
 * and the executors return 1 on success and 0 on failure, except list_structures, which returns
 * the name count.
 */
package com.milelor.waterbending.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.milelor.waterbending.worldgen.structure.arnis.ArnisBuildingConfig;
import com.milelor.waterbending.worldgen.structure.arnis.ArnisBuildingGenerator;
import com.milelor.waterbending.worldgen.structure.arnis.ArnisCity;
import com.milelor.waterbending.worldgen.structure.arnis.PolygonUtils;
import com.milelor.waterbending.worldgen.structure.nbt.StructureBuilder;
import com.milelor.waterbending.worldgen.structure.nbt.StructureGenerator;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class PlaceStructureCommand {

    /**
     * Feeds tab completion and the listing only. Since the name argument is a free word, names
     * outside this list can still be typed and attempted.
     */
    private static final List<String> STRUCTURE_NAMES;

    static {
        List<String> names = new ArrayList<>();
        names.addAll(List.of(
                "survey_stake", "dry_riverbed", "training_entrance",
                "training_chamber_pool", "training_chamber_maze", "training_chamber_cistern",
                "archive", "elder_shaft", "elder_antechamber", "elder_chamber",
                "wellspring_antechamber", "wellspring_basin", "ashwalker_city",
                "city_house_1"
        ));
        // Adds city_building_1 through city_building_100, bringing the list to 14 fixed names plus
        // 100 numbered ones, 114 in total.
        for (int i = 1; i <= 100; i++) {
            names.add("city_building_" + i);
        }
        // Stored as an unmodifiable copy, so the list cannot change after class initialisation.
        STRUCTURE_NAMES = List.copyOf(names);
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check sits on the root literal, so every subcommand below needs gamemaster
        // permission.
        dispatcher.register(Commands.literal("waterbending")
                .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))

                .then(Commands.literal("place")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Matching is a case-insensitive prefix test; empty input
                                    // suggests all 114 names, and "city_b" suggests the 100
                                    // numbered buildings.
                                    String partial = builder.getRemainingLowerCase();
                                    for (String name : STRUCTURE_NAMES) {
                                        if (name.startsWith(partial)) builder.suggest(name);
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    String name = StringArgumentType.getString(ctx, "name");
                                    CommandSourceStack source = ctx.getSource();
                                    ServerLevel level = source.getLevel();
                                    // BlockPos.containing floors each coordinate, so a source at
                                    // (10.7, 64.0, -3.2) builds at (10, 64, -4).
                                    BlockPos pos = BlockPos.containing(source.getPosition());

                                    Identifier id = Identifier.fromNamespaceAndPath("waterbending", name);
                                    StructureTemplateManager mgr = level.getStructureManager();

                                    // Empty when the manager has no template under
                                    // waterbending:<name>, which leads to the failure branch
                                    // below.
                                    Optional<StructureTemplate> templateOpt = mgr.get(id);
                                    if (templateOpt.isPresent()) {
                                        StructureTemplate template = templateOpt.get();

                                        StructurePlaceSettings settings = new StructurePlaceSettings()
                                                .setRotation(Rotation.NONE)
                                                .setMirror(Mirror.NONE);

                                        // The executor's block is passed as both positions; with
                                        // no rotation or mirror, the template's origin lands on
                                        // that block. UPDATE_CLIENTS sends the changes to clients
                                        // without the neighbour-update flag.
                                        template.placeInWorld(level, pos, pos, settings, level.getRandom(), Block.UPDATE_CLIENTS);
                                        // Passing true also broadcasts the success message to
                                        // other operators, unlike the listing, which uses false so
                                        // only the sender sees it.
                                        source.sendSuccess(() -> Component.literal("Placed structure '" + name + "' at " + pos), true);
                                        return 1;
                                    } else {
                                        source.sendFailure(Component.literal("Failed to load template: " + name + ". Check data/waterbending/structure/" + name + ".nbt"));
                                        return 0;
                                    }
                                })
                        )
                )

                .then(Commands.literal("list_structures")
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            source.sendSuccess(() -> Component.literal("Available structures (" + STRUCTURE_NAMES.size() + "):"), false);
                            for (String name : STRUCTURE_NAMES) {
                                source.sendSuccess(() -> Component.literal("  - " + name), false);
                            }
                            // The command result is the number of names, 114, not 1.
                            return STRUCTURE_NAMES.size();
                        })
                )

                .then(Commands.literal("generate_and_place")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    String partial = builder.getRemainingLowerCase();
                                    for (String name : STRUCTURE_NAMES) {
                                        if (name.startsWith(partial)) builder.suggest(name);
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    String name = StringArgumentType.getString(ctx, "name");
                                    CommandSourceStack source = ctx.getSource();
                                    ServerLevel level = source.getLevel();
                                    BlockPos pos = BlockPos.containing(source.getPosition());

                                    String outDir;

                                    // Use the first candidate source directory that exists.
                                    String[] tryPaths = {
                                            "src/main/resources/data/waterbending/structure",
                                            "../src/main/resources/data/waterbending/structure"
                                    };
                                    String foundOut = null;
                                    for (String p : tryPaths) {
                                        File d = new File(p);
                                        // Only an existing directory counts, so a run from a
                                        // folder one level below the project finds the parent's.
                                        if (d.isDirectory()) { foundOut = p; break; }
                                    }
                                    // When neither candidate exists, generation still goes ahead
                                    // with the first path, which the generator creates, and any
                                    // write failure is left to the generator.
                                    if (foundOut == null) foundOut = tryPaths[0];
                                    // A separate, single-assignment variable is needed because the
                                    // lambdas below capture it, and foundOut is assigned more than
                                    // once.
                                    outDir = foundOut;

                                    try {
                                        // Shows the working directory because outDir is relative
                                        // and resolves against it.
                                        source.sendSuccess(() -> Component.literal("Regenerating structures to: " + outDir + " (cwd: " + System.getProperty("user.dir") + ")"), true);
                                        // The generator runs on the calling thread before anything
                                        // is placed. Any exception it throws stops the command
                                        // here with result 0, and no file is read.
                                        StructureGenerator.main(new String[]{outDir});
                                        source.sendSuccess(() -> Component.literal("Regeneration complete. Loading fresh NBT..."), true);
                                    } catch (Exception e) {
                                        source.sendFailure(Component.literal("Generation failed: " + e.getMessage()));
                                        e.printStackTrace();
                                        return 0;
                                    }

                                    try {
                                        // Reads the file straight from the output folder rather
                                        // than through the template manager, so the copy just
                                        // written is the one used.
                                        Path nbtPath = Path.of(outDir, name + ".nbt");
                                        File nbtFile = nbtPath.toFile();
                                        // Generation can finish without producing this name, for
                                        // example when the name is not one the generator writes,
                                        // so the file's presence is checked before reading.
                                        if (!nbtFile.exists()) {
                                            source.sendFailure(Component.literal("File not found: " + nbtPath.toAbsolutePath()));
                                            return 0;
                                        }

                                        // Reads gzip-compressed NBT with no memory quota on the
                                        // tag size.
                                        CompoundTag tag = NbtIo.readCompressed(nbtPath, NbtAccounter.unlimitedHeap());
                                        StructureTemplateManager mgr = level.getStructureManager();
                                        Identifier id = Identifier.fromNamespaceAndPath("waterbending", name);
                                        // getOrCreate returns the manager's template for this id,
                                        // creating an empty one if none exists. load then replaces
                                        // its contents with the file's tag, so what is placed
                                        // matches the file just read.
                                        StructureTemplate template = mgr.getOrCreate(id);
                                        // The block registry lookup lets the template resolve the
                                        // block ids stored in the tag.
                                        template.load(level.registryAccess().lookupOrThrow(Registries.BLOCK), tag);

                                        StructurePlaceSettings settings = new StructurePlaceSettings()
                                                .setRotation(Rotation.NONE)
                                                .setMirror(Mirror.NONE);
                                        template.placeInWorld(level, pos, pos, settings, level.getRandom(), Block.UPDATE_CLIENTS);
                                        source.sendSuccess(() -> Component.literal("Generated + placed fresh '" + name + "' at " + pos), true);
                                        return 1;
                                    } catch (Exception e) {
                                        source.sendFailure(Component.literal("Load failed: " + e.getMessage()));
                                        e.printStackTrace();
                                        return 0;
                                    }
                                })
                        )
                )

                .then(Commands.literal("reload_and_place")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    String partial = builder.getRemainingLowerCase();
                                    for (String name : STRUCTURE_NAMES) {
                                        if (name.startsWith(partial)) builder.suggest(name);
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    String name = StringArgumentType.getString(ctx, "name");
                                    CommandSourceStack source = ctx.getSource();
                                    ServerLevel level = source.getLevel();
                                    BlockPos pos = BlockPos.containing(source.getPosition());

                                    // The same two relative locations as generate_and_place, but
                                    // pointing at the file itself. Nothing is generated, so the
                                    // file must already exist.
                                    String[] tryPaths = {
                                            "src/main/resources/data/waterbending/structure/" + name + ".nbt",
                                            "../src/main/resources/data/waterbending/structure/" + name + ".nbt"
                                    };

                                    Path nbtPath = null;
                                    for (String p : tryPaths) {
                                        Path pp = Path.of(p);
                                        // The first path that exists wins, so a copy under the
                                        // current directory takes precedence over one a level up.
                                        if (pp.toFile().exists()) { nbtPath = pp; break; }
                                    }

                                    if (nbtPath == null) {
                                        // Both attempted relative paths are listed so the user can
                                        // see where the command looked.
                                        source.sendFailure(Component.literal("File not found. Tried: " + String.join(", ", tryPaths)));
                                        return 0;
                                    }

                                    try {
                                        CompoundTag tag = NbtIo.readCompressed(nbtPath, NbtAccounter.unlimitedHeap());
                                        StructureTemplateManager mgr = level.getStructureManager();
                                        Identifier id = Identifier.fromNamespaceAndPath("waterbending", name);
                                        StructureTemplate template = mgr.getOrCreate(id);
                                        template.load(level.registryAccess().lookupOrThrow(Registries.BLOCK), tag);

                                        StructurePlaceSettings settings = new StructurePlaceSettings()
                                                .setRotation(Rotation.NONE)
                                                .setMirror(Mirror.NONE);
                                        template.placeInWorld(level, pos, pos, settings, level.getRandom(), Block.UPDATE_CLIENTS);
                                        // nbtPath is reassigned inside the search loop, so it is
                                        // not effectively final; this copy is what the lambda can
                                        // capture.
                                        Path fp = nbtPath;
                                        source.sendSuccess(() -> Component.literal("Reloaded + placed '" + name + "' from " + fp.toAbsolutePath()), true);
                                        return 1;
                                    } catch (Exception e) {
                                        source.sendFailure(Component.literal("Load failed: " + e.getMessage()));
                                        e.printStackTrace();
                                        return 0;
                                    }
                                })
                        )
                )

                .then(Commands.literal("arnis_building")
                        .then(Commands.argument("width", IntegerArgumentType.integer(1))
                                .then(Commands.argument("depth", IntegerArgumentType.integer(1))
                                        .then(Commands.argument("floors", IntegerArgumentType.integer(1))
                                                .executes(ctx -> {
                                                    CommandSourceStack source = ctx.getSource();
                                                    ServerLevel level = source.getLevel();
                                                    BlockPos pos = BlockPos.containing(source.getPosition());

                                                    int w = IntegerArgumentType.getInteger(ctx, "width");
                                                    int d = IntegerArgumentType.getInteger(ctx, "depth");
                                                    int floors = IntegerArgumentType.getInteger(ctx, "floors");

                                                    ArnisBuildingConfig cfg = new ArnisBuildingConfig();
                                                    // Each floor counts as four blocks of height, so 3
                                                    // floors give a buildingHeight of 12.
                                                    cfg.buildingHeight = floors * 4;
                                                    // Wall, accent and roof choices depend only on the
                                                    // block position's hash, with +1 so the accent does
                                                    // not reuse the wall's input.
                                                    cfg.wallBlock = ArnisBuildingConfig.randomWall(ArnisBuildingConfig.RESIDENTIAL_WALL_OPTIONS, pos.hashCode());
                                                    cfg.accentBlock = ArnisBuildingConfig.randomAccent(pos.hashCode() + 1);
                                                    cfg.roofPalette(Math.abs(pos.hashCode()) % 5);

                                                    List<int[]> polygon = PolygonUtils.rectangle(w, d);
                                                    int margin = 2;
                                                    // Shifts the footprint two blocks in from the
                                                    // structure's edge on both horizontal axes.
                                                    polygon = PolygonUtils.translate(polygon, margin, margin);

                                                    // The box is the footprint plus the margin on both
                                                    // sides plus 2. For example, width 10, depth 6 and 3
                                                    // floors give 16 by 24 by 12 (x, y, z), since the
                                                    // height is 12 + 12.
                                                    int sx = w + margin * 2 + 2;
                                                    int sz = d + margin * 2 + 2;
                                                    int sy = cfg.buildingHeight + 12;
                                                    StructureBuilder sb = new StructureBuilder(sx, sy, sz);
                                                    // Lays a grass floor over the whole bottom layer (y
                                                    // = 0) before the building is generated on top of
                                                    // it.
                                                    sb.fillBox(0, 0, 0, sx - 1, 0, sz - 1, "minecraft:grass_block");

                                                    ArnisBuildingGenerator.generate(sb, polygon, cfg);
                                                    // The finished builder is placed with its origin at
                                                    // the executor's block, just as the template-based
                                                    // subcommands do.
                                                    sb.placeInWorld(level, pos);

                                                    source.sendSuccess(() -> Component.literal(
                                                            "[Arnis] Built " + w + "x" + d + "x" + floors + "F building at " + pos), true);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                )

                .then(Commands.literal("arnis_city")
                        .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    CommandSourceStack source = ctx.getSource();
                                    ServerLevel level = source.getLevel();
                                    BlockPos pos = BlockPos.containing(source.getPosition());
                                    int count = IntegerArgumentType.getInteger(ctx, "count");

                                    ArnisCity.CityConfig cityConfig = new ArnisCity.CityConfig();
                                    cityConfig.buildingCount = count;
                                    // Style preset 0 is always used here; only the building count
                                    // comes from the command.
                                    cityConfig.stylePreset = 0;

                                    // The city is generated and placed directly in the level at
                                    // the executor's block; this executor returns 1 regardless of
                                    // what generation produces.
                                    ArnisCity.generateInWorld(level, pos, cityConfig);
                                    source.sendSuccess(() -> Component.literal(
                                            "[Arnis] Generated medieval city with " + count + " buildings at " + pos), true);
                                    return 1;
                                })
                        )
                )
        );
    }
}
