/*
 * Custom packet payload carrying a single hand index as a four-byte int.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Split the water ball in the given hand. */
public record WaterBallSplitPayload(int hand) implements CustomPacketPayload {
    public static final Type<WaterBallSplitPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_ball_split"));
    /**
     * The encoder and decoder each touch exactly one int, so the body is four bytes; the value is
     * not validated here.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterBallSplitPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeInt(p.hand()),
            buf -> new WaterBallSplitPayload(buf.readInt())
    );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
