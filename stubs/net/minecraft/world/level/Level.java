// Stand-in for the host (Minecraft): a level, on the client or the server side.
package net.minecraft.world.level;

public abstract class Level {
    public abstract boolean isClientSide();
}
