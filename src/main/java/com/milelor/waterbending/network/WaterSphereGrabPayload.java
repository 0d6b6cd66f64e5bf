/*
 * A payload with no data, typed as waterbending:water_sphere_grab. The codec writes nothing and
 * builds a new empty record on read, so only the packet's arrival carries meaning.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record WaterSphereGrabPayload()
        implements CustomPacketPayload {

    /**
     * The path water_sphere_grab is distinct from every other path in this package, so this
     * identifier alone separates the grab packet from the other sphere packets.
     */
    public static final Type<WaterSphereGrabPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("waterbending", "water_sphere_grab")
    );

    public static final StreamCodec<FriendlyByteBuf, WaterSphereGrabPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {},
                    buf -> new WaterSphereGrabPayload()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
