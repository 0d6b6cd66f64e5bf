// Stand-in for the host's KeyMapping: keeps a named binding to a key or mouse button and reads
// whether it is held from the game window (GLFW).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import org.lwjgl.glfw.GLFW;

public class KeyMapping {
    private final String name;
    private final boolean mouseButton;
    private final int code;

    /** {@code code} is a GLFW key, or a GLFW mouse button when {@code mouseButton} is true. */
    public KeyMapping(String name, boolean mouseButton, int code) {
        this.name = name;
        this.mouseButton = mouseButton;
        this.code = code;
    }

    /** Whether the bound key or button is held in the game window now (false without a window). */
    public boolean isDown() {
        Window window = Minecraft.getInstance().getWindow();
        if (window == null) return false;
        int state = mouseButton ? GLFW.glfwGetMouseButton(window.handle(), code) : GLFW.glfwGetKey(window.handle(), code);
        return state == GLFW.GLFW_PRESS;
    }

    public String getName() { return name; }
}
