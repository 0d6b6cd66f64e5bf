// Stand-in for NeoForge's RegisterPayloadHandlersEvent: the mod-bus event that hands out
// payload registrars.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    /**
     * The argument is ignored here, unlike NeoForge, which keeps it as the registrar's version.
     */
    public PayloadRegistrar registrar(String modId) {
        return new PayloadRegistrar();
    }
}
