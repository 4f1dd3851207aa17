// Stand-in for the host (Minecraft): a button that runs its press action when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress { void onPress(Button button); }

    private final OnPress onPress;

    private Button(int x, int y, int w, int h, OnPress onPress) {
        super(x, y, w, h);
        this.onPress = onPress;
    }

    /**
     * The message is ignored here, so these buttons have no label.
     */
    public static Builder builder(Component message, OnPress onPress) { return new Builder(onPress); }

    @Override
    public void onClick(Screen screen) { onPress.onPress(this); }

    public static class Builder {
        private final OnPress onPress;
        private int x, y, w, h;

        private Builder(OnPress onPress) { this.onPress = onPress; }

        public Builder bounds(int x, int y, int w, int h) {
            this.x = x; this.y = y; this.w = w; this.h = h;
            return this;
        }

        public Button build() { return new Button(x, y, w, h, onPress); }
    }
}
