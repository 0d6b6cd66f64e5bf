/*
 * Turns decoded client requests into server-side waterbending actions and building generation;
 * each static method receives one payload plus the sending ServerPlayer. The class keeps no state
 * of its own: the streams, projectiles and spheres that hold the state are found again on every
 * request. Each search covers a box around the player (128 blocks, or 20 for spheres) and keeps
 * the hits whose stored player id equals this player's entity id. Starting an action, and most
 * actions that change the world, first require the scroll through hasScrollInInventory; several
 * stop, release and toggle paths skip that check. The two generators instead require gamemaster
 * permission.
 */
package com.milelor.waterbending.network;

import com.milelor.waterbending.ModEntities;
import com.milelor.waterbending.ModItems;
import com.milelor.waterbending.entity.MegaTornadoHandler;
import com.milelor.waterbending.entity.WaterHealHandler;
import com.milelor.waterbending.entity.WaterPartEvenHandler;
import com.milelor.waterbending.entity.WaterPartHandler;
import com.milelor.waterbending.entity.WaterProjectileEntity;
import com.milelor.waterbending.entity.WaterSphereEntity;
import com.milelor.waterbending.entity.WaterSphereHandler;
import com.milelor.waterbending.entity.WaterStreamEntity;
import com.milelor.waterbending.entity.WaterSurfHandler;
import com.milelor.waterbending.entity.WaterTornadoHandler;
import com.milelor.waterbending.entity.phase.BallFirePhase;
import com.milelor.waterbending.entity.phase.BallSplitPhase;
import com.milelor.waterbending.entity.phase.RecallPhase;
import com.milelor.waterbending.util.WaterBlockUtils;
import com.milelor.waterbending.worldgen.structure.arnis.ArnisBuildingConfig;
import com.milelor.waterbending.worldgen.structure.arnis.ArnisBuildingGenerator;
import com.milelor.waterbending.worldgen.structure.arnis.ArnisCity;
import com.milelor.waterbending.worldgen.structure.arnis.PolygonUtils;
import com.milelor.waterbending.worldgen.structure.nbt.StructureBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

public class ServerPayloadHandler {

    /**
     * Right-click entry point with two outcomes: firing an already fed ball, or starting a new
     * stream from the water block the client reported. The fire check runs before any target
     * checks, so a click that hits no water still releases a ready ball.
     */
    public static void handleBend(WaterBendPayload payload, ServerPlayer player) {
        Level level = player.level();
        if (!hasScrollInInventory(player)) return;

        // Check if player already has a feeding stream - if so, trigger fireball
        List<WaterStreamEntity> existing = level.getEntitiesOfClass(WaterStreamEntity.class,
                player.getBoundingBox().inflate(128));
        for (WaterStreamEntity s : existing) {
            // Only the first owned stream in ball-ready state is fired, and returning here keeps
            // that click from also spawning a new stream.
            if (player.getId() == s.getTargetPlayerId() && s.getState() == WaterStreamEntity.STATE_BALL_READY) {
                // Feeding state - right-click triggers fireball release
                s.fireBall();
                return;
            }
        }

        BlockPos hitPos = payload.pos();
        // The origin position acts as the client's "no block hit" marker, so nothing is bent when
        // it arrives.
        if (hitPos.equals(BlockPos.ZERO)) return;
        // Source and flowing water are both accepted; any other fluid, or no fluid, ends the
        // request without discarding the current stream.
        if (!level.getFluidState(hitPos).is(Fluids.WATER)
                && !level.getFluidState(hitPos).is(Fluids.FLOWING_WATER)) return;
        // This compares squared distances: 1,000,000 is a 1000-block radius, measured to the
        // centre of the block.
        if (player.distanceToSqr(hitPos.getX() + 0.5, hitPos.getY() + 0.5, hitPos.getZ() + 0.5) > 1_000_000)
            return;

        // The list gathered for the fire check is reused here, so every owned stream inside the
        // 128-block box is removed before the new one appears.
        for (WaterStreamEntity s : existing) {
            if (player.getId() == s.getTargetPlayerId()) s.discard();
        }

        WaterStreamEntity stream = new WaterStreamEntity(ModEntities.WATER_STREAM.get(), level);
        // The stream spawns at the centre of the hit block and also records that block as its
        // source.
        stream.setPos(hitPos.getX() + 0.5, hitPos.getY() + 0.5, hitPos.getZ() + 0.5);
        stream.setSourcePos(hitPos);
        stream.setTargetPlayerId(player.getId());
        // Shift at click time picks continuous mode; handleRelease reads this flag back to choose
        // between forming a ball and receding.
        stream.setContinuous(payload.shiftHeld());
        level.addFreshEntity(stream);
    }

