/*
 * Field-less custom packet payload whose meaning comes entirely from its type key.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Recall a water ball. */
public record WaterBallRecallPayload() implements CustomPacketPayload {
    public static final Type<WaterBallRecallPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_ball_recall"));
    /**
     * The encoder writes nothing and the decoder builds a fresh empty record, so the codec
     * contributes zero bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterBallRecallPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {},
            buf -> new WaterBallRecallPayload()
    );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
