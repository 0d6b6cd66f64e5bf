/*
 * Serves as the Fabric common entry point. It first registers blocks, items, entities and fluids,
 * then the server packet receivers, and then attaches the shared water handlers to server events.
 * All registration is done before any event hook is attached. Each hook only forwards to a
 * handler, which keeps the game logic outside this platform layer.
 */
package com.milelor.waterbending.fabric;

import com.milelor.waterbending.WaterBendingConstants;
import com.milelor.waterbending.command.PlaceStructureCommand;
import com.milelor.waterbending.entity.MegaTornadoHandler;
import com.milelor.waterbending.entity.WaterHealHandler;
import com.milelor.waterbending.entity.WaterPartEvenHandler;
import com.milelor.waterbending.entity.WaterPartHandler;
import com.milelor.waterbending.entity.WaterSphereHandler;
import com.milelor.waterbending.entity.WaterSurfHandler;
import com.milelor.waterbending.entity.WaterTornadoHandler;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

public class WaterBendingFabric implements ModInitializer {
    
    @Override
    public void onInitialize() {
        // 注册方块、物品、实体、流体等
        FabricRegistration.init();
        
        FabricNetworking.registerServerReceivers();
        
        // 服务器 tick 事件
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            WaterSurfHandler.onServerTick(server);
            WaterPartHandler.onServerTick(server);
            WaterPartEvenHandler.onServerTick(server);
            WaterHealHandler.onServerTick(server);
            WaterTornadoHandler.onServerTick(server);
            WaterSphereHandler.onServerTick(server);
            MegaTornadoHandler.onServerTick(server);
        });
        
        // The registry access and environment are ignored, so the command is added to every
        // dispatcher that is built, on dedicated and integrated servers alike.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> PlaceStructureCommand.register(dispatcher));
        // onPlayerDamage answers true to cancel; ALLOW_DAMAGE wants true to let the damage through.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> !WaterSphereHandler.onPlayerDamage(entity, source, amount));
        // Takes the disconnecting player from the connection handler and passes it on for logout
        // handling.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> MegaTornadoHandler.onPlayerLogout(handler.getPlayer()));
        
        // Logged only after every registration and hook above has been set up.
        WaterBendingConstants.LOGGER.info("Water Bending mod initializing (Fabric)!");
    }
}
