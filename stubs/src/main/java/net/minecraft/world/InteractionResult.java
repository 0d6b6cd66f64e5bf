// Stand-in for the host's InteractionResult: keeps whether a use was handled.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * Only two results, while the game also has a failing result.
     */
    SUCCESS, PASS
}
