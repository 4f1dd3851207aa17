// Stand-in for the host (Minecraft): the command a command block holds.
package net.minecraft.world.level;

public class BaseCommandBlock {
    private final String command;

    public BaseCommandBlock(String command) { this.command = command; }

    public String getCommand() { return command; }
}
