// The host's client: the game window, the Minecraft instance with its client level and local
// player, and what the game does each client tick (input, the loader's client tick event, the
// held item's use on a right-click, the hotbar keys, F swapping the hands) and each frame (the
// loader's level render events into the recording buffer source, the open screen into recording
// GUI graphics).
package host;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public final class Client {
    public final Minecraft mc = Minecraft.getInstance();
    private final Game.Loader loader;
    private final ServerPlayer serverPlayer;
    private boolean useWasDown;
    private boolean swapWasDown;
    /** The last frame's GUI graphics, when a screen was open. */
    public GuiGraphicsExtractor lastGui;

    Client(Game game, Game.Loader loader, boolean openWindow) {
        this.loader = loader;
        this.serverPlayer = game.player;
        if (openWindow && mc.getWindow() == null) mc.setWindow(Window.open(854, 480, "Waterbending"));
        mc.level = new ClientLevel(game.level);
        mc.player = new LocalPlayer(mc.level, game.player);
        mc.setScreen(null);
    }

    private boolean key(int key) {
        Window window = mc.getWindow();
        return window != null && GLFW.glfwGetKey(window.handle(), key) == GLFW.GLFW_PRESS;
    }

    /** One client tick, before the server's: window events, queued client work, input, the loader's tick event. */
    public void tick() {
        if (mc.getWindow() != null) mc.getWindow().pollEvents();
        Session.runClientTasks();
        LocalPlayer player = mc.player;
        player.syncFromServer();
        if (mc.screen == null) {
            // Movement keys reach the server as the player's input, as the game's connection does.
            serverPlayer.setLastClientInput(new Input(key(GLFW.GLFW_KEY_W), key(GLFW.GLFW_KEY_S), key(GLFW.GLFW_KEY_A),
                    key(GLFW.GLFW_KEY_D), key(GLFW.GLFW_KEY_SPACE), key(GLFW.GLFW_KEY_LEFT_SHIFT), key(GLFW.GLFW_KEY_LEFT_CONTROL)));
            serverPlayer.setShiftKeyDown(key(GLFW.GLFW_KEY_LEFT_SHIFT));
            // Keys 1 to 9 pick the hotbar slot held in hand.
            for (int slot = 0; slot < 9; slot++) {
                if (key(GLFW.GLFW_KEY_1 + slot)) serverPlayer.getInventory().setSelectedSlot(slot);
            }
            // F swaps the items in the main hand and the offhand.
            boolean swapDown = key(GLFW.GLFW_KEY_F);
            if (swapDown && !swapWasDown) {
                ItemStack offhand = serverPlayer.getOffhandItem();
                serverPlayer.setItemInHand(InteractionHand.OFF_HAND, serverPlayer.getMainHandItem());
                serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, offhand);
            }
            swapWasDown = swapDown;
            boolean useDown = mc.options.keyUse.isDown();
            // Only a new press uses the item; the game repeats use every four ticks while the key
            // is held.
            if (useDown && !useWasDown) useHeldItem();
            useWasDown = useDown;
        }
        loader.clientTick(mc);
    }

    /** A right-click uses the held item on the client, then on the server, as the game does. */
    public void useHeldItem() {
        // Only the main hand is tried; the game goes on to the offhand when the main hand does
        // nothing.
        if (serverPlayer.getMainHandItem().isEmpty()) return;
        mc.player.getMainHandItem().getItem().use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        serverPlayer.getMainHandItem().getItem().use(serverPlayer.level(), serverPlayer, InteractionHand.MAIN_HAND);
    }

    /** One frame: the level render events into a cleared recording buffer, then the open screen. */
    public void frame() {
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        buffers.clear();
        mc.player.syncFromServer();
        loader.renderLevel(mc, new PoseStack());
        buffers.endBatch();
        lastGui = null;
        if (mc.screen != null) {
            lastGui = new GuiGraphicsExtractor();
            mc.screen.extractRenderState(lastGui, 0, 0, 1.0f);
        }
    }

    public void printStatus() {
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        System.out.println("[host] last frame: " + buffers.vertexCount() + " vertices");
        buffers.renderTypes().forEach(type -> System.out.println("[host]   " + type + ": " + buffers.vertices(type).size()));
        if (mc.screen != null) System.out.println("[host] screen: " + mc.screen.getClass().getSimpleName());
    }
}