    /**
     * Reacts to the bend button being let go, for every owned stream in range, according to that
     * stream's state; streams in any other state are left alone.
     */
    public static void handleRelease(WaterBendReleasePayload payload, ServerPlayer player) {
        player.level().getEntitiesOfClass(WaterStreamEntity.class, player.getBoundingBox().inflate(128))
                .forEach(stream -> {
                    if (player.getId() == stream.getTargetPlayerId()) {
                        int state = stream.getState();
                        if (state == WaterStreamEntity.STATE_STREAMING) { // EXTRACTING
                            // A ball forms only in one-shot mode once growth reaches 0.8. Growth
                            // 0.79, or any growth in continuous mode, makes the stream dissipate
                            // instead.
                            if (stream.getGrowth() >= 0.8f && !stream.isContinuous()) {
                                // One-shot mode: form ball normally
                                stream.startFormingBall();
                            } else {
                                // Continuous mode or insufficient growth: recede
                                stream.startDissipating();
                            }
                        } else if (state == WaterStreamEntity.STATE_CONTINUOUS_GROW) { // Release feeder jet back to source
                            // The feeder is flagged as receding with its progress reset to 0
                            // before the state goes back to ball-ready, so the next bend click
                            // takes the fireBall path in handleBend.
                            stream.setFeederReceding(true);
                            stream.setFeederRecedeProgress(0.0f);
                            stream.setState(WaterStreamEntity.STATE_BALL_READY); // Back to FEEDING state
                        }
                    }
                });
    }

    public static void handleRing(WaterRingPayload payload, ServerPlayer player) {
        player.level().getEntitiesOfClass(WaterStreamEntity.class, player.getBoundingBox().inflate(128))
                .forEach(s -> {
                    // Applied to every owned stream in range; this and the two ring handlers below
                    // do no scroll check.
                    if (player.getId() == s.getTargetPlayerId()) s.formRing();
                });
    }

    public static void handleRingDismiss(WaterRingDismissPayload payload, ServerPlayer player) {
        player.level().getEntitiesOfClass(WaterStreamEntity.class, player.getBoundingBox().inflate(128))
                .forEach(s -> {
                    if (player.getId() == s.getTargetPlayerId()) s.dismissRing();
                });
    }

    public static void handleRingCombatMode(WaterRingCombatModePayload payload, ServerPlayer player) {
        player.level().getEntitiesOfClass(WaterStreamEntity.class, player.getBoundingBox().inflate(128))
                .forEach(s -> {
                    if (player.getId() == s.getTargetPlayerId()) {
                        // Each owned stream flips its own flag, so two streams in opposite modes
                        // stay opposite after one request.
                        s.setRingCombatMode(!s.isRingCombatMode());
                    }
                });
    }

    public static void handleClear(WaterClearPayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;
        // Only the level is passed to the helper, so it is given no information about which player
        // asked.
        WaterBlockUtils.clearPlacedWater(player.level());
    }

    public static void handleSurf(WaterSurfPayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;
        WaterSurfHandler.startSurfing(player);
    }

    public static void handleSurfStop(WaterSurfStopPayload payload, ServerPlayer player) {
        // Gravity is switched back on here after the surf handler stops, and neither step needs
        // the scroll.
        WaterSurfHandler.stopSurfing(player);
        player.setNoGravity(false);
    }

    public static void handlePart(WaterPartPayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;
        WaterPartHandler.togglePart(player);
    }

    public static void handlePartEven(WaterPartEvenPayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;
        // A single key toggles the even part, using the player's UUID as the lookup key.
        if (WaterPartEvenHandler.isParting(player.getUUID())) {
            WaterPartEvenHandler.stopParting(player);
        } else {
            WaterPartEvenHandler.startEven(player);
        }
    }

    public static void handleHeal(WaterHealPayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;
        // The heal position comes straight from the payload; stopping (below) has no scroll check.
        WaterHealHandler.startHealing(player, payload.pos());
    }

