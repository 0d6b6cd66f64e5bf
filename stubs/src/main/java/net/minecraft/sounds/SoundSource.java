// Stand-in for the host's SoundSource: keeps the sound categories the mod plays in.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, PLAYERS, WEATHER
}
