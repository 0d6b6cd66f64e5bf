/*
 * Custom packet payload carrying one start flag, so a single type covers both starting and
 * stopping.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Start or stop firing compressed water. */
public record WaterCompressFirePayload(boolean start) implements CustomPacketPayload {
    /**
     * Its type path differs from the water_compress payload, which has the same single-boolean
     * layout, so only the type key tells the two apart.
     */
    public static final Type<WaterCompressFirePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_compress_fire"));
    /**
     * A single boolean is written and read back unchanged, giving a one-byte body.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterCompressFirePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeBoolean(p.start()); },
            buf -> new WaterCompressFirePayload(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
