/*
 * Empty custom packet payload identified only by its waterbending type key.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Clear the held water. */
public record WaterClearPayload() implements CustomPacketPayload {
    public static final Type<WaterClearPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_clear"));
    /**
     * There are no fields, so encoding does nothing and decoding just constructs a new record
     * without reading the buffer.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterClearPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {},
            buf -> new WaterClearPayload()
    );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
