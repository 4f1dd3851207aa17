/*
 * These tests check how `Wizard` fits block values to where they will run: a command block
 * (`CTX_BLOCK`) or an item ability (`CTX_ITEM`), and whether the block is wrapped. They also check
 * how custom coordinates are rebuilt, what `build` and `sentence` produce from the normalized map,
 * and which target selectors each context offers.
 */
package com.lorlalio.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WizardTest {
    private static Map<String, String> normalized(String kind, int ctx, boolean wrapped, String... kv) {
        Map<String, String> v = new HashMap<>();
        // The arguments are key/value pairs; a trailing key without a value is ignored by the loop
        // bound.
        for (int i = 0; i + 1 < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        Wizard.normalize(Wizard.kind(kind), v, ctx, wrapped);
        return v;
    }

    @Test
    void normalizeFitsValuesToTheContext() {
        // An unwrapped command block has no executor, so `@s` becomes `@p`; wrapped, `@s` is kept,
        // and items default to `@s`.
        assertEquals("@p", normalized("tp", Wizard.CTX_BLOCK, false, "who", "@s").get("who"));
        assertEquals("@s", normalized("tp", Wizard.CTX_BLOCK, true, "who", "@s").get("who"));
        assertEquals("@s", normalized("tp", Wizard.CTX_ITEM, false).get("who"));
        // In block context local `^` coordinates fall back to `~ ~ ~`, while items keep them.
        assertEquals("~ ~ ~", normalized("tp", Wizard.CTX_BLOCK, false, "pos#sel", "^ ^ ^3").get("pos"));
        assertEquals("^ ^ ^3", normalized("tp", Wizard.CTX_ITEM, false, "pos#sel", "^ ^ ^3").get("pos"));
        assertEquals("^ ^ ^6", normalized("lightning", Wizard.CTX_ITEM, false, "pos#sel", "^ ^ ^6").get("pos"));
        // An unknown time value falls back to `day`, and a missing effect duration gets 10.
        assertEquals("day", normalized("time", Wizard.CTX_BLOCK, false, "time", "dusk").get("time"));
        assertEquals("10", normalized("effect", Wizard.CTX_BLOCK, false).get("sec"));
    }

    @Test
    void customCoordinatesReplaceBadPartsWithTilde() {
        Map<String, String> v = normalized("setblock", Wizard.CTX_BLOCK, false,
                "pos#sel", Wizard.CUSTOM, "pos#x", " 10 ", "pos#y", "up", "pos#z", "~-2.5");
        // " 10 " is trimmed to 10, "up" is not a coordinate and becomes "~", and "~-2.5" is kept;
        // the three parts are joined into `pos`.
        assertEquals("10 ~ ~-2.5", v.get("pos"));
        assertEquals("setblock 10 ~ ~-2.5 minecraft:stone", Wizard.kind("setblock").build().apply(v));
        // The sentence names the block through `GameLists::nameOf` instead of using its id.
        assertEquals("Поставить Камень → 10 ~ ~-2.5",
                Wizard.sentence(Wizard.kind("setblock"), v, Wizard.CTX_BLOCK, false, GameLists::nameOf));
    }

    @Test
    void targetsDifferForItemsAndBlocks() {
        List<String> item = Wizard.targets(Wizard.CTX_ITEM, false, 0).stream().map(Wizard.Opt::value).toList();
        List<String> block = Wizard.targets(Wizard.CTX_BLOCK, false, 0).stream().map(Wizard.Opt::value).toList();
        assertEquals("@s", item.get(0));
        assertTrue(item.contains("@e[tag=lorlalio_target,limit=1]"));
        // `@s` and the tagged-target selector are offered only for items.
        assertFalse(block.contains("@s"));
        assertFalse(block.contains("@e[tag=lorlalio_target,limit=1]"));
        // With the third argument 1 no `@e` selectors are offered, and with 2 in wrapped block
        // context no `@a` selectors are offered.
        assertFalse(Wizard.targets(Wizard.CTX_ITEM, false, 1).stream().anyMatch(o -> o.value().startsWith("@e")));
        assertFalse(Wizard.targets(Wizard.CTX_BLOCK, true, 2).stream().anyMatch(o -> o.value().startsWith("@a")));
    }
}
