// Stand-in for the host (Minecraft): the block properties the mod reads.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public record Property<T>(String name) {}

    public static final Property<Boolean> CONDITIONAL = new Property<>("conditional");
    public static final Property<Direction> FACING = new Property<>("facing");

    private BlockStateProperties() {}
}
