// The host game's own commands that runs and tests use: /give <item id> puts an item into the
// player's inventory, as the game's command does; /place structure <id> generates a structure as
// world generation would: the type its worldgen file names builds it, findGenerationPoint for
// the player's chunk, then each piece's postProcess.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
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
            // The whole column around the piece, as the chunks it spans would be generated.
            BoundingBox b = piece.getBoundingBox();
            BoundingBox box = new BoundingBox(b.minX() - 64, game.level.getMinY(), b.minZ() - 64,
                    b.maxX() + 64, game.level.getMaxY(), b.maxZ() + 64);
            piece.postProcess(game.level, new StructureManager(), generator, random, box, chunk, stub.get().position());
        }
        return placed.size();
    }
}
