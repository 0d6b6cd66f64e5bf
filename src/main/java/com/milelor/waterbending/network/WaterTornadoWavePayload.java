/*
 * Empty payload under the id waterbending:water_tornado_wave. The codec neither writes nor reads
 * bytes, and each decode yields a new instance.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WaterTornadoWavePayload()
        implements CustomPacketPayload {

    public static final Type<WaterTornadoWavePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_tornado_wave")
    );

    /**
     * With no components to serialize, both lambdas are no-ops. Encode and decode stay symmetric
     * at zero bytes each.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterTornadoWavePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {},
                    buf -> new WaterTornadoWavePayload()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
