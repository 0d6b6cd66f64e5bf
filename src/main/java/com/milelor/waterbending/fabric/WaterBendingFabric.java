package com.milelor.waterbending.fabric;

import com.milelor.waterbending.WaterBendingConstants;
import com.milelor.waterbending.entity.MegaTornadoHandler;
import com.milelor.waterbending.entity.WaterHealHandler;
import com.milelor.waterbending.entity.WaterPartEvenHandler;
import com.milelor.waterbending.entity.WaterPartHandler;
import com.milelor.waterbending.entity.WaterSphereHandler;
import com.milelor.waterbending.entity.WaterSurfHandler;
import com.milelor.waterbending.entity.WaterTornadoHandler;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

/**
 * Common entry point: registration first, then network receivers, then the per-tick handlers.
 */
public class WaterBendingFabric implements ModInitializer {
    
    @Override
    public void onInitialize() {
        // 注册方块、物品、实体、流体等
        FabricRegistration.init();
        
        // Runs after FabricRegistration.init() so whatever the receivers refer to is already
        // registered.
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
        
        WaterBendingConstants.LOGGER.info("Water Bending mod initializing (Fabric)!");
    }
}
