/*
 * Payload with no arguments under waterbending:water_tornado_blast. The record is empty, and its
 * codec writes nothing and returns a fresh instance on read.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WaterTornadoBlastPayload()
        implements CustomPacketPayload {

    public static final Type<WaterTornadoBlastPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_tornado_blast")
    );

    /**
     * No bytes cross the wire for this payload. The identifier alone separates it from the other
     * tornado packets, whose paths all differ.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterTornadoBlastPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {},
                    buf -> new WaterTornadoBlastPayload()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
