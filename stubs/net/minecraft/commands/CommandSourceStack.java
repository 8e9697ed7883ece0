// Stand-in for Minecraft's CommandSourceStack: who runs a command; its feedback is printed.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Prints all feedback to standard output, where Minecraft sends it to the source.
 */
public class CommandSourceStack {

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    /** player: null for the console. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendFailure(Component message) {
        System.out.println("[failure] " + message.getString());
    }

    /**
     * Ignores broadcastToAdmins; Minecraft can also relay the message to operators when it is set.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        System.out.println(message.get().getString());
    }
}
