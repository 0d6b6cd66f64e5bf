// The host game's own commands that runs and tests use: /give <item id> puts an item into the
// player's inventory, as the game's command does; /place structure <id> generates a structure as
// world generation would: the type its worldgen file names builds it, findGenerationPoint for
// the player's chunk, then each piece's postProcess, once per chunk its box reaches.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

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
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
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
        dispatcher.register(Commands.literal("place").then(Commands.literal("structure")
                .then(Commands.argument("id", StringArgumentType.greedyString()).executes(ctx -> {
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

    /** Generates the structure in the player's chunk; the number of pieces placed, -1 if none. */
    static int placeStructure(Game game, Identifier id) {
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
