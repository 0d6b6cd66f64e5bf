// Stand-in for NeoForge's ClientPacketDistributor: keeps sending payloads from the client to the
// server through the payload registrar (written with their codec, read back, then handled).
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        PayloadRegistrar.sendToServer(payload);
        for (CustomPacketPayload p : payloads) PayloadRegistrar.sendToServer(p);
    }
}
