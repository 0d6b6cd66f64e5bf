/*
 * Custom packet payload pairing a block position with a shift-held flag, encoded position first
 * and flag second.
 */
package com.milelor.waterbending.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Bend the water at pos; shiftHeld carries whether shift was held. */
public record WaterBendPayload(BlockPos pos, boolean shiftHeld) implements CustomPacketPayload {
    public static final Type<WaterBendPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_bend"));
    public static final StreamCodec<FriendlyByteBuf, WaterBendPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // BlockPos's own stream codec handles the position; the boolean must follow it,
                // because the decoder reads the position and then the flag through left-to-right
                // argument evaluation.
                BlockPos.STREAM_CODEC.encode(buf, p.pos());
                buf.writeBoolean(p.shiftHeld());
            },
            buf -> new WaterBendPayload(BlockPos.STREAM_CODEC.decode(buf), buf.readBoolean())
    );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
