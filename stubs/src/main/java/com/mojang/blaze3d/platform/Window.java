// Stand-in for the host's Window: keeps a real GLFW window (no GL context, GLFW_NO_API) whose
// handle the game's key and mouse reads go to.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

public final class Window implements AutoCloseable {
    private static boolean glfwStarted;

    private final long handle;
    private final int width;
    private final int height;

    private Window(long handle, int width, int height) {
        this.handle = handle;
        this.width = width;
        this.height = height;
    }

    /** Opens a visible, focused window on the current display; throws when GLFW cannot. */
    public static synchronized Window open(int width, int height, String title) {
        if (!glfwStarted) {
            GLFWErrorCallback.createPrint(System.err).set();
            if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start (no X display? DISPLAY=" + System.getenv("DISPLAY") + ")");
            glfwStarted = true;
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_TRUE);
        GLFW.glfwWindowHint(GLFW.GLFW_FOCUSED, GLFW.GLFW_TRUE);
        long handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW could not open a window");
        GLFW.glfwFocusWindow(handle);
        return new Window(handle, width, height);
    }

    public long handle() { return handle; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /** Reads the window's pending input; key and mouse callbacks run inside this call. */
    public void pollEvents() {
        GLFW.glfwPollEvents();
    }

    @Override
    public void close() {
        GLFW.glfwDestroyWindow(handle);
    }
}
