package com.lorlalio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class CommandBuildersTest {
    private static String give(Consumer<ItemDef> edit) {
        ItemDef d = new ItemDef();
        edit.accept(d);
        return CommandBuilders.give(d.toSpec(d.count), "");
    }

    @Test
    void giveTurnsEverySettingIntoAComponent() {
        ItemDef d = new ItemDef();
        d.item = "Diamond_Sword";
        d.count = 2;
        d.name = "Меч \"X\"";
        d.nameColor = "gold";
        d.nameBold = true;
        d.lore = "a| |b";
        d.enchants = "sharpness:5, minecraft:looting:3";
        d.attributes = "block_break_speed:0.5:add_multiplied_base;zombie.spawn_reinforcements:1:add_value:head";
        d.rarity = "rare";
        d.customModelData = 7;
        d.durability = 50;
        d.hideTips = 1;
        d.food = true;
        d.foodNutrition = 6;
        d.foodSaturation = 1.5;
        d.eatSeconds = 2;
        d.dyeColor = "#0000FF";
        d.glint = true;
        d.unbreakable = true;
        d.fireproof = true;
        assertEquals("give @s minecraft:diamond_sword["
                + "custom_name=\"{\\\"text\\\":\\\"Меч \\\\\\\"X\\\\\\\"\\\",\\\"italic\\\":false,\\\"bold\\\":true,\\\"color\\\":\\\"gold\\\"}\","
                + "lore=[\"{\\\"text\\\":\\\"a\\\",\\\"italic\\\":false,\\\"color\\\":\\\"gray\\\"}\",\"{\\\"text\\\":\\\"b\\\",\\\"italic\\\":false,\\\"color\\\":\\\"gray\\\"}\"],"
                + "enchantments={levels:{\"minecraft:sharpness\":5,\"minecraft:looting\":3},show_in_tooltip:false},"
                + "attribute_modifiers={modifiers:[{type:\"minecraft:player.block_break_speed\",id:\"lorlalio:mod_0\",amount:0.5d,operation:\"add_multiplied_base\",slot:\"any\"},"
                + "{type:\"minecraft:zombie.spawn_reinforcements\",id:\"lorlalio:mod_1\",amount:1d,operation:\"add_value\",slot:\"head\"}],show_in_tooltip:false},"
                + "rarity=\"rare\",custom_model_data=7,max_damage=50,max_stack_size=1,fire_resistant={},"
                + "food={nutrition:6,saturation:1.5f,can_always_eat:false,eat_seconds:2.0f},"
                + "dyed_color={rgb:255,show_in_tooltip:false},enchantment_glint_override=true,"
                + "unbreakable={show_in_tooltip:false},custom_data={lorlalio:\"sword_1\"}] 2",
                CommandBuilders.give(d.toSpec(2), "sword_1"));
    }

    @Test
    void giveWithoutDurabilityKeepsMaxStackAndGenericAttributes() {
        assertEquals("give @s minecraft:stick 1", give(d -> {}));
        assertEquals("give @s minecraft:stick[attribute_modifiers={modifiers:[{type:\"minecraft:generic.attack_damage\","
                        + "id:\"lorlalio:mod_0\",amount:2d,operation:\"add_value\",slot:\"any\"}]},max_stack_size=16,hide_tooltip={}] 1",
                give(d -> { d.maxStack = 16; d.hideTips = 2; d.attributes = "attack_damage:2:add_value"; }));
    }

    @Test
    void giveRejectsEachBadSetting() {
        Map<String, Consumer<ItemDef>> cases = Map.ofEntries(
                Map.entry("ID предмета: не указан", d -> d.item = " "),
                Map.entry("ID предмета: недопустимый идентификатор «bad id»", d -> d.item = "Bad Id"),
                Map.entry("Количество: от 1 до 99", d -> d.count = 100),
                Map.entry("Название слишком длинное (макс. 200)", d -> d.name = "x".repeat(201)),
                Map.entry("Цвет: название (gold, red…) или #RRGGBB", d -> { d.name = "x"; d.nameColor = "#12"; }),
                Map.entry("Строка описания слишком длинная (макс. 200)", d -> d.lore = "x".repeat(201)),
                Map.entry("Описание: максимум 20 строк", d -> d.lore = "x|".repeat(21)),
                Map.entry("Зачарование «sharpness»: формат id:уровень", d -> d.enchants = "sharpness"),
                Map.entry("Уровень зачарования: от 1 до 255", d -> d.enchants = "sharpness:0"),
                Map.entry("Уровень зачарования: нужно целое число", d -> d.enchants = "sharpness:x"),
                Map.entry("Атрибут «armor:2»: формат атрибут:число:операция:слот", d -> d.attributes = "armor:2"),
                Map.entry("Атрибут «armor:2:add_value:pocket»: формат атрибут:число:операция:слот", d -> d.attributes = "armor:2:add_value:pocket"),
                Map.entry("Атрибут «armor:two:add_value»: число указано неверно", d -> d.attributes = "armor:two:add_value"),
                Map.entry("Атрибуты: максимум 20", d -> d.attributes = "armor:1:add_value;".repeat(21)),
                Map.entry("Неизвестная редкость", d -> d.rarity = "legendary"),
                Map.entry("Прочность: от 1 до 100000 (0 — обычная)", d -> d.durability = -1),
                Map.entry("Макс. стак: от 1 до 99", d -> d.maxStack = 100),
                Map.entry("Неизвестный режим скрытия подсказки", d -> d.hideTips = 3),
                Map.entry("Сытость: от 0 до 20", d -> { d.food = true; d.foodNutrition = 21; }),
                Map.entry("Насыщение: от 0 до 20", d -> { d.food = true; d.foodSaturation = Double.NaN; }),
                Map.entry("Время поедания: от 0.05 до 60 секунд", d -> { d.food = true; d.eatSeconds = 0; }),
                Map.entry("Цвет брони: формат #RRGGBB", d -> d.dyeColor = "blue"));
        cases.forEach((message, edit) ->
                assertEquals(message, assertThrows(IllegalArgumentException.class, () -> give(edit)).getMessage()));
        ItemDef d = new ItemDef();
        assertThrows(IllegalArgumentException.class, () -> CommandBuilders.give(d.toSpec(1), "Bad Key"));
    }

    @Test
    void setBlockEscapesTheCommandAndChecksModeAndFacing() {
        assertEquals("setblock 1 -2 3 minecraft:chain_command_block[conditional=true,facing=east]"
                        + "{Command:\"say \\\"hi\\\" \\\\ x\",auto:1b,TrackOutput:1b} replace",
                CommandBuilders.setBlock(1, -2, 3, 2, true, true, 5, " //say \"hi\" \\\tx\n"));
        assertThrows(IllegalArgumentException.class, () -> CommandBuilders.setBlock(0, 0, 0, 3, false, false, 0, "say"));
        assertThrows(IllegalArgumentException.class, () -> CommandBuilders.setBlock(0, 0, 0, 0, false, false, 6, "say"));
        assertThrows(IllegalArgumentException.class,
                () -> CommandBuilders.setBlock(0, 0, 0, 0, false, false, 0, "x".repeat(CommandBuilders.MAX_COMMAND + 1)));
    }

    @Test
    void normIdAndCleanCommand() {
        assertEquals("minecraft:stone", CommandBuilders.normId(" Stone ", "Блок"));
        assertEquals("mymod:thing/a", CommandBuilders.normId("mymod:thing/a", "Блок"));
        assertEquals("Блок: не указан", assertThrows(IllegalArgumentException.class, () -> CommandBuilders.normId(null, "Блок")).getMessage());
        assertThrows(IllegalArgumentException.class, () -> CommandBuilders.normId("a:b:c", "Блок"));
        assertEquals("say hi  there", CommandBuilders.cleanCommand("  / /say hi\u0007\t there\r\n"));
    }
}
