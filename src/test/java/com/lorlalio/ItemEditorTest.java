/*
 * These tests drive the studio's item tab through the host and check the results in `ItemLibrary`
 * and in `items.json` inside the test's game folder. They cover editing fields from a template,
 * saving, giving and deleting, and the error messages shown for bad input. Before each test any
 * screen is closed and the studio is opened on «Предметы».
 */
package com.lorlalio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 9-12: the item editor, saving, giving and deleting library items. */
class ItemEditorTest extends HostedTest {

    @BeforeEach
    void openItemsTab() {
        // Closing the screen first makes "key" open a fresh studio even if the previous test left
        // one open.
        host.minecraft.setScreen(null);
        host.act("key", "click Предметы");
    }

    /**
     * This reads the file that saving writes, to prove the change reached the disk and not only
     * memory.
     */
    private static String itemsJson() throws Exception {
        return Files.readString(dir.resolve("config/lorlalio/items.json"));
    }

    @Test
    void templateAndFieldEditsReachTheSavedItem() throws Exception {
        host.act("click Шаблон", "click Огненный меч",
                "click Огненный меч 2", "type Пламенный меч", "click Алмазный меч", "type трезу", "click Трезубец",
                "click gold", "type #FF0000",
                "click 1 стр.", "click Строка 2", "type Вторая строка", "click Готово",
                "click Свойств", "click Выбрать зачарования", "click + 1", "click + 1", "click Готово",
                "click Настроить атрибуты", "click + Атрибут", "click Урон атаки", "type здоров", "click Макс. здоровье", "click Готово",
                "click Еда", "click Предмет можно съесть", "click Сохранить");
        // The item is still found under the template key `fire_sword` after renaming, so the key
        // does not follow the name.
        ItemDef d = ItemLibrary.get("fire_sword");
        assertEquals("Пламенный меч", d.name);
        assertEquals("minecraft:trident", d.item);
        assertEquals("#FF0000", d.nameColor);
        assertEquals("Пламя не гаснет|Вторая строка", d.lore);
        assertEquals("sharpness:5,fire_aspect:2,unbreaking:3,protection:2", d.enchants);
        assertEquals("max_health:5:add_value:mainhand", d.attributes);
        assertTrue(d.food);
        // The template's HIT_ENTITY function survives the field edits.
        assertEquals("HIT_ENTITY", d.abilities.get(0).trigger);
        // The check relies on the pretty-printed form, with a space after the colon.
        assertTrue(itemsJson().contains("\"name\": \"Пламенный меч\""));
    }

    @Test
    void saveGiveAndDelete() throws Exception {
        // `show` returns the screen text, including the status line from saving.
        String out = host.act("click + Новый", "click Сохранить", "show");
        assertTrue(out.contains("Сохранено: novyj_predmet"), out);
        assertTrue(itemsJson().contains("\"id\": \"novyj_predmet\""));

        host.act("click Выдать");
        // The last entry in the history is the `give` command that «Выдать» ran.
        String give = host.server.getCommands().history.get(host.server.getCommands().history.size() - 1);
        assertTrue(give.startsWith("give @s minecraft:stick[custom_name="), give);
        assertTrue(give.endsWith(",custom_data={lorlalio:\"novyj_predmet\"}] 1"), give);
        // The item really reaches the main hand with the same `custom_data` key.
        ItemStack held = host.player.slots.get("weapon.mainhand");
        assertEquals("minecraft:stick", held.getItem().toString());
        assertTrue(held.getComponents().contains("custom_data={lorlalio:\"novyj_predmet\"}"));

        // Selecting the entry by its name and deleting it leaves the list showing «Пока пусто.».
        out = host.act("click Новый предмет", "click Удалить", "show");
        assertTrue(out.contains("Удалено: novyj_predmet"), out);
        assertTrue(out.contains("Пока пусто."), out);
        assertNull(ItemLibrary.get("novyj_predmet"));
        assertFalse(itemsJson().contains("novyj_predmet"));
    }

    @Test
    void badItemsAreRefused() {
        // Replacing the key with Cyrillic text containing a space is refused on save.
        String out = host.act("click + Новый", "click novyj_predmet", "type плохой ключ", "click Сохранить", "show");
        assertTrue(out.contains("Ключ: латиница, цифры и _ (1-32 символа)"), out);

        // A function with an empty program is refused before the item is saved.
        out = host.act("click + Новый", "click Функции", "click + Функция", "click Сохранить", "show");
        assertTrue(out.contains("Функция 1: откройте программу и добавьте блоки"), out);

        out = host.act("click + Новый", "click #RRGGBB", "type #12", "click Сохранить", "show");
        assertTrue(out.contains("Цвет: название (gold, red…) или #RRGGBB"), out);
    }
}
