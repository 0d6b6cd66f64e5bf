// Stand-in for the host's Options: keeps the default key bindings the mod reads.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

/**
 * Fixed default bindings; unlike the game, none load from saved options.
 */
public class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use", true, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", true, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", true, GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", false, GLFW.GLFW_KEY_LEFT_SHIFT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", false, GLFW.GLFW_KEY_LEFT_CONTROL);
    public final KeyMapping keyJump = new KeyMapping("key.jump", false, GLFW.GLFW_KEY_SPACE);
}
