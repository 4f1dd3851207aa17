/*
 * Registers a G keybinding and, after every client tick, turns its presses into a request sent to
 * the server. A request goes out only while a player exists and no screen is open. If sending
 * throws, the player gets an action-bar notice, in Russian, that the mod is missing on the server.
 */
package com.lorlalio.client;

import com.lorlalio.net.Net;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

@Mod(value = "lorlalio", dist = Dist.CLIENT)
public class CommandStudioClient {
    /**
     * Static so the tick listener can read the mapping built in the constructor.
     */
    private static KeyMapping openKey;

    public CommandStudioClient(IEventBus modBus) {
        openKey = new KeyMapping("key.lorlalio.open", InputConstants.Type.KEYSYM,
                InputConstants.KEY_G, "key.categories.lorlalio"); // G
        // Key mappings must be registered on the mod bus, while the tick listener goes on the game
        // bus.
        modBus.addListener((RegisterKeyMappingsEvent e) -> e.register(openKey));

        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> {
            Minecraft mc = Minecraft.getInstance();
            // Looping drains every queued press in one tick; presses made while a screen is open
            // are discarded, not deferred.
            while (openKey.consumeClick()) {
                if (mc.player != null && mc.screen == null) {
                    try {
                        PacketDistributor.sendToServer(new Net.OpenRequestC2S(0));
                    } catch (RuntimeException err) {
                        // Passing true shows the message above the hotbar instead of in chat.
                        mc.player.displayClientMessage(Component.literal(
                                "Command Studio: мод не установлен на сервере"), true);
                    }
                }
            }
        });
    }
}
