// Stand-in for the host (Minecraft): the server's player with an operator level and named inventory slots.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /**
     * A plain field set to 2; Minecraft takes a player's permission level from the server's
     * operator list.
     */
    public int permissionLevel = 2;
    /** Slot name (weapon.mainhand, weapon.offhand, armor.head…, inventory.N) → stack, null when empty. */
    public final Map<String, ItemStack> slots = new LinkedHashMap<>();

    public ServerPlayer(MinecraftServer server, String name, BlockPos pos) {
        super(name, server.overworld(), pos);
        this.server = server;
        for (String s : new String[]{"weapon.mainhand", "weapon.offhand", "armor.head", "armor.chest", "armor.legs", "armor.feet"})
            slots.put(s, null);
        for (int i = 0; i < 27; i++) slots.put("inventory." + i, null);
    }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    /**
     * Prints to standard output instead of sending the message to a client.
     */
    public void sendSystemMessage(Component message, boolean overlay) {
        System.out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel, false);
    }
}
