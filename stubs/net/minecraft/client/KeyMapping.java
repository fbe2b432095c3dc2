// Stand-in for Minecraft 1.20.1 (stubs/): a named key binding whose down state the input (or a test) sets.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final String category;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
    }

    public String m_90860_() { return name; }

    public String m_90861_() { return category; }

    public boolean m_90857_() { return down; }

    public void m_7249_(boolean down) { this.down = down; }
}
