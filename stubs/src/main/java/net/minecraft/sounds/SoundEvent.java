// Stand-in for the host's SoundEvent: keeps a sound's id (sounds are handed to the host only).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
