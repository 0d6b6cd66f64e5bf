/*
 * Packet with no arguments, id waterbending:water_sphere_slam. Nothing is serialized, so the
 * receiver learns only that the packet arrived.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WaterSphereSlamPayload()
        implements CustomPacketPayload {

    public static final Type<WaterSphereSlamPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_sphere_slam")
    );

    /**
     * The encoder lambda is empty and the decoder consumes zero bytes. Both must keep consuming
     * the same amount, or the fields after this payload in the buffer would be misread.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterSphereSlamPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {},
                    buf -> new WaterSphereSlamPayload()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
