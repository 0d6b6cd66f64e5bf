/*
 * Carries one int, steepness, under waterbending:water_vwall. The codec encodes it with writeInt
 * and decodes it with readInt, so each packet body is exactly four bytes.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Packet requesting a vertical water wall with the given steepness.
 */
public record WaterVWallPayload(int steepness) implements CustomPacketPayload {

    public static final Type<WaterVWallPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_vwall"));

    /**
     * The value passes through unchanged, including zero and negatives. For example, a steepness
     * of 3 is written as four bytes and read back as 3, because the codec itself does no clamping.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterVWallPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> buf.writeInt(payload.steepness()),
                    buf -> new WaterVWallPayload(buf.readInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