    public static void handleHealStop(WaterHealStopPayload payload, ServerPlayer player) {
        WaterHealHandler.stopHealing(player);
    }

    public static void handleBallRecall(WaterBallRecallPayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;

        List<WaterProjectileEntity> projectiles = player.level().getEntitiesOfClass(
                WaterProjectileEntity.class, player.getBoundingBox().inflate(128));

        // List order decides which ball comes back. Owned balls that are already returning are
        // skipped, and break limits the recall to one ball per request.
        for (WaterProjectileEntity proj : projectiles) {
            if (proj.getOwnerPlayerId() == player.getId() && !proj.isReturning()) {
                RecallPhase.startReturn(proj, player);
                break; // Only recall one ball at a time
            }
        }
    }

    public static void handleBallFire(WaterBallFirePayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;
        BallFirePhase.fireFromHand(player, payload.hand(), payload.all());
    }

    /**
     * When an owned ball is on its way back, that ball splits; otherwise the ball held in the
     * requested hand splits.
     */
    public static void handleBallSplit(WaterBallSplitPayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;

        int hand = payload.hand();
        // First check if there's a returning thrown ball -> split on return
        List<WaterProjectileEntity> projectiles = player.level().getEntitiesOfClass(
                WaterProjectileEntity.class, player.getBoundingBox().inflate(128));

        WaterProjectileEntity returningProj = null;
        for (WaterProjectileEntity proj : projectiles) {
            // A returning ball matches if its throwing hand or its target hand equals the request,
            // or if its hand is -1, which matches any request.
            if (proj.getOwnerPlayerId() == player.getId() && proj.isReturning()
                    && (proj.getHand() == hand || proj.getTargetHand() == hand || proj.getHand() == -1)) {
                returningProj = proj;
                break;
            }
        }

        if (returningProj != null) {
            BallSplitPhase.splitOnReturn(returningProj, player);
        } else {
            BallSplitPhase.splitInHand(player, hand);
        }
    }

    /**
     * Recalls every owned ball that is not already returning. Hand code 2 means both hands; any
     * other code recalls only the balls thrown from that hand or with hand -1.
     */
    public static void handleDualRecall(WaterDualRecallPayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;
        int hand = payload.hand();

        List<WaterProjectileEntity> projectiles = player.level().getEntitiesOfClass(
                WaterProjectileEntity.class, player.getBoundingBox().inflate(128));

        for (WaterProjectileEntity proj : projectiles) {
            if (proj.getOwnerPlayerId() != player.getId() || proj.isReturning()) continue;
            if (hand == 2) {
                // Dual recall: set targetHand to the hand that originally threw each ball
                int targetHand = (proj.getHand() >= 0) ? proj.getHand() : 1;
                proj.setTargetHand(targetHand);
                RecallPhase.startReturn(proj, player);
            } else if (proj.getHand() == hand || proj.getHand() == -1) {
                // In single-hand mode a matched ball is sent to the requested hand even when its
                // hand was -1.
                proj.setTargetHand(hand);
                RecallPhase.startReturn(proj, player);
            }
        }
    }

    public static void handleCompress(WaterCompressPayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;

        List<WaterStreamEntity> streams = player.level().getEntitiesOfClass(
                WaterStreamEntity.class, player.getBoundingBox().inflate(128));

        for (WaterStreamEntity s : streams) {
            if (player.getId() == s.getTargetPlayerId()) {
                // Start affects only streams that are not yet compressed, so repeated start
                // packets do not restart compression. Stop is sent to every owned stream whether
                // compressed or not.
                if (payload.start()) {
                    if (!s.isCompressed()) {
                        s.startCompressing();
                    }
                } else {
                    s.stopCompressing();
                }
            }
        }
    }

    public static void handleCompressFire(WaterCompressFirePayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;

        List<WaterStreamEntity> streams = player.level().getEntitiesOfClass(
                WaterStreamEntity.class, player.getBoundingBox().inflate(128));

        for (WaterStreamEntity s : streams) {
            // Only the first owned stream that is already compressed is affected, and the return
            // ends the search there.
            if (player.getId() == s.getTargetPlayerId() && s.isCompressed()) {
                if (payload.start()) {
                    s.setCompressedFireActive(true);
                    // Starting also moves the stream to the compressed-firing state. Stopping only
                    // clears the flag and leaves the state as it is, so whatever leaves that state
                    // is handled by the stream itself.
                    s.setState(WaterStreamEntity.STATE_COMPRESSED_FIRING);
                } else {
                    s.setCompressedFireActive(false);
                }
                return;
            }
        }
    }

