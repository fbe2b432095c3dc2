// Stand-in for Mojang's blaze3d (stubs/): key codes and input kinds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_B = 66;

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    private InputConstants() {}
}
