/*
 * Payload without fields, typed waterbending:water_tornado_stop. Its codec writes and reads zero
 * bytes, so its arrival is the whole message.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WaterTornadoStopPayload()
        implements CustomPacketPayload {

    public static final Type<WaterTornadoStopPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_tornado_stop")
    );

    /**
     * The decoder ignores the buffer and builds a new record, so a received packet holds nothing
     * beyond its type.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterTornadoStopPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {},
                    buf -> new WaterTornadoStopPayload()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
