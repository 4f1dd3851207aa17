/*
 * Keeps an editable tree of blocks, compiles it into command lines and stores it as JSON for undo.
 * Editing methods find a block by identity through the pre-order rows() listing, then change the
 * list that holds it, within the MAX_BLOCKS and MAX_DEPTH limits. compile and commandOf pass down
 * a prefix built from each container's output, and wrap leaf commands in execute when that prefix
 * is non-empty. snapshot pushes toJson output onto the undo stack, and undo rebuilds the tree
 * through fromJson. Blocks whose kind Wizard.kind does not resolve are skipped by compile and
 * dropped on load.
 */
package com.lorlalio.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Программа в виде дерева блоков. Контейнеры дают префикс execute,
 * остальные блоки компилируются в отдельные команды.
 */
final class Program {

    /**
     * insert nests only into a container with depthOf below this, indent requires
     * depthOf(prev)+height(b) below it, and readArray reads children only while depth is below it.
     */
    static final int MAX_DEPTH = 6;

    /**
     * Caps the total block count, counting whole subtrees, for insert and duplicate, and serves as
     * the element budget when loading JSON.
     */
    static final int MAX_BLOCKS = 200;

    static final class Block {
        String kind;
        final Map<String, String> v = new LinkedHashMap<>();
        final List<Block> kids = new ArrayList<>();
        boolean cond;

        Block(String kind) { this.kind = kind; }

        Wizard.Kind kd() { return Wizard.kind(kind); }

        /**
         * Deep copy: children are copied recursively, so the copy shares no kids list with the
         * source, and later edits to one do not reach the other.
         */
        Block copy() {
            Block b = new Block(kind);
            b.v.putAll(v);
            b.cond = cond;
            for (Block k : kids) b.kids.add(k.copy());
            return b;
        }
    }

    final List<Block> root = new ArrayList<>();

    /** Стек снимков программы для отмены (JSON). */
    final Deque<String> undo = new ArrayDeque<>();

    /** Создаёт блок указанного вида с нормализованными значениями. */
    static Block create(String kindId, int ctx) {
        Block b = new Block(kindId);
        Wizard.Kind kd = b.kd();
        // A kind that Wizard.kind does not resolve is left with an empty value map.
        if (kd != null) Wizard.normalize(kd, b.v, ctx, false);
        return b;
    }

    /**
     * Unlike create, no normalization is applied, so the text is kept exactly as given under
     * "cmd".
     */
    static Block raw(String cmd) {
        Block b = new Block("raw");
        b.v.put("cmd", cmd);
        return b;
    }

    /** Строка развёрнутого дерева: блок, глубина и список-родитель. */
    record Row(Block b, int depth, List<Block> parent) {}

    /**
     * Pre-order listing with the list that holds each block; for root [A[B], C] it gives
     * (A,0,root), (B,1,A.kids), (C,0,root). Every lookup rebuilds it, so each lookup walks the
     * whole tree.
     */
    List<Row> rows() {
        List<Row> out = new ArrayList<>();
        walk(root, 0, out);
        return out;
    }

    private void walk(List<Block> l, int d, List<Row> out) {
        for (Block b : l) {
            out.add(new Row(b, d, l));
            walk(b.kids, d + 1, out);
        }
    }

    int count() {
        return rows().size();
    }

    /** Список, в котором лежит блок, или null. */
    List<Block> parentOf(Block b) {
        // Compared by identity, so an equal-looking copy is not found.
        for (Row r : rows()) if (r.b() == b) return r.parent();
        return null;
    }

    private static boolean contains(Block anc, Block b) {
        for (Block k : anc.kids) {
            if (k == b || contains(k, b)) return true;
        }
        return false;
    }

    /**
     * A leaf has height 1 and a container holding one leaf has height 2, so the count includes the
     * block itself.
     */
    private static int height(Block b) {
        int h = 0;
        for (Block k : b.kids) h = Math.max(h, height(k));
        return h + 1;
    }

    /** Глубина вложенности блока (0 для верхнего уровня). */
    int depthOf(Block b) {
        for (Row r : rows()) if (r.b() == b) return r.depth();
        // Also returns 0 for a block that is not in the tree.
        return 0;
    }

