// Stand-in for the host (Minecraft): the client with its open screen, player and crosshair.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    public static final int GUI_WIDTH = 640, GUI_HEIGHT = 360;
    private static Minecraft instance;

    public Screen screen;
    public LocalPlayer player;
    public HitResult hitResult;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();

    public Minecraft(LocalPlayer player) {
        this.player = player;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        // Always 640×360 here; the real client passes the scaled window size.
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public static class KeyboardHandler {
        /**
         * Prints instead of setting the clipboard.
         */
        public void setClipboard(String text) {
            System.out.println("[clipboard] " + text.stripTrailing());
        }
    }
}
