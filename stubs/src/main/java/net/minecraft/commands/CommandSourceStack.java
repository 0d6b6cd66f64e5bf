// Stand-in for the host's CommandSourceStack: keeps who runs a command (level, position,
// permissions) and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerLevel level;
    private final Vec3 position;
    private final PermissionSet permissions;
    private final Consumer<Component> feedback;

    public CommandSourceStack(ServerLevel level, Vec3 position, PermissionSet permissions, Consumer<Component> feedback) {
        this.level = level;
        this.position = position;
        this.permissions = permissions;
        this.feedback = feedback;
    }

    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }
    public PermissionSet permissions() { return permissions; }

    /**
     * The broadcastToAdmins flag is ignored in this stub; the host also relays the message to
     * server operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        feedback.accept(message.get());
    }

    public void sendFailure(Component message) {
        feedback.accept(message);
    }
}
