/*
 * These tests use the hosted game to give library items whose functions react to events, namely
 * using the item, ticks while it is held or worn, hitting a mob and breaking a block. They then
 * check the commands the server records. `me` and `history` are read once for the class. Before
 * each test the player's slots are emptied, any screen is closed and the history is cleared. The
 * two give helpers clear the history again after giving, so every assertion sees only the commands
 * that the event itself ran.
 */
package com.lorlalio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 13: abilities of library items fire from the game's events. */
class AbilitiesTest extends HostedTest {
    /**
     * The player's UUID as text, which is how the expected commands name the player.
     */
    static String me;
    /**
     * The server's own command history list, so clearing it here clears what the server has
     * recorded.
     */
    static List<String> history;

    @BeforeAll
    static void names() {
        me = host.player.getStringUUID();
        history = host.server.getCommands().history;
    }

    @BeforeEach
    void emptyHandsAndLog() {
        // Setting every slot to null means each test starts with nothing held or worn.
        host.player.slots.replaceAll((slot, stack) -> null);
        host.minecraft.setScreen(null);
        history.clear();
    }

    private static void giveTemplate(String title) {
        // The sequence opens the studio, picks a template, saves it, gives it and closes the
        // screen; clearing afterwards drops the `give` command from the history.
        host.act("key", "click Предметы", "click Шаблон", "click " + title, "click Сохранить", "click Выдать", "esc");
        history.clear();
    }

    /** A new item with one function of the given trigger whose program is one «Дать эффект» block. */
    private static void giveBuiltItem(String... pickTrigger) {
        // With no arguments the trigger is left as it was, which the first test shows to be the
        // right-click use.
        host.act("key", "click Предметы", "click + Новый", "click Функции", "click + Функция");
        host.act(pickTrigger);
        host.act("click Редактировать программу", "click Дать эффект", "click Готово", "click Сохранить", "click Выдать", "esc");
        history.clear();
    }

    private static long count(String part) {
        // This matches by substring, so one entry can count for several assertions that use
        // shorter parts.
        return history.stream().filter(c -> c.contains(part)).count();
    }

    @Test
    void rightClickRunsTheProgramOnlyWhileHeldAndKeepsItsCooldown() {
        giveBuiltItem();
        host.act("use");
        assertEquals(List.of("execute as " + me + " at " + me + " run effect give @s minecraft:speed 10 0 true"), history);
        // A second use inside the one-second cooldown only shows the action bar message and runs
        // nothing new.
        assertTrue(host.act("use").contains("[actionbar] Перезарядка: 1.0 с"));
        assertEquals(1, history.size());
        // After 20 ticks the cooldown has passed, but the item has been moved out of the main
        // hand, so using again still adds nothing.
        host.act("tick 20", "swap weapon.mainhand inventory.9", "use");
        assertEquals(1, history.size());
    }

    @Test
    void consumingAbilityClearsOneItem() {
        giveTemplate("Бомба");
        host.act("use");
        assertEquals(1, count("run summon minecraft:tnt ^ ^ ^3 {fuse:30}"));
        // The consuming ability also clears exactly one matching item, found by its `custom_data`
        // key, and this leaves 7 in the hand.
        assertEquals(1, count("clear " + me + " *[minecraft:custom_data~{lorlalio:\"bomb\"}] 1"));
        assertEquals(7, host.player.slots.get("weapon.mainhand").getCount());
    }

    @Test
    void holdAndWearFireOnTicksOnlyInTheirSlots() {
        giveTemplate("Аура лечения");
        host.act("tick 40");
        assertEquals(1, count("run effect give @a[distance=..5] minecraft:regeneration 3 1 true"));
        // After the aura is moved to inventory, a further 40 ticks add no second regeneration
        // command.
        host.act("swap weapon.mainhand inventory.9", "tick 40");
        assertEquals(1, count("regeneration"));

        giveTemplate("Сапоги скорости");
        host.act("tick 40");
        // Boots held in the main hand do nothing; their ability runs only in `armor.feet`, where
        // 40 ticks give two runs.
        assertEquals(0, count("speed 3 2"));
        host.act("swap weapon.mainhand armor.feet", "tick 40");
        assertEquals(2, count("run effect give @s speed 3 2 true"));
    }

    @Test
    void hitTagsTheTargetForItsCommands() {
        giveTemplate("Огненный меч");
        host.act("attack");
        String mob = host.mob.getStringUUID();
        // The target is tagged first, the command reaches it through the tag selector, and the
        // last command removes the tag.
        assertEquals("tag " + mob + " add lorlalio_target", history.get(0));
        assertEquals("execute as " + me + " at " + me
                + " run data merge entity @e[tag=lorlalio_target,limit=1] {Fire:100}", history.get(1));
        assertEquals("tag " + mob + " remove lorlalio_target", history.get(history.size() - 1));
    }

    @Test
    void breakingABlockRunsAtTheBlock() {
        giveBuiltItem("click Когда", "click Ломание блока");
        host.act("break 3 64 3");
        // For a block break the command gains `positioned` at the broken block, while `as` and
        // `at` still point at the player.
        assertEquals(List.of("execute as " + me + " at " + me + " positioned 3 64 3 run effect give @s minecraft:speed 10 0 true"), history);
    }
}
