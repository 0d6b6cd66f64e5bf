/*
 * Carries a signal with no arguments under the id waterbending:water_sphere_blast. Its codec adds
 * no bytes, so the packet body is empty on the wire.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WaterSphereBlastPayload()
        implements CustomPacketPayload {

    public static final Type<WaterSphereBlastPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_sphere_blast")
    );

    public static final StreamCodec<FriendlyByteBuf, WaterSphereBlastPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {},
                    buf -> new WaterSphereBlastPayload()
            );

    /**
     * Returns the shared static TYPE, which is what identifies this payload, and the codec tied to
     * it, to the networking layer.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