    void snapshot() {
        // Call before an edit; the newest snapshot is first, and once there are more than 40 the
        // oldest are dropped.
        undo.push(toJson());
        while (undo.size() > 40) undo.removeLast();
    }
    boolean undo() {
        if (undo.isEmpty()) return false;
        // fromJson builds new Block objects, so references to blocks held from before the undo no
        // longer point into the tree.
        fromJson(undo.pop());
        return true;
    }

    /** Вставляет блок после указанного; в пустой контейнер - внутрь. */
    boolean insert(Block nb, Block after) {
        // The whole subtree of nb counts against the limit; a null after appends at the top level.
        if (count() + countOf(nb) > MAX_BLOCKS) return false;
        if (after == null) { root.add(nb); return true; }
        Wizard.Kind kd = after.kd();
        // An empty container takes nb as its first child; a container that already has children
        // gets nb as the sibling after it.
        if (kd != null && kd.container() && after.kids.isEmpty() && depthOf(after) < MAX_DEPTH) {
            after.kids.add(nb);
            return true;
        }
        List<Block> p = parentOf(after);
        // If after is not in the tree, nb is appended to root.
        if (p == null) root.add(nb);
        else p.add(p.indexOf(after) + 1, nb);
        return true;
    }

    private static int countOf(Block b) {
        int n = 1;
        for (Block k : b.kids) n += countOf(k);
        return n;
    }

    /**
     * Block does not override equals, so remove matches by identity and takes the whole subtree
     * with it.
     */
    boolean delete(Block b) { List<Block> p = parentOf(b); return p != null && p.remove(b); }

    boolean duplicate(Block b) {
        List<Block> p = parentOf(b);
        if (p == null || count() + countOf(b) > MAX_BLOCKS) return false;
        p.add(p.indexOf(b) + 1, b.copy());
        return true;
    }

    /** Сдвигает блок на dir позиций внутри его списка. */
    boolean move(Block b, int dir) {
        List<Block> p = parentOf(b);
        if (p == null) return false;
        // For p=[A,B,C], move(C,-2) gives i=2 and j=0, which yields [C,A,B]; a target outside the
        // list leaves it unchanged.
        int i = p.indexOf(b), j = i + dir;
        if (j < 0 || j >= p.size()) return false;
        p.remove(i);
        p.add(j, b);
        return true;
    }

    /** Переносит блок внутрь предыдущего контейнера. */
    boolean indent(Block b) {
        List<Block> p = parentOf(b);
        if (p == null) return false;
        int i = p.indexOf(b);
        if (i == 0) return false;
        Block prev = p.get(i - 1);
        Wizard.Kind kd = prev.kd();
        // The deepest block of b would end at depth depthOf(prev)+height(b); for prev at depth 1
        // and a leaf b that is 2, which is allowed.
        if (kd == null || !kd.container() || depthOf(prev) + height(b) >= MAX_DEPTH) return false;
        p.remove(i);
        prev.kids.add(b);
        return true;
    }

    /** Выносит блок из контейнера сразу после него. */
    boolean outdent(Block b) {
        List<Block> p = parentOf(b);
        if (p == null || p == root) return false;
        Block par = null;
        // The owning container is the block whose kids is the very list p.
        for (Row r : rows()) if (r.b().kids == p) { par = r.b(); break; }
        if (par == null) return false;
        List<Block> pp = parentOf(par);
        p.remove(b);
        // b is placed right after its former container, in the grandparent list.
        pp.add(pp.indexOf(par) + 1, b);
        return true;
    }

    void clear() { root.clear(); }

    /** Скомпилированная команда и флаг условности. */
    record Line(String cmd, boolean cond) {}

    List<Line> compile(int ctx) {
        List<Line> out = new ArrayList<>();
        compile(root, "", ctx, out);
        return out;
    }

    /**
     * Итоговая команда для одного блока с учётом внешних контейнеров;
     * для контейнера - префикс execute с "run …" в конце.
     */
    String commandOf(Block target, int ctx) {
        // A one-element array carries the result out of the recursion.
        String[] res = new String[1];
        find(root, "", ctx, target, res);
        return res[0];
    }

