/*
 * Sets up the client side on Fabric. It hands entity renderer, colour, fluid and network
 * registration to helper classes, then hooks a per-tick client update and a world-render pass that
 * draws the water stream tubes.
 */
package com.milelor.waterbending.fabric;

import com.milelor.waterbending.client.WaterBendingClient;
import com.milelor.waterbending.client.WaterStreamTubeRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;

public class WaterBendingFabricClient implements ClientModInitializer {
    
    @Override
    public void onInitializeClient() {
        // 实体渲染
        FabricClientSetup.registerRenderers();
        
        // 方块颜色
        FabricClientSetup.registerColorProviders();
        
        // 流体渲染
        FabricClientSetup.registerFluidRendering();
        
        // 客户端网络接收器
        FabricNetworking.registerClientReceivers();
        
        // 客户端 tick 事件
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Runs once at the end of every client tick.
            WaterBendingClient.onClientTick();
        });
        
        // 水流管道渲染
        LevelRenderEvents.AFTER_SOLID_FEATURES.register(context -> {
            // The event context supplies only the pose stack. The partial tick and the main camera
            // position are read from the client singleton on every frame.
            Minecraft mc = Minecraft.getInstance();
            WaterStreamTubeRenderer.onRenderLevel(
                    context.poseStack(),
                    mc.getDeltaTracker().getGameTimeDeltaPartialTick(false),
                    mc.gameRenderer.getMainCamera().position());
        });
    }
}
