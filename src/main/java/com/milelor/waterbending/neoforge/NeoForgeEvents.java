/*
 * Connects the mod's gameplay and client logic to the NeoForge event bus through two static setup
 * methods, one for server events and one for client events. Each listener is a lambda that pulls
 * values from its event and forwards them to a static method elsewhere, so no state is kept here.
 * Every call to either method adds a new set of listeners to the bus.
 */
package com.milelor.waterbending.neoforge;

import com.milelor.waterbending.client.WaterBendingClient;
import com.milelor.waterbending.client.WaterStreamTubeRenderer;
import com.milelor.waterbending.command.PlaceStructureCommand;
import com.milelor.waterbending.entity.MegaTornadoHandler;
import com.milelor.waterbending.entity.WaterHealHandler;
import com.milelor.waterbending.entity.WaterPartEvenHandler;
import com.milelor.waterbending.entity.WaterPartHandler;
import com.milelor.waterbending.entity.WaterSphereHandler;
import com.milelor.waterbending.entity.WaterSurfHandler;
import com.milelor.waterbending.entity.WaterTornadoHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Enregistre tous les event handlers pour NeoForge.
 */
public class NeoForgeEvents {

    /** Enregistre les handlers de tick serveur. */
    public static void registerServerEvents() {
        // All seven tick hooks use the Post phase, so each handler runs after the server has done
        // its own work for that tick. Each handler gets the MinecraftServer instance.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) ->
                WaterSurfHandler.onServerTick(e.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) ->
                WaterPartHandler.onServerTick(e.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) ->
                WaterPartEvenHandler.onServerTick(e.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) ->
                WaterHealHandler.onServerTick(e.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) ->
                WaterTornadoHandler.onServerTick(e.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) ->
                WaterSphereHandler.onServerTick(e.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) ->
                MegaTornadoHandler.onServerTick(e.getServer()));
        // The dispatcher comes from the event, so the command is added to whichever dispatcher
        // that event is building.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) ->
                PlaceStructureCommand.register(e.getDispatcher()));
        // The sphere answers true to cancel the damage.
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent e) ->
                e.setCanceled(WaterSphereHandler.onPlayerDamage(e.getEntity(), e.getSource(), e.getAmount())));
        // The entity is cast to ServerPlayer before it is handed to the tornado handler on logout.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) ->
                MegaTornadoHandler.onPlayerLogout((ServerPlayer) e.getEntity()));
    }

    /** Enregistre les handlers client (tick, rendu du monde, rendu des entités). */
    public static void registerClientEvents() {
        // Runs once per client tick, in the Post phase after the client's own tick work, and
        // passes no event data on.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) ->
                WaterBendingClient.onClientTick());
        // The stage event fires once per render stage; listening for the translucent-blocks stage
        // alone draws the tubes once a frame.
        NeoForge.EVENT_BUS.addListener((RenderLevelStageEvent.AfterTranslucentBlocks e) -> {
            // The partial tick is the fraction of time elapsed between the last game tick and the
            // next one. It is read here because the stage event does not pass it to the tube
            // renderer directly.
            float pt = Minecraft.getInstance().getDeltaTracker()
                    .getGameTimeDeltaPartialTick(false);
            // The camera position is taken from this frame's level render state and passed on
            // together with the stage's pose stack.
            Vec3 camPos = e.getLevelRenderState().cameraRenderState.pos;
            WaterStreamTubeRenderer.onRenderLevel(e.getPoseStack(), pt, camPos);
        });
        // The Pre event fires before each living entity is drawn, and the three wildcards accept
        // any entity, state and model type. As a result, the client hook receives every living
        // entity's render state and pose stack before that entity is drawn.
        NeoForge.EVENT_BUS.addListener((RenderLivingEvent.Pre<?, ?, ?> e) ->
                WaterBendingClient.onRenderLiving(e.getRenderState(), e.getPoseStack()));
    }
}
