// Stand-in for the host's Permission: keeps the operator level a permission needs.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
