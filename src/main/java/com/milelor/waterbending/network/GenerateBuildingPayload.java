/*
 * Packs the settings for generating one building into a packet: seven integer settings followed by
 * a block position. The codec writes the fields in declaration order and the decoder reads them
 * back in that order, so the record components and both lambdas must change together.
 */
package com.milelor.waterbending.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record GenerateBuildingPayload(int width, int depth, int floors, int wallPaletteIdx, int roofType, int depthStyle, int shape, BlockPos pos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<GenerateBuildingPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("waterbending", "generate_building"));
    public static final StreamCodec<FriendlyByteBuf, GenerateBuildingPayload> STREAM_CODEC = StreamCodec.of(
        (buf, payload) -> {
            buf.writeInt(payload.width());
            buf.writeInt(payload.depth());
            buf.writeInt(payload.floors());
            buf.writeInt(payload.wallPaletteIdx());
            buf.writeInt(payload.roofType());
            buf.writeInt(payload.depthStyle());
            buf.writeInt(payload.shape());
            BlockPos.STREAM_CODEC.encode(buf, payload.pos());
        },
        buf -> new GenerateBuildingPayload(
            buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), BlockPos.STREAM_CODEC.decode(buf)
        )
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
