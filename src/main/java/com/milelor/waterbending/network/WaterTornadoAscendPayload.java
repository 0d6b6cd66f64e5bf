/*
 * Empty signal payload with the id waterbending:water_tornado_ascend. Encoding appends no bytes
 * and decoding reads none, so a new record stands in for the received packet.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WaterTornadoAscendPayload()
        implements CustomPacketPayload {

    public static final Type<WaterTornadoAscendPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_tornado_ascend")
    );

    /**
     * Both lambdas leave the buffer untouched. Adding a component to the record would require
     * matching writes and reads here, since none exist now.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterTornadoAscendPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {},
                    buf -> new WaterTornadoAscendPayload()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
