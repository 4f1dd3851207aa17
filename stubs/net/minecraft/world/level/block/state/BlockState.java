// Stand-in for the host (Minecraft): a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BlockState {
    private final Block block;
    private final Map<String, Object> values;

    public BlockState(Block block, Map<String, Object> values) {
        this.block = block;
        this.values = values;
    }

    public boolean is(Block b) { return block.equals(b); }
    /**
     * This is true only for minecraft:air here; the game also counts cave air and void air as air.
     */
    public boolean isAir() { return block.equals(Blocks.AIR); }

    @SuppressWarnings("unchecked")
    public <T> T getValue(BlockStateProperties.Property<T> property) {
        Object v = values.get(property.name());
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property.name() + " as it does not exist in " + block.id());
        return (T) v;
    }
}