    public static void handleHomingFire(WaterBallHomingFirePayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;
        BallFirePhase.fireHomingFromHand(player, payload.hand());
    }

    public static void handleTornado(WaterTornadoPayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;
        // The same packet toggles the tornado on or off, keyed by the player's UUID.
        if (WaterTornadoHandler.isInTornado(player.getUUID())) {
            WaterTornadoHandler.stopTornado(player);
        } else {
            WaterTornadoHandler.startTornado(player);
        }
    }

    public static void handleTornadoStop(WaterTornadoStopPayload payload, ServerPlayer player) {
        // As with surfing, gravity is restored after the tornado stops, without a scroll check.
        WaterTornadoHandler.stopTornado(player);
        player.setNoGravity(false);
    }

    public static void handleTornadoAscend(WaterTornadoAscendPayload payload, ServerPlayer player) {
        // Ascending needs an active tornado but not the scroll; blast and wave below need both.
        if (!WaterTornadoHandler.isInTornado(player.getUUID())) return;
        WaterTornadoHandler.setAscending(player);
    }

    public static void handleTornadoBlast(WaterTornadoBlastPayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;
        if (!WaterTornadoHandler.isInTornado(player.getUUID())) return;
        WaterTornadoHandler.tornadoBlast(player);
    }

    public static void handleTornadoWave(WaterTornadoWavePayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;
        if (!WaterTornadoHandler.isInTornado(player.getUUID())) return;
        WaterTornadoHandler.tornadoWave(player);
    }

    public static void handleSphere(WaterSpherePayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;
        // The sphere toggles like the tornado; the sphere actions below all require an active
        // sphere first.
        if (WaterSphereHandler.isInSphere(player.getUUID())) {
            WaterSphereHandler.stopSphere(player);
        } else {
            WaterSphereHandler.startSphere(player);
        }
    }

    public static void handleSphereGrab(WaterSphereGrabPayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;
        if (!WaterSphereHandler.isInSphere(player.getUUID())) return;
        WaterSphereHandler.grabMob(player);
    }

    public static void handleSphereRelease(WaterSphereReleasePayload payload, ServerPlayer player) {
        // Throwing grabbed mobs and toggling the air bubble skip the scroll check, so either works
        // without it as long as the sphere is active.
        if (!WaterSphereHandler.isInSphere(player.getUUID())) return;
        if (payload.throwAll()) {
            WaterSphereHandler.throwAllGrabbed(player);
        } else {
            WaterSphereHandler.throwOneGrabbed(player);
        }
    }

    public static void handleSphereSlam(WaterSphereSlamPayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;
        if (!WaterSphereHandler.isInSphere(player.getUUID())) return;
        WaterSphereHandler.slamGrabbed(player);
    }

    public static void handleSphereAirBubble(WaterSphereAirBubblePayload payload, ServerPlayer player) {
        if (!WaterSphereHandler.isInSphere(player.getUUID())) return;
        WaterSphereHandler.toggleAirBubble(player);
    }

    public static void handleSphereBlast(WaterSphereBlastPayload payload, ServerPlayer player) {
        if (!hasScrollInInventory(player)) return;
        if (!WaterSphereHandler.isInSphere(player.getUUID())) return;
        WaterSphereHandler.blastFromSphere(player);
    }

