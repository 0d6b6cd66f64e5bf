/*
 * Defines the packet for city-generation settings: nine integers followed by a block position,
 * under a fixed identifier. STREAM_CODEC writes the integers in component order and appends the
 * position through BlockPos's own codec, and the decoding lambda reads them back in the same
 * sequence.
 */
package com.milelor.waterbending.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Requests generation of a procedural city at the given position.
 *
 * <p>irregularPct is a percent value; styleMix is a bitmask of building styles.
 */
public record GenerateCityPayload(
        int method, int buildingCount, int streetWidth,
        int minSize, int maxSize, int minFloors, int maxFloors,
        int irregularPct, int styleMix,
        BlockPos pos
) implements CustomPacketPayload {
    public static final Type<GenerateCityPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("waterbending", "generate_city"));

    public static final StreamCodec<FriendlyByteBuf, GenerateCityPayload> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> {
            buf.writeInt(p.method());
            buf.writeInt(p.buildingCount());
            buf.writeInt(p.streetWidth());
            // The min and max pairs for size and floors are sent exactly as given. Nothing here
            // checks that a minimum does not exceed its maximum.
            buf.writeInt(p.minSize());
            buf.writeInt(p.maxSize());
            buf.writeInt(p.minFloors());
            buf.writeInt(p.maxFloors());
            buf.writeInt(p.irregularPct());
            buf.writeInt(p.styleMix());
            BlockPos.STREAM_CODEC.encode(buf, p.pos());
        },
        buf -> new GenerateCityPayload(
            buf.readInt(), buf.readInt(), buf.readInt(),
            buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
            buf.readInt(), buf.readInt(),
            BlockPos.STREAM_CODEC.decode(buf)
        )
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
