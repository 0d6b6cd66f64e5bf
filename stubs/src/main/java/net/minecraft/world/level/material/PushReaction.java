// Stand-in for the host's PushReaction: keeps how a block reacts to pistons (only named in properties).
package net.minecraft.world.level.material;

public enum PushReaction {
    /**
     * Only these two values exist here; the host also has BLOCK, IGNORE and PUSH_ONLY.
     */
    NORMAL, DESTROY
}
