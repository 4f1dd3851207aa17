// Stand-in for the host (Minecraft): the block kinds the mod names.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("minecraft:air");
    public static final Block COMMAND_BLOCK = new Block("minecraft:command_block");
    public static final Block REPEATING_COMMAND_BLOCK = new Block("minecraft:repeating_command_block");
    public static final Block CHAIN_COMMAND_BLOCK = new Block("minecraft:chain_command_block");

    private Blocks() {}
}
