/*
 * Field-less custom packet payload, told apart from the plain part payload only by its type key.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Part the water evenly. */
public record WaterPartEvenPayload() implements CustomPacketPayload {
    public static final Type<WaterPartEvenPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_part_even"));
    /**
     * The codec does nothing in either direction and builds a fresh record on decode.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterPartEvenPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {},
            buf -> new WaterPartEvenPayload()
    );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
