/*
 * Custom packet payload carrying only a block position, which is handed to BlockPos's stream
 * codec.
 */
package com.milelor.waterbending.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Start healing with the water at pos. */
public record WaterHealPayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<WaterHealPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("waterbending", "water_heal"));
    /**
     * Both directions go through BlockPos.STREAM_CODEC, so the position's wire format is whatever
     * that codec defines, and nothing else is written.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterHealPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> BlockPos.STREAM_CODEC.encode(buf, p.pos()),
            buf -> new WaterHealPayload(BlockPos.STREAM_CODEC.decode(buf))
    );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
