// Stand-in for the host's ClipContext: keeps a ray's ends and which blocks and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    /**
     * entity is ignored here; Minecraft builds the collision context from it.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    /** Whether a block (taken as a full cube) or its fluid stops the ray. */
    boolean hits(BlockState state, FluidState fluidState) {
        boolean blockHit = switch (block) {
            case COLLIDER -> state.blocksMotion();
            case OUTLINE -> !state.isAir() && !state.liquid();
        };
        boolean fluidHit = switch (fluid) {
            case NONE -> false;
            case SOURCE_ONLY -> fluidState.isSource();
            case ANY -> !fluidState.isEmpty();
        };
        return blockHit || fluidHit;
    }

    /** COLLIDER: blocks entities collide with; OUTLINE: every non-air block that is not a liquid. */
    public enum Block {
        COLLIDER, OUTLINE
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY
    }
}
