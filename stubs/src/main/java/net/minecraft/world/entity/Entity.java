// Stand-in for the host's Entity: keeps an entity's id, level, position with last tick's, rotation,
// motion, the box from its type's size, block collision for entities that move, synced data,
// removal and the save hooks.
package net.minecraft.world.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid;
    protected final SynchedEntityData entityData;
    public int tickCount;
    /** Last tick's position, set by the level before each tick. */
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    public float yRotO, xRotO;
    public boolean noPhysics;
    /** Set when the server changed the motion; clients would be sent it. */
    public boolean hurtMarked;
    public boolean horizontalCollision;
    public double fallDistance;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot, xRot;
    private boolean onGround, noGravity, shiftKeyDown;
    private int airSupply = 300;
    @Nullable private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Derives the UUID from the id and the clock, unlike Minecraft, which draws it from the
        // entity's random source.
        this.uuid = UUID.nameUUIDFromBytes(("entity:" + id + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    /** The level calls this once per game tick, after tickCount and the old position are set. */
    public void tick() {
    }

    /** Damages on the server; the client side does nothing here. */
    public boolean hurt(DamageSource source, float amount) {
        return level instanceof ServerLevel sl && hurtServer(sl, source, amount);
    }

    // ---- identity and level ----

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public RandomSource getRandom() { return level.getRandom(); }
    public Component getName() { return Component.literal(type.toString()); }

    // ---- position, rotation, box ----

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float w = type.getWidth() / 2;
        bb = new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public float getEyeHeight() { return type.getEyeHeight(); }
    public Vec3 getEyePosition() { return position.add(0, getEyeHeight(), 0); }
    public Vec3 getEyePosition(float partialTick) { return getPosition(partialTick).add(0, getEyeHeight(), 0); }

    /** The position between last tick's and this tick's. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    /**
     * Stores NaN and infinities too, unlike Minecraft, which ignores a non-finite pitch.
     */
    public void setXRot(float xRot) { this.xRot = Mth.clamp(xRot, -90.0F, 90.0F); }
    public Vec3 getLookAngle() { return getViewVector(1.0F); }

    public Vec3 getViewVector(float partialTick) {
        float x = partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick;
        float y = partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick;
        return Vec3.directionFromRotation(x, y);
    }

    /** Stores this tick's position and rotation as the old ones (the level does this before each tick). */
    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    // ---- motion ----

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void resetFallDistance() { fallDistance = 0; }

    /**
     * Moves by the given amount, stopped by the full-cube boxes of blocks that block motion (Y first,
     * then X, then Z); sets onGround and horizontalCollision and zeroes blocked motion.
     */
    public void move(Vec3 motion) {
        if (noPhysics) {
            setPos(position.add(motion));
            return;
        }
        // Clips X before Z every time and never steps up, unlike Minecraft, which clips the larger
        // horizontal part first and lifts entities with a step height over low ledges.
        AABB box = bb;
        List<AABB> blocks = blockBoxes(box.expandTowards(motion));
        double dy = motion.y;
        for (AABB b : blocks) {
            if (overlaps(box.minX, box.maxX, b.minX, b.maxX) && overlaps(box.minZ, box.maxZ, b.minZ, b.maxZ)) dy = clip(dy, box.minY, box.maxY, b.minY, b.maxY);
        }
        box = box.move(0, dy, 0);
        double dx = motion.x;
        for (AABB b : blocks) {
            if (overlaps(box.minY, box.maxY, b.minY, b.maxY) && overlaps(box.minZ, box.maxZ, b.minZ, b.maxZ)) dx = clip(dx, box.minX, box.maxX, b.minX, b.maxX);
        }
        box = box.move(dx, 0, 0);
        double dz = motion.z;
        for (AABB b : blocks) {
            if (overlaps(box.minX, box.maxX, b.minX, b.maxX) && overlaps(box.minY, box.maxY, b.minY, b.maxY)) dz = clip(dz, box.minZ, box.maxZ, b.minZ, b.maxZ);
        }
        setPos(position.add(dx, dy, dz));
        // Leaves fallDistance as it is, unlike Minecraft, whose move adds downward motion to it
        // and resets it on landing.
        onGround = motion.y < 0 && dy != motion.y;
        horizontalCollision = dx != motion.x || dz != motion.z;
        Vec3 m = deltaMovement;
        deltaMovement = new Vec3(dx != motion.x ? 0 : m.x, dy != motion.y ? 0 : m.y, dz != motion.z ? 0 : m.z);
    }

    private static boolean overlaps(double min, double max, double bMin, double bMax) {
        return min < bMax - 1.0E-7 && max > bMin + 1.0E-7;
    }

    /** The movement d along one axis, cut short where the box [min, max] would run into [bMin, bMax]. */
    private static double clip(double d, double min, double max, double bMin, double bMax) {
        if (d > 0 && max <= bMin + 1.0E-7) return Math.min(d, bMin - max);
        if (d < 0 && min >= bMax - 1.0E-7) return Math.max(d, bMax - min);
        return d;
    }

    private List<AABB> blockBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (int x = Mth.floor(area.minX); x <= Mth.floor(area.maxX); x++)
            for (int y = Mth.floor(area.minY); y <= Mth.floor(area.maxY); y++)
                for (int z = Mth.floor(area.minZ); z <= Mth.floor(area.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.getBlockState(pos).blocksMotion()) boxes.add(new AABB(pos));
                }
        return boxes;
    }

    // ---- state ----

    public boolean isInWater() {
        // Checks the fluid in the blocks on each call, unlike Minecraft, which returns a flag its
        // tick updates from fluid heights.
        AABB box = bb.deflate(0.001);
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++)
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++)
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    FluidState fluid = level.getFluidState(new BlockPos(x, y, z));
                    if (fluid.is(Fluids.WATER) || fluid.is(Fluids.FLOWING_WATER)) return true;
                }
        return false;
    }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { airSupply = air; }
    public int getMaxAirSupply() { return 300; }

    // ---- removal ----

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }
    public void discard() { remove(RemovalReason.DISCARDED); }

    /** Marks the entity removed at once; the level drops it from its list at the end of the tick. */
    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_WITH_PLAYER
    }

    // ---- saving ----

    public void load(ValueInput input) {
        // Reads only PosX, PosY, PosZ, Yaw, Pitch and NoGravity, unlike Minecraft, which reads a
        // Pos list, a Rotation list, Motion, UUID and more.
        setPos(input.getDoubleOr("PosX", 0), input.getDoubleOr("PosY", 0), input.getDoubleOr("PosZ", 0));
        setOldPosAndRot();
        yRot = input.getFloatOr("Yaw", 0);
        xRot = input.getFloatOr("Pitch", 0);
        noGravity = input.getBooleanOr("NoGravity", false);
        readAdditionalSaveData(input);
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + getId() + ", " + String.format("%.2f, %.2f, %.2f", getX(), getY(), getZ()) + "]";
    }
}
