// Stand-in for the host (Minecraft): a command block's command and its "always active" flag.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.level.BaseCommandBlock;

public class CommandBlockEntity extends BlockEntity {
    private final BaseCommandBlock commandBlock;
    private final boolean automatic;

    public CommandBlockEntity(String command, boolean automatic) {
        this.commandBlock = new BaseCommandBlock(command);
        this.automatic = automatic;
    }

    public BaseCommandBlock getCommandBlock() { return commandBlock; }
    public boolean isAutomatic() { return automatic; }
}
