/*
 * Custom packet payload with a single start flag, serialized as one boolean.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Start or stop compressing held water. */
public record WaterCompressPayload(boolean start) implements CustomPacketPayload {
    /**
     * It shares its one-boolean layout with the compress-fire payload; the distinct water_compress
     * path is what separates them.
     */
    public static final Type<WaterCompressPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_compress"));
    public static final StreamCodec<FriendlyByteBuf, WaterCompressPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Only this byte is written, and the decoder reads exactly one boolean back.
                buf.writeBoolean(p.start());
            },
            buf -> new WaterCompressPayload(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
