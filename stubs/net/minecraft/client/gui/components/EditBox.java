// Stand-in for the host (Minecraft): a text field that draws its value, or its hint while empty.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int color = 0xFFFFFFFF;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height);
        this.font = font;
    }

    /**
     * Ignored here; the real field uses it to toggle its border.
     */
    public void setBordered(boolean bordered) {}
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setTextColor(int color) { this.color = color; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        String shown = value.isEmpty() && hint != null ? hint.getString() : value;
        g.drawString(font, shown, x, y, color, false);
    }

    @Override
    public void onClick(Screen screen) { screen.setFocused(this); }
}
