/*
 * Empty custom packet payload identified solely by its water_ring_combat_mode type key.
 */
package com.milelor.waterbending.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Switch the water ring to combat mode. */
public record WaterRingCombatModePayload() implements CustomPacketPayload {
    public static final Type<WaterRingCombatModePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("waterbending", "water_ring_combat_mode"));
    /**
     * The codec neither writes nor reads bytes; each decode constructs a new empty record.
     */
    public static final StreamCodec<FriendlyByteBuf, WaterRingCombatModePayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {}, buf -> new WaterRingCombatModePayload());
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