    private boolean find(List<Block> l, String prefix, int ctx, Block target, String[] res) {
        for (Block b : l) {
            Wizard.Kind kd = b.kd();
            if (kd == null) continue;
            // Like compile, this rewrites the values in place, and the flag tells normalize
            // whether the block sits inside a container.
            Wizard.normalize(kd, b.v, ctx, !prefix.isEmpty());
            if (kd.container()) {
                String np = prefix + kd.build().apply(b.v);
                if (b == target) {
                    // The ellipsis marks where the contained commands would go.
                    res[0] = "execute " + np + "run …";
                    return true;
                }
                if (find(b.kids, np, ctx, target, res)) return true;
            } else if (b == target) {
                res[0] = wrap(prefix, kd.build().apply(b.v));
                return true;
            }
        }
        return false;
    }

    /** Оборачивает команду в execute, если есть префикс контейнеров. */
    private static String wrap(String prefix, String cmd) {
        // For prefix "as @a " and cmd "say hi" this gives "execute as @a run say hi".
        return prefix.isEmpty() ? cmd : "execute " + prefix + "run " + cmd;
    }

    private void compile(List<Block> l, String prefix, int ctx, List<Line> out) {
        for (Block b : l) {
            Wizard.Kind kd = b.kd();
            if (kd == null) continue;
            // нормализация учитывает, обёрнут ли блок в execute
            Wizard.normalize(kd, b.v, ctx, !prefix.isEmpty());
            if (kd.container()) {
                compile(b.kids, prefix + kd.build().apply(b.v), ctx, out);
            } else {
                String cmd = kd.build().apply(b.v);
                // A block whose build output is empty produces no line, and its cond flag goes
                // with its line.
                if (!cmd.isEmpty()) out.add(new Line(wrap(prefix, cmd), b.cond));
            }
        }
    }

    String toJson() { return toArray(root).toString(); }

    private static JsonArray toArray(List<Block> l) {
        JsonArray a = new JsonArray();
        for (Block b : l) {
            JsonObject o = new JsonObject();
            o.addProperty("k", b.kind);
            JsonObject v = new JsonObject();
            for (Map.Entry<String, String> e : b.v.entrySet()) v.addProperty(e.getKey(), e.getValue());
            o.add("v", v);
            // "c" is written only when the flag is set, and readArray treats the mere presence of
            // "c" as true.
            if (b.cond) o.addProperty("c", 1);
            if (!b.kids.isEmpty()) o.add("n", toArray(b.kids));
            a.add(o);
        }
        return a;
    }

    /** Загрузка из JSON с ограничением числа блоков и глубины. */
    void fromJson(String json) {
        root.clear();
        if (json == null || json.isBlank()) return;
        try {
            JsonElement e = JsonParser.parseString(json);
            if (!e.isJsonArray()) return;
            // The budget is a shared one-element array, so all recursion levels draw from the same
            // count.
            int[] budget = {MAX_BLOCKS};
            readArray(e.getAsJsonArray(), root, 0, budget);
        } catch (RuntimeException ex) {
            root.clear();
        }
    }

    private static void readArray(JsonArray a, List<Block> into, int depth, int[] budget) {
        for (JsonElement el : a) {
            // Every element uses budget, including skipped ones. When the budget runs out, each
            // enclosing loop also stops on its next element, and a non-object element ends the
            // rest of its own array.
            if (budget[0]-- <= 0 || !el.isJsonObject()) return;
            JsonObject o = el.getAsJsonObject();
            // A non-primitive "k" makes getAsString throw, which fromJson catches, leaving the
            // program empty.
            if (!o.has("k") || Wizard.kind(o.get("k").getAsString()) == null) continue;
            Block b = new Block(o.get("k").getAsString());
            if (o.has("v") && o.get("v").isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("v").entrySet())
                    if (e.getValue().isJsonPrimitive()) b.v.put(e.getKey(), e.getValue().getAsString());
            }
            b.cond = o.has("c");
            // вложенные блоки читаем не глубже MAX_DEPTH
            if (o.has("n") && o.get("n").isJsonArray() && depth < MAX_DEPTH)
                readArray(o.getAsJsonArray("n"), b.kids, depth + 1, budget);
            into.add(b);
        }
    }

    /** Заменяет программу списком сырых команд. */
    void fromCommands(List<String> cmds) {
        root.clear();
        // Each string becomes a raw block at the top level, in the given order.
        for (String c : cmds) root.add(raw(c));
    }
}
