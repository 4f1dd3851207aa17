/*
 * Routes server payloads to the open StudioScreen, silently dropping library and block-info
 * updates whenever another screen (or none) is showing. Status messages are the only payload kept
 * when the studio is closed: they become a prefixed chat line.
 */
package com.lorlalio.client;

import com.lorlalio.net.Net;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-side payload entry points. */
public final class ClientHandlers {
    private ClientHandlers() {}

    /**
     * The screen is set before the request is sent, so library entries the server sends back find
     * a StudioScreen to deliver to.
     */
    public static void openGui() {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new StudioScreen());
        // also request the library right away
        PacketDistributor.sendToServer(new Net.RequestLibraryC2S(0));
    }

    public static void libraryEntry(Net.LibraryEntryS2C f) {
        if (Minecraft.getInstance().screen instanceof StudioScreen s) s.onLibraryEntry(f);
    }

    public static void blockInfo(Net.BlockInfoS2C f) {
        if (Minecraft.getInstance().screen instanceof StudioScreen s) s.onBlockInfo(f);
    }

    public static void status(Net.StatusS2C f) {
        Minecraft mc = Minecraft.getInstance();
        // When the studio is closed, the error flag is ignored and the text goes to chat; if there
        // is no player, the message is dropped.
        if (mc.screen instanceof StudioScreen s) {
            s.setStatus(f.text(), f.error());
        } else if (mc.player != null) {
            mc.player.displayClientMessage(Component.literal("Command Studio: " + f.text()), false);
        }
    }
}
