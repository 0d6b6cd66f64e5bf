// Stand-in for the host's Permissions: keeps the permission the mod's command and building payloads ask for.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);

    private Permissions() {}
}
