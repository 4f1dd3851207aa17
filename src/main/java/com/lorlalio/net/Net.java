/*
 * Defines the custom network payloads that client and server exchange for a command-block editing
 * screen and a library of definitions. Each record gets a type id under the "lorlalio" namespace
 * and a StreamCodec that writes its fields to the buffer and reads them back. Requests from the
 * client cover opening the screen, inspecting or applying a block, building a chain, and reading,
 * saving, deleting or giving library entries. The server answers with the screen-open signal,
 * block info, library entries sent one per packet, and status messages. The buffer carries no
 * field names, so each writer and reader must keep the same field order.
 */
package com.lorlalio.net;

import com.lorlalio.CommandBuilders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Payload-записи для сетевого UI. */
public final class Net {
    /**
     * Length caps passed to both writeUtf and readUtf, so sender and receiver enforce the same
     * limit: command strings are capped at CMD_MAX and JSON definitions at JSON_MAX.
     */
    private static final int CMD_MAX = 32767, JSON_MAX = 40000;
    private Net() {}

    /**
     * Builds a payload type id from a path under the fixed namespace. For example, "inspect"
     * becomes lorlalio:inspect. Each record uses a different path, so every type id is distinct.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> mk(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("lorlalio", path));
    }

    /** C2S: запрос на открытие экрана. */
    public record OpenRequestC2S(int nonce) implements CustomPacketPayload {
        public static final Type<OpenRequestC2S> TYPE = mk("open_request");
        /**
         * The nonce is the only field and travels as a VarInt. OpenGuiS2C below has the same wire
         * shape.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenRequestC2S> CODEC = StreamCodec.of(
                (b, v) -> b.writeVarInt(v.nonce), b -> new OpenRequestC2S(b.readVarInt()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** S2C: клиент открывает экран. */
    public record OpenGuiS2C(int nonce) implements CustomPacketPayload {
        public static final Type<OpenGuiS2C> TYPE = mk("open_gui");
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenGuiS2C> CODEC = StreamCodec.of(
                (b, v) -> b.writeVarInt(v.nonce), b -> new OpenGuiS2C(b.readVarInt()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** C2S: запросить инфо о блоке по позиции. */
    public record InspectC2S(BlockPos pos) implements CustomPacketPayload {
        public static final Type<InspectC2S> TYPE = mk("inspect");
        public static final StreamCodec<RegistryFriendlyByteBuf, InspectC2S> CODEC = StreamCodec.of(
                (b, v) -> b.writeBlockPos(v.pos), b -> new InspectC2S(b.readBlockPos()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** S2C: содержимое командного блока (или found=false). */
    public record BlockInfoS2C(BlockPos pos, boolean found, int mode, boolean conditional,
                               boolean auto, int facing, String command) implements CustomPacketPayload {
        public static final Type<BlockInfoS2C> TYPE = mk("block_info");
        /**
         * Field order on the wire is pos, found, mode, conditional, auto, facing, command. The
         * reader below consumes the fields in exactly that order. The command string is written
         * even when found is false.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BlockInfoS2C> CODEC = StreamCodec.of(
                (b, v) -> { b.writeBlockPos(v.pos); b.writeBoolean(v.found); b.writeVarInt(v.mode);
                    b.writeBoolean(v.conditional); b.writeBoolean(v.auto); b.writeVarInt(v.facing);
                    b.writeUtf(v.command, CMD_MAX); },
                b -> new BlockInfoS2C(b.readBlockPos(), b.readBoolean(), b.readVarInt(),
                        b.readBoolean(), b.readBoolean(), b.readVarInt(), b.readUtf(CMD_MAX)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** C2S: применить состояние командного блока по позиции. */
    public record ApplyBlockC2S(BlockPos pos, int mode, boolean conditional,
                                boolean auto, int facing, String command) implements CustomPacketPayload {
        public static final Type<ApplyBlockC2S> TYPE = mk("apply_block");
        /**
         * Same layout as BlockInfoS2C without the found flag: pos, mode, conditional, auto,
         * facing, then the command capped at CMD_MAX.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ApplyBlockC2S> CODEC = StreamCodec.of(
                (b, v) -> { b.writeBlockPos(v.pos); b.writeVarInt(v.mode); b.writeBoolean(v.conditional);
                    b.writeBoolean(v.auto); b.writeVarInt(v.facing); b.writeUtf(v.command, CMD_MAX); },
                b -> new ApplyBlockC2S(b.readBlockPos(), b.readVarInt(), b.readBoolean(),
                        b.readBoolean(), b.readVarInt(), b.readUtf(CMD_MAX)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** C2S: собрать цепочку командных блоков. */
    public record BuildChainC2S(BlockPos start, int facing, int firstMode, boolean firstAuto,
                                List<CommandBuilders.ChainLine> lines) implements CustomPacketPayload {
        public static final Type<BuildChainC2S> TYPE = mk("build_chain");
        public static final StreamCodec<RegistryFriendlyByteBuf, BuildChainC2S> CODEC = StreamCodec.of(
                (b, v) -> {
                    b.writeBlockPos(v.start); b.writeVarInt(v.facing); b.writeVarInt(v.firstMode);
                    // The line count is written before the lines so the reader knows how many
                    // pairs follow. Each pair is the conditional flag first, then the command
                    // text.
                    b.writeBoolean(v.firstAuto); b.writeVarInt(v.lines.size());
                    for (CommandBuilders.ChainLine l : v.lines) { b.writeBoolean(l.conditional()); b.writeUtf(l.command(), CMD_MAX); }
                },
                b -> {
                    BlockPos start = b.readBlockPos(); int facing = b.readVarInt();
                    int firstMode = b.readVarInt(); boolean firstAuto = b.readBoolean();
                    int n = b.readVarInt();
                    // Rejects a negative count or one above 256 before allocating the list. The
                    // allocation uses n as its initial capacity, so a corrupt count cannot request
                    // a huge array. The thrown exception aborts decoding of this packet.
                    if (n < 0 || n > 256) throw new IllegalStateException("Слишком много строк цепочки: " + n);
                    List<CommandBuilders.ChainLine> lines = new ArrayList<>(n);
                    // The flag is read into a local first because ChainLine takes the command
                    // before the flag. Arguments are evaluated left to right, so reading both
                    // inline would consume the string before the boolean and break the wire order.
                    for (int i = 0; i < n; i++) { boolean cond = b.readBoolean(); lines.add(new CommandBuilders.ChainLine(b.readUtf(CMD_MAX), cond)); }
                    return new BuildChainC2S(start, facing, firstMode, firstAuto, lines);
                });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // ---- Библиотека определений ----

    /** C2S: запросить полную библиотеку определений. */
    public record RequestLibraryC2S(int unused) implements CustomPacketPayload {
        public static final Type<RequestLibraryC2S> TYPE = mk("request_library");
        public static final StreamCodec<RegistryFriendlyByteBuf, RequestLibraryC2S> CODEC = StreamCodec.of(
                (b, v) -> b.writeVarInt(v.unused), b -> new RequestLibraryC2S(b.readVarInt()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** S2C: одно определение библиотеки (таких пакетов будет {@code total} штук). */
    public record LibraryEntryS2C(int index, int total, String json) implements CustomPacketPayload {
        public static final Type<LibraryEntryS2C> TYPE = mk("library_entry");
        /**
         * Every packet repeats total alongside its own index, so the receiver can size its
         * collection from any entry. Each JSON body is capped at JSON_MAX on both ends.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, LibraryEntryS2C> CODEC = StreamCodec.of(
                (b, v) -> { b.writeVarInt(v.index); b.writeVarInt(v.total); b.writeUtf(v.json, JSON_MAX); },
                b -> new LibraryEntryS2C(b.readVarInt(), b.readVarInt(), b.readUtf(JSON_MAX)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** C2S: сохранить определение в библиотеку. */
    public record SaveDefC2S(String json) implements CustomPacketPayload {
        public static final Type<SaveDefC2S> TYPE = mk("save_def");
        public static final StreamCodec<RegistryFriendlyByteBuf, SaveDefC2S> CODEC = StreamCodec.of(
                (b, v) -> b.writeUtf(v.json, JSON_MAX), b -> new SaveDefC2S(b.readUtf(JSON_MAX)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** C2S: удалить определение из библиотеки. */
    public record DeleteDefC2S(String id) implements CustomPacketPayload {
        public static final Type<DeleteDefC2S> TYPE = mk("delete_def");
        public static final StreamCodec<RegistryFriendlyByteBuf, DeleteDefC2S> CODEC = StreamCodec.of(
                (b, v) -> b.writeUtf(v.id, 64), b -> new DeleteDefC2S(b.readUtf(64)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** C2S: выдать игровой предмет по определению. */
    public record GiveDefC2S(String id, int count) implements CustomPacketPayload {
        public static final Type<GiveDefC2S> TYPE = mk("give_def");
        public static final StreamCodec<RegistryFriendlyByteBuf, GiveDefC2S> CODEC = StreamCodec.of(
                (b, v) -> { b.writeUtf(v.id, 64); b.writeVarInt(v.count); },
                b -> new GiveDefC2S(b.readUtf(64), b.readVarInt()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** S2C: статусное сообщение (текст и признак ошибки). */
    public record StatusS2C(String text, boolean error) implements CustomPacketPayload {
        public static final Type<StatusS2C> TYPE = mk("status");
        public static final StreamCodec<RegistryFriendlyByteBuf, StatusS2C> CODEC = StreamCodec.of(
                (b, v) -> { b.writeUtf(v.text, 1000); b.writeBoolean(v.error); },
                b -> new StatusS2C(b.readUtf(1000), b.readBoolean()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
