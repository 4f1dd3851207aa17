/*
 * Supplies ready-made preset programs in two steps: options lists the presets offered for a
 * context, and create builds the block list for a chosen preset id. The context is either item
 * spells (Wizard.CTX_ITEM) or, for any other value, commands. create assembles blocks through b
 * and pos, nesting some under "as" blocks. It then passes every block in the tree through
 * Wizard.normalize, where nested blocks count as wrapped.
 */
package com.lorlalio.client;

import java.util.ArrayList;
import java.util.List;

/** Готовые заготовки программ. */
final class ProgramPresets {
    private ProgramPresets() {}

    record Preset(String id, String title, String hint) {}

    /**
     * Each call builds a new list. CTX_ITEM yields nine spell presets, and any other ctx yields
     * four command presets. The id "lightning" appears in both lists, so create must get the same
     * ctx to build the matching variant.
     */
    static List<Preset> options(int ctx) {
        List<Preset> l = new ArrayList<>();
        if (ctx == Wizard.CTX_ITEM) { // заклинания
            l.add(new Preset("lightning", "Молния впереди", "Бьёт молнией в 6 блоках перед вами"));
            l.add(new Preset("dash", "Рывок вперёд", "Телепорт на 5 блоков по взгляду"));
            l.add(new Preset("heal", "Лечение", "Регенерация II на 5 секунд"));
            l.add(new Preset("speed", "Ускорение", "Скорость III на 10 секунд"));
            l.add(new Preset("jump", "Взлёт", "Подбрасывает и мягко опускает"));
            l.add(new Preset("boom", "Взрыв впереди", "Динамит в 3 блоках перед вами"));
            l.add(new Preset("hit", "Урон цели", "6 урона по тому, кого ударили"));
            l.add(new Preset("burn", "Поджечь цель", "Поджигает цель удара на 5 секунд"));
            l.add(new Preset("aura", "Аура лечения", "Лечит игроков рядом и показывает частицы"));
        } else { // команды
            l.add(new Preset("welcome", "Приветствие рядом", "Игрокам рядом - надпись и звук"));
            l.add(new Preset("lightning", "Молния над игроком", "Бьёт молнией рядом с ближайшим игроком"));
            l.add(new Preset("gift", "Подарок игроку", "Выдать алмаз и написать в чат"));
            l.add(new Preset("day", "Всегда день", "Ясная погода и день"));
        }
        return l;
    }

    private static Program.Block b(String kind, int ctx, String... kv) {
        Program.Block bl = Program.create(kind, ctx);
        for (int i = 0; i + 1 < kv.length; i += 2) bl.v.put(kv[i], kv[i + 1]);
        return bl;
    }

    /** Записывает позицию в оба ключа: pos#sel и pos. */
    private static void pos(Program.Block bl, String value) {
        bl.v.put("pos#sel", value);
        bl.v.put("pos", value);
    }

    static List<Program.Block> create(String id, int ctx) {
        List<Program.Block> l = new ArrayList<>();
        switch (id) {
            case "lightning" -> {
                Program.Block x = b("lightning", ctx);
                // For items, the strike point uses caret local coordinates, 6 blocks along the
                // view. Otherwise it uses "~ ~ ~", the executor's position, and the block is
                // placed inside an "as @p" block so that the position resolves at the nearest
                // player.
                pos(x, ctx == Wizard.CTX_ITEM ? "^ ^ ^6" : "~ ~ ~");
                if (ctx == Wizard.CTX_ITEM) l.add(x);
                else {
                    Program.Block as = b("as", ctx, "who", "@p");
                    as.kids.add(x);
                    l.add(as);
                }
            }
            case "dash" -> {
                Program.Block x = b("tp", ctx, "who", "@s");
                pos(x, "^ ^ ^5");
                l.add(x);
            }
            case "heal" -> l.add(b("effect", ctx, "who", "@s", "eff", "minecraft:regeneration", "sec", "5", "lvl", "2"));
            case "speed" -> l.add(b("effect", ctx, "who", "@s", "eff", "minecraft:speed", "sec", "10", "lvl", "3"));
            case "jump" -> {
                // Levitation lifts the player for 2 seconds. Slow falling then lasts longer, 8
                // seconds, so the descent stays gentle.
                l.add(b("effect", ctx, "who", "@s", "eff", "minecraft:levitation", "sec", "2", "lvl", "10"));
                l.add(b("effect", ctx, "who", "@s", "eff", "minecraft:slow_falling", "sec", "8", "lvl", "1"));
            }
            case "boom" -> {
                Program.Block x = b("explosion", ctx);
                pos(x, "^ ^ ^3");
                l.add(x);
            }
            // The "hit" and "burn" presets act only on one entity carrying the lorlalio_target
            // tag. If no entity has that tag, the selector matches nothing.
            case "hit" -> l.add(b("damage", ctx, "who", "@e[tag=lorlalio_target,limit=1]", "n", "6"));
            case "burn" -> l.add(b("ignite", ctx, "who", "@e[tag=lorlalio_target,limit=1]", "sec", "5"));
            case "aura" -> {
                // Every player within 5 blocks runs the nested effect as @s. The particle block
                // stays outside the loop, so it runs once.
                Program.Block as = b("as", ctx, "who", "@a[distance=..5]");
                as.kids.add(b("effect", ctx, "who", "@s", "eff", "minecraft:regeneration", "sec", "3", "lvl", "1"));
                l.add(as);
                l.add(b("particle", ctx, "par", "minecraft:heart", "n", "10"));
            }
            case "welcome" -> {
                Program.Block as = b("as", ctx, "who", "@a[distance=..5]");
                as.kids.add(b("title", ctx, "who", "@s", "place", "title", "text", "Добро пожаловать!"));
                as.kids.add(b("sound", ctx, "who", "@s", "snd", "minecraft:entity.player.levelup"));
                l.add(as);
            }
            case "gift" -> {
                l.add(b("give", ctx, "who", "@p", "item", "minecraft:diamond", "n", "1"));
                l.add(b("tellraw", ctx, "who", "@p", "text", "Вам подарок!"));
            }
            case "day" -> {
                l.add(b("weather", ctx, "w", "clear"));
                l.add(b("time", ctx, "time", "day"));
            }
            default -> {} // неизвестный id - пустой список
        }
        // Normalization runs after the tree is fully built, so the values set by b and pos pass
        // through Wizard.normalize. Top-level blocks are normalized as unwrapped.
        for (Program.Block bl : l) normalizeTree(bl, ctx, false);
        return l;
    }

    /**
     * The walk is recursive and depth-first. A block whose kd() is null is not normalized itself,
     * but its children still are. Every descendant gets wrapped=true at any depth.
     */
    private static void normalizeTree(Program.Block bl, int ctx, boolean wrapped) {
        Wizard.Kind kd = bl.kd();
        if (kd != null) Wizard.normalize(kd, bl.v, ctx, wrapped);
        for (Program.Block k : bl.kids) normalizeTree(k, ctx, true);
    }
}
