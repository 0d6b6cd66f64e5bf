/*
 * Carries one flag, throwAll, under waterbending:water_sphere_release. The codec writes it as a
 * single boolean byte and reads it back from the same position.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WaterSphereReleasePayload(boolean throwAll)
        implements CustomPacketPayload {

    public static final Type<WaterSphereReleasePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_sphere_release")
    );

    /**
     * The write and read order must stay aligned: a packet encoded with throwAll true decodes with
     * throwAll() returning true. Any new component needs a matching write and read added in the
     * same order on both lambdas.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterSphereReleasePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> buf.writeBoolean(payload.throwAll()),
                    buf -> new WaterSphereReleasePayload(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
