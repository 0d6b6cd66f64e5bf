/*
 * Moves a homing WaterProjectileEntity one step per server tick, using its stored ball position
 * and velocity. Each tick it picks the nearest living non-player, other than the owner, in a cube
 * around the ball. It turns the velocity partway toward that target, or into a slow circling drift
 * when there is none. If the step would enter a solid block the ball stays put and the crossed
 * axes of velocity reverse.
 */
package com.milelor.waterbending.entity.phase;

import com.milelor.waterbending.entity.WaterProjectileEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * HOMING 狀態 — 追蹤水球行為
 *
 * 搜索範圍 64 格內的最近非玩家生物，每 tick 修正飛行方向朝目標。
 * 沒有方向盤控制（玩家不能手動轉向）。
 *
 * ── 方塊碰撞 ─────────────────────────────────────────
 * 碰到方塊時反彈，水球本身持續飛行。
 *
 * ── 消散條件 ─────────────────────────────────────────
 * 超過最大存活時間
 */
public class HomingPhase {

    /**
     * The search box is a cube, so reach is 64 along each axis and farther toward its corners.
     */
    private static final double SEARCH_RANGE    = 64.0;  // 搜索範圍（格）
    private static final float  STEER_RATE      = 0.15f; // 轉向率
    private static final float  HOMING_SPEED    = 1.2f;  // 追蹤速度
    private static final int    MAX_HOMING_LIFETIME = 1200; // 60 秒後消失

    /** 追蹤水球 tick 更新 */
    public static void tickHoming(WaterProjectileEntity proj) {
        if (proj.level().isClientSide()) return;

        // 最大存活時間
        if (proj.tickCount > MAX_HOMING_LIFETIME) {
            proj.discard();
            return;
        }

        float bx = proj.getBallX();
        float by = proj.getBallY();
        float bz = proj.getBallZ();

        // === 搜索最近目標 ===
        Player owner = proj.getOwnerPlayer();
        AABB searchBox = new AABB(
                bx - SEARCH_RANGE, by - SEARCH_RANGE, bz - SEARCH_RANGE,
                bx + SEARCH_RANGE, by + SEARCH_RANGE, bz + SEARCH_RANGE
        );
        // The search reruns every tick, so the chosen target can change as things move.
        List<LivingEntity> targets = proj.level().getEntitiesOfClass(LivingEntity.class, searchBox,
                e -> e != owner && e.isAlive() && !(e instanceof Player));

        // 找最近目標
        LivingEntity nearest = targets.stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(bx, by, bz)))
                .orElse(null);

        Vec3 currentVel = new Vec3(proj.getVX(), proj.getVY(), proj.getVZ());

        Vec3 newVel;
        if (nearest != null) {
            // === 追蹤模式：修正方向朝目標中心 ===
            Vec3 targetPos = nearest.position().add(0, nearest.getBbHeight() * 0.5, 0);
            Vec3 toTarget = targetPos.subtract(bx, by, bz).normalize();

            // A near-zero velocity falls back to the target direction, so normalize never sees
            // zero.
            Vec3 currentDir = currentVel.length() > 0.001 ? currentVel.normalize() : toTarget;
            // 漸進轉向：混合當前方向與追蹤方向
            Vec3 blended = currentDir.add(
                    (toTarget.subtract(currentDir)).scale(STEER_RATE)
            ).normalize();

            // Current (1,0,0) and target (0,0,1) blend to about (0.985,0,0.174), a turn of about
            // 10 degrees. Speed is reset to 1.2 whatever it was.
            newVel = blended.scale(HOMING_SPEED);
        } else {
            // === 無目標：慢速浮動 + 繞圈旋轉 ===
            float orbitAngle = proj.tickCount * 0.1f;
            // The orbit direction turns 0.1 radians per tick, a full circle in about 63 ticks,
            // with a small vertical bob.
            double ox = Math.cos(orbitAngle) * 0.5;
            double oz = Math.sin(orbitAngle) * 0.5;
            Vec3 orbitVel = new Vec3(ox, Math.sin(proj.tickCount * 0.05) * 0.1, oz);
            if (currentVel.length() > 0.001) {
                // Only 5% of the orbit direction is mixed in, and speed drops to 0.36.
                newVel = currentVel.normalize().add(orbitVel.subtract(currentVel.normalize()).scale(0.05)).normalize().scale(HOMING_SPEED * 0.3f);
            } else {
                newVel = orbitVel.normalize().scale(HOMING_SPEED * 0.3f);
            }
        }

        // 更新速度
        proj.setVelocity((float) newVel.x, (float) newVel.y, (float) newVel.z);

        // 移動
        float nbx = bx + (float) newVel.x;
        float nby = by + (float) newVel.y;
        float nbz = bz + (float) newVel.z;

        // === 方塊碰撞檢測 ===
        BlockPos center = BlockPos.containing(nbx, nby, nbz);
        BlockState bs = proj.level().getBlockState(center);
        // Air, source fluid and replaceable blocks let the ball pass, and anything else stops the
        // move.
        if (!bs.isAir() && !proj.level().getFluidState(center).isSource() && !bs.canBeReplaced()) {
            // 碰撞反彈：沿跨越方塊邊界的軸反轉速度
            float rvx = (float) newVel.x, rvy = (float) newVel.y, rvz = (float) newVel.z;
            // Only axes whose block coordinate changed are flipped, so a diagonal crossing
            // reverses two or three components.
            BlockPos prevCenter = BlockPos.containing(bx, by, bz);
            if (center.getX() != prevCenter.getX()) rvx = -rvx;
            if (center.getY() != prevCenter.getY()) rvy = -rvy;
            if (center.getZ() != prevCenter.getZ()) rvz = -rvz;
            proj.setVelocity(rvx, rvy, rvz);
            // The ball holds its place this tick. Next tick steering blends from the reflected
            // velocity, so the bounce bends the path.
            proj.setBallPos(bx, by, bz);
            // 不改變 HOMING 狀態
            return;
        }

        proj.setBallPos(nbx, nby, nbz);
        // On a free step the ball position and entity position move together.
        proj.setPos(nbx, nby, nbz);
    }
}
