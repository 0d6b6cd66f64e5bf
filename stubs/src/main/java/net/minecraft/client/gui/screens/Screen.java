// Stand-in for the host's Screen: keeps a screen's size, font and widgets; hands clicks, typed
// characters, keys and scrolling to them, and draws them into the GUI recorder.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Font font;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Sizes the screen and builds its widgets; Minecraft.setScreen calls this with the window size. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.font = Minecraft.getInstance().font;
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        widgets.clear();
    }

    public List<AbstractWidget> children() { return List.copyOf(widgets); }
    public boolean isPauseScreen() { return true; }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }

    /** Draws the widgets, in the order they were added. */
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : List.copyOf(widgets)) w.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    /** Gives the click to the first widget under it, which takes the focus. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A copy, because a button's action may rebuild the widgets.
        for (AbstractWidget w : List.copyOf(widgets)) {
            // Only the left button reaches widgets here; the game hands every button to the
            // children.
            if (w.isMouseOver(mouseX, mouseY) && button == 0) {
                setFocused(w);
                w.mouseClicked(mouseX, mouseY, button);
                return true;
            }
        }
        return false;
    }

    public boolean charTyped(char c, int modifiers) {
        AbstractWidget focused = getFocused();
        return focused != null && focused.charTyped(c, modifiers);
    }

    /** Escape closes the screen; other keys go to the focused widget. */
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Always closes; the game's screen first asks shouldCloseOnEsc.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        AbstractWidget focused = getFocused();
        return focused != null && focused.keyPressed(key, scanCode, modifiers);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    private AbstractWidget getFocused() {
        for (AbstractWidget w : widgets) if (w.isFocused()) return w;
        return null;
    }

    private void setFocused(AbstractWidget focus) {
        for (AbstractWidget w : widgets) w.setFocused(w == focus);
    }
}
