/*
 * Runs the shared loader start checks on Fabric and adds one Fabric-side check: an ability payload
 * does nothing when the player has no scroll. Payload registration is counted by scanning the
 * compiled network classes and asking Fabric's payload type registry about each class's TYPE.
 */
package com.milelor.waterbending.host;

import com.milelor.waterbending.network.WaterBendPayload;
import com.milelor.waterbending.platform.Services;

import host.FabricLauncher;

import java.io.File;
import java.util.Arrays;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class FabricStartTest extends LoaderStartTest {

    @BeforeAll
    static void start() throws Exception {
        // Loads Fabric once for every test in this class.
        loader = FabricLauncher.load();
    }

    @Override
    long registeredPayloadTypes() {
        // The path is resolved from the working directory, so the build's class output must sit at
        // this relative path; if the directory is absent, list returns null and Arrays.stream
        // throws.
        File dir = new File("target/classes/com/milelor/waterbending/network");
        return Arrays.stream(dir.list((d, name) -> name.endsWith("Payload.class"))).filter(name -> {
            try {
                Class<?> payload = Class.forName("com.milelor.waterbending.network." + name.replace(".class", ""));
                // Reads the public static TYPE field; a class without one throws, and the
                // IllegalStateException below fails the test.
                CustomPacketPayload.Type<?> type = (CustomPacketPayload.Type<?>) payload.getField("TYPE").get(null);
                // A type registered in both directions still counts once, because each class
                // passes the filter at most once.
                return PayloadTypeRegistry.serverboundPlay().isRegistered(type) || PayloadTypeRegistry.clientboundPlay().isRegistered(type);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }).count();
    }

    @Test
    void withoutTheScrollAbilityPayloadsDoNothing() {
        // Emptying every slot removes the scroll; five server ticks give the payload time to be
        // handled before the test checks that no stream appeared.
        for (int i = 0; i < game.player.getInventory().getContainerSize(); i++) game.player.getInventory().setItem(i, ItemStack.EMPTY);
        Services.NETWORK.sendToServer(new WaterBendPayload(new BlockPos(6, 63, 1), false));
        for (int i = 0; i < 5; i++) game.tick();
        assertTrue(streams().isEmpty());
    }
}
