/*
 * Checks the mod's network payload codecs. Each sample payload is written into a fresh buffer and
 * read back, and the test requires an equal record and a fully consumed buffer. A second test
 * writes a chain request by hand with a declared line count of 257 and expects decoding to throw
 * IllegalStateException.
 */
package com.lorlalio.net;

import static org.junit.jupiter.api.Assertions.*;

import com.lorlalio.CommandBuilders;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class NetTest {
    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, value);
        T back = codec.decode(buf);
        // A leftover byte means the decoder read less than the encoder wrote, which comparing the
        // records alone would not reveal.
        assertEquals(0, buf.readableBytes());
        return back;
    }

    @Test
    void everyPayloadSurvivesItsCodec() {
        BlockPos pos = new BlockPos(-12, 300, 7);
        // The samples include a negative coordinate, a height above one byte, and non-ASCII text,
        // so signed positions and multi-byte UTF-8 strings must survive the trip.
        List<Object> payloads = List.of(new Net.OpenRequestC2S(3), new Net.OpenGuiS2C(0), new Net.InspectC2S(pos),
                new Net.BlockInfoS2C(pos, true, 2, true, false, 4, "say «привет»"),
                new Net.ApplyBlockC2S(pos, 1, false, true, 0, "tp @p ~ ~1 ~"),
                new Net.BuildChainC2S(pos, 5, 1, true, List.of(new CommandBuilders.ChainLine("say a", false),
                        new CommandBuilders.ChainLine("say b", true))),
                new Net.RequestLibraryC2S(0), new Net.LibraryEntryS2C(1, 2, "{\"id\":\"x\"}"),
                new Net.SaveDefC2S("{}"), new Net.DeleteDefC2S("wand"), new Net.GiveDefC2S("wand", 64),
                new Net.StatusS2C("Сохранено", true));
        // Codecs are listed in the same order as the payloads, and the loop pairs them by index,
        // so both lists must be edited together.
        List<StreamCodec<RegistryFriendlyByteBuf, ?>> codecs = List.of(Net.OpenRequestC2S.CODEC, Net.OpenGuiS2C.CODEC,
                Net.InspectC2S.CODEC, Net.BlockInfoS2C.CODEC, Net.ApplyBlockC2S.CODEC, Net.BuildChainC2S.CODEC,
                Net.RequestLibraryC2S.CODEC, Net.LibraryEntryS2C.CODEC, Net.SaveDefC2S.CODEC, Net.DeleteDefC2S.CODEC,
                Net.GiveDefC2S.CODEC, Net.StatusS2C.CODEC);
        for (int i = 0; i < payloads.size(); i++) {
            @SuppressWarnings("unchecked")
            StreamCodec<RegistryFriendlyByteBuf, Object> codec = (StreamCodec<RegistryFriendlyByteBuf, Object>) codecs.get(i);
            assertEquals(payloads.get(i), roundTrip(codec, payloads.get(i)));
        }
    }

    @Test
    void chainDecoderRefusesTooManyLines() {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        // Fields go in the same order BuildChainC2S is built from: position, two varints, a
        // boolean, then the line count, with no lines after it.
        buf.writeBlockPos(new BlockPos(0, 0, 0));
        buf.writeVarInt(0);
        buf.writeVarInt(0);
        buf.writeBoolean(false);
        buf.writeVarInt(257);
        assertThrows(IllegalStateException.class, () -> Net.BuildChainC2S.CODEC.decode(buf));
    }
}
