/*
 * These tests start their own host instead of extending `HostedTest`, because `items.json` and
 * `workspace.json` must exist before the mod loads. They cover which entries load, who may open
 * the studio by key or by command, and how statuses are shown when the studio is closed.
 */
package com.lorlalio;

import static org.junit.jupiter.api.Assertions.*;

import com.lorlalio.client.StudioScreen;
import com.lorlalio.net.Net;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1-3 and 14: loading items.json and the workspace, who may open the studio, statuses in chat. */
class LoadAndAccessTest {
    /**
     * JUnit creates a new game folder for this class.
     */
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        Path config = Files.createDirectories(dir.resolve("config/lorlalio"));
        // The second entry's key has a space and a "!", so loading should skip it and keep the
        // good one.
        Files.writeString(config.resolve("items.json"), """
                [{"id": "good_wand", "name": "Добрая палочка", "item": "minecraft:stick"},
                 {"id": "Bad Key!", "item": "minecraft:stick"}]""");
        // This saved workspace holds one raw-command block, which should appear when the studio
        // opens.
        Files.writeString(config.resolve("workspace.json"), "[{\"k\":\"raw\",\"v\":{\"cmd\":\"say from disk\"}}]");
        host = new Host(dir);
    }

    @BeforeEach
    void operatorWithStudioClosed() {
        host.minecraft.setScreen(null);
        // Operator rights are switched back on before every test, because some tests turn them
        // off.
        host.act("op on");
    }

    @Test
    void goodEntriesLoadAndBrokenOnesAreSkipped() {
        assertEquals(1, ItemLibrary.all().size());
        assertEquals("Добрая палочка", ItemLibrary.get("good_wand").name);
    }

    @Test
    void keyOpensTheStudioWithWorkspaceAndLibrary() {
        host.act("key");
        assertInstanceOf(StudioScreen.class, host.minecraft.screen);
        // The raw block's command is shown with a leading slash.
        assertTrue(host.act("show").contains("/say from disk"));
        assertTrue(host.act("click Предметы", "show").contains("Добрая палочка"));
    }

    @Test
    void keyIsRefusedToNonOperators() {
        String out = host.act("op off", "key");
        assertNull(host.minecraft.screen);
        assertTrue(out.contains("[chat] Command Studio: Недостаточно прав (нужен оператор)"), out);
    }

    @Test
    void commandOpensTheStudioForOperatorsOnly() {
        host.act("chat /lorlalio");
        assertInstanceOf(StudioScreen.class, host.minecraft.screen);
        host.minecraft.setScreen(null);
        String out = host.act("op off", "chat /lorlalio");
        assertNull(host.minecraft.screen);
        // For a non-operator the command is not registered at all, so chat reports it as unknown
        // rather than refused.
        assertTrue(out.contains("[chat] Unknown or incomplete command"), out);
    }

    @Test
    void statusWhileClosedGoesToChat() {
        // A status arriving while no studio screen is open is shown in chat with the «Command
        // Studio:» prefix.
        PacketDistributor.sendToPlayer(host.player, new Net.StatusS2C("Выдано: палочка x1", false));
        // An empty action only collects the output printed so far.
        assertTrue(host.act("").contains("[chat] Command Studio: Выдано: палочка x1"));
    }
}
