/*
 * Builds Minecraft command strings from form values that the user fills in for a catalogue of
 * actions. Each Kind in KINDS lists its Params and holds a build function that turns a
 * String-to-String value map into a command. For container kinds, that result is an execute
 * subcommand fragment with a trailing space. A caller finds kinds with kind or kindsOf, runs
 * normalize on the value map for the current context, shows text from label and sentence, and then
 * applies build. The value map is shared state: positions keep their preset choice under "key#sel"
 * and custom coordinates under "key#x", "key#y" and "key#z", and normalize writes the final "key"
 * value that the builders read.
 */
package com.lorlalio.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Каталог действий мастера: параметры, подписи для экрана и сборка строки
 * команды Minecraft из заполненных значений.
 *
 * Логика без виджетов: строки на экране — по-русски, а в готовую команду
 * уходят значения (@s, minecraft:stone, ~ ~ ~).
 */
final class Wizard {
    // Контекст: команда в командном блоке или привязана к предмету.
    static final int CTX_BLOCK = 0, CTX_ITEM = 1;
    /** Значение пункта «точные координаты». */
    static final String CUSTOM = "custom";

    /**
     * Holds only static members, so the private constructor keeps the class from being
     * instantiated.
     */
    private Wizard() {}

    /**
     * Each parameter type picks its handling in normalize and label. TARGET_P and TARGET_1 become
     * target modes 1 and 2 through targetsFor, CHOICE uses the Param's own opts, and ITEM through
     * SOUND are shown through the caller's nameOf. TEXT and NUMBER fall to the default branches.
     */
    enum PT { TARGET, TARGET_P, TARGET_1, CHOICE, TEXT, NUMBER, ITEM, BLOCK, ENTITY, EFFECT, PARTICLE, SOUND, POS }

    /** Пункт выбора: подпись для экрана и значение для команды. */
    record Opt(String label, String value) {}

    /** Параметр действия. */
    record Param(String key, String label, PT type, String def, List<Opt> opts, int min, int max) {}

    /** Действие: описание, параметры и сборка команды из заполненных значений. */
    record Kind(
        String id, String category, String title, String hint, String sentence, List<Param> params,
        boolean container,
        Function<Map<String, String>, String> build
    ) {}

    /**
     * Every category string used by KINDS appears in this list, so kindsOf can be called with each
     * entry to fill the screen in this order.
     */
    static final List<String> CATEGORIES = List.of(
        "Игрок", "Чат", "Мир", "Мобы", "Звук", "Счёт", "Логика", "Прочее");

    // Кандидаты целей и позиций

    /** Кандидаты для целей. mode: 0 — любые цели, 1 — только игроки, 2 — только одиночные цели. */
    static List<Opt> targets(int ctx, boolean wrapped, int mode) {
        // Option order matters, because normalize falls back to element 0 when a stored target is
        // not in the list.
        List<Opt> l = new ArrayList<>();
        // Item context always starts with "@s", and block context always adds "@p" and "@r", so
        // the list is never empty. For example, ctx=CTX_ITEM with mode 2 gives only the owner and
        // the hit target.
        if (ctx == CTX_ITEM) {
            l.add(new Opt("владелец предмета", "@s"));
            if (mode != 1) {
                // The struck entity is a single target, so it is kept for modes 0 and 2 and
                // dropped when only players are allowed.
                l.add(new Opt("цель удара", "@e[tag=lorlalio_target,limit=1]"));
            }
            // Mode 2 drops every option that can select more than one entity.
            if (mode != 2) {
                l.add(new Opt("все игроки", "@a"));
                l.add(new Opt("игроки рядом (5 блоков)", "@a[distance=..5]"));
                // Only mode 0 allows non-player entities, because in mode 1 the "type=!player"
                // selectors would not be players.
                if (mode == 0) {
                    l.add(new Opt("существа рядом (5 блоков)", "@e[type=!player,distance=..5]"));
                    l.add(new Opt("существа рядом (10 блоков)", "@e[type=!player,distance=..10]"));
                }
            }
        } else {
            // "@s" is listed only when the command runs inside a wrapper (wrapped), because there
            // an executing entity exists.
            if (wrapped) l.add(new Opt("тот, для кого выполняется", "@s"));
            l.add(new Opt("ближайший игрок", "@p"));
            l.add(new Opt("случайный игрок", "@r"));
            if (mode != 2) {
                l.add(new Opt("все игроки", "@a"));
                l.add(new Opt("игроки рядом (5 блоков)", "@a[distance=..5]"));
                l.add(new Opt("игроки рядом (10 блоков)", "@a[distance=..10]"));
                if (mode == 0) {
                    l.add(new Opt("все существа (не игроки)", "@e[type=!player]"));
                    l.add(new Opt("существа рядом (5 блоков)", "@e[type=!player,distance=..5]"));
                }
            }
        }
        return l;
    }

