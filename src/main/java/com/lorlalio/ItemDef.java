/*
 * Mutable library record for one item: the base item id, a count, display and behaviour settings,
 * and a list of abilities. normalize only replaces null strings and lists. sanitize calls
 * normalize, then checks the key, the abilities and their commands, clamps timings, and does a
 * trial build of the give command through toSpec. Only after that does it check count and
 * normalize the item id. toSpec copies every setting into a CommandBuilders.ItemSpec with a count
 * chosen by the caller.
 */
package com.lorlalio;

import java.util.ArrayList;
import java.util.List;

/**
 * Описание предмета в библиотеке: настройки предмета и его функции
 * (абилки). Сериализуется и в items.json (pretty), и по сети (compact).
 */
public class ItemDef {

    /**
     * These limits are enforced only in sanitize; MAX_COMMAND_LEN applies to each command after
     * cleanCommand has run.
     */
    public static final int MAX_ABILITIES   = 8;
    public static final int MAX_COMMANDS    = 24;
    public static final int MAX_COMMAND_LEN = 2000;

    public String id = "";
    public String item = "minecraft:stick";
    public int    count = 1;

    // ── Настройки предмета ─────────────────────────────────────────────────
    public String  name           = "";
    public String  nameColor      = "";
    public String  lore           = "";
    public String  enchants       = "";
    public String  attributes     = "";
    public String  itemModel      = "";
    public int     customModelData = -1;
    public int     maxStack       = 0;
    public String  rarity         = "";
    public boolean glint          = false;
    public boolean unbreakable    = false;
    public boolean nameBold       = false;
    public boolean nameItalic     = false;
    public int     durability     = 0;
    public boolean fireproof      = false;
    public int     hideTips       = 0;
    public boolean food           = false;
    public int     foodNutrition  = 4;
    public double  foodSaturation = 2.4;
    public boolean foodAlways     = false;
    public double  eatSeconds     = 1.6;
    public String  equipSlot      = "";
    public boolean glider         = false;
    public String  dyeColor       = "";

    public List<Ability> abilities = new ArrayList<>();

    // ── Нормализация ───────────────────────────────────────────────────────
    private static String nz(String s) { return s == null ? "" : s; }

    /**
     * Only string and list fields are touched; numeric and boolean fields keep whatever values
     * they hold. Empty command strings survive here, and sanitize drops them later.
     */
    public void normalize() {
        id           = nz(id);
        item         = nz(item);
        name         = nz(name);
        nameColor    = nz(nameColor);
        lore         = nz(lore);
        enchants     = nz(enchants);
        attributes   = nz(attributes);
        itemModel    = nz(itemModel);
        rarity       = nz(rarity);
        equipSlot    = nz(equipSlot);
        dyeColor     = nz(dyeColor);
        if (abilities == null) abilities = new ArrayList<>();
        // Null abilities are removed first so the loop below can dereference every element.
        abilities.removeIf(a -> a == null);
        for (Ability a : abilities) {
            a.trigger  = nz(a.trigger);
            if (a.commands == null) a.commands = new ArrayList<>();
            a.commands.removeIf(c -> c == null);
            a.script   = nz(a.script);
        }
    }

    /** Спецификация предмета для команды выдачи с заданным количеством. */
    public CommandBuilders.ItemSpec toSpec(int cnt) {
        // Arguments are passed by position and must follow the ItemSpec constructor order. The
        // count comes from cnt, not from this.count.
        return new CommandBuilders.ItemSpec(item, cnt, name, nameColor, lore, enchants, attributes, itemModel,
                customModelData, maxStack, rarity, glint, unbreakable, nameBold, nameItalic,
                durability, fireproof, hideTips, food, foodNutrition, foodSaturation, foodAlways, eatSeconds,
                equipSlot, glider, dyeColor);
    }

    // ── Валидация операторских данных ──────────────────────────────────────

    /** Валидирует и чистит запись. Возвращает себя. Кидает IllegalArgumentException. */
    public ItemDef sanitize() {
        // normalize runs first so that trim and matches never see a null id.
        normalize();
        id = id.trim();
        // "fire_wand" passes; "Fire-Wand" fails on the uppercase letters and the hyphen; an empty
        // or 33-character key fails the length bound.
        if (!id.matches("[a-z0-9_]{1,32}"))
            throw new IllegalArgumentException("Ключ предмета: латиница, цифры и _ (1-32 символа)");
        if (abilities.size() > MAX_ABILITIES)
            throw new IllegalArgumentException("Функций максимум " + MAX_ABILITIES);
        for (int i = 0; i < abilities.size(); i++) {
            Ability a = abilities.get(i);
            String n = "Функция " + (i + 1) + ": ";
            if (!Ability.validTrigger(a.trigger))
                throw new IllegalArgumentException(n + "неизвестный триггер");
            // NaN has to be replaced before clamping, because Math.min and Math.max return NaN
            // when given NaN and the clamp would not catch it.
            if (Double.isNaN(a.seconds) || Double.isInfinite(a.seconds)) a.seconds = 1.0;
            // Periodic triggers get a 0.25 s floor, so 0.1 becomes 0.25. Other triggers allow 0,
            // so -5 becomes 0. Every trigger is capped at 3600, so 7200 becomes 3600.
            double min = Ability.isPeriodic(a.trigger) ? 0.25 : 0;
            a.seconds = Math.max(min, Math.min(3600, a.seconds));
            // Команды: очищенные, без пустых.
            List<String> cleaned = new ArrayList<>();
            for (String c : a.commands) {
                String t = CommandBuilders.cleanCommand(c);
                // Blank commands are dropped silently; only the cleaned, non-empty ones count
                // toward the limits below.
                if (t.isEmpty()) continue;
                if (t.length() > MAX_COMMAND_LEN)
                    throw new IllegalArgumentException(n + "команда длиннее " + MAX_COMMAND_LEN + " символов");
                cleaned.add(t);
            }
            if (cleaned.isEmpty()) throw new IllegalArgumentException(n + "нет ни одной команды");
            if (cleaned.size() > MAX_COMMANDS)
                throw new IllegalArgumentException(n + "команд максимум " + MAX_COMMANDS);
            // The stored list is replaced by the cleaned commands, so saved records hold the
            // cleaned form.
            a.commands = cleaned;
            // Слишком длинный скрипт сбрасывается, а не считается ошибкой.
            if (a.script.length() > 4000) a.script = "";
        }
        // Гарантируем, что предмет (с учётом всех настроек) вообще собирается в валидную команду.
        CommandBuilders.give(toSpec(Math.max(1, Math.min(99, count))), id);
        if (count < 1 || count > 99)
            throw new IllegalArgumentException("Количество: от 1 до 99");
        // item is overwritten with the value returned by normId.
        item = CommandBuilders.normId(item, "ID предмета");
        return this;
    }
}
