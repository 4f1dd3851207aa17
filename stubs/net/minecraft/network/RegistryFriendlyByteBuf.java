// Stand-in for the host (Minecraft): a plain byte buffer with varints, booleans, UTF strings and block positions.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] data;
    private int read;

    private byte next() {
        // The bytes are copied at the first read, so anything written after that can't be read
        // back, unlike a Netty buffer, where reads and writes interleave.
        if (data == null) data = out.toByteArray();
        if (read >= data.length) throw new IndexOutOfBoundsException("Buffer ended at byte " + read);
        return data[read++];
    }

    public int readableBytes() {
        return (data == null ? out.size() : data.length) - read;
    }

    public void writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            out.write((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        out.write(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift > 28) throw new IllegalStateException("VarInt too big");
            byte b = next();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    public void writeBoolean(boolean b) { out.write(b ? 1 : 0); }

    public boolean readBoolean() { return next() != 0; }

    public void writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        out.writeBytes(bytes);
    }

    public String readUtf(int maxLength) {
        int n = readVarInt();
        if (n < 0 || n > maxLength * 3) throw new IllegalStateException("String too big (" + n + " bytes)");
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) bytes[i] = next();
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too big (" + s.length() + " characters)");
        return s;
    }

    public void writeBlockPos(BlockPos p) {
        // Minecraft writes a block position as one packed long; this stub writes three varints
        // instead.
        writeVarInt(p.getX());
        writeVarInt(p.getY());
        writeVarInt(p.getZ());
    }

    public BlockPos readBlockPos() { return new BlockPos(readVarInt(), readVarInt(), readVarInt()); }
}
