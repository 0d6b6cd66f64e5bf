/*
 * Empty custom packet payload; its type key alone conveys the event.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Waterbend released. */
public record WaterBendReleasePayload() implements CustomPacketPayload {
    public static final Type<WaterBendReleasePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("waterbending", "water_bend_release"));

    /**
     * The codec writes and reads no bytes and creates a new empty record on each decode.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterBendReleasePayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {}, buf -> new WaterBendReleasePayload());

    /**
     * Returning the shared TYPE constant is what lets the networking layer match this payload to
     * its codec.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
