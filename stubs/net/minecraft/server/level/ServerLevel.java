// Stand-in for the host (Minecraft): the server's level, holding placed blocks and their block entities.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public ServerLevel(MinecraftServer server) { this.server = server; }

    @Override public boolean isClientSide() { return false; }
    public MinecraftServer getServer() { return server; }
    /**
     * Always true here, while Minecraft reports whether the chunk holding the position is loaded.
     */
    public boolean hasChunkAt(BlockPos pos) { return true; }
    public BlockState getBlockState(BlockPos pos) { return states.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /**
     * The caller passes the block entity and no update flags; Minecraft's setBlock takes flags and
     * creates the block entity from the state.
     */
    public void setBlock(BlockPos pos, BlockState state, BlockEntity blockEntity) {
        blockEntities.remove(pos);
        if (state.isAir()) {
            states.remove(pos);
            return;
        }
        states.put(pos, state);
        if (blockEntity != null) blockEntities.put(pos, blockEntity);
    }
}
