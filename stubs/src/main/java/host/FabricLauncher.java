// The host's Fabric start: reads fabric.mod.json from the classpath and runs its "main" and
// "client" entrypoints, as Fabric Loader does; then runs the game with its window.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.Minecraft;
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

    /**
     * Each entry must be a plain class name here, while Fabric Loader also accepts objects with an
     * adapter and Class::member references.
     */
    static Object create(JsonElement className) throws ReflectiveOperationException {
        return Class.forName(className.getAsString()).getConstructor().newInstance();
    }

    /** Fabric Loader's part: runs the main, then the client entrypoints, and hands back the loader's hooks. */
    public static Game.Loader load() throws Exception {
        Game.useLoaderResources("fabric/");
        JsonObject entrypoints = modJson().getAsJsonObject("entrypoints");
        // A missing main or client list fails here, while Fabric Loader just runs no entrypoints
        // of that kind.
        for (JsonElement entry : entrypoints.getAsJsonArray("main")) ((ModInitializer) create(entry)).onInitialize();
        for (JsonElement entry : entrypoints.getAsJsonArray("client")) ((ClientModInitializer) create(entry)).onInitializeClient();
        return new Game.Loader() {
            @Override public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
                CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {}, Commands.CommandSelection.INTEGRATED);
            }

            @Override public void afterServerTick(MinecraftServer server) {
                ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            }

            @Override public void clientTick(Minecraft mc) {
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
            }

            @Override public void renderLevel(Minecraft mc, PoseStack poseStack) {
                LevelRenderEvents.AFTER_SOLID_FEATURES.invoker().afterSolidFeatures(() -> poseStack);
            }
        };
    }

    public static void main(String[] args) throws Exception {
        Game game = new Game(load());
        game.startClient(true);
        game.loop(System.in);
    }
}
