// The host's NeoForge start: creates the @Mod class named on the command line with a real mod
// bus, posts the registry events its deferred registers listen to, then common setup and payload
// registration, as the loader does; then runs the game.
package host;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class NeoForgeLauncher {
    private NeoForgeLauncher() {}

    public static Game start(String modClassName) throws ReflectiveOperationException {
        Game.useLoaderResources("neoforge/");
        IEventBus modBus = BusBuilder.builder().build();
        Class<?> modClass = Class.forName(modClassName);
        if (!modClass.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(modClassName + " has no @Mod");
        modClass.getConstructor(IEventBus.class).newInstance(modBus);

        // Fluids come before blocks, blocks before items, as the game registers them.
        List<Registry<?>> registries = List.of(NeoForgeRegistries.FLUID_TYPES, BuiltInRegistries.FLUID, BuiltInRegistries.BLOCK,
                BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.CREATIVE_MODE_TAB,
                BuiltInRegistries.STRUCTURE_TYPE, BuiltInRegistries.STRUCTURE_PIECE);
        for (Registry<?> registry : registries) modBus.post(new RegisterEvent(registry));
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());

        return new Game(new Game.Loader() {
            @Override public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
                NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
            }

            @Override public void afterServerTick(MinecraftServer server) {
                NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            }
        });
    }

    /** args: the @Mod class to load. */
    public static void main(String[] args) throws Exception {
        start(args[0]).loop(System.in);
    }
}
