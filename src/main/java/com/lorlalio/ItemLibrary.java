package com.lorlalio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Серверная библиотека предметов-функций: config/lorlalio/items.json.
 */
public final class ItemLibrary {

    public static final int MAX_ITEMS = 200;

    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().create();
    private static final Gson COMPACT = new Gson();

    /**
     * Insertion order is the file order, and saves keep it.
     */
    private static final Map<String, ItemDef> DEFS = new LinkedHashMap<>();

    private ItemLibrary() {}

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("lorlalio").resolve("items.json");
    }

    /** Читает библиотеку с диска. Битые записи пропускаются, остальное работает. */
    public static synchronized void load() {
        // Cleared first, so a missing or empty file leaves an empty library.
        DEFS.clear();
        Path f = file();
        if (!Files.exists(f)) return;
        try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
            JsonArray arr = PRETTY.fromJson(r, JsonArray.class);
            if (arr == null) return;
            for (JsonElement el : arr) {
                // An entry that fails to parse or sanitize is skipped alone; the rest still load.
                try {
                    ItemDef d = PRETTY.fromJson(el, ItemDef.class);
                    if (d == null) continue;
                    d.sanitize();
                    // With a duplicate id the later entry wins but keeps the first one's position.
                    DEFS.put(d.id, d);
                } catch (IllegalArgumentException | JsonParseException e) {
                    CommandStudio.LOGGER.warn("Пропущен предмет из items.json: {}", e.getMessage());
                }
            }
            CommandStudio.LOGGER.info("Загружено предметов: {}", DEFS.size());
        } catch (IOException | JsonParseException e) {
            CommandStudio.LOGGER.error("Не удалось прочитать items.json", e);
            // Следующее сохранение перезапишет файл — оставляем копию, чтобы предметы не пропали.
            try {
                Files.copy(f, f.resolveSibling("items.json.bad"), StandardCopyOption.REPLACE_EXISTING);
                CommandStudio.LOGGER.error("Копия нечитаемого файла: items.json.bad");
            } catch (IOException ignored) {
            }
        }
    }

    /** Пишет библиотеку на диск через временный файл. Возвращает успех. */
    private static boolean save() {
        Path f = file();
        try {
            Files.createDirectories(f.getParent());
            // The data goes to a temp file first, so a failed write leaves items.json untouched.
            Path tmp = f.resolveSibling("items.json.tmp");
            Files.writeString(tmp, PRETTY.toJson(new ArrayList<>(DEFS.values())), StandardCharsets.UTF_8);
            Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            CommandStudio.LOGGER.error("Не удалось сохранить items.json", e);
            return false;
        }
    }

    /** Разбирает и валидирует предмет из JSON. */
    public static ItemDef parse(String json) {
        ItemDef d;
        try {
            d = COMPACT.fromJson(json, ItemDef.class);
        } catch (JsonParseException e) {
            // Wrapped so callers handle only IllegalArgumentException, the same as for validation
            // errors.
            throw new IllegalArgumentException("Повреждённые данные предмета");
        }
        if (d == null) throw new IllegalArgumentException("Пустые данные предмета");
        return d.sanitize();
    }

    public static String toJson(ItemDef d) {
        return COMPACT.toJson(d);
    }

    public static synchronized void put(ItemDef d) {
        // Replacing an existing id is allowed even at the cap; only a new id counts toward
        // MAX_ITEMS.
        if (!DEFS.containsKey(d.id) && DEFS.size() >= MAX_ITEMS)
            throw new IllegalArgumentException("В библиотеке максимум " + MAX_ITEMS + " предметов");
        ItemDef old = DEFS.put(d.id, d);
        if (!save()) {
            // Не вышло записать — откатываем память, чтобы она не разошлась с диском.
            if (old == null) DEFS.remove(d.id); else DEFS.put(d.id, old);
            throw new IllegalArgumentException("Не удалось записать items.json (смотрите лог сервера)");
        }
    }

    public static synchronized boolean remove(String id) {
        ItemDef old = DEFS.remove(id);
        if (old == null) return false;
        if (!save()) {
            // Re-inserting after a remove puts the id at the end of the iteration order.
            DEFS.put(id, old);
            throw new IllegalArgumentException("Не удалось записать items.json (смотрите лог сервера)");
        }
        return true;
    }

    public static synchronized ItemDef get(String id) {
        return DEFS.get(id);
    }

    public static synchronized List<ItemDef> all() {
        // A copy, so callers can iterate without holding the lock.
        return new ArrayList<>(DEFS.values());
    }
}
