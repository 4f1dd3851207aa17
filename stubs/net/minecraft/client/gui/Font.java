// Stand-in for the host (Minecraft): a font of 6 px a character.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String s) {
        return s.codePointCount(0, s.length()) * CHAR_WIDTH;
    }

    public String plainSubstrByWidth(String s, int width) {
        int chars = Math.max(0, width / CHAR_WIDTH);
        return chars >= s.codePointCount(0, s.length()) ? s : s.substring(0, s.offsetByCodePoints(0, chars));
    }
}
