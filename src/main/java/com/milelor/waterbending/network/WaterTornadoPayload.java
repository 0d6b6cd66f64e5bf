/*
 * Empty payload keyed waterbending:water_tornado. The codec serializes no data, and decoding
 * creates a new instance without reading from the buffer.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WaterTornadoPayload()
        implements CustomPacketPayload {

    /**
     * The path water_tornado is a prefix of the other tornado paths but still a separate
     * identifier, so it matches only this payload.
     */
    public static final Type<WaterTornadoPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_tornado")
    );

    public static final StreamCodec<FriendlyByteBuf, WaterTornadoPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {},
                    buf -> new WaterTornadoPayload()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
