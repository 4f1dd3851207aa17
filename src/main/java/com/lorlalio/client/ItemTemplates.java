/*
 * Supplies preset item definitions on the client. options lists each template's id, display name,
 * icon item and description for a picker. create turns a chosen id into a fully filled ItemDef
 * with properties and abilities. Both rely on the small helper ab, which builds each ability from
 * a trigger name, a seconds value, a consume flag and commands. The ids in options match the cases
 * in create, with heal_aura handled by the default branch.
 */
package com.lorlalio.client;

import com.lorlalio.Ability;
import com.lorlalio.ItemDef;

import java.util.List;
import java.util.function.Function;

/** Ready-made item templates. Each one builds a complete ItemDef
 *  (properties + abilities). */
final class ItemTemplates {
    private ItemTemplates() {}

    /**
     * These ids must match the case labels in create; an id missing there silently yields the
     * heal_aura template. Icons need not equal the built item: wings shows a feather but creates
     * an elytra.
     */
    static List<GameLists.Opt> options() {
        return List.of(
                new GameLists.Opt("magic_staff", "Магический посох", "minecraft:blaze_rod",
                        "ПКМ: молния впереди, перезарядка 3 с"),
                new GameLists.Opt("fire_sword", "Огненный меч", "minecraft:diamond_sword",
                        "Поджигает того, кого вы ударили"),
                new GameLists.Opt("speed_boots", "Сапоги скорости", "minecraft:leather_boots",
                        "Скорость, пока надеты"),
                new GameLists.Opt("tp_rod", "Жезл телепорта", "minecraft:stick",
                        "ПКМ: рывок вперёд на 8 блоков"),
                new GameLists.Opt("heal_apple", "Целебное яблоко", "minecraft:golden_apple",
                        "Съедобное, можно есть всегда"),
                new GameLists.Opt("wings", "Крылья-планер", "minecraft:feather",
                        "Элитры с красивым названием"),
                new GameLists.Opt("bomb", "Бомба", "minecraft:fire_charge",
                        "ПКМ: динамит впереди, предмет тратится"),
                new GameLists.Opt("heal_aura", "Аура лечения", "minecraft:totem_of_undying",
                        "В руке лечит всех рядом")
        );
    }

    /**
     * The command list is padded with empty strings up to ItemDef.MAX_COMMANDS, so it always has
     * at least that many entries. More commands than the limit are not trimmed here. For example,
     * two commands with a limit of 4 give two real entries followed by two empty ones.
     */
    private static Ability ab(String trig, double sec, boolean consume, String... cmds) {
        Ability a = new Ability();
        a.trigger = trig;
        a.seconds = sec;
        a.consume = consume;
        for (String c : cmds) a.commands.add(c);
        while (a.commands.size() < ItemDef.MAX_COMMANDS) a.commands.add("");
        return a;
    }

    /**
     * keyMaker only transforms the stored d.id, while the switch matches on the raw id, so a
     * transformed key never changes which template is chosen.
     */
    static ItemDef create(String id, Function<String, String> keyMaker) {
        ItemDef d = new ItemDef();
        d.id = keyMaker.apply(id);
        switch (id) {
            case "fire_sword" -> {
                d.item = "minecraft:diamond_sword";
                d.name = "Огненный меч";
                d.nameColor = "gold";
                d.lore = "Пламя не гаснет";
                d.enchants = "sharpness:5,fire_aspect:2,unbreaking:3";
                d.rarity = "rare";
                // The Fire value is in ticks: 100 ticks is five seconds of burning on the first
                // entity tagged lorlalio_target.
                d.abilities.add(ab("HIT_ENTITY", 0.5, false,
                        "data merge entity @e[tag=lorlalio_target,limit=1] {Fire:100}",
                        "particle minecraft:flame ~ ~1 ~ 0.3 0.5 0.3 0.02 20"));
            }
            case "speed_boots" -> {
                d.item = "minecraft:leather_boots";
                d.name = "Сапоги скорости";
                d.nameColor = "aqua";
                d.lore = "Быстрее ветра";
                d.dyeColor = "#3AB3DA";
                d.durability = 500;
                d.hideTips = 0;
                // Applies Speed for 3 seconds with amplifier 2 (Speed III) and hidden particles.
                // With a seconds value of 1.0, the effect is refreshed well before it runs out.
                d.abilities.add(ab("WEAR", 1.0, false,
                        "effect give @s speed 3 2 true"));
            }
            case "wings" -> {
                d.item = "minecraft:elytra";
                d.name = "Крылья";
                d.nameColor = "white";
                d.lore = "Позволяют планировать";
            }
            case "tp_rod" -> {
                d.item = "minecraft:stick";
                d.name = "Жезл телепорта";
                d.nameColor = "aqua";
                d.lore = "ПКМ: рывок вперёд";
                d.glint = true;
                d.maxStack = 1;
                // The caret coordinates are local to the player's view, so ^ ^ ^8 moves the player
                // 8 blocks in the direction they are looking.
                d.abilities.add(ab("RIGHT_CLICK", 2.0, false,
                        "tp @s ^ ^ ^8",
                        "playsound minecraft:entity.enderman.teleport master @a ~ ~ ~ 1 1",
                        "particle minecraft:portal ~ ~1 ~ 0.4 0.6 0.4 0.1 40"));
            }
            case "heal_apple" -> {
                d.item = "minecraft:golden_apple";
                d.name = "Целебное яблоко";
                d.nameColor = "green";
                d.lore = "Вкусно и полезно";
                d.food = true;
                d.foodNutrition = 6;
                d.foodSaturation = 8.0;
                d.foodAlways = true;
                d.eatSeconds = 1.2;
                d.glint = true;
            }
            case "bomb" -> {
                d.item = "minecraft:fire_charge";
                d.name = "Бомба";
                d.nameColor = "red";
                d.lore = "ПКМ: бросок впереди";
                d.count = 8;
                // The consume flag is true, so the ability takes an item from the stack of 8. The
                // TNT is summoned 3 blocks ahead with a fuse of 30 ticks.
                d.abilities.add(ab("RIGHT_CLICK", 1.0, true,
                        "summon minecraft:tnt ^ ^ ^3 {fuse:30}"));
            }
            case "magic_staff" -> {
                d.item = "minecraft:blaze_rod";
                d.name = "Магический посох";
                d.nameColor = "light_purple";
                d.nameBold = true;
                d.lore = "Посох древних магов|ПКМ: призывает молнию";
                d.glint = true;
                d.rarity = "epic";
                d.maxStack = 1;
                d.abilities.add(ab("RIGHT_CLICK", 3.0, false,
                        "summon minecraft:lightning_bolt ^ ^ ^6",
                        "playsound minecraft:entity.lightning_bolt.thunder master @a ~ ~ ~ 1 1"));
            }
            // Besides heal_aura, this branch catches any id not listed above, so create never
            // returns an ItemDef without a base item.
            default -> { // heal_aura and any unknown id
                d.item = "minecraft:totem_of_undying";
                d.name = "Аура лечения";
                d.nameColor = "green";
                d.lore = "Лечит всех рядом, пока в руке";
                d.maxStack = 1;
                // Gives every player within 5 blocks Regeneration II for 3 seconds. The 2.0
                // seconds value falls inside that span, so the effect can be renewed before it
                // ends.
                d.abilities.add(ab("HOLD", 2.0, false,
                        "effect give @a[distance=..5] minecraft:regeneration 3 1 true",
                        "particle minecraft:heart ~ ~2 ~ 0.4 0.3 0.4 0 3"));
            }
        }
        return d;
    }
}
