/*
 * Carries five values in one packet under the waterbending namespace. STREAM_CODEC writes them as
 * fixed-width numbers in record order and rebuilds the record by reading them back in that same
 * order.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Syncs per-hand ball counts and sizes plus the ball damage. */
public record BallInventorySyncPayload(int leftCount, int rightCount, float leftSize, float rightSize, float damage) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BallInventorySyncPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "ball_inv_sync"));

    public static final StreamCodec<FriendlyByteBuf, BallInventorySyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Each writeInt and writeFloat takes four bytes, so the body is always 20 bytes.
                // The reader below must keep this exact int, int, float, float, float order, or
                // the counts and sizes would be read from the wrong bytes.
                buf.writeInt(p.leftCount());
                buf.writeInt(p.rightCount());
                buf.writeFloat(p.leftSize());
                buf.writeFloat(p.rightSize());
                buf.writeFloat(p.damage());
            },
            buf -> new BallInventorySyncPayload(buf.readInt(), buf.readInt(), buf.readFloat(), buf.readFloat(), buf.readFloat()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
