/*
 * Adapts the loader-neutral INetworkHelper service to NeoForge by passing each payload unchanged
 * to NeoForge's packet distributors. The payload's own registered type and codec decide how it is
 * written.
 */
package com.milelor.waterbending.neoforge.platform;

import com.milelor.waterbending.platform.services.INetworkHelper;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;

public class NeoForgeNetworkHelper implements INetworkHelper {

    @Override
    public <T extends CustomPacketPayload> void sendToServer(T payload) {
        // Goes through the client-side distributor, so this call sends over the client's
        // connection to the server.
        ClientPacketDistributor.sendToServer(payload);
    }

    @Override
    public <T extends CustomPacketPayload> void sendToPlayer(ServerPlayer player, T payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }
}
