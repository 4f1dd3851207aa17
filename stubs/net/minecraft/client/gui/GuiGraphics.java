// Stand-in for the host (Minecraft): records each drawn string; fills and items draw nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public record Text(String text, int x, int y) {}

    public final List<Text> texts = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text, x, y));
        return x + font.width(text);
    }

    public void renderItem(ItemStack stack, int x, int y) {}
}