    /** Кандидаты для позиций. CUSTOM означает ввод точных координат. */
    static List<Opt> positions(int ctx, boolean wrapped) {
        List<Opt> l = new ArrayList<>();
        // This first entry is the default that normalize chooses when no valid preset is stored.
        l.add(new Opt("в точке выполнения", "~ ~ ~"));
        l.add(new Opt("над головой (+2)", "~ ~2 ~"));
        l.add(new Opt("под ногами (-1)", "~ ~-1 ~"));
        // Позиции по взгляду — только для предмета или внутри обёртки.
        if (ctx == CTX_ITEM || wrapped) {
            // Caret coordinates are local to where the executor faces, so they make sense only
            // when an entity runs the command.
            l.add(new Opt("впереди по взгляду (3)", "^ ^ ^3"));
            l.add(new Opt("впереди по взгляду (5)", "^ ^ ^5"));
            l.add(new Opt("впереди по взгляду (6)", "^ ^ ^6"));
            l.add(new Opt("впереди по взгляду (8)", "^ ^ ^8"));
            l.add(new Opt("позади (3)", "^ ^ ^-3"));
        }
        // Kept last. Choosing CUSTOM makes normalize build the position from the separate x, y and
        // z fields.
        l.add(new Opt("точные координаты…", CUSTOM));
        return l;
    }
// Помощники для build() и превью

    private static final Pattern ID = Pattern.compile("^[a-z0-9_.:/-]+$");
    /**
     * Matches one coordinate: an integer or decimal, optionally negative, optionally after "~", or
     * a bare "~". For example "~-3", "12.5" and "~" pass, but "^2", "-.5" and "abc" do not.
     */
    private static final Pattern COORD = Pattern.compile("^(?:~?-?\\d+(?:\\.\\d+)?|~)$");

    /** JSON-строка в двойных кавычках; обратный слэш и кавычки экранируются, управляющие символы отбрасываются. */
    static String quote(String s) {
        // Example: a"b\c becomes "a\"b\\c" with the surrounding quotes. A null input gives a pair
        // of empty quotes, and a newline is dropped rather than escaped.
        StringBuilder b = new StringBuilder("\"");
        for (char ch : (s == null ? "" : s).toCharArray()) {
            if (ch == '\\' || ch == '"') b.append('\\').append(ch);
            else if (ch >= 0x20 && ch != 0x7f) b.append(ch);
        }
        return b.append('"').toString();
    }

    /**
     * Null or whitespace-only values count as missing and give def. Any other value is returned
     * trimmed.
     */
    private static String get(Map<String, String> values, String k, String def) {
        String s = values.get(k);
        return s == null || s.isBlank() ? def : s.trim();
    }

    /**
     * Clamps a parsed integer into [min, max], for example "500" with max 64 gives 64. Text that
     * does not parse, including numbers beyond int range, gives def without clamping.
     */
    static int num(Map<String, String> values, String k, int def, int min, int max) {
        try { return Math.max(min, Math.min(max, Integer.parseInt(get(values, k, String.valueOf(def))))); }
        catch (NumberFormatException e) { return def; }
    }

    /**
     * The value is used only if it matches the lowercase namespaced-id pattern ID; otherwise def
     * is returned.
     */
    private static String id(Map<String, String> values, String k, String def) {
        String s = get(values, k, def);
        return ID.matcher(s).matches() ? s : def;
    }

    /** Имя счёта: латиница, цифры и _.+-, не длиннее 16 символов. */
    private static String word(Map<String, String> values, String k, String def) {
        // For example "my score" fails because of the space, so def is used. Names longer than 16
        // characters fail the same way.
        String s = get(values, k, def);
        return s.matches("[A-Za-z0-9_.+-]{1,16}") ? s : def;
    }

    private static String targetOf(Map<String, String> values, String k) { return get(values, k, "@p"); }

    /**
     * Needs exactly three parts separated by single spaces. "~  ~ ~" with two spaces splits into
     * four parts and falls back to "~ ~ ~".
     */
    private static String pos(Map<String, String> values, String k) {
        String s = get(values, k, "~ ~ ~");
        String[] p = s.split(" ");
        if (p.length != 3) return "~ ~ ~";
        // Parts starting with "^" skip the COORD check. Every other part must match COORD, or the
        // whole position becomes "~ ~ ~".
        for (String c : p) if (!c.startsWith("^") && !COORD.matcher(c).matches()) return "~ ~ ~";
        return s;
    }

