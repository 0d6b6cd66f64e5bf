package com.milelor.waterbending.platform.services;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Platform-agnostic networking helper.
 */
public interface INetworkHelper {

    /**
     * Sends a packet from the client to the server.
     */
    <T extends CustomPacketPayload> void sendToServer(T payload);

    /**
     * Sends a packet from the server to a specific client player.
     */
    <T extends CustomPacketPayload> void sendToPlayer(ServerPlayer player, T payload);
}
