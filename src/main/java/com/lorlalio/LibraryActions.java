/*
 * Handlers for library payloads. Each entry point first checks operator status and calls
 * ServerActions.deny on failure. save parses the JSON into a record, stores it, writes an audit
 * log line, and resends the library. delete removes by id and resends. give looks up a stored
 * record and runs its generated give command for the player. The library goes out one packet per
 * entry, each carrying its index and the total; an empty library is a single packet with total 0.
 */
package com.lorlalio;

import com.lorlalio.net.Net;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Действия над серверной библиотекой предметов. Доступны только операторам.
 */
final class LibraryActions {
    private LibraryActions() {}

    /** Шлёт всю библиотеку клиенту по одной записи. count=0 — библиотека пуста. */
    static void sendLibrary(ServerPlayer player) {
        // The list is read once, so the total sent with every entry is the same.
        List<ItemDef> all = ItemLibrary.all();
        if (all.isEmpty()) {
            // Total 0 with empty JSON is the only way an empty library is reported.
            PacketDistributor.sendToPlayer(player, new Net.LibraryEntryS2C(0, 0, ""));
            return;
        }
        for (int i = 0; i < all.size(); i++) {
            PacketDistributor.sendToPlayer(player,
                    new Net.LibraryEntryS2C(i, all.size(), ItemLibrary.toJson(all.get(i))));
        }
    }

    static void request(ServerPlayer player) {
        if (!CommandStudio.isOperator(player)) { ServerActions.deny(player); return; }
        sendLibrary(player);
    }

    static void save(ServerPlayer player, Net.SaveDefC2S payload) {
        if (!CommandStudio.isOperator(player)) { ServerActions.deny(player); return; }
        try {
            // Only IllegalArgumentException from parse or put is turned into an error message for
            // the player; other exceptions are not caught here.
            ItemDef def = ItemLibrary.parse(payload.json());
            ItemLibrary.put(def);
            CommandStudio.LOGGER.info("[audit] {} сохранил предмет {}", player.getName().getString(), def.id);
            ServerActions.status(player, "Сохранено: " + def.id, false);
            // The whole library is resent so the client sees the saved entry.
            sendLibrary(player);
        } catch (IllegalArgumentException e) {
            ServerActions.error(player, e.getMessage());
        }
    }

    static void delete(ServerPlayer player, Net.DeleteDefC2S payload) {
        if (!CommandStudio.isOperator(player)) { ServerActions.deny(player); return; }
        try {
            // When no entry with this id exists, no audit line or status is sent, but the library
            // is still resent.
            if (ItemLibrary.remove(payload.id())) {
                CommandStudio.LOGGER.info("[audit] {} удалил предмет {}", player.getName().getString(), payload.id());
                ServerActions.status(player, "Удалено: " + payload.id(), false);
            }
            sendLibrary(player);
        } catch (IllegalArgumentException e) {
            ServerActions.error(player, e.getMessage());
        }
    }

    static void give(ServerPlayer player, Net.GiveDefC2S payload) {
        if (!CommandStudio.isOperator(player)) { ServerActions.deny(player); return; }
        ItemDef def = ItemLibrary.get(payload.id());
        // Only records already saved in the library can be given; unsaved edits on the client are
        // not used.
        if (def == null) {
            ServerActions.error(player, "Предмет «" + payload.id() + "» не сохранён в библиотеке");
            return;
        }
        // Out-of-range counts are clamped rather than rejected: 0 becomes 1 and 500 becomes 99.
        int count = Math.max(1, Math.min(99, payload.count()));
        try {
            ServerActions.run(player, CommandBuilders.give(def.toSpec(count), def.id));
            // The status shows the display name, or the id when the name is blank.
            ServerActions.status(player, "Выдано: " + (def.name.isBlank() ? def.id : def.name) + " x" + count, false);
        } catch (IllegalArgumentException e) {
            ServerActions.error(player, e.getMessage());
        }
    }
}
