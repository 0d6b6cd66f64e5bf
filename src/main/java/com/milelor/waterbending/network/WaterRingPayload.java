/*
 * Stands for a request that carries no data. The record has no components, so its codec writes
 * zero bytes and reading builds a new empty instance. Only the packet type,
 * waterbending:water_ring, tells the receiver what was asked.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WaterRingPayload() implements CustomPacketPayload {

    public static final Type<WaterRingPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_ring")
    );

    public static final StreamCodec<FriendlyByteBuf, WaterRingPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {},
                    buf -> new WaterRingPayload()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
