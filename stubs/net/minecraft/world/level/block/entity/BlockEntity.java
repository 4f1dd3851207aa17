// Stand-in for the host (Minecraft): the data a block keeps beside its state.
package net.minecraft.world.level.block.entity;

public class BlockEntity {}
