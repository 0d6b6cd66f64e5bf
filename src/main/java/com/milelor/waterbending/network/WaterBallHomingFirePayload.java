/*
 * Custom packet payload carrying only a hand index, serialized as one four-byte int.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Fire a homing water ball from the given hand. */
public record WaterBallHomingFirePayload(int hand) implements CustomPacketPayload {
    public static final Type<WaterBallHomingFirePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_ball_homing_fire"));
    /**
     * The codec does no bounds check, so a decoded hand may be any int, including negatives; the
     * waterbending type key ties this codec to the payload.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterBallHomingFirePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeInt(p.hand()),
            buf -> new WaterBallHomingFirePayload(buf.readInt())
    );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
