// Stand-in for the host's SoundType: keeps the block sound sets the mod names, as plain holders.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType DEEPSLATE = new SoundType();
}
