/*
 * Custom packet payload holding a direction as three doubles, encoded and decoded in x, y, z
 * order.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Strike with the sphere ring in a direction. */
public record SphereRingStrikePayload(double dirX, double dirY, double dirZ) implements CustomPacketPayload {
    public static final Type<SphereRingStrikePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "sphere_ring_strike"));

    /**
     * Each component takes eight bytes, 24 in all, and values pass through unchanged; decoding
     * relies on left-to-right argument evaluation so x, y and z land in the right fields.
     */
    public static final StreamCodec<FriendlyByteBuf, SphereRingStrikePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeDouble(p.dirX()); buf.writeDouble(p.dirY()); buf.writeDouble(p.dirZ()); },
            buf -> new SphereRingStrikePayload(buf.readDouble(), buf.readDouble(), buf.readDouble())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
