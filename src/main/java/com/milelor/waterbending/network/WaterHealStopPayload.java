/*
 * Empty custom packet payload whose type key alone carries its meaning.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Stop healing. */
public record WaterHealStopPayload() implements CustomPacketPayload {
    public static final Type<WaterHealStopPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("waterbending", "water_heal_stop"));
    /**
     * Encoding writes nothing and decoding ignores the buffer, returning a new empty record each
     * time.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterHealStopPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {},
            buf -> new WaterHealStopPayload()
    );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
