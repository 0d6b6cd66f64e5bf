// The host's NeoForge start: creates the @Mod class named on the command line with a real mod
// bus on the client side, posts the registry events its deferred registers listen to, then common
// setup and payload registration, then the client registration events and client setup, as the
// loader does; then runs the game with its window.
package host;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterFluidModelsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class NeoForgeLauncher {
    private NeoForgeLauncher() {}

    /** The loader's part: loads the mod and hands back the loader's hooks. */
    public static Game.Loader load(String modClassName) throws ReflectiveOperationException {
        Game.useLoaderResources("neoforge/");
        IEventBus modBus = BusBuilder.builder().build();
        Class<?> modClass = Class.forName(modClassName);
        if (!modClass.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(modClassName + " has no @Mod");
        // Only a constructor taking (IEventBus, Dist) is found, while NeoForge also accepts other
        // parameter lists, such as ones with a ModContainer.
        modClass.getConstructor(IEventBus.class, Dist.class).newInstance(modBus, Dist.CLIENT);

        // Fluids come before blocks, blocks before items, as the game registers them.
        List<Registry<?>> registries = List.of(NeoForgeRegistries.FLUID_TYPES, BuiltInRegistries.FLUID, BuiltInRegistries.BLOCK,
                BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.CREATIVE_MODE_TAB,
                BuiltInRegistries.STRUCTURE_TYPE, BuiltInRegistries.STRUCTURE_PIECE);
        // RegisterEvent goes out only for these registries, while NeoForge posts it for every
        // registry.
        for (Registry<?> registry : registries) modBus.post(new RegisterEvent(registry));
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterColorHandlersEvent.BlockTintSources());
        modBus.post(new RegisterFluidModelsEvent());
        modBus.post(new FMLClientSetupEvent());
        Minecraft.getInstance().getEntityRenderDispatcher().resetRenderers();

        return new Game.Loader() {
            @Override public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
                NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
            }

            @Override public void afterServerTick(MinecraftServer server) {
                NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            }

            @Override public void clientTick(Minecraft mc) {
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            }

            @Override public void renderLevel(Minecraft mc, PoseStack poseStack) {
                LevelRenderState state = new LevelRenderState();
                state.cameraRenderState.pos = mc.gameRenderer.getMainCamera().position();
                // The stage event goes out once per stage: the stages before and after the
                // translucent blocks as the plain event, that one as its own.
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(poseStack, state));
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentBlocks(poseStack, state));
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(poseStack, state));
                float partialTick = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
                for (Entity entity : mc.level.entitiesForRendering()) {
                    if (entity instanceof LivingEntity living) {
                        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(EntityRenderDispatcher.extractLiving(living, partialTick), poseStack));
                    }
                }
            }
        };
    }

    /** args: the @Mod class to load. */
    public static void main(String[] args) throws Exception {
        Game game = new Game(load(args[0]));
        game.startClient(true);
        game.loop(System.in);
    }
}