    /**
     * Builds one building next to the chosen position. Client values are clamped first: width and
     * depth to at least 3, floors to at least 1, and each floor is 4 blocks tall.
     */
    public static void handleGenerateBuilding(GenerateBuildingPayload payload, ServerPlayer player) {
        // The same generator as /waterbending arnis_building, so the same permission.
        if (!player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) return;
        Level level = player.level();
        int w = Math.max(3, payload.width());
        int d = Math.max(3, payload.depth());
        int floors = Math.max(1, payload.floors());

        ArnisBuildingConfig cfg = new ArnisBuildingConfig();
        cfg.buildingHeight = floors * 4;
        String[] walls = ArnisBuildingConfig.RESIDENTIAL_WALL_OPTIONS;
        // Java's % keeps the sign of the dividend, so a negative palette index gives a negative
        // remainder, and Math.abs turns it into a valid index. With five options, -7 % 5 is -2,
        // which is used as 2.
        int wi = payload.wallPaletteIdx() % walls.length;
        cfg.wallBlock = walls[Math.abs(wi)];
        String[] accents = ArnisBuildingConfig.ACCENT_BLOCK_OPTIONS;
        // The accent block and the roof palette (five choices) are both derived from the same
        // reduced wall index, so they change together with the wall choice.
        cfg.accentBlock = accents[Math.abs(wi) % accents.length];
        ArnisBuildingConfig.RoofType[] roofTypes = ArnisBuildingConfig.RoofType.values();
        cfg.roofType = roofTypes[Math.abs(payload.roofType()) % roofTypes.length];
        ArnisBuildingConfig.WallDepthStyle[] styles = ArnisBuildingConfig.WallDepthStyle.values();
        cfg.wallDepthStyle = styles[Math.abs(payload.depthStyle()) % styles.length];
        cfg.roofPalette(Math.abs(wi) % 5);

        List<int[]> polygon;
        // Shape codes 1 to 4 choose L, T, U and hexagon; any other code gives a rectangle. The cut
        // sizes use integer division: for 10 by 8, the L shape gets 3 and 2, and the hexagon gets
        // radius min(10, 8) / 2 = 4.
        switch (payload.shape()) {
            case 1: polygon = PolygonUtils.lShape(w, d, w / 3, d / 3); break;
            case 2: polygon = PolygonUtils.tShape(w, d, w / 3, d / 4); break;
            case 3: polygon = PolygonUtils.uShape(w, d, w / 3, d / 3); break;
            case 4: polygon = PolygonUtils.hexagon(Math.min(w, d) / 2); break;
            default: polygon = PolygonUtils.rectangle(w, d); break;
        }
        int margin = 3;
        // The outline is shifted by the margin so the building sits 3 blocks in from the
        // structure's edge.
        polygon = PolygonUtils.translate(polygon, margin, margin);

        // Footprint is the building size plus a margin on both sides plus 4 more blocks: width 10
        // gives 10 + 6 + 4 = 20. Height is the building height plus 14, so 2 floors give 8 + 14 =
        // 22.
        int sx = w + margin * 2 + 4;
        int sz = d + margin * 2 + 4;
        int sy = cfg.buildingHeight + 14;

        StructureBuilder sb = new StructureBuilder(sx, sy, sz);
        // A grass layer covers the whole bottom plane before the generator runs, and only then is
        // the finished structure placed in the world.
        sb.fillBox(0, 0, 0, sx - 1, 0, sz - 1, "minecraft:grass_block");
        ArnisBuildingGenerator.generate(sb, polygon, cfg);
        sb.placeInWorld(level, payload.pos());

        // The message reports the clamped sizes, not the raw payload values.
        player.sendSystemMessage(Component.literal(
                "[Arnis] Built " + w + "x" + d + "x" + floors + "F " + cfg.roofType + " at " + payload.pos()));
    }

    /**
     * Uses the same permission gate as single buildings, then clamps every numeric city setting
     * before generating.
     */
    public static void handleGenerateCity(GenerateCityPayload payload, ServerPlayer player) {
        if (!player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) return;
        Level level = player.level();
        ArnisCity.CityConfig cityConfig = new ArnisCity.CityConfig();
        cityConfig.buildingCount = Math.max(1, payload.buildingCount());
        cityConfig.streetWidth = Math.max(2, payload.streetWidth());
        cityConfig.minBuildingSize = Math.max(3, payload.minSize());
        // The minimum is clamped first because the maximum depends on it. A min of 5 with a max of
        // 4 ends up as max 6, so the maximum is always at least one above the minimum.
        cityConfig.maxBuildingSize = Math.max(cityConfig.minBuildingSize + 1, payload.maxSize());
        cityConfig.minFloors = Math.max(1, payload.minFloors());
        cityConfig.maxFloors = Math.max(cityConfig.minFloors, payload.maxFloors());
        // The irregular share is held to 0 to 100; the style preset is passed through unchanged.
        cityConfig.irregularPercent = Math.max(0, Math.min(100, payload.irregularPct()));
        cityConfig.stylePreset = payload.styleMix();

        ArnisCity.generateInWorld(level, payload.pos(), cityConfig);

        player.sendSystemMessage(Component.literal(
                "[Arnis] Generated city with " + cityConfig.buildingCount + " buildings at " + payload.pos()));
    }

