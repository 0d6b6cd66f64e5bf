/*
 * Custom packet payload naming a hand index and an all flag; the hand is sent as a four-byte int,
 * followed by a one-byte boolean.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Fire the water ball from the given hand, or all of them. */
public record WaterBallFirePayload(int hand, boolean all) implements CustomPacketPayload {
    public static final Type<WaterBallFirePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_ball_fire"));
    /**
     * Decoding reads the int and then the boolean, mirroring the encoder; any int is accepted, and
     * no range check on hand happens here.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterBallFirePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeInt(p.hand()); buf.writeBoolean(p.all()); },
            buf -> new WaterBallFirePayload(buf.readInt(), buf.readBoolean()));
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
