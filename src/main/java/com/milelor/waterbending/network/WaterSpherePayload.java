/*
 * Empty payload under waterbending:water_sphere. The record has no components, the encoder ignores
 * its arguments, and the decoder reads nothing before returning a new instance.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WaterSpherePayload()
        implements CustomPacketPayload {

    public static final Type<WaterSpherePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_sphere")
    );

    /**
     * With no fields, an encode and decode round trip cannot lose information, and any two decoded
     * instances compare equal.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterSpherePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {},
                    buf -> new WaterSpherePayload()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
