/*
 * Empty payload keyed waterbending:water_surf, with a codec that writes zero bytes and decodes to
 * a new record.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WaterSurfPayload()
        implements CustomPacketPayload {

    /**
     * This path differs from water_surf_stop, so the start and stop surf packets arrive as
     * separate types even though both bodies are empty.
     */
    public static final Type<WaterSurfPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_surf")
    );

    public static final StreamCodec<FriendlyByteBuf, WaterSurfPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {},
                    (buf) -> new WaterSurfPayload()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
