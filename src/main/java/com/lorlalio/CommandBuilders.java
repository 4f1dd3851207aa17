/*
 * Builds Minecraft command strings from static helpers. setBlock turns coordinates, a block-mode
 * index, a facing index and a command into one setblock line that stores the command in block
 * data. give turns an ItemSpec, plus an optional item key, into a give @s line with item
 * components. Both rely on shared steps: stripControl removes control characters, snbtString and
 * jsonString quote and escape text, normId validates identifiers and adds a namespace, and
 * checkMode/checkFacing bound the index arguments. Bad input throws IllegalArgumentException with
 * a user-facing message and produces no string.
 */
package com.lorlalio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Чистые генераторы строк команд Minecraft. Вход валидируется, спецсимволы
 * экранируются — итоговая строка готова к хранению в блоке.
 */
public final class CommandBuilders {
    private CommandBuilders() {}

    /**
     * The mode argument indexes this array: 0 is the plain command block, 1 the repeating block
     * and 2 the chain block.
     */
    public static final String[] MODE_BLOCKS = {"minecraft:command_block", "minecraft:repeating_command_block", "minecraft:chain_command_block"};
    public static final String[] FACINGS = {"down", "up", "north", "south", "west", "east"};
    /**
     * Runs parallel to FACINGS, so row i is the unit x,y,z offset for FACINGS[i]; for example,
     * index 2 (north) is {0,0,-1}.
     */
    private static final int[][] DIRS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};
    public static final int MAX_CHAIN = 64;
    /**
     * setBlock compares this limit against the cleaned command, after control characters and
     * leading slashes are removed.
     */
    public static final int MAX_COMMAND = 32_000;

    public record ChainLine(String command, boolean conditional) {}

    /**
     * Returns the DIRS row itself, not a copy, once checkFacing has rejected out-of-range indexes.
     */
    public static int[] dir(int facing) { checkFacing(facing); return DIRS[facing]; }

    public static void checkMode(int mode) {
        if (mode < 0 || mode >= MODE_BLOCKS.length) throw new IllegalArgumentException("Неизвестный тип командного блока");
    }

    public static void checkFacing(int facing) {
        if (facing < 0 || facing >= FACINGS.length) throw new IllegalArgumentException("Неизвестное направление");
    }

    public static String stripControl(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c=='\n'||c=='\r'||c=='\t') sb.append(' '); else if (c>=0x20 && c!=0x7F) sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Trims and then removes every leading slash, trimming again after each one, so " / /say hi"
     * becomes "say hi".
     */
    public static String cleanCommand(String s) {
        String t = stripControl(s).trim();
        while (t.startsWith("/")) t = t.substring(1).trim();
        return t;
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
     * doubled again: a"b becomes "a\"b".
     */
    public static String snbtString(String s) {
        String t = stripControl(s);
        return "\"" + t.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Полная команда setblock (без "/" в начале). */
    public static String setBlock(int x, int y, int z, int mode, boolean conditional, boolean auto, int facing, String command) {
        // Both indexes are checked before any lookup, so the MODE_BLOCKS and FACINGS reads below
        // stay in range.
        checkMode(mode); checkFacing(facing);
        String cmd = cleanCommand(command);
        if (cmd.length() > MAX_COMMAND) throw new IllegalArgumentException("Команда слишком длинная");
        // Example: (1,2,3, mode 1, false, true, facing 1, "/say hi") gives setblock 1 2 3
        // minecraft:repeating_command_block[conditional=false,facing=up]{Command:"say
        // hi",auto:1b,TrackOutput:1b} replace.
        return "setblock " + x + " " + y + " " + z + " " + MODE_BLOCKS[mode]
            + "[conditional=" + conditional + ",facing=" + FACINGS[facing] + "]"
            + "{Command:" + snbtString(cmd) + ",auto:" + (auto ? 1 : 0) + "b,TrackOutput:1b} replace";
    }

    /** Проверить и привести к виду "namespace:path" (по умолчанию minecraft). */
    public static String normId(String raw, String label) {
        // Locale.ROOT makes the lowercasing independent of the default locale.
        String id = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        if (id.isEmpty()) throw new IllegalArgumentException(label + ": не указан");
        if (!ID.matcher(id).matches()) throw new IllegalArgumentException(label + ": недопустимый идентификатор «" + id + "»");
        // "Stone" becomes "minecraft:stone", while "mymod:gem" is kept as it is.
        return id.indexOf(':') < 0 ? "minecraft:" + id : id;
    }

    /**
     * The range is inclusive. Text that is not an integer, including empty text, raises
     * NumberFormatException and gets the integer message; the range exception is not caught by
     * that catch and passes through.
     */
    private static int parseInt(String s, String label, int min, int max) {
        try {
            int v = Integer.parseInt(s.trim());
            if (v < min || v > max) throw new IllegalArgumentException(label + ": от " + min + " до " + max);
            return v;
        } catch (NumberFormatException e) { throw new IllegalArgumentException(label + ": нужно целое число"); }
    }

    /** Текст как JSON-строка для компонента предмета (custom_name/lore). */
    private static String jsonString(String s) {
        // Escapes the same way as snbtString. give then wraps the whole JSON in snbtString, so
        // inner quotes are escaped twice.
        return "\"" + stripControl(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Параметры предмета для /give. Пустые строки означают «не задано»;
     * всё, что задано, превращается в компонент предмета.
     */
    public record ItemSpec(
            String item, int count, String name, String nameColor,
            String lore, String enchants, String attributes,
            String itemModel, int customModelData, int maxStack,
            String rarity, boolean glint, boolean unbreakable, boolean bold,
            boolean italic, int durability, boolean fireproof, int hideTips,
            boolean food, int nutrition, double saturation, boolean foodAlways, double eatSeconds,
            String equipSlot, boolean glider, String dyeColor) {}

    /**
     * An optional namespace without '/' is followed by a path that may contain '/'; everything
     * must already be lowercase.
     */
    private static final Pattern ID = Pattern.compile("^(?:[a-z0-9_.-]+:)?[a-z0-9_./-]+$");
    /**
     * Accepts either a lowercase color name with underscores or # followed by six hex digits.
     */
    private static final Pattern COLOR = Pattern.compile("^(?:[a-z_]+|#[0-9a-fA-F]{6})$");
    /**
     * Allows only an optional minus, digits and an optional fraction, with no exponent or plus
     * sign, so BigDecimal can always parse a match.
     */
    private static final Pattern NUM = Pattern.compile("^-?\\d+(?:\\.\\d+)?$");
    private static final Set<String> OPS = Set.of("add_value", "add_multiplied_base", "add_multiplied_total");
    private static final Set<String> SLOTS = Set.of("any", "mainhand", "offhand", "hand", "head", "chest", "legs", "feet", "armor", "body");
    /**
     * The empty string is included so that an unset rarity passes the check.
     */
    private static final Set<String> RARITIES = Set.of("", "common", "uncommon", "rare", "epic");

    /** Короткое имя атрибута → тип: атрибуты игрока → minecraft:player.X, прочие → minecraft:generic.X; имена с точкой не меняются. */
    private static String attrType(String id) {
        if (!id.startsWith("minecraft:")) return id;
        // 10 is the length of "minecraft:". So "minecraft:mining_efficiency" becomes
        // "minecraft:player.mining_efficiency" and "minecraft:armor" becomes
        // "minecraft:generic.armor".
        String path = id.substring(10);
        if (path.indexOf('.') >= 0) return id;
        if (PLAYER_ATTRS.contains(path)) return "minecraft:player." + path;
        return "minecraft:generic." + path;
    }

    /** Атрибуты, которые относятся к «игроку», а не к «общим». */
    private static final Set<String> PLAYER_ATTRS = Set.of(
            "block_interaction_range", "entity_interaction_range", "block_break_speed",
            "mining_efficiency", "sneaking_speed", "submerged_mining_speed", "sweeping_damage_ratio");

    /** Команда выдачи обычного предмета: give @s id[компоненты] count. */
    public static String give(ItemSpec s) { return give(s, ""); }

    /** Команда выдачи предмета с ключом предмета (custom_data.lorlalio). */
    public static String give(ItemSpec s, String customId) {
        String item = normId(s.item(), "ID предмета");
        if (s.count() < 1 || s.count() > 99) throw new IllegalArgumentException("Количество: от 1 до 99");
        List<String> comps = new ArrayList<>();
        // This suffix is added inside enchantments, attribute_modifiers and dyed_color only when
        // hideTips is 1.
        String tip = s.hideTips() == 1 ? ",show_in_tooltip:false" : "";

        // Название и цвет → custom_name (JSON-текст, курсив и жирность по параметрам).
        String name = stripControl(s.name()).trim();
        String color = s.nameColor() == null ? "" : s.nameColor().trim();
        if (name.length() > 200) throw new IllegalArgumentException("Название слишком длинное (макс. 200)");
        if (!name.isEmpty()) {
            // The color is checked and used only when a name is present; a color given without a
            // name is ignored.
            if (!color.isEmpty() && !COLOR.matcher(color).matches())
                throw new IllegalArgumentException("Цвет: название (gold, red…) или #RRGGBB");
            // For name Sword, italic false, bold true and color gold this builds
            // {"text":"Sword","italic":false,"bold":true,"color":"gold"} before it is quoted for
            // SNBT.
            String json = "{\"text\":" + jsonString(name) + ",\"italic\":" + s.italic()
                    + (s.bold() ? ",\"bold\":true" : "")
                    + (color.isEmpty() ? "" : ",\"color\":" + jsonString(color)) + "}";
            comps.add("custom_name=" + snbtString(json));
        }

        // Описание → lore (каждая строка — отдельный JSON-текст, курсив выкл.).
        String loreRaw = stripControl(s.lore());
        if (!loreRaw.isBlank()) {
            List<String> lines = new ArrayList<>();
            // Lines are separated by '|' and blank parts are skipped, so the 20-line limit below
            // counts only non-empty lines.
            for (String part : loreRaw.split("\\|")) {
                String t = part.trim();
                if (t.isEmpty()) continue;
                if (t.length() > 200) throw new IllegalArgumentException("Строка описания слишком длинная (макс. 200)");
                lines.add(snbtString("{\"text\":" + jsonString(t) + ",\"italic\":false,\"color\":\"gray\"}"));
            }
            if (lines.size() > 20) throw new IllegalArgumentException("Описание: максимум 20 строк");
            if (!lines.isEmpty()) comps.add("lore=[" + String.join(",", lines) + "]");
        }

        // Зачарования: enchantments={levels:{"id":N}}
        String enchRaw = stripControl(s.enchants());
        if (!enchRaw.isBlank()) {
            List<String> parts = new ArrayList<>();
            for (String part : enchRaw.split(",")) {
                String t = part.trim();
                if (t.isEmpty()) continue;
                // The last colon is used so that "minecraft:sharpness:5" splits before the level.
                // idx<=0 rejects ":5" and the end check rejects "sharpness:".
                int idx = t.lastIndexOf(':');
                if (idx <= 0 || idx == t.length() - 1) throw new IllegalArgumentException("Зачарование «" + t + "»: формат id:уровень");
                String id = normId(t.substring(0, idx), "Зачарование");
                int level = parseInt(t.substring(idx + 1), "Уровень зачарования", 1, 255);
                parts.add(snbtString(id) + ":" + level);
            }
            // "sharpness:5" becomes enchantments={levels:{"minecraft:sharpness":5}}.
            if (!parts.isEmpty()) comps.add("enchantments={levels:{" + String.join(",", parts) + "}" + tip + "}");
        }

        // Атрибуты: attribute_modifiers={modifiers:[{...},...]}
        String attrRaw = stripControl(s.attributes());
        if (!attrRaw.isBlank()) {
            List<String> mods = new ArrayList<>();
            int n = 0;
            for (String part : attrRaw.split(";")) {
                String t = part.trim();
                if (t.isEmpty()) continue;
                String[] tok = t.split(":");
                int opIdx;
                String slot;
                // If the operation is the last token, the slot defaults to any; otherwise the
                // operation must be second to last with the slot after it.
                if (OPS.contains(tok[tok.length - 1])) { opIdx = tok.length - 1; slot = "any"; }
                else if (tok.length >= 2 && OPS.contains(tok[tok.length - 2])) {
                    opIdx = tok.length - 2; slot = tok[tok.length - 1].trim();
                } else throw new IllegalArgumentException("Атрибут «" + t + "»: формат атрибут:число:операция:слот");
                // opIdx<2 ensures at least one id token and an amount come before the operation.
                if (opIdx < 2 || !SLOTS.contains(slot)) throw new IllegalArgumentException("Атрибут «" + t + "»: формат атрибут:число:операция:слот");
                String amount = tok[opIdx - 1].trim();
                if (!NUM.matcher(amount).matches()) throw new IllegalArgumentException("Атрибут «" + t + "»: число указано неверно");
                StringBuilder idb = new StringBuilder();
                // The id tokens are joined back with ':'. In "minecraft:armor:2:add_value:chest"
                // the operation is at 3, the amount is "2" and the id is "minecraft:armor";
                // "armor:2:add_value" gives slot any and the type minecraft:generic.armor.
                for (int i = 0; i < opIdx - 1; i++) { if (i > 0) idb.append(':'); idb.append(tok[i].trim()); }
                String type = attrType(normId(idb.toString(), "Атрибут"));
                // n counts only accepted entries, so modifier ids are unique within the item.
                // toPlainString keeps the checked decimal free of exponents, so "-0.5" becomes
                // -0.5d.
                mods.add("{type:" + snbtString(type) + ",id:\"lorlalio:mod_" + n + "\",amount:" + new BigDecimal(amount).toPlainString() + "d,operation:\"" + tok[opIdx] + "\",slot:\"" + slot + "\"}");
                n++;
            }
            if (mods.size() > 20) throw new IllegalArgumentException("Атрибуты: максимум 20");
            if (!mods.isEmpty()) comps.add("attribute_modifiers={modifiers:[" + String.join(",", mods) + "]" + tip + "}");
        }

        // Редкость: rarity="common"/"uncommon"/"rare"/"epic".
        String rarity = s.rarity() == null ? "" : s.rarity().trim();
        if (!RARITIES.contains(rarity)) throw new IllegalArgumentException("Неизвестная редкость");
        if (!rarity.isEmpty()) comps.add("rarity=\"" + rarity + "\"");

        // Model Data: custom_model_data=N.
        if (s.customModelData() >= 0) comps.add("custom_model_data=" + s.customModelData());

        // Прочность: max_damage (предмет становится штучным), иначе — макс. стак.
        if (s.durability() != 0) {
            if (s.durability() < 1 || s.durability() > 100000) throw new IllegalArgumentException("Прочность: от 1 до 100000 (0 — обычная)");
            comps.add("max_damage=" + s.durability());
            comps.add("max_stack_size=1");
        } else if (s.maxStack() != 0) {
            if (s.maxStack() < 1 || s.maxStack() > 99) throw new IllegalArgumentException("Макс. стак: от 1 до 99");
            comps.add("max_stack_size=" + s.maxStack());
        }
        if (s.fireproof()) comps.add("fire_resistant={}");
        // hideTips 0 adds nothing, 1 adds show_in_tooltip:false per component and 2 adds
        // hide_tooltip; any other value is rejected here, after the earlier components were built.
        if (s.hideTips() == 2) comps.add("hide_tooltip={}");
        else if (s.hideTips() != 0 && s.hideTips() != 1) throw new IllegalArgumentException("Неизвестный режим скрытия подсказки");

        // Еда: food={nutrition,saturation,can_always_eat,eat_seconds}.
        if (s.food()) {
            if (s.nutrition() < 0 || s.nutrition() > 20) throw new IllegalArgumentException("Сытость: от 0 до 20");
            // NaN is tested explicitly because every comparison with NaN is false, so NaN would
            // pass the range test.
            if (Double.isNaN(s.saturation()) || s.saturation() < 0 || s.saturation() > 20) throw new IllegalArgumentException("Насыщение: от 0 до 20");
            if (Double.isNaN(s.eatSeconds()) || s.eatSeconds() < 0.05 || s.eatSeconds() > 60) throw new IllegalArgumentException("Время поедания: от 0.05 до 60 секунд");
            // BigDecimal.valueOf takes the Double.toString text and toPlainString removes any
            // exponent, so saturation 1.0E-4 is written as 0.00010f.
            comps.add("food={nutrition:" + s.nutrition() + ",saturation:" + BigDecimal.valueOf(s.saturation()).toPlainString() + "f,can_always_eat:" + s.foodAlways() + ",eat_seconds:" + BigDecimal.valueOf(s.eatSeconds()).toPlainString() + "f}");
        }

        // Цвет брони: dyed_color={rgb:число}.
        String dye = s.dyeColor() == null ? "" : s.dyeColor().trim();
        if (!dye.isEmpty()) {
            if (!dye.matches("#[0-9a-fA-F]{6}")) throw new IllegalArgumentException("Цвет брони: формат #RRGGBB");
            // "#FF8000" gives rgb 16744448.
            comps.add("dyed_color={rgb:" + Integer.parseInt(dye.substring(1), 16) + tip + "}");
        }

        if (s.glint()) comps.add("enchantment_glint_override=true");

        // Неразрушаемый.
        if (s.unbreakable()) {
            // This uses the same hideTips test as tip, but without the leading comma because the
            // field is alone in its braces.
            comps.add("unbreakable={" + (s.hideTips() == 1 ? "show_in_tooltip:false" : "") + "}");
        }

        // Ключ предмета → custom_data={lorlalio:"ключ"}.
        if (customId != null && !customId.isEmpty()) {
            // The key allows only lowercase letters, digits and underscore, so it is placed in
            // quotes without escaping.
            if (!customId.matches("[a-z0-9_]{1,32}"))
                throw new IllegalArgumentException("Ключ предмета: латиница, цифры и _ (до 32 символов)");
            comps.add("custom_data={lorlalio:\"" + customId + "\"}");
        }

        // Components appear in a fixed order, and the brackets are left out when there are none,
        // for example give @s minecraft:stone 5.
        return "give @s " + item + (comps.isEmpty() ? "" : "[" + String.join(",", comps) + "]") + " " + s.count();
    }

}