    /** Три координаты → одна строка «x y z». Некорректная координата → «~». */
    static String joinCoords(String x, String y, String z) {
        // Example: ("10", " ~2 ", "x") gives "10 ~2 ~", because each part is trimmed and an
        // invalid part becomes "~".
        return fix(x) + " " + fix(y) + " " + fix(z);
    }

    /**
     * A null part is treated as an empty string, which does not match COORD and so becomes "~".
     */
    private static String fix(String c) {
        String s = c == null ? "" : c.trim();
        return COORD.matcher(s).matches() ? s : "~";
    }

    /** Произвольная команда: без управляющих символов и без «/» в начале. */
    private static String rawCmd(String s) {
        // Control characters are removed before trimming, so a pasted line break cannot split the
        // command.
        StringBuilder b = new StringBuilder();
        for (char ch : (s == null ? "" : s).toCharArray()) if (ch >= 0x20 && ch != 0x7f) b.append(ch);
        String r = b.toString().trim();
        while (r.startsWith("/")) r = r.substring(1).trim();
        // Leading slashes are stripped repeatedly, with a trim after each one. For example " //say
        // hi" becomes "say hi".
        return r;
    }
// Конструкторы параметров и действий

    private static Param target(String label, int mode) {
        // Every target parameter uses the key "who" with an empty default. Mode 0, 1 or 2 maps to
        // PT here, and targetsFor maps it back.
        return new Param("who", label,
            mode == 1 ? PT.TARGET_P : mode == 2 ? PT.TARGET_1 : PT.TARGET, "", List.of(), 0, 0);
    }

