// The host game's own commands that runs and tests use: /give <item id> puts an item into the
// player's inventory, as the game's command does; /place structure <id> generates a structure as
// world generation would: the type its worldgen file names builds it, findGenerationPoint for
// the player's chunk, then each piece's postProcess, once per chunk its box reaches; /tp <x> <y>
// <z> [<yRot> <xRot>] moves (and turns) the player, /summon <entity id> <x> <y> <z> adds an
// entity from the registry, and /damage <amount> <damage type id> hurts the player, as the
// game's commands do.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;

final class HostCommands {
    private HostCommands() {}

    static void register(CommandDispatcher<CommandSourceStack> dispatcher, Game game) {
        dispatcher.register(Commands.literal("give")
                .then(Commands.argument("item", StringArgumentType.greedyString()).executes(ctx -> {
                    // Unlike the game's /give, there is no target and no count: the whole argument
                    // is one item id, and one item goes to the host's player.
                    Identifier id = Identifier.parse(StringArgumentType.getString(ctx, "item"));
                    Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
                    if (item.isEmpty()) {
                        ctx.getSource().sendFailure(Component.literal("Unknown item: " + id));
                        return 0;
                    }
                    game.player.getInventory().add(new ItemStack(item.get()));
                    ctx.getSource().sendSuccess(() -> Component.literal("Gave 1 [" + id + "] to Player"), true);
                    return 1;
                })));
        dispatcher.register(Commands.literal("tp")
                .then(Commands.argument("position", StringArgumentType.greedyString()).executes(ctx -> {
                    // The coordinates are plain numbers read with Double.parseDouble, so the
                    // game's relative forms such as ~ and ^ are rejected, and the rotation comes
                    // without the target the game asks for.
                    String[] words = words(ctx, "position", 3, 5);
                    game.player.teleportTo(number(words[0]), number(words[1]), number(words[2]));
                    if (words.length == 5) {
                        game.player.setYRot((float) number(words[3]));
                        game.player.setXRot((float) number(words[4]));
                    }
                    ctx.getSource().sendSuccess(() -> Component.literal("Teleported Player"), true);
                    return 1;
                })));
        dispatcher.register(Commands.literal("summon")
                .then(Commands.argument("entity", StringArgumentType.greedyString()).executes(ctx -> {
                    // The game's /summon lets the position default to the source's and takes
                    // entity data after it; here an id and exactly three numbers are needed.
                    String[] words = words(ctx, "entity", 4);
                    Identifier id = Identifier.parse(words[0]);
                    Entity entity = BuiltInRegistries.ENTITY_TYPE.getOptional(id).map(type -> type.create(game.level)).orElse(null);
                    if (entity == null) {
                        ctx.getSource().sendFailure(Component.literal("Unable to summon entity: " + id));
                        return 0;
                    }
                    entity.setPos(number(words[1]), number(words[2]), number(words[3]));
                    entity.setOldPosAndRot();
                    game.level.addFreshEntity(entity);
                    ctx.getSource().sendSuccess(() -> Component.literal("Summoned new " + id), true);
                    return 1;
                })));
        dispatcher.register(Commands.literal("damage")
                .then(Commands.argument("damage", StringArgumentType.greedyString()).executes(ctx -> {
                    // The game's /damage takes a target first and makes the type optional; here
                    // the player is always hurt and both amount and type are required.
                    String[] words = words(ctx, "damage", 2);
                    ResourceKey<DamageType> type = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.parse(words[1]));
                    float amount = (float) number(words[0]);
                    if (!game.player.hurtServer(game.level, new DamageSource(type, null, null), amount)) {
                        ctx.getSource().sendFailure(Component.literal("Target either isn't able to take damage or the damage was deflected"));
                        return 0;
                    }
                    ctx.getSource().sendSuccess(() -> Component.literal("Applied " + amount + " damage to Player"), true);
                    return 1;
                })));
        dispatcher.register(Commands.literal("place").then(Commands.literal("structure")
                .then(Commands.argument("id", StringArgumentType.greedyString()).executes(ctx -> {
                    // The game's /place structure also takes an optional position; here the
                    // structure always goes at the player's chunk.
                    Identifier id = Identifier.parse(StringArgumentType.getString(ctx, "id"));
                    int pieces = placeStructure(game, id);
                    if (pieces < 0) {
                        ctx.getSource().sendFailure(Component.literal("Structure not generated: " + id));
                        return 0;
                    }
                    ctx.getSource().sendSuccess(() -> Component.literal("Generated structure " + id + " (" + pieces + " pieces)"), true);
                    return pieces;
                }))));
    }

    /** The argument's words, as many as one of the counts given. */
    private static String[] words(CommandContext<CommandSourceStack> ctx, String name, int... counts) throws CommandSyntaxException {
        String[] words = StringArgumentType.getString(ctx, name).trim().split("\\s+");
        for (int count : counts) if (words.length == count) return words;
        throw new CommandSyntaxException("Incorrect number of arguments: " + String.join(" ", words));
    }

    private static double number(String word) throws CommandSyntaxException {
        try {
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a number, found " + word);
        }
    }

    /** Generates the structure in the player's chunk; the number of pieces placed, -1 if none. */
    static int placeStructure(Game game, Identifier id) {
        // The structure is read from its worldgen JSON on the classpath, not looked up in the
        // game's structure registry.
        String path = "data/" + id.getNamespace() + "/worldgen/structure/" + id.getPath() + ".json";
        JsonObject json;
        try (InputStream in = HostCommands.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return -1;
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            return -1;
        }
        StructureType<?> type = BuiltInRegistries.STRUCTURE_TYPE.getValue(Identifier.parse(json.get("type").getAsString()));
        if (type == null) return -1;
        Structure structure = type.codec().decode(json);
        ChunkGenerator generator = new ChunkGenerator(game.level);
        RandomSource random = RandomSource.create(game.level.getGameTime());
        ChunkPos chunk = new ChunkPos(game.player.blockPosition());
        Optional<Structure.GenerationStub> stub = structure.findValidGenerationPoint(new Structure.GenerationContext(
                generator, new RandomState(), game.level.getStructureManager(), random, chunk, game.level));
        if (stub.isEmpty()) return -1;
        var placed = stub.get().getPiecesBuilder().getPieces();
        for (StructurePiece piece : placed) {
            // Each chunk the piece's box reaches is generated with one call, given that chunk's box
            // (its x and z, full height), and while a chunk generates, only blocks within one
            // chunk of it can be written.
            BoundingBox b = piece.getBoundingBox();
            for (int x = b.minX() >> 4; x <= b.maxX() >> 4; x++) {
                for (int z = b.minZ() >> 4; z <= b.maxZ() >> 4; z++) {
                    BoundingBox box = new BoundingBox(x << 4, game.level.getMinY(), z << 4,
                            (x << 4) + 15, game.level.getMaxY(), (z << 4) + 15);
                    piece.postProcess(region(game.level, x - 1, x + 1, z - 1, z + 1), new StructureManager(),
                            generator, random, box, new ChunkPos(x, z), stub.get().position());
                }
            }
        }
        return placed.size();
    }

    /** The level as generation writes to it: blocks outside chunks minX..maxX, minZ..maxZ are dropped. */
    private static WorldGenLevel region(ServerLevel level, int minX, int maxX, int minZ, int maxZ) {
        return (WorldGenLevel) Proxy.newProxyInstance(WorldGenLevel.class.getClassLoader(), new Class<?>[]{WorldGenLevel.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setBlock")) {
                        ChunkPos c = new ChunkPos((BlockPos) args[0]);
                        if (c.x < minX || c.x > maxX || c.z < minZ || c.z > maxZ) return false;
                    }
                    try {
                        return method.invoke(level, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
