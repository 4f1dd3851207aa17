/*
 * These tests check `ItemDef.sanitize` directly, without the hosted game. They build an item with
 * a single ability, then look at how commands are cleaned and how seconds are bounded, and at the
 * `IllegalArgumentException` message that each bad setting produces.
 */
package com.lorlalio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ItemDefTest {
    /**
     * The commands go into a mutable `ArrayList` so that sanitizing can drop entries from it.
     */
    private static ItemDef def(String trigger, double seconds, String... commands) {
        ItemDef d = new ItemDef();
        d.id = "wand";
        Ability a = new Ability();
        a.trigger = trigger;
        a.seconds = seconds;
        a.commands = new ArrayList<>(List.of(commands));
        d.abilities.add(a);
        return d;
    }

    private static String error(ItemDef d) {
        return assertThrows(IllegalArgumentException.class, d::sanitize).getMessage();
    }

    @Test
    void sanitizeCleansCommandsAndBoundsSeconds() {
        // Blank and empty commands are dropped and leading slashes and whitespace are stripped; a
        // negative right-click cooldown becomes 0.
        ItemDef d = def(Ability.RIGHT_CLICK, -5, " /say hi ", "", "  ", "\tkill @s").sanitize();
        assertEquals(List.of("say hi", "kill @s"), d.abilities.get(0).commands);
        assertEquals(0, d.abilities.get(0).seconds);
        // HOLD is raised to at least 0.25 s, WEAR is capped at 3600 s, and NaN becomes 1.0.
        assertEquals(0.25, def(Ability.HOLD, 0.1, "say").sanitize().abilities.get(0).seconds);
        assertEquals(3600, def(Ability.WEAR, 1e9, "say").sanitize().abilities.get(0).seconds);
        assertEquals(1.0, def(Ability.HOLD, Double.NaN, "say").sanitize().abilities.get(0).seconds);
        ItemDef big = def(Ability.HOLD, 1, "say");
        // A script longer than 4000 characters is emptied rather than refused, and the base item
        // gets the `minecraft:` prefix in lower case.
        big.abilities.get(0).script = "x".repeat(4001);
        big.item = " Diamond ";
        big.sanitize();
        assertEquals("", big.abilities.get(0).script);
        assertEquals("minecraft:diamond", big.item);
    }

    @Test
    void sanitizeRefusesBadItems() {
        assertEquals("Функция 1: неизвестный триггер", error(def("JUMP", 1, "say")));
        // Both " " and "/" clean down to nothing, which leaves no command.
        assertEquals("Функция 1: нет ни одной команды", error(def(Ability.HOLD, 1, " ", "/")));
        assertEquals("Функция 1: команда длиннее 2000 символов", error(def(Ability.HOLD, 1, "x".repeat(2001))));
        assertEquals("Функция 1: команд максимум 24",
                error(def(Ability.HOLD, 1, Collections.nCopies(25, "say").toArray(String[]::new))));
        ItemDef badKey = def(Ability.HOLD, 1, "say");
        badKey.id = "Wand!";
        assertEquals("Ключ предмета: латиница, цифры и _ (1-32 символа)", error(badKey));
        ItemDef many = def(Ability.HOLD, 1, "say");
        // This appends `MAX_ABILITIES` copies to the one ability already there, giving one more
        // than the limit.
        for (int i = 0; i < ItemDef.MAX_ABILITIES; i++) many.abilities.add(many.abilities.get(0));
        assertEquals("Функций максимум 8", error(many));
        ItemDef none = def(Ability.HOLD, 1, "say");
        none.count = 0;
        assertEquals("Количество: от 1 до 99", error(none));
    }
}
