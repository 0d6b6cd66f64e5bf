// The host's Fabric start: reads fabric.mod.json from the classpath and runs its "main"
// entrypoints, as Fabric Loader does; then runs the game.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;

public final class FabricLauncher {
    private FabricLauncher() {}

    static JsonObject modJson() throws java.io.IOException {
        try (Reader in = new InputStreamReader(FabricLauncher.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    static Object create(JsonElement className) throws ReflectiveOperationException {
        return Class.forName(className.getAsString()).getConstructor().newInstance();
    }

    public static Game start() throws Exception {
        Game.useLoaderResources("fabric/");
        for (JsonElement entry : modJson().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) create(entry)).onInitialize();
        }
        return new Game(new Game.Loader() {
            @Override public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
                CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {}, Commands.CommandSelection.INTEGRATED);
            }

            @Override public void afterServerTick(MinecraftServer server) {
                ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            }
        });
    }

    public static void main(String[] args) throws Exception {
        start().loop(System.in);
    }
}
