/*
 * These tests drive the program editor through the host: adding palette blocks and presets,
 * nesting, value pickers, the code view and clipboard, placing command blocks in the overworld,
 * reading a block back and saving the workspace. Each test closes any screen, reopens the studio,
 * clears the script and returns to «Блоки», so blocks never carry over between tests. Placed
 * blocks are checked through the block states and block entities of the server's overworld.
 */
package com.lorlalio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.CommandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 4-8: the program editor, its code view, placing and reading command blocks, the saved workspace. */
class ProgramEditorTest extends HostedTest {

    @BeforeEach
    void openWithEmptyScript() {
        host.minecraft.setScreen(null);
        // «Очистить» empties the script, which is otherwise reloaded from the saved workspace.
        host.act("key", "click Очистить", "click Блоки");
    }

    private static CommandBlockEntity commandBlock(int x, int y, int z) {
        // This casts the block entity at the position to a command block.
        return (CommandBlockEntity) host.server.overworld().getBlockEntity(new BlockPos(x, y, z));
    }

    @Test
    void paletteBlocksPresetsSettingsAndNestingCompile() {
        // The steps change the effect duration from 10 to 30, add presets from other palette
        // pages, then add a second effect and nest it with ">" under «Для каждого».
        host.act("click Дать эффект", "click 10", "type 30",
                "click Блоки", "click <", "click Всегда день",
                "click <", "click <", "click Для каждого",
                "click Блоки", "click >", "click >", "click >", "click Дать эффект");
        String code = host.act("click Код", "show");
        // The newline and number after each command pin it as a whole line in the code view, in
        // order 1 to 4.
        assertTrue(code.contains("effect give @p minecraft:speed 30 0 true\n1"), code);
        assertTrue(code.contains("weather clear\n2"), code);
        assertTrue(code.contains("time set day\n3"), code);
        // The nested effect is wrapped in `execute as @a at @s run` and keeps its own `@p` target.
        assertTrue(code.contains("execute as @a at @s run effect give @p minecraft:speed 10 0 true\n4"), code);
    }

    @Test
    void pickerFindsByRussianNameAndStoresTheId() {
        // Typing part of the Russian name filters the list to one match and shows its id under the
        // name.
        String shown = host.act("click Дать эффект", "click Скорость", "type регенер", "show");
        assertTrue(shown.contains("Регенерация\nregeneration\nНайдено: 1"), shown);
        shown = host.act("click Регенерация", "show");
        // After picking, the sentence uses the Russian name while the command stores the
        // `minecraft:` id.
        assertTrue(shown.contains("Эффект «Регенерация» 10 с, ур. 1 → ближайший игрок"), shown);
        assertTrue(shown.contains("effect give @p minecraft:regeneration 10 0 true"), shown);
    }

    @Test
    void codeViewCopiesEveryCommand() {
        String shown = host.act("click Дать эффект", "click Блоки", "click Выдать предмет", "click Код", "show");
        assertTrue(shown.contains("give @p minecraft:diamond 1"), shown);
        // Copying puts every compiled command on the clipboard, each followed by a newline.
        assertTrue(host.act("click Копировать всё").contains(
                "[clipboard] effect give @p minecraft:speed 10 0 true\ngive @p minecraft:diamond 1\n"));
    }

    @Test
    void oneCommandBecomesOneBlock() {
        // A one-command script with the repeating start mode and «Всегда активен» becomes a single
        // automatic repeating block; the X field is changed from 0 to 20.
        host.act("click Дать эффект", "click Поставить...", "click Старт: один раз", "click Всегда активен",
                "click 0", "type 20", "click Поставить блоки");
        BlockState st = host.server.overworld().getBlockState(new BlockPos(20, 64, 0));
        assertTrue(st.is(Blocks.REPEATING_COMMAND_BLOCK));
        assertTrue(commandBlock(20, 64, 0).isAutomatic());
        assertEquals("effect give @p minecraft:speed 10 0 true", commandBlock(20, 64, 0).getCommandBlock().getCommand());
        assertTrue(host.act("show").contains("Командный блок поставлен"));
    }

    @Test
    void longerScriptBecomesAChainInTheChosenDirection() {
        // Three blocks, with the second one conditional; clicking «Цепь идёт» twice makes the
        // chain run upward, and X is set to 30.
        host.act("click Дать эффект", "click Блоки", "click Снять эффекты", "click Условный блок",
                "click Блоки", "click Нанести урон", "click Поставить...", "click Цепь идёт", "click Цепь идёт",
                "click 0", "type 30", "click Поставить блоки");
        var level = host.server.overworld();
        // The first block is an impulse block that is not automatic, and it stands at the chosen
        // point.
        assertTrue(level.getBlockState(new BlockPos(30, 64, 0)).is(Blocks.COMMAND_BLOCK));
        assertFalse(commandBlock(30, 64, 0).isAutomatic());
        for (int i = 1; i < 3; i++) {
            BlockState st = level.getBlockState(new BlockPos(30, 64 + i, 0));
            assertTrue(st.is(Blocks.CHAIN_COMMAND_BLOCK));
            // The facing's 3D data value indexes `CommandBuilders.FACINGS`, so "up" here means the
            // chain was built along +Y.
            assertEquals("up", CommandBuilders.FACINGS[st.getValue(BlockStateProperties.FACING).get3DDataValue()]);
            // Only the block at y 65, the effect removal, keeps the conditional flag.
            assertEquals(i == 1, st.getValue(BlockStateProperties.CONDITIONAL));
            assertTrue(commandBlock(30, 64 + i, 0).isAutomatic());
        }
        assertEquals("damage @p 4 minecraft:magic", commandBlock(30, 66, 0).getCommandBlock().getCommand());
        assertTrue(host.act("show").contains("Цепочка построена: 3 блок(ов)"));
    }

    @Test
    void nonNumericCoordinatesAreRefused() {
        // The Y field, 64, is replaced with text, and placing is refused with a message.
        String shown = host.act("click Дать эффект", "click Поставить...", "click 64", "type abc",
                "click Поставить блоки", "show");
        assertTrue(shown.contains("Координаты X Y Z должны быть целыми числами"), shown);
    }

    @Test
    void readingACommandBlockAddsItsCommand() {
        // The command contains escaped quotes, to check they are read back unescaped.
        host.act("chat /setblock 40 64 0 minecraft:command_block{Command:\"say \\\"hi\\\"\",auto:0b}");
        String shown = host.act("click Дать эффект", "click Поставить...", "click 0", "type 40",
                "click Читать блок", "show");
        assertTrue(shown.contains("/say \"hi\""), shown);
        assertTrue(shown.contains("Команда блока добавлена в скрипт как «Своя команда»"), shown);
        // Moving X to 41 points at empty space, which gives the no-block message.
        shown = host.act("click Поставить...", "click 40", "type 41", "click Читать блок", "show");
        assertTrue(shown.contains("В этой точке нет командного блока"), shown);
    }

    @Test
    void scriptIsSavedOnCloseAndBackOnOpen() throws Exception {
        // Pressing Escape closes the studio and writes `workspace.json` with the new block's kind
        // `xp`; opening it again shows that block's sentence.
        host.act("click Выдать опыт", "esc");
        assertNull(host.minecraft.screen);
        String saved = Files.readString(dir.resolve("config/lorlalio/workspace.json"));
        assertTrue(saved.contains("\"k\":\"xp\""), saved);
        assertTrue(host.act("key", "show").contains("Опыт +5 уровней → ближайший игрок"));
    }
}