    /**
     * Adds or drains one ring on the player's fully formed sphere within 20 blocks; this handler
     * does no scroll check. The state is printed to standard output before any change is made.
     */
    public static void handleSphereRing(SphereRingPayload payload, ServerPlayer player) {
        Level level = player.level();
        List<WaterSphereEntity> spheres = level.getEntitiesOfClass(WaterSphereEntity.class,
                player.getBoundingBox().inflate(20));
        WaterSphereEntity sphere = null;
        for (WaterSphereEntity s : spheres) {
            if (s.getTargetPlayerId() == player.getId() && s.getFormProgress() >= 1.0f) {
                sphere = s;
                break;
            }
        }
        if (sphere == null) {
            System.out.println("[PAYLOAD] No sphere found for player " + player.getName().getString());
            return;
        }

        System.out.println("[PAYLOAD] Received: remove=" + payload.remove() +
                " water=" + payload.waterSource() +
                " r1=" + String.format("%.3f", sphere.getRingProgress(1)) +
                " r2=" + String.format("%.3f", sphere.getRingProgress(2)) +
                " r3=" + String.format("%.3f", sphere.getRingProgress(3)) +
                " r4=" + String.format("%.3f", sphere.getRingProgress(4)) +
                " fp1=" + String.format("%.3f", sphere.getFeedProgress(1)) +
                " fp2=" + String.format("%.3f", sphere.getFeedProgress(2)) +
                " feedState=" + sphere.getTornadoFeedState());

        if (payload.remove()) {
            // Find highest active ring (progress >= 0.5 = "fully formed")
            int ringToRemove = 0;
            // Scans from ring 4 down to 1, so the highest ring with progress of at least 0.5 that
            // is not already draining is chosen.
            for (int r = 4; r >= 1; r--) {
                if (sphere.getRingProgress(r) >= 0.5f && !sphere.isRingRemoving(r)) {
                    ringToRemove = r;
                    break;
                }
            }
            if (ringToRemove == 0) {
                System.out.println("[PAYLOAD] REMOVE: no ring found to remove");
                return;
            }
            System.out.println("[PAYLOAD] REMOVE: draining ring " + ringToRemove + " to " + payload.waterSource());
            // Removal starts at full progress, and the drained water is sent to the position the
            // client chose. The ring-forming flag is set here as well, for removal as well as
            // creation.
            sphere.setRemovalProgress(ringToRemove, 1.0f);
            sphere.setDrainSourcePos(ringToRemove, payload.waterSource());
            sphere.setRingForming(true);
        } else {
            // Create/grow next ring
            int nextRing = sphere.getNextRingToActivate();
            System.out.println("[PAYLOAD] CREATE: nextRing=" + nextRing);
            // getNextRingToActivate returns 0 when no ring is free, and this code treats that as
            // all four rings being active.
            if (nextRing == 0) {
                System.out.println("[PAYLOAD] CREATE: all rings active, ignoring");
                return;
            }
            // A ring starts only from zero or negative progress, seeded at 0.01. A ring already
            // partway formed is left alone, so repeated packets do not reset its growth.
            if (sphere.getRingProgress(nextRing) <= 0.0f) {
                System.out.println("[PAYLOAD] CREATE: starting ring " + nextRing + " formation at 0.01 from " + payload.waterSource());
                sphere.setRingProgress(nextRing, 0.01f);
                sphere.setDrainSourcePos(nextRing, payload.waterSource());
                sphere.setRingForming(true);
            } else {
                System.out.println("[PAYLOAD] CREATE: ring " + nextRing + " already at " +
                        String.format("%.3f", sphere.getRingProgress(nextRing)) + ", NOT starting");
            }
        }
    }

