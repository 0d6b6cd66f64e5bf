// Stand-in for the host's Minecraft: keeps the single client the launcher sets up (window, local
// player and level, open screen, key bindings, camera, recording buffers, renderers) and hands the
// window's clicks, typed characters, keys and scrolling to the open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable public ClientLevel level;
    @Nullable public LocalPlayer player;
    @Nullable public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    @Nullable private Window window;
    private float partialTick = 1.0F;

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }

    @Nullable public Window getWindow() { return window; }

    /** The launcher's window; its mouse, character, key and scroll events go to the open screen. */
    public void setWindow(Window window) {
        this.window = window;
        long handle = window.handle();
        GLFW.glfwSetMouseButtonCallback(handle, (w, button, action, mods) -> {
            if (action == GLFW.GLFW_PRESS && screen != null) {
                double[] x = new double[1], y = new double[1];
                GLFW.glfwGetCursorPos(w, x, y);
                // Raw window pixels, not scaled by the GUI scale as the game does.
                screen.mouseClicked(x[0], y[0], button);
            }
        });
        GLFW.glfwSetCharCallback(handle, (w, codePoint) -> {
            if (screen != null && Character.isBmpCodePoint(codePoint)) screen.charTyped((char) codePoint, 0);
        });
        GLFW.glfwSetKeyCallback(handle, (w, key, scanCode, action, mods) -> {
            if (action != GLFW.GLFW_RELEASE && screen != null) screen.keyPressed(key, scanCode, mods);
        });
        GLFW.glfwSetScrollCallback(handle, (w, dx, dy) -> {
            if (screen != null) {
                double[] x = new double[1], y = new double[1];
                GLFW.glfwGetCursorPos(w, x, y);
                screen.mouseScrolled(x[0], y[0], dx, dy);
            }
        });
    }

    /** Opens the screen at the window's size (854x480 without a window), or closes it with null. */
    public void setScreen(@Nullable Screen screen) {
        // Null always closes here, unlike the game, which opens the title screen without a level.
        this.screen = screen;
        if (screen != null) {
            screen.init(window != null ? window.getWidth() : 854, window != null ? window.getHeight() : 480);
        }
    }

    /** The partial tick frames are drawn at (1 by default: the state just ticked). */
    public DeltaTracker getDeltaTracker() {
        // Always 1 here; the game's tracker gives each frame's fraction between ticks.
        return runsNormally -> partialTick;
    }

    public RenderBuffers renderBuffers() { return renderBuffers; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
}
