/*
 * Custom packet payload that pairs a block position with a remove flag; its stream codec writes
 * and reads the two fields in matching order.
 */
package com.milelor.waterbending.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Activate or dismiss the sphere ring for a water source. */
public record SphereRingPayload(BlockPos waterSource, boolean remove) implements CustomPacketPayload {
    public static final Type<SphereRingPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "sphere_ring"));

    public static final StreamCodec<FriendlyByteBuf, SphereRingPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The position goes first and the flag second; the decoder's constructor arguments
                // evaluate left to right, so the reads keep that same order.
                BlockPos.STREAM_CODEC.encode(buf, p.waterSource());
                buf.writeBoolean(p.remove());
            },
            buf -> new SphereRingPayload(BlockPos.STREAM_CODEC.decode(buf), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
