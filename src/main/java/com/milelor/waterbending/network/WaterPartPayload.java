/*
 * Field-less custom packet payload; the water_part type key is its only distinguishing data.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Part the water. */
public record WaterPartPayload() implements CustomPacketPayload {
    public static final Type<WaterPartPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_part"));
    /**
     * Nothing is serialized, so the decoder returns a new empty record without reading.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterPartPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {},
            buf -> new WaterPartPayload()
    );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
