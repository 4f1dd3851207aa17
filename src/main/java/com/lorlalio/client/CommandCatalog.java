/*
 * Holds a fixed catalog of ready-made Minecraft command strings grouped into named categories,
 * built once when the class loads and read through the static CATEGORIES field. Each Category
 * pairs a group name with an ordered list of Entry records, and each Entry pairs a short Russian
 * label with the literal command text. Nothing computes or validates these commands; callers just
 * read the lists.
 */
package com.lorlalio.client;

import java.util.List;

/**
 * Каталог готовых команд для редактора. Порядок = порядок категорий в списке.
 */
final class CommandCatalog {
    /**
     * The private constructor blocks instantiation, since the class only exposes static data.
     */
    private CommandCatalog() {}

    record Entry(String title, String command) {}

    /**
     * The entries list keeps the order in which the entries are written below, so reordering them
     * here changes the order in which they are presented.
     */
    record Category(String name, List<Entry> entries) {}

    /**
     * List.of returns unmodifiable lists, so neither the category list nor any entries list can be
     * changed at runtime, and List.of rejects null elements. The catalog has eight categories.
     * Some entries depend on each other through shared names. The score entries and "если счёт >=
     * N" all use the objective "points", which exists only after "scoreboard objectives add points
     * dummy" has run. Likewise, the "vip" tag is shared by the add and remove tag entries.
     * Renaming one of these means renaming every use. Embedded JSON text components use escaped
     * quotes, as in {\"text\":\"Привет!\"}.
     */
    static final List<Category> CATEGORIES = List.of(
        new Category("Условия (execute)", List.of(
            new Entry("для всех игроков", "execute as @a at @s run "),
            new Entry("для ближайшего", "execute as @p at @s run "),
            new Entry("для всех мобов", "execute as @e[type=!player] at @s run "),
            new Entry("если игрок рядом", "execute if entity @p[distance=..5] run "),
            new Entry("если никого рядом", "execute unless entity @p[distance=..5] run "),
            new Entry("если блок под ногами", "execute if block ~ ~-1 ~ minecraft:stone run "),
            new Entry("на другой позиции", "execute positioned ~ ~1 ~ run "),
            new Entry("если счёт >= N", "execute if score @p points matches 10.. run "),
            new Entry("в другом мире", "execute in minecraft:the_nether run ")
        )),

        new Category("Игрок", List.of(
            new Entry("телепорт на координаты", "tp @p 0 64 0"),
            new Entry("телепорт вперёд", "execute as @p at @s run tp @s ^ ^ ^5"),
            new Entry("режим игры", "gamemode creative @p"),
            new Entry("выдать предмет", "give @p minecraft:diamond 1"),
            new Entry("очистить инвентарь", "clear @p"),
            new Entry("добавить опыт", "xp add @p 10 levels"),
            new Entry("эффект", "effect give @p minecraft:speed 10 1 true"),
            new Entry("снять эффекты", "effect clear @p"),
            new Entry("исцелить", "effect give @p minecraft:instant_health 1 5 true"),
            new Entry("накормить", "effect give @p minecraft:saturation 1 20 true"),
            new Entry("урон", "damage @p 4 minecraft:magic"),
            new Entry("убить", "kill @p"),
            new Entry("точка возрождения", "spawnpoint @p ~ ~ ~")
        )),

        new Category("Сообщения", List.of(
            new Entry("в чат", "tellraw @a {\"text\":\"Привет!\",\"color\":\"gold\"}"),
            new Entry("большой заголовок", "title @a title {\"text\":\"Заголовок\",\"color\":\"gold\"}"),
            new Entry("подзаголовок", "title @a subtitle {\"text\":\"Подзаголовок\"}"),
            new Entry("над хотбаром", "title @a actionbar {\"text\":\"Текст\"}"),
            new Entry("тайминги титров", "title @a times 10 70 20"),
            new Entry("сказать (say)", "say Привет")
        )),

        new Category("Мир", List.of(
            new Entry("поставить блок", "setblock ~ ~1 ~ minecraft:stone"),
            new Entry("заполнить область", "fill ~ ~ ~ ~5 ~5 ~5 minecraft:glass"),
            new Entry("день", "time set day"),
            new Entry("ночь", "time set night"),
            new Entry("ясная погода", "weather clear"),
            new Entry("дождь", "weather rain"),
            new Entry("гроза", "weather thunder"),
            new Entry("сложность", "difficulty hard"),
            new Entry("правило игры", "gamerule keepInventory true"),
            new Entry("граница мира", "worldborder set 1000")
        )),

        new Category("Существа", List.of(
            new Entry("призвать моба", "summon minecraft:zombie ~ ~ ~"),
            new Entry("моб с именем", "summon minecraft:zombie ~ ~ ~ {CustomName:{text:\"Босс\"},CustomNameVisible:1b}"),
            new Entry("молния", "summon minecraft:lightning_bolt ~ ~ ~"),
            new Entry("взрыв (TNT)", "summon minecraft:tnt ~ ~ ~ {fuse:0}"),
            new Entry("убить всех мобов", "kill @e[type=!player]"),
            new Entry("убить рядом (10)", "kill @e[type=!player,distance=..10]"),
            new Entry("добавить тег", "tag @p add vip"),
            new Entry("убрать тег", "tag @p remove vip")
        )),

        new Category("Звук и эффекты", List.of(
            new Entry("звук", "playsound minecraft:entity.player.levelup master @a ~ ~ ~ 1 1"),
            new Entry("остановить звуки", "stopsound @a"),
            new Entry("частицы огня", "particle minecraft:flame ~ ~1 ~ 0.4 0.6 0.4 0.02 40"),
            new Entry("частицы сердец", "particle minecraft:heart ~ ~2 ~ 0.3 0.3 0.3 0 8"),
            new Entry("фейерверк", "summon minecraft:firework_rocket ~ ~1 ~ {LifeTime:20}")
        )),

        new Category("Счёт (scoreboard)", List.of(
            new Entry("создать счёт", "scoreboard objectives add points dummy"),
            new Entry("прибавить", "scoreboard players add @p points 1"),
            new Entry("установить", "scoreboard players set @p points 0"),
            new Entry("показать сбоку", "scoreboard objectives setdisplay sidebar points"),
            new Entry("удалить счёт", "scoreboard objectives remove points")
        )),

        new Category("Предметы", List.of(
            new Entry("меч с остротой", "give @p minecraft:diamond_sword[enchantments={\"minecraft:sharpness\":5}] 1"),
            new Entry("именной предмет", "give @p minecraft:stick[custom_name={text:\"Жезл\",color:\"gold\",italic:false}] 1"),
            new Entry("неразрушимая кирка", "give @p minecraft:diamond_pickaxe[unbreakable={}] 1"),
            new Entry("стак еды", "give @p minecraft:cooked_beef 64")
        ))
    );
}
