// Stand-in for the host (Minecraft): a block kind, known by its id.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

public record Block(String id) {
    public BlockState defaultBlockState() { return new BlockState(this, Map.of()); }
}
