// Stand-in for the host's BlockState: keeps a block with its property values and the block's
// physical properties; states are shared, so equal states are the same object.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(values);
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block == Blocks.AIR; }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }
    public FluidState getFluidState() { return block.getFluidState(this); }
    public boolean canBeReplaced() { return block.properties.replaceable; }
    public boolean liquid() { return block.properties.liquid; }
    /** Whether entities collide with this block (taken as a full cube). */
    public boolean blocksMotion() { return block.properties.hasCollision && !isAir(); }
    /** Solid: a colliding block that is not a liquid (the stand-in's blocks are full cubes). */
    public boolean isSolid() { return blocksMotion() && !liquid(); }
    /** Drawn as a solid full cube that hides what is behind it. */
    public boolean isSolidRender() { return isSolid(); }
    /** Negative for blocks that cannot be broken. */
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.properties.destroyTime; }
    /** Runs the block's scheduled tick. */
    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { block.tick(this, level, pos, random); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return block.getStateDefinition().state(changed);
    }

    /** Turns a horizontal "facing" value with the rotation; other properties keep their values. */
    public BlockState rotate(Rotation rotation) {
        Property<?> facing = block.getStateDefinition().getProperty("facing");
        // This rotates any "facing" property for every block. In the game the block's own rotate
        // decides, and by default it leaves the state unchanged.
        if (facing == null || !(values.get(facing) instanceof Direction d) || d.getAxis() == Direction.Axis.Y) return this;
        return withDirection(facing, rotation.rotate(d));
    }

    @SuppressWarnings("unchecked")
    private <T extends Comparable<T>> BlockState withDirection(Property<T> property, Direction value) {
        return property.getPossibleValues().contains(value) ? setValue(property, (T) value) : this;
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("Block{" + block + "}");
        if (!values.isEmpty()) {
            sb.append('[');
            values.forEach((p, v) -> sb.append(p.getName()).append('=').append(v).append(','));
            sb.setCharAt(sb.length() - 1, ']');
        }
        return sb.toString();
    }
}
