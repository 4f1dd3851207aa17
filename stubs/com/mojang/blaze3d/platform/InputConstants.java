// Stand-in for the host (Minecraft): key codes.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_G = 71;

    public enum Type { KEYSYM }

    private InputConstants() {}
}
