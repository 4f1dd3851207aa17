package com.lorlalio;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Fires the abilities of library items from Minecraft's own events.
 *
 * <p>An item is recognized by the id stored under {@code lorlalio} in its custom data. An ability
 * runs only when its trigger fires while the player has that item in the matching slot.
 *
 * <p>Each run is wrapped in {@code execute} so {@code @s} is the player and, for block events,
 * {@code ~ ~ ~} is the broken block. Cooldowns are kept per player, item and ability. Everything
 * runs through the server's own command dispatcher, so vanilla commands and most
 * globally-registered commands just work; there is no sandbox or selector filtering.
 */
final class AbilityEngine {
    /** Name of the temporary target tag set on a weapon's struck entity for the duration of its commands. */
    static final String TARGET_TAG = "lorlalio_target";

    private AbilityEngine() {}

    private static final String MAIN = "weapon.mainhand";
    private static final String OFF = "weapon.offhand";
    private static final String ARMOR = "armor.*";

    /** key -> game tick an ability is usable again. Server thread only. */
    private static final Map<String, Long> COOLDOWNS = new HashMap<>();
    private static long tick = 0;

    static void register() {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickItem e) -> {
            Player player = e.getEntity();
            Level level = e.getLevel();
            if (level.isClientSide() || !(player instanceof ServerPlayer sp)) return;
            trigger(sp, Ability.RIGHT_CLICK, slot(e.getHand()), null, null);
            if (sp.isShiftKeyDown()) trigger(sp, Ability.SNEAK_CLICK, slot(e.getHand()), null, null);
        });

        NeoForge.EVENT_BUS.addListener((AttackEntityEvent e) -> {
            Player player = e.getEntity();
            if (player.level().isClientSide() || !(player instanceof ServerPlayer sp)) return;
            trigger(sp, Ability.HIT_ENTITY, MAIN, null, e.getTarget());
        });

        NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent e) -> {
            Player player = e.getPlayer();
            if (!(player instanceof ServerPlayer sp) || sp.level().isClientSide()) return;
            trigger(sp, Ability.BREAK_BLOCK, MAIN, e.getPos(), null);
        });

        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> onTick(e.getServer()));
    }

    private static String slot(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? MAIN : OFF;
    }

    /**
     * Item predicate matching items whose custom data carries the given library id:
     *
     *   *[minecraft:custom_data~{lorlalio:"<id>"}]
     */
    static String predicate(String id) {
        return "*[minecraft:custom_data~{lorlalio:\"" + id + "\"}]";
    }

    private static CommandSourceStack silent(MinecraftServer server) {
        return server.createCommandSourceStack().withSuppressedOutput();
    }

    /**
     * Does this player carry the item in the given slot? {@code slot} is an item-predicate
     * atom like {@link #MAIN}, {@link #OFF}, or {@link #ARMOR} (any armor slot). A player with an
     * empty slot fails the predicate. Any command error counts as not holding.
     */
    private static boolean holds(MinecraftServer server, ServerPlayer p, String slot, String id) {
        String cmd = "execute as " + p.getStringUUID() + " if items entity @s " + slot + " " + predicate(id);
        try {
            return server.getCommands().getDispatcher().execute(cmd, silent(server)) > 0;
        } catch (CommandSyntaxException | RuntimeException e) {
            return false;
        }
    }

    /** Run every ability with this trigger on each library item the player has in the slot. */
    private static void trigger(ServerPlayer p, String trigger, String slot, BlockPos pos, Entity target) {
        List<ItemDef> defs = ItemLibrary.all();
        if (defs.isEmpty()) return;
        MinecraftServer server = ((ServerLevel) p.level()).getServer();
        for (ItemDef d : defs) {
            Boolean held = null; // lazy, one /execute per item
            for (int i = 0; i < d.abilities.size(); i++) {
                Ability a = d.abilities.get(i);
                if (!trigger.equals(a.trigger)) continue;
                if (held == null) held = holds(server, p, slot, d.id);
                if (!held) break; // not held, so no other ability of this item applies either
                if (ready(p, d.id, i, a)) run(server, p, d, a, pos, target);
            }
        }
    }

    /**
     * Gate on cooldown: a blocked fire shows the time left on the action bar, an allowed one
     * starts the cooldown. Periodic triggers are paced by the tick loop instead.
     */
    private static boolean ready(ServerPlayer p, String id, int index, Ability a) {
        if (Ability.isPeriodic(a.trigger)) return true; // tick loop handles these
        long ticks = Math.round(a.seconds * 20);
        if (ticks <= 0) return true;
        String key = p.getStringUUID() + "|" + id + "|" + index;
        Long until = COOLDOWNS.get(key);
        if (until != null && tick < until) {
            double left = (until - tick) / 20.0;
            p.sendSystemMessage(Component.literal(String.format(Locale.ROOT, "Перезарядка: %.1f с", left)), true);
            return false;
        }
        COOLDOWNS.put(key, tick + ticks);
        return true;
    }

    /**
     * Run the ability in the player's context: as/at the player, and {@code positioned x y z}
     * at the block for block events. Commands are emitted as-is, so vanilla ones run out of the
     * box and custom ones work if they're registered. If the ability consumes the item, one copy
     * is cleared after the commands.
     *
     * <p>{@code target}, when non-null, is briefly tagged {@value #TARGET_TAG} so a script can
     * {@code execute as @e[tag=lorlalio_target] at @s run ...} — works for players and mobs alike.
     */
    private static void run(MinecraftServer server, ServerPlayer p, ItemDef d, Ability a, BlockPos pos, Entity target) {
        CommandSourceStack src = silent(server);
        String uuid = p.getStringUUID();
        String prefix = "execute as " + uuid + " at " + uuid
                + (pos != null ? " positioned " + pos.getX() + " " + pos.getY() + " " + pos.getZ() : "")
                + " run ";
        String targetUuid = target != null ? target.getStringUUID() : null;
        try {
            if (targetUuid != null) {
                server.getCommands().performPrefixedCommand(src, "tag " + targetUuid + " add " + TARGET_TAG);
            }
            for (String c : a.commands) {
                server.getCommands().performPrefixedCommand(src, prefix + c);
            }
        } finally {
            if (targetUuid != null) {
                server.getCommands().performPrefixedCommand(src, "tag " + targetUuid + " remove " + TARGET_TAG);
            }
        }
        if (a.consume) {
            server.getCommands().performPrefixedCommand(src, "clear " + uuid + " " + predicate(d.id) + " 1");
        }
    }

    /** Run HOLD/WEAR commands for holders/wearers on a fixed interval. */
    private static void onTick(MinecraftServer server) {
        tick++;
        List<ItemDef> defs = ItemLibrary.all();
        if (defs.isEmpty()) return;
        for (ItemDef d : defs) {
            for (Ability a : d.abilities) {
                if (!Ability.isPeriodic(a.trigger)) continue;
                String where = Ability.WEAR.equals(a.trigger) ? ARMOR : MAIN;
                long every = Math.max(5, Math.round(a.seconds * 20)); // at least 5 ticks
                if (tick % every != 0) continue;
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    if (holds(server, p, where, d.id)) run(server, p, d, a, null, null);
                }
            }
        }
        if (tick % 6000 == 0) COOLDOWNS.values().removeIf(v -> v < tick); // prune stale cooldowns
    }
}
