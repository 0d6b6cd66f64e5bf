/*
 * Empty payload identified as waterbending:water_sphere_air_bubble. The record holds no state, so
 * all instances are equal and the packet's meaning lies wholly in its type.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WaterSphereAirBubblePayload()
        implements CustomPacketPayload {

    public static final Type<WaterSphereAirBubblePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_sphere_air_bubble")
    );

    /**
     * The encoder and decoder are paired no-ops on the buffer: nothing is written, nothing is
     * read, and each decode returns a fresh record.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterSphereAirBubblePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {},
                    buf -> new WaterSphereAirBubblePayload()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
