// Stand-in for the host's OverlayTexture: keeps the "no overlay" value.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /**
     * Zero in this stub, unlike the host's packed nonzero value.
     */
    public static final int NO_OVERLAY = 0;

    private OverlayTexture() {}
}
