/*
 * Mod entry point: the constructor hooks payload registration onto the mod bus and command
 * registration onto the game bus, then loads the item library and registers the ability engine.
 * Client-to-server payloads are routed to ServerActions or LibraryActions, and server-to-client
 * payloads go to ClientHandlers. Only the open request is checked for operator rights here. The
 * /lorlalio command and an allowed open request both end the same way, by sending OpenGuiS2C to
 * the player.
 */
package com.lorlalio;

import com.lorlalio.client.ClientHandlers;
import com.lorlalio.net.Net;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("lorlalio")
public class CommandStudio {
    public static final String MOD_ID = "lorlalio";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Проверка прав оператора (уровень 2). */
    public static boolean isOperator(ServerPlayer player) {
        // Level 2 is the same threshold the /lorlalio command requires, so the GUI opens for the
        // same players whether it is asked for by packet or by command.
        return player.hasPermissions(2);
    }

    public CommandStudio(IEventBus modEventBus) {
        // RegisterPayloadHandlersEvent is fired on the mod bus and RegisterCommandsEvent on the
        // game bus, so each listener has to be added to its own bus here, before those events
        // fire.
        modEventBus.addListener(CommandStudio::registerPayloads);
        NeoForge.EVENT_BUS.addListener(CommandStudio::registerCommands);
        ItemLibrary.load();
        AbilityEngine.register();
        LOGGER.info("Command Studio загружен");
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The payloads are registered under protocol version "1" and marked optional, so a peer
        // without these payloads can still connect.
        var r = event.registrar("1").optional();
        // Клиент → сервер
        r.playToServer(Net.OpenRequestC2S.TYPE, Net.OpenRequestC2S.CODEC, (p, ctx) -> {
            // Each handler acts only when the sender resolves to a ServerPlayer; any other sender
            // is ignored.
            if (ctx.player() instanceof ServerPlayer sp) {
                if (!isOperator(sp)) {
                    ServerActions.deny(sp);
                    return;
                }
                // The reply carries the request's nonce back to the client.
                PacketDistributor.sendToPlayer(sp, new Net.OpenGuiS2C(p.nonce()));
            }
        });
        r.playToServer(Net.InspectC2S.TYPE, Net.InspectC2S.CODEC, (p, ctx) -> {
            if (ctx.player() instanceof ServerPlayer sp) ServerActions.inspect(sp, p);
        });
        r.playToServer(Net.ApplyBlockC2S.TYPE, Net.ApplyBlockC2S.CODEC, (p, ctx) -> {
            if (ctx.player() instanceof ServerPlayer sp) ServerActions.apply(sp, p);
        });
        r.playToServer(Net.BuildChainC2S.TYPE, Net.BuildChainC2S.CODEC, (p, ctx) -> {
            if (ctx.player() instanceof ServerPlayer sp) ServerActions.buildChain(sp, p);
        });
        // The LibraryActions entry points check operator status themselves before doing anything.
        r.playToServer(Net.RequestLibraryC2S.TYPE, Net.RequestLibraryC2S.CODEC, (p, ctx) -> {
            if (ctx.player() instanceof ServerPlayer sp) LibraryActions.request(sp);
        });
        r.playToServer(Net.SaveDefC2S.TYPE, Net.SaveDefC2S.CODEC, (p, ctx) -> {
            if (ctx.player() instanceof ServerPlayer sp) LibraryActions.save(sp, p);
        });
        r.playToServer(Net.DeleteDefC2S.TYPE, Net.DeleteDefC2S.CODEC, (p, ctx) -> {
            if (ctx.player() instanceof ServerPlayer sp) LibraryActions.delete(sp, p);
        });
        r.playToServer(Net.GiveDefC2S.TYPE, Net.GiveDefC2S.CODEC, (p, ctx) -> {
            if (ctx.player() instanceof ServerPlayer sp) LibraryActions.give(sp, p);
        });

        // Сервер → клиент
        r.playToClient(Net.OpenGuiS2C.TYPE, Net.OpenGuiS2C.CODEC,
                (p, ctx) -> ClientHandlers.openGui());
        r.playToClient(Net.LibraryEntryS2C.TYPE, Net.LibraryEntryS2C.CODEC,
                (p, ctx) -> ClientHandlers.libraryEntry(p));
        r.playToClient(Net.BlockInfoS2C.TYPE, Net.BlockInfoS2C.CODEC,
                (p, ctx) -> ClientHandlers.blockInfo(p));
        r.playToClient(Net.StatusS2C.TYPE, Net.StatusS2C.CODEC,
                (p, ctx) -> ClientHandlers.status(p));
    }

    private static void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("lorlalio")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // A source that is not a player, such as the console, gets result 0
                            // and nothing is sent.
                            if (!(ctx.getSource().getPlayer() instanceof ServerPlayer sp)) return 0;
                            // Nonce 0 is used because no client request precedes the command.
                            PacketDistributor.sendToPlayer(sp, new Net.OpenGuiS2C(0));
                            return 1;
                        })
        );
    }
}
