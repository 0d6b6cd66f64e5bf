/*
 * Grows or shrinks a stream's growth value on each tick. While dissipating, growth drops by 0.08
 * and the entity is discarded at 0. Otherwise growth rises by 0.05 up to 1, taking 20 ticks from
 * 0. At full growth a continuous stream calls startFormingBall on each such tick.
 */
package com.milelor.waterbending.entity.phase;

import com.milelor.waterbending.entity.WaterStreamEntity;

public class StreamPhase {

    private static final float GROWTH_RATE = 0.05f;
    private static final float DISSIPATE_RATE = 0.08f;

    public static void tick(WaterStreamEntity entity) {
        boolean dissipating = entity.isDissipating();
        float growth = entity.getGrowth();

        if (dissipating) {
            growth -= DISSIPATE_RATE;
            if (growth <= 0.0f) {
                entity.discard();
                return;
            }
            entity.setGrowth(growth);
        } else if (growth < 1.0f) {
            entity.setGrowth(Math.min(1.0f, growth + GROWTH_RATE));
        } else if (entity.isContinuous()) {
            // Continuous mode auto-transitions to forming a ball
            entity.startFormingBall();
        }
        // Non-continuous mode stays at full growth
    }
}
