// Stand-in for the host (Minecraft): a player, sneaking or not.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private boolean shiftKeyDown;

    public Player(String name, Level level, BlockPos pos) { super(name, level, pos); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
}
