/*
 * Payload with no fields, registered under waterbending:water_surf_stop. Its codec reads and
 * writes nothing, and type() returns the static TYPE so the payload can be matched to that
 * identifier.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WaterSurfStopPayload()
        implements CustomPacketPayload {

    public static final Type<WaterSurfStopPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_surf_stop")
    );

    public static final StreamCodec<FriendlyByteBuf, WaterSurfStopPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {},
                    buf -> new WaterSurfStopPayload()
            );

    /**
     * Always returns the same TYPE instance, whatever record it is called on.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
