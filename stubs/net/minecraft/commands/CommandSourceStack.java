// Stand-in for the host (Minecraft): who runs a command, with which permission level.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, boolean silent) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.silent = silent;
    }

    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, player, permissionLevel, true); }
    public boolean hasPermission(int level) { return permissionLevel >= level; }
    /** A Player, not ServerPlayer: the mod's {@code getPlayer() instanceof ServerPlayer sp} must compile on Java 17. */
    public Player getPlayer() { return player; }
    public MinecraftServer getServer() { return server; }

    public void sendFailure(Component message) {
        if (!silent && player != null) player.sendSystemMessage(message, false);
    }
}
