// Stand-in for the host's Material: keeps a sprite's texture name and whether it is forced translucent.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record Material(Identifier texture, boolean forceTranslucent) {
    public Material(Identifier texture) {
        this(texture, false);
    }
}
