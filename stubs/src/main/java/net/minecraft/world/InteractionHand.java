// Stand-in for the host's InteractionHand: keeps the main and the off hand.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
