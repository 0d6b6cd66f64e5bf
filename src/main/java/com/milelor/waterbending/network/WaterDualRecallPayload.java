/*
 * Custom packet payload carrying one hand index as a four-byte int.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Recall held water on one hand. */
public record WaterDualRecallPayload(int hand) implements CustomPacketPayload {
    public static final Type<WaterDualRecallPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_dual_recall"));
    /**
     * It has the same wire layout as the split and homing-fire payloads, a lone int; the
     * water_dual_recall type key distinguishes it, and no range check is made on hand.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterDualRecallPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeInt(p.hand()),
            buf -> new WaterDualRecallPayload(buf.readInt())
    );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
