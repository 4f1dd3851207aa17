/*
 * These tests check the client `Program` block tree on its own: inserting into and after
 * containers, the nesting limit under indent and outdent, moving, duplicating, deleting with a
 * single undo back to a snapshot, loading JSON under the block and depth limits, conditional lines
 * and the block limit. `add` inserts a block and requires it to succeed; `commands` compiles the
 * tree in block context down to plain command strings.
 */
package com.lorlalio.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class ProgramTest {
    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty program.
     */
    private final Program p = new Program();

    private Program.Block add(String kind, Program.Block after) {
        Program.Block b = Program.create(kind, Wizard.CTX_BLOCK);
        assertTrue(p.insert(b, after));
        return b;
    }

    private List<String> commands() {
        return p.compile(Wizard.CTX_BLOCK).stream().map(Program.Line::cmd).toList();
    }

    @Test
    void insertGoesIntoAnEmptyContainerThenAfterIt() {
        // The first insert after an empty container goes inside it; a later insert after the same
        // container goes after it at its own level.
        Program.Block as = add("as", null);
        Program.Block kill = add("kill", as);
        Program.Block time = add("time", as);
        assertEquals(List.of(kill), as.kids);
        assertEquals(List.of(as, time), p.root);
        assertEquals(List.of("execute as @a at @s run kill @p", "time set day"), commands());
    }

    @Test
    void indentAndOutdentKeepTheDepthLimit() {
        Program.Block top = add("as", null);
        Program.Block deepest = top;
        // Each `if_near` is nested in the one before, so `time` lands at exactly `MAX_DEPTH`.
        for (int i = 1; i < Program.MAX_DEPTH; i++) deepest = add("if_near", deepest);
        Program.Block time = add("time", deepest);
        assertEquals(Program.MAX_DEPTH, p.depthOf(time));
        assertFalse(p.indent(time), "first in its list");
        assertTrue(p.outdent(time));
        // Indenting back under the deepest container would reach `MAX_DEPTH` again, and indent
        // refuses this even though insert allowed it.
        assertFalse(p.indent(time), "back to MAX_DEPTH is refused");
        assertTrue(p.outdent(time));
        assertTrue(p.indent(time));
        assertEquals(Program.MAX_DEPTH - 1, p.depthOf(time));
        assertFalse(p.outdent(top));
        // A `weather` block whose previous sibling is `kill` cannot be indented, because `kill` is
        // not a container.
        assertFalse(p.indent(add("weather", add("kill", top))), "the previous block is not a container");
    }

    @Test
    void moveDuplicateDeleteAndUndo() {
        Program.Block a = add("time", null);
        Program.Block b = add("weather", a);
        p.snapshot();
        assertTrue(p.move(b, -1));
        assertFalse(p.move(b, -1));
        assertEquals(List.of(b, a), p.root);
        assertTrue(p.duplicate(b));
        // Changing the copy's value leaves the original unchanged, which shows the duplicate does
        // not share its values.
        p.root.get(1).v.put("w", "rain");
        assertEquals(List.of("weather clear", "weather rain", "time set day"), commands());
        assertTrue(p.delete(a));
        // One undo returns to the state at `snapshot()`, before the move, duplicate and delete,
        // and a second undo has nothing left.
        assertTrue(p.undo());
        assertEquals(List.of("time set day", "weather clear"), commands());
        assertFalse(p.undo());
    }

    @Test
    void fromJsonKeepsTheBlockAndDepthLimitsAndSkipsUnknownKinds() {
        StringBuilder many = new StringBuilder("[{\"k\":\"nope\"}");
        // The unknown kind is skipped and 250 `kill` blocks are cut to `MAX_BLOCKS - 1`.
        for (int i = 0; i < 250; i++) many.append(",{\"k\":\"kill\"}");
        p.fromJson(many.append("]").toString());
        assertEquals(Program.MAX_BLOCKS - 1, p.count());

        String nested = "{\"k\":\"time\"}";
        // Ten `as` blocks wrap `time`, and the load ends at `MAX_DEPTH + 1` blocks.
        for (int i = 0; i < 10; i++) nested = "{\"k\":\"as\",\"n\":[" + nested + "]}";
        p.fromJson("[" + nested + "]");
        assertEquals(Program.MAX_DEPTH + 1, p.count());

        // Malformed JSON leaves the program empty rather than partly loaded.
        p.fromJson("[{\"k\":\"kill\"");
        assertEquals(0, p.count());
    }

    @Test
    void conditionalBlocksGiveConditionalLines() {
        Program.Block a = add("kill", null);
        add("time", a).cond = true;
        // The JSON round trip keeps the conditional flag, which then compiles to a conditional
        // line.
        p.fromJson(p.toJson());
        assertEquals(List.of(new Program.Line("kill @p", false), new Program.Line("time set day", true)),
                p.compile(Wizard.CTX_BLOCK));
    }

    @Test
    void insertStopsAtTheBlockLimit() {
        for (int i = 0; i < Program.MAX_BLOCKS; i++) add("kill", null);
        // At `MAX_BLOCKS` both insert and duplicate return false.
        assertFalse(p.insert(Program.raw("say"), null));
        assertFalse(p.duplicate(p.root.get(0)));
    }
}
