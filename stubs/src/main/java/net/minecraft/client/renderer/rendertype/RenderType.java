// Stand-in for the host's RenderType: keeps a render type's name and texture; equal types share a buffer.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
