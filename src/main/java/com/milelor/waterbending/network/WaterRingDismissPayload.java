/*
 * Empty custom packet payload identified solely by its water_ring_dismiss type key.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Dismiss the water ring. */
public record WaterRingDismissPayload() implements CustomPacketPayload {
    public static final Type<WaterRingDismissPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("waterbending", "water_ring_dismiss"));
    /**
     * No bytes are written or read; decoding simply creates a new empty record.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterRingDismissPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {}, buf -> new WaterRingDismissPayload());
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