    /**
     * pairs alternate value then label, so Opt gets pairs[i + 1] as its label and pairs[i] as its
     * value. An unpaired trailing element is skipped by the i + 1 bound.
     */
    private static Param choice(String key, String label, String def, String... pairs) {
        List<Opt> o = new ArrayList<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) o.add(new Opt(pairs[i + 1], pairs[i]));
        return new Param(key, label, PT.CHOICE, def, o, 0, 0);
    }

    private static Param text(String key, String label, String def) {
        return new Param(key, label, PT.TEXT, def, List.of(), 0, 0);
    }

    /**
     * The default is stored as text like the other Params. Builders pass their own bounds to num,
     * so a range change must be made both here and in the matching build lambda.
     */
    private static Param number(String key, String label, int def, int min, int max) {
        return new Param(key, label, PT.NUMBER, String.valueOf(def), List.of(), min, max);
    }

    private static Param pick(String key, String label, PT type, String def) {
        return new Param(key, label, type, def, List.of(), 0, 0);
    }

    /**
     * Every position parameter uses the key "pos". normalize then fills "pos#sel" and, for custom
     * input, reads "pos#x", "pos#y" and "pos#z".
     */
    private static Param where(String label) { return new Param("pos", label, PT.POS, "~ ~ ~", List.of(), 0, 0); }

    private static Param color() {
        // Values are Minecraft text colour names and go straight into the JSON "color" field.
        // "gold" is both the default and the fallback that tellraw and title use.
        return choice("color", "Цвет текста", "gold",
            "white", "белый", "gold", "золотой", "yellow", "жёлтый", "green", "зелёный",
            "aqua", "бирюзовый", "blue", "синий", "light_purple", "розовый", "red", "красный",
            "dark_red", "тёмно-красный", "gray", "серый", "dark_gray", "тёмно-серый",
            "dark_green", "тёмно-зелёный", "dark_aqua", "тёмно-бирюзовый", "dark_blue", "тёмно-синий",
            "dark_purple", "фиолетовый", "black", "чёрный");
    }

    /** Обычное действие. */
    private static Kind plain(String id, String cat, String title, String hint, String sentence, List<Param> p, Function<Map<String, String>, String> f) {
        // container is false, so the built string is a complete command.
        return new Kind(id, cat, title, hint, sentence, p, false, f);
    }

    /** Действие-обёртка категории «Логика»: часть execute, внутрь вкладываются другие действия. */
    private static Kind logic(String id, String title, String hint, String sentence, List<Param> p, Function<Map<String, String>, String> f) {
        // container is true, and each logic builder returns an execute subcommand fragment with a
        // trailing space, such as "if entity @p[distance=..5] ". That lets fragments be
        // concatenated.
        return new Kind(id, "Логика", title, hint, sentence, p, true, f);
    }

    /**
     * Within a category, kindsOf keeps this order. Each "{key}" in a sentence must match a Param
     * key, or sentence leaves it as literal text. Builders that insert a choice value without
     * checking it rely on normalize having replaced unknown values with the default.
     */
    static final List<Kind> KINDS = List.of(
        // Игрок
        plain("tp", "Игрок", "Телепортировать", "Переносит выбранных в указанную точку.",
            "Телепортировать {who} → {pos}",
            List.of(target("Кого", 0), where("Куда")),
            v -> "tp " + targetOf(v, "who") + " " + pos(v, "pos")),
        plain("give", "Игрок", "Выдать предмет", "Кладёт предмет в инвентарь.",
            "Выдать {n} × {item} → {who}",
            List.of(target("Кому", 1), pick("item", "Предмет", PT.ITEM, "minecraft:diamond"),
                number("n", "Количество", 1, 1, 64)),
            v -> "give " + targetOf(v, "who") + " " + id(v, "item", "minecraft:diamond") + " " + num(v, "n", 1, 1, 64)),
        plain("clear", "Игрок", "Забрать предмет", "Убирает предмет из инвентаря.",
            "Забрать {n} × {item} у {who}",
            List.of(target("У кого", 1), pick("item", "Предмет", PT.ITEM, "minecraft:diamond"),
                number("n", "Количество", 1, 1, 64)),
            v -> "clear " + targetOf(v, "who") + " " + id(v, "item", "minecraft:diamond") + " " + num(v, "n", 1, 1, 64)),
        plain("effect", "Игрок", "Дать эффект", "Накладывает эффект зелья на время.",
            "Эффект «{eff}» {sec} с, ур. {lvl} → {who}",
            List.of(target("Кому", 0), pick("eff", "Эффект", PT.EFFECT, "minecraft:speed"),
                number("sec", "Секунды", 10, 1, 100000), number("lvl", "Уровень", 1, 1, 255),
                choice("hide", "Частицы", "true", "true", "скрыть", "false", "показывать")),
            v -> "effect give " + targetOf(v, "who") + " " + id(v, "eff", "minecraft:speed") + " "
                + num(v, "sec", 10, 1, 100000) + " " + (num(v, "lvl", 1, 1, 255) - 1) + " "
                + ("false".equals(v.get("hide")) ? "false" : "true")),
        plain("effect_clear", "Игрок", "Снять эффекты", "Убирает все эффекты зелий.",
            "Снять эффекты с {who}", List.of(target("С кого", 0)),
            v -> "effect clear " + targetOf(v, "who")),
        plain("gamemode", "Игрок", "Режим игры", "Меняет режим: выживание, творческий и др.",
            "Режим игры: {mode} → {who}",
            List.of(target("Кому", 1), choice("mode", "Режим", "creative", "survival",
                "выживание", "creative", "творческий", "adventure", "приключение", "spectator", "наблюдатель")),
            v -> "gamemode " + get(v, "mode", "creative") + " " + targetOf(v, "who")),
        plain("xp", "Игрок", "Выдать опыт", "Добавляет уровни или очки опыта.",
            "Опыт +{n} {unit} → {who}",
            List.of(target("Кому", 1), number("n", "Сколько", 5, 1, 100000),
                choice("unit", "Чего", "levels", "levels", "уровней", "points", "очков")),
            v -> "xp add " + targetOf(v, "who") + " " + num(v, "n", 5, 1, 100000) + " "
                + ("points".equals(v.get("unit")) ? "points" : "levels")),
        plain("damage", "Игрок", "Нанести урон", "Урон в единицах здоровья (2 = одно сердце).",
            "Урон {n} ({type}) → {who}",
            List.of(target("Кому", 0), number("n", "Урон", 4, 1, 1000),
                choice("type", "Вид урона", "minecraft:magic", "minecraft:magic", "магический",
                    "minecraft:generic", "обычный", "minecraft:on_fire", "огненный", "minecraft:fall", "падение")),
            v -> "damage " + targetOf(v, "who") + " " + num(v, "n", 4, 1, 1000) + " " + get(v, "type", "minecraft:magic")),
        plain("kill", "Игрок", "Убить", "Мгновенно убивает выбранных.",
            "Убить {who}", List.of(target("Кого", 0)), v -> "kill " + targetOf(v, "who")),
        // Чат
        plain("tellraw", "Чат", "Написать в чат", "Цветное сообщение в чат.",
            "Написать «{text}» → {who}",
            List.of(target("Кому", 1), text("text", "Текст", "Привет!"), color()),
            v -> "tellraw " + targetOf(v, "who") + " {\"text\":" + quote(get(v, "text", "Привет!"))
                + ",\"color\":\"" + get(v, "color", "gold") + "\"}"),
        plain("title", "Чат", "Надпись на экране", "Крупный заголовок, подзаголовок или текст над панелью.",
            "Надпись «{text}» ({place}) → {who}",
            List.of(target("Кому", 1),
                choice("place", "Где", "title", "title", "крупный заголовок", "subtitle", "подзаголовок", "actionbar", "над панелью предметов"),
                text("text", "Текст", "Внимание!"), color()),
            v -> "title " + targetOf(v, "who") + " " + get(v, "place", "title") + " {\"text\":"
                + quote(get(v, "text", "Внимание!")) + ",\"color\":\"" + get(v, "color", "gold") + "\"}"),
        // Мир
        plain("setblock", "Мир", "Поставить блок", "Ставит один блок в указанном месте.",
            "Поставить {block} → {pos}",
            List.of(pick("block", "Блок", PT.BLOCK, "minecraft:stone"), where("Где")),
            v -> "setblock " + pos(v, "pos") + " " + id(v, "block", "minecraft:stone")),
        plain("breakblock", "Мир", "Сломать блок", "Ломает блок так, будто его сломали (выпадут предметы).",
            "Сломать блок → {pos}",
            List.of(where("Где")),
            v -> "setblock " + pos(v, "pos") + " minecraft:air destroy"),
        plain("fill", "Мир", "Заполнить область", "Куб вокруг точки выполнения. Воздух = очистить место.",
            "Заполнить {block}, радиус {r} ({mode})",
            List.of(pick("block", "Блок", PT.BLOCK, "minecraft:glass"), number("r", "Радиус", 2, 1, 15),
                choice("mode", "Как", "", "", "всё", "hollow", "стенки", "destroy", "с разрушением")),
            v -> {
                // Builds a cube of side 2r+1 centred on the executor. For example r=2 with an
                // empty mode gives "fill ~-2 ~-2 ~-2 ~2 ~2 ~2 minecraft:glass".
                int r = num(v, "r", 2, 1, 15);
                // The "всё" choice has the empty value, so no mode word is appended and fill uses
                // its plain replace behaviour.
                String m = get(v, "mode", "");
                return "fill ~-" + r + " ~-" + r + " ~-" + r + " ~" + r + " ~" + r + " ~" + r + " "
                    + id(v, "block", "minecraft:glass") + (m.isEmpty() ? "" : " " + m);
            }),
        plain("time", "Мир", "Время суток", "Переключает время.",
            "Время суток: {time}",
            List.of(choice("time", "Время", "day", "day", "день", "noon", "полдень", "night", "ночь", "midnight", "полночь")),
            v -> "time set " + get(v, "time", "day")),
        plain("weather", "Мир", "Погода", "Ясно, дождь или гроза.",
            "Погода: {w}",
            List.of(choice("w", "Погода", "clear", "clear", "ясно", "rain", "дождь", "thunder", "гроза")),
            v -> "weather " + get(v, "w", "clear")),
        plain("difficulty", "Мир", "Сложность", "Сложность мира.",
            "Сложность: {d}",
            List.of(choice("d", "Сложность", "normal", "peaceful", "мирная", "easy", "лёгкая", "normal", "нормальная", "hard", "сложная")),
            v -> "difficulty " + get(v, "d", "normal")),
        // Мобы
        plain("summon", "Мобы", "Призвать существо", "Создаёт моба или другое существо. Имя необязательно.",
            "Призвать {mob} → {pos}",
            List.of(pick("mob", "Существо", PT.ENTITY, "minecraft:zombie"), where("Где"),
                text("name", "Имя (можно пусто)", "")),
            v -> {
                // A blank name leaves out the NBT block completely.
                String name = get(v, "name", "");
                // The name is quoted twice: first as JSON text, then as the SNBT string that holds
                // it. For example Bob becomes CustomName:"{\"text\":\"Bob\"}".
                return "summon " + id(v, "mob", "minecraft:zombie") + " " + pos(v, "pos")
                    + (name.isEmpty() ? "" : " {CustomName:" + quote("{\"text\":" + quote(name) + "}") + ",CustomNameVisible:1b}");
            }),
        plain("lightning", "Мобы", "Молния", "Бьёт молнией в точку.",
            "Молния → {pos}", List.of(where("Куда")),
            v -> "summon minecraft:lightning_bolt " + pos(v, "pos")),
        plain("explosion", "Мобы", "Взрыв", "Мгновенный взрыв динамита.",
            "Взрыв → {pos}", List.of(where("Где")),
            v -> "summon minecraft:tnt " + pos(v, "pos") + " {fuse:0}"),
        plain("ignite", "Мобы", "Поджечь существо", "Поджигает мобов (игроков так поджечь нельзя).",
            "Поджечь {who} на {sec} с", List.of(target("Кого", 0), number("sec", "Секунды", 5, 1, 60)),
            v -> "execute as " + targetOf(v, "who") + " run data merge entity @s {Fire:" + num(v, "sec", 5, 1, 60) * 20 + "s}"),
        plain("kill_near", "Мобы", "Убрать существ рядом", "Удаляет существ в радиусе (игроки не затрагиваются).",
            "Убрать {what} в радиусе {r}",
            List.of(choice("what", "Кого", "!player", "!player", "всех, кроме игроков", "item", "выпавшие предметы", "experience_orb", "шары опыта"),
                number("r", "Радиус", 10, 1, 100)),
            v -> "kill @e[type=" + get(v, "what", "!player") + ",distance=.." + num(v, "r", 10, 1, 100) + "]"),
        // Звук
        plain("sound", "Звук", "Проиграть звук", "Больше громкость - слышно дальше.",
            "Звук «{snd}» → {who}",
            List.of(pick("snd", "Звук", PT.SOUND, "minecraft:entity.player.levelup"), target("Кому", 1),
                number("vol", "Громкость", 1, 1, 10)),
            v -> "playsound " + id(v, "snd", "minecraft:entity.player.levelup") + " master " + targetOf(v, "who") + " ~ ~ ~ "
                + num(v, "vol", 1, 1, 10) + " 1"),
        plain("particle", "Звук", "Показать частицы", "Облако частиц в точке.",
            "Частицы «{par}» ×{n} → {pos}",
            List.of(pick("par", "Частицы", PT.PARTICLE, "minecraft:flame"), where("Где"),
                number("n", "Количество", 20, 1, 500)),
            v -> "particle " + id(v, "par", "minecraft:flame") + " " + pos(v, "pos") + " 0.5 0.5 0.5 0.05 "
                + num(v, "n", 20, 1, 500)),
        // Счёт
        plain("score_new", "Счёт", "Создать счёт", "Создаёт счётчик (один раз). Затем его можно менять.",
            "Создать счёт «{name}»",
            List.of(text("name", "Название", "points")),
            v -> "scoreboard objectives add " + word(v, "name", "points") + " dummy"),
        plain("score_change", "Счёт", "Изменить очки", "Прибавляет, убавляет или задаёт очки счёта.",
            "Счёт «{name}»: {act} {n} → {who}",
            List.of(target("Кому", 0), text("name", "Счёт", "points"),
                choice("act", "Действие", "add", "add", "прибавить", "remove", "убавить", "set", "задать"),
                number("n", "Число", 1, 0, 1000000)),
            v -> "scoreboard players " + get(v, "act", "add") + " " + targetOf(v, "who") + " " + word(v, "name", "points")
                + " " + num(v, "n", 1, 0, 1000000)),
        plain("score_show", "Счёт", "Показать счёт сбоку", "Выводит счёт в таблицу справа на экране.",
            "Показать счёт «{name}» сбоку",
            List.of(text("name", "Счёт", "points")),
            v -> "scoreboard objectives setdisplay sidebar " + word(v, "name", "points")),
        // Логика
        logic("as", "Для каждого", "Всё внутри выполняется от лица каждого из выбранных, в его позиции.",
            "Для: {who}",
            List.of(choice("who", "Для кого", "@a", "@a", "каждого игрока", "@p", "ближайшего игрока", "@r", "случайного игрока",
                "@a[distance=..5]", "игроков в радиусе 5", "@a[distance=..10]", "игроков в радиусе 10",
                "@e[type=!player]", "каждого существа", "@e[type=!player,distance=..5]", "существ в радиусе 5")),
            v -> "as " + get(v, "who", "@a") + " at @s "),
        logic("if_near", "Если игрок рядом", "Выполнять вложенное, только если рядом есть игрок.",
            "Если игрок рядом ({r} бл.)",
            List.of(number("r", "Радиус", 5, 1, 100)),
            v -> "if entity @p[distance=.." + num(v, "r", 5, 1, 100) + "] "),
        logic("if_none", "Если никого рядом", "Выполнять вложенное, только если рядом нет игроков.",
            "Если никого рядом ({r} бл.)",
            List.of(number("r", "Радиус", 5, 1, 100)),
            v -> "unless entity @p[distance=.." + num(v, "r", 5, 1, 100) + "] "),
        logic("if_block", "Если блок", "Проверяет блок в указанном месте относительно точки выполнения.",
            "Если {where}: {block}",
            List.of(choice("where", "Где", "~ ~-1 ~", "~ ~-1 ~", "под ногами", "~ ~ ~", "на уровне ног", "~ ~2 ~", "над головой"),
                pick("block", "Блок", PT.BLOCK, "minecraft:stone")),
            v -> "if block " + get(v, "where", "~ ~-1 ~") + " " + id(v, "block", "minecraft:stone") + " "),
        logic("if_score", "Если счёт", "Сравнивает очки счёта у одной цели.",
            "Если счёт «{name}» у {who} {op} {n}",
            List.of(target("У кого", 2), text("name", "Счёт", "points"),
                choice("op", "Сравнение", "ge", "ge", "не меньше", "le", "не больше", "eq", "равно"),
                number("n", "Число", 10, 0, 1000000)),
            v -> {
                // The value is clamped to 0–1000000 here as well, so the range written into the
                // selector stays within what the form allows.
                int n = num(v, "n", 10, 0, 1000000);
                String op = get(v, "op", "ge");
                // Example with n=10: "le" gives "..10", "eq" gives "10", and any other op,
                // including "ge", gives "10..".
                String range = "le".equals(op) ? ".." + n : "eq".equals(op) ? String.valueOf(n) : n + "..";
                return "if score " + targetOf(v, "who") + " " + word(v, "name", "points") + " matches " + range + " ";
            }),
        logic("if_item", "Если держит предмет", "Проверяет, что у цели есть нужный предмет в слоте.",
            "Если у {who} {slot}: {item}",
            List.of(target("У кого", 2),
                choice("slot", "Слот", "weapon.mainhand", "weapon.mainhand", "в основной руке", "weapon.offhand", "во второй руке",
                    "armor.head", "на голове", "armor.chest", "на груди", "armor.legs", "на ногах", "armor.feet", "на ступнях"),
                pick("item", "Предмет", PT.ITEM, "minecraft:diamond_sword")),
            v -> "if items entity " + targetOf(v, "who") + " " + get(v, "slot", "weapon.mainhand") + " "
                + id(v, "item", "minecraft:diamond_sword") + " "),
        logic("if_mob", "Если рядом существо", "Проверяет, что поблизости есть существо нужного вида.",
            "Если рядом {mob} ({r} бл.)",
            List.of(pick("mob", "Существо", PT.ENTITY, "minecraft:zombie"), number("r", "Радиус", 8, 1, 100)),
            v -> "if entity @e[type=" + id(v, "mob", "minecraft:zombie") + ",distance=.." + num(v, "r", 8, 1, 100) + "] "),
        logic("positioned", "На позиции", "Всё внутри выполняется в другой точке.",
            "На позиции {pos}",
            List.of(where("Позиция")),
            v -> "positioned " + pos(v, "pos") + " "),
        logic("in_dim", "В измерении", "Всё внутри выполняется в другом измерении.",
            "В измерении: {dim}",
            List.of(choice("dim", "Измерение", "minecraft:overworld", "minecraft:overworld", "обычный мир",
                "minecraft:the_nether", "Нижний мир", "minecraft:the_end", "Энд")),
            v -> "in " + get(v, "dim", "minecraft:overworld") + " "),
        // Прочее
        plain("raw", "Прочее", "Своя команда", "Любая команда вручную (без «/»).",
            "/{cmd}",
            List.of(text("cmd", "Команда", "")),
            v -> rawCmd(v.get("cmd"))));

    // Поиск и выбор

    static Kind kind(String id) {
        // Linear search by id. An unknown id returns null, so callers must check the result.
        for (Kind kd : KINDS) if (kd.id().equals(id)) return kd;
        return null;
    }

    /**
     * Returns a new list in KINDS order. A category that no kind uses gives an empty list.
     */
    static List<Kind> kindsOf(String category) {
        List<Kind> l = new ArrayList<>();
        for (Kind kd : KINDS) if (kd.category().equals(category)) l.add(kd);
        return l;
    }

    static List<Opt> targetsFor(Param p, int ctx, boolean wrapped) {
        // Reverses the mapping in target(), so that a Param built with mode 1 or 2 gets the same
        // option list it was declared for.
        int mode = p.type() == PT.TARGET_P ? 1 : p.type() == PT.TARGET_1 ? 2 : 0;
        return targets(ctx, wrapped, mode);
    }

    static int indexOf(List<Opt> opts, String value) {
        // A null value matches nothing and gives -1, because equals is called on the option's
        // value.
        for (int i = 0; i < opts.size(); i++) if (opts.get(i).value().equals(value)) return i;
        return -1;
    }

    static String labelOf(List<Opt> opts, String value) {
        int i = indexOf(opts, value);
        // An unknown value shows the first option's label, which is the same one normalize would
        // select. An empty option list gives "".
        return i >= 0 ? opts.get(i).label() : opts.isEmpty() ? "" : opts.get(0).label();
    }

    /** Приводит значения к допустимым для контекста: цели и варианты — из списков, иначе умолчание; позиция — из выбранного пункта или точных координат. */
    static void normalize(Kind kd, Map<String, String> values, int ctx, boolean wrapped) {
        // Changes the map in place, one Param at a time. Call it again after ctx or wrapped
        // changes, since the valid targets and positions depend on both.
        for (Param p : kd.params()) {
            String key = p.key();
            switch (p.type()) {
                case TARGET, TARGET_P, TARGET_1 -> {
                    List<Opt> l = targetsFor(p, ctx, wrapped);
                    // For example, a stored "@s" in an unwrapped block context is not in the list,
                    // so it becomes "@p". The list is never empty, so get(0) always has an
                    // element.
                    if (indexOf(l, values.get(key)) < 0) values.put(key, l.get(0).value());
                }
                case CHOICE -> {
                    // Both missing and unknown values fall back to the Param's def. The fill
                    // kind's def is "", which matches its own first option.
                    if (values.get(key) == null || indexOf(p.opts(), values.get(key)) < 0)
                        values.put(key, p.def());
                }
                case POS -> {
                    List<Opt> po = positions(ctx, wrapped);
                    String sel = values.get(key + "#sel");
                    // An unknown or missing preset falls back to "~ ~ ~", and that choice is
                    // written back so the screen shows it too.
                    if (sel == null || indexOf(po, sel) < 0) { sel = po.get(0).value(); values.put(key + "#sel", sel); }
                    // Missing custom parts default to "~", and joinCoords turns invalid parts into
                    // "~". Partial input like x=5 alone gives "5 ~ ~".
                    if (CUSTOM.equals(sel))
                        values.put(key, joinCoords(
                            values.getOrDefault(key + "#x", "~"),
                            values.getOrDefault(key + "#y", "~"),
                            values.getOrDefault(key + "#z", "~")));
                    else values.put(key, sel);
                }
                // TEXT, NUMBER and registry-id types are only filled when absent. Their contents
                // are checked later by get, num and id inside build.
                default -> { if (values.get(key) == null) values.put(key, p.def()); }
            }
        }
    }

    // Подписи для экрана

    /** Подпись значения параметра для экрана. */
    static String label(Param p, Map<String, String> values, int ctx, boolean wrapped,
                        Function<String, String> nameOf) {
        // Falls back to def when normalize has not run yet, so the screen can still show a label.
        String val = values.get(p.key());
        if (val == null) val = p.def();
        return switch (p.type()) {
            case TARGET, TARGET_P, TARGET_1 -> labelOf(targetsFor(p, ctx, wrapped), val);
            case CHOICE -> labelOf(p.opts(), val);
            // Registry ids are turned into display names by the caller-supplied nameOf. This class
            // has no name table for them.
            case ITEM, BLOCK, ENTITY, EFFECT, PARTICLE, SOUND -> nameOf.apply(val);
            case POS -> {
                String sel = values.get(p.key() + "#sel");
                // A custom position shows the raw coordinate string. A preset shows its label,
                // using the stored key value if "#sel" is missing.
                yield CUSTOM.equals(sel) ? val : labelOf(positions(ctx, wrapped), sel == null ? val : sel);
            }
            default -> val;
        };
    }

    /** Фраза действия с подписями параметров на месте {@code {key}}. */
    static String sentence(Kind kd, Map<String, String> values, int ctx, boolean wrapped,
                           Function<String, String> nameOf) {
        // Each Param's label is put in place of its "{key}". For example, fill with r=3 and an
        // empty mode shows "радиус 3 (всё)".
        String s = kd.sentence();
        for (Param p : kd.params())
            s = s.replace("{" + p.key() + "}", label(p, values, ctx, wrapped, nameOf));
        return s;
    }
}
