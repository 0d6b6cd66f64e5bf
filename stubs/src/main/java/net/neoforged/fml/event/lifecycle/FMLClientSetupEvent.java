// Stand-in for FML's FMLClientSetupEvent: the mod-bus event the loader posts at that stage of loading.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
}
