package com.lorlalio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemLibraryTest {
    /**
     * A new folder for each test, unlike HostedTest's static one; each test points FMLPaths at it
     * before touching the library.
     */
    @TempDir
    Path dir;

    @Test
    void parseRefusesBrokenOrEmptyData() {
        assertEquals("Повреждённые данные предмета",
                assertThrows(IllegalArgumentException.class, () -> ItemLibrary.parse("{\"id\": [")).getMessage());
        assertEquals("Пустые данные предмета",
                assertThrows(IllegalArgumentException.class, () -> ItemLibrary.parse("")).getMessage());
        assertEquals("minecraft:apple", ItemLibrary.parse("{\"id\":\"a\",\"item\":\"Apple\"}").item);
    }

    @Test
    void libraryHoldsAtMost200Items() {
        FMLPaths.setGameDir(dir);
        for (int i = 0; i < ItemLibrary.MAX_ITEMS; i++) ItemLibrary.put(ItemLibrary.parse("{\"id\":\"i" + i + "\"}"));
        assertEquals("В библиотеке максимум 200 предметов", assertThrows(IllegalArgumentException.class,
                () -> ItemLibrary.put(ItemLibrary.parse("{\"id\":\"one_more\"}"))).getMessage());
        // Putting an existing key replaces that entry, so it is not refused by the 200-item limit.
        ItemLibrary.put(ItemLibrary.parse("{\"id\":\"i7\",\"name\":\"Новое имя\"}"));
        // Reloading from disk shows that all 200 items and the replacement were saved.
        ItemLibrary.load();
        assertEquals(200, ItemLibrary.all().size());
        assertEquals("Новое имя", ItemLibrary.get("i7").name);
        assertTrue(ItemLibrary.remove("i7"));
        assertFalse(ItemLibrary.remove("i7"));
    }

    @Test
    void loadKeepsGoodItemsBesideABrokenOne() throws Exception {
        FMLPaths.setGameDir(dir);
        Path f = dir.resolve("config/lorlalio/items.json");
        Files.createDirectories(f.getParent());
        // The text count "mnogo" fails only entry b; entry a still loads.
        Files.writeString(f, "[{\"id\":\"a\"},{\"id\":\"b\",\"count\":\"mnogo\"}]");
        ItemLibrary.load();
        assertEquals(List.of("a"), ItemLibrary.all().stream().map(d -> d.id).toList());
        // Without a comma the whole file fails to parse, and its text is kept in items.json.bad.
        Files.writeString(f, "[{\"id\":\"a\"} {\"id\":\"b\"}]");
        ItemLibrary.load();
        assertTrue(Files.readString(f.resolveSibling("items.json.bad")).contains("\"b\""));
    }
}