    /**
     * Spends one fully formed ring on a directional whip hit. The sphere only needs an active ring
     * count above zero to be found.
     */
    public static void handleRingStrike(SphereRingStrikePayload payload, ServerPlayer player) {
        Level level = player.level();

        List<WaterSphereEntity> spheres = level.getEntitiesOfClass(WaterSphereEntity.class,
                player.getBoundingBox().inflate(20));
        WaterSphereEntity sphere = null;
        for (WaterSphereEntity s : spheres) {
            if (s.getTargetPlayerId() == player.getId() && s.getActiveRingCount() > 0) {
                sphere = s;
                break;
            }
        }
        if (sphere == null) return;

        // Find outermost active ring
        int ringToWhip = 0;
        // Unlike removal, a whip requires progress of exactly 1.0 or more; the outermost such ring
        // is chosen.
        for (int r = 4; r >= 1; r--) {
            if (sphere.getRingProgress(r) >= 1.0f) {
                ringToWhip = r;
                break;
            }
        }
        if (ringToWhip == 0) return;

        // Mark the ring as spent by setting negative progress
        sphere.setRingProgress(ringToWhip, -1.0f);

        // Apply directional whip damage
        Vec3 dir = new Vec3(payload.dirX(), payload.dirY(), payload.dirZ()).normalize();
        Vec3 eyePos = player.getEyePosition();
        float whipRange = 10.0f;
        float whipDamage = 15.0f;

        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(whipRange));
        for (LivingEntity target : targets) {
            if (target == player) continue;
            // Targets are measured from the player's eye to the target's feet position. A dot
            // product above 0.7 keeps targets within about 45.6 degrees of the client's direction.
            Vec3 toTarget = target.position().subtract(eyePos).normalize();
            double dot = dir.dot(toTarget);
            // The box is inflated by the range, and the distance check then trims it to a true
            // 10-block radius between entity positions.
            if (dot > 0.7 && target.distanceTo(player) < whipRange) {
                target.hurt(level.damageSources().playerAttack(player), whipDamage);
                // The knockback replaces the target's velocity rather than adding to it: 1.5 times
                // the unit direction plus 0.3 upward.
                target.setDeltaMovement(dir.scale(1.5).add(0, 0.3, 0));
            }
        }
    }

    public static void handleMegaTornado(MegaTornadoPayload payload, ServerPlayer player) {
        // Only START checks the scroll and the target distance; every other action goes straight
        // to the tornado handler.
        switch (payload.action()) {
            case MegaTornadoPayload.START -> {
                if (!hasScrollInInventory(player)) return;
                // The client's target is its 128-block look ray from the eye.
                if (player.getEyePosition(1.0f).distanceToSqr(Vec3.atCenterOf(payload.targetPos())) > 129 * 129) return;
                // A tornado is created only if none exists, but growth is switched on either way,
                // so a repeated START resumes growing.
                if (!MegaTornadoHandler.hasTornado(player.getUUID())) {
                    MegaTornadoHandler.startTornado(player, payload.targetPos());
                }
                MegaTornadoHandler.setGrowing(player, true);
            }
            case MegaTornadoPayload.ACCELERATE -> {
                MegaTornadoHandler.setAccelerating(player, true);
            }
            case MegaTornadoPayload.LIGHTNING -> {
                MegaTornadoHandler.triggerLightning(player);
            }
            case MegaTornadoPayload.EJECT -> {
                MegaTornadoHandler.ejectMobs(player);
            }
            case MegaTornadoPayload.STOP -> {
                MegaTornadoHandler.startCollapse(player);
            }
            case MegaTornadoPayload.MOVE_LEFT -> {
                // Direction codes given to moveTornado: 0 forward, 1 back, 2 left, 3 right.
                MegaTornadoHandler.moveTornado(player, 2);
            }
            case MegaTornadoPayload.MOVE_RIGHT -> {
                MegaTornadoHandler.moveTornado(player, 3);
            }
            case MegaTornadoPayload.MOVE_FWD -> {
                MegaTornadoHandler.moveTornado(player, 0);
            }
            case MegaTornadoPayload.MOVE_BACK -> {
                MegaTornadoHandler.moveTornado(player, 1);
            }
            case MegaTornadoPayload.STOP_GROW -> {
                // Stopping growth also clears acceleration; unknown action codes fall through to
                // the empty default.
                MegaTornadoHandler.setGrowing(player, false);
                MegaTornadoHandler.setAccelerating(player, false);
            }
            case MegaTornadoPayload.SHRINK -> {
                MegaTornadoHandler.shrink(player);
            }
            default -> {
            }
        }
    }

    /**
     * Walks every slot index the inventory reports and returns true at the first scroll; it
     * returns false when no slot holds one.
     */
    public static boolean hasScrollInInventory(Player player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(ModItems.WATERBENDING_SCROLL.get())) {
                return true;
            }
        }
        return false;
    }
}
