/*
 * Handles client requests on the server to read and place command blocks. Each entry point checks
 * operator status first, then replies with a status or block-info packet. All placement goes
 * through place, which builds a setblock command and hands it to run. run executes it as the
 * player, so every change is logged and runs with that player's permissions. buildChain lays a row
 * of blocks along the facing direction.
 */
package com.lorlalio;

import com.lorlalio.net.Net;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CommandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-side payload handlers. Each handler first checks that the player is an
 *  operator, then runs vanilla commands as that player. */
final class ServerActions {
    private ServerActions() {}

    /**
     * The boolean tells the client whether the text is an error; deny and error are shorthands
     * that always pass true.
     */
    static void status(ServerPlayer p, String text, boolean error) {
        PacketDistributor.sendToPlayer(p, new Net.StatusS2C(text, error));
    }
    static void deny(ServerPlayer p) { status(p, "Недостаточно прав (нужен оператор)", true); }
    static void error(ServerPlayer p, String text) { status(p, text, true); }

    /**
     * The cast relies on these handlers running server-side, where a player's level is a
     * ServerLevel.
     */
    private static ServerLevel levelOf(ServerPlayer p) { return (ServerLevel) p.level(); }

    /**
     * The audit line is written before execution, so commands that fail are still recorded. Using
     * the player's own command source stack makes the command run with their permission level and
     * position.
     */
    static void run(ServerPlayer p, String command) {
        MinecraftServer server = levelOf(p).getServer();
        CommandStudio.LOGGER.info("[audit] {} -> /{}", p.getName().getString(), command);
        server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
    }

    private static void place(ServerPlayer p, BlockPos pos, int mode, boolean cond,
                              boolean auto, int facing, String body) {
        String cmd = CommandBuilders.setBlock(pos.getX(), pos.getY(), pos.getZ(),
                mode, cond, auto, facing, body);
        // An occupied target is cleared to air first, so the next setblock creates a fresh block
        // and block entity instead of leaving the old one in place.
        if (!levelOf(p).getBlockState(pos).isAir()) {
            run(p, "setblock " + pos.getX() + " " + pos.getY() + " " + pos.getZ()
                    + " minecraft:air replace");
        }
        run(p, cmd);
    }

    static void inspect(ServerPlayer p, Net.InspectC2S m) {
        if (!CommandStudio.isOperator(p)) { deny(p); return; }
        ServerLevel level = levelOf(p);
        BlockPos pos = m.pos();
        // An unloaded chunk gets the same "not a command block" reply as the check below:
        // found=false with default values and facing 1.
        if (!level.hasChunkAt(pos)) {
            PacketDistributor.sendToPlayer(p,
                    new Net.BlockInfoS2C(pos, false, 0, false, false, 1, ""));
            return;
        }
        BlockState st = level.getBlockState(pos);
        // Mode codes are 0 impulse, 1 repeating and 2 chain; buildChain uses 2 for every block
        // after the first.
        int mode = st.is(Blocks.COMMAND_BLOCK) ? 0
                : st.is(Blocks.REPEATING_COMMAND_BLOCK) ? 1
                : st.is(Blocks.CHAIN_COMMAND_BLOCK) ? 2 : -1;
        if (mode < 0) {
            PacketDistributor.sendToPlayer(p,
                    new Net.BlockInfoS2C(pos, false, 0, false, false, 1, ""));
            return;
        }
        String body = "";
        boolean auto = false;
        BlockEntity be = level.getBlockEntity(pos);
        // If the block entity is missing, the reply still reports the block, with an empty command
        // and auto=false.
        if (be instanceof CommandBlockEntity cb) {
            body = cb.getCommandBlock().getCommand();
            auto = cb.isAutomatic();
        }
        boolean cond = st.getValue(BlockStateProperties.CONDITIONAL);
        // The 3D data value numbers directions in the order down, up, north, south, west, east, so
        // the default 1 used above means up.
        int facing = st.getValue(BlockStateProperties.FACING).get3DDataValue();
        PacketDistributor.sendToPlayer(p,
                new Net.BlockInfoS2C(pos, true, mode, cond, auto, facing, body));
    }

    static void apply(ServerPlayer p, Net.ApplyBlockC2S m) {
        if (!CommandStudio.isOperator(p)) { deny(p); return; }
        try {
            place(p, m.pos(), m.mode(), m.conditional(), m.auto(), m.facing(), m.command());
            // Success is reported once the commands were issued; the result of the setblock
            // command itself is not checked.
            status(p, "Командный блок поставлен", false);
        } catch (IllegalArgumentException e) {
            error(p, e.getMessage());
        }
    }

    static void buildChain(ServerPlayer p, Net.BuildChainC2S m) {
        if (!CommandStudio.isOperator(p)) { deny(p); return; }
        List<CommandBuilders.ChainLine> lines = m.lines();
        if (lines.isEmpty() || lines.size() > CommandBuilders.MAX_CHAIN) {
            error(p, "в цепочке должно быть от 1 до " + CommandBuilders.MAX_CHAIN + " команд");
            return;
        }
        try {
            // The first block's mode is validated before anything is placed. An exception thrown
            // later in the loop leaves the blocks already placed in the world.
            CommandBuilders.checkMode(m.firstMode());
            int[] d = CommandBuilders.dir(m.facing());
            BlockPos start = m.start();
            for (int i = 0; i < lines.size(); i++) {
                CommandBuilders.ChainLine line = lines.get(i);
                // Block i sits i steps from start along the vector from dir; if dir gave {1,0,0},
                // line i=2 would land at start.x+2.
                BlockPos pos = start.offset(d[0] * i, d[1] * i, d[2] * i);
                // Only the first block takes the requested mode and auto flag and is never
                // conditional; every later block is an always-active chain block.
                int mode = i == 0 ? m.firstMode() : 2;
                boolean auto = i == 0 ? m.firstAuto() : true;
                boolean cond = i != 0 && line.conditional();
                place(p, pos, mode, cond, auto, m.facing(), line.command());
            }
            status(p, "Цепочка построена: " + lines.size() + " блок(ов)", false);
        } catch (IllegalArgumentException e) {
            error(p, e.getMessage());
        }
    }
}
