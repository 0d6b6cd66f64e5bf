package com.milelor.waterbending.fabric.platform;

import com.milelor.waterbending.platform.services.INetworkHelper;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Fabric implementation of the network service; each method hands the payload straight to the
 * matching Fabric play-networking class.
 */
public class FabricNetworkHelper implements INetworkHelper {

    @Override
    public <T extends CustomPacketPayload> void sendToServer(T payload) {
        // Client-side call only, since ClientPlayNetworking lives in the client API.
        ClientPlayNetworking.send(payload);
    }

    /**
     * Server side only: the payload goes to this one player's connection. As with any Fabric
     * payload, its type must be registered for the play phase.
     */
    @Override
    public <T extends CustomPacketPayload> void sendToPlayer(ServerPlayer player, T payload) {
        ServerPlayNetworking.send(player, payload);
    }
}
