/*
 * Sends one tornado command as an integer action code plus a target block position. The public
 * constants name the eleven action codes. The codec writes the code and then the position, and
 * reads them back in that order.
 */
package com.milelor.waterbending.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MegaTornadoPayload(int action, BlockPos targetPos) implements CustomPacketPayload {
    /**
     * The codes run from 0 through 10 with no gaps. The codec carries whatever int it is given, so
     * a value outside this set still decodes.
     */
    public static final int START   = 0;
    public static final int ACCELERATE  = 1;
    public static final int LIGHTNING   = 2;
    public static final int EJECT   = 3;
    public static final int STOP    = 4;
    public static final int MOVE_LEFT   = 5;
    public static final int MOVE_RIGHT  = 6;
    public static final int MOVE_FWD    = 7;
    public static final int MOVE_BACK   = 8;
    public static final int STOP_GROW   = 9;
    public static final int SHRINK  = 10;
    public static final CustomPacketPayload.Type<MegaTornadoPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("waterbending", "mega_tornado"));
    public static final StreamCodec<FriendlyByteBuf, MegaTornadoPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeInt(p.action()); BlockPos.STREAM_CODEC.encode(buf, p.targetPos()); },
            buf -> new MegaTornadoPayload(buf.readInt(), BlockPos.STREAM_CODEC.decode(buf))
    );
    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
