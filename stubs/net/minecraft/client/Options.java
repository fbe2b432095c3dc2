// Stand-in for Minecraft 1.20.1 (stubs/): client options (hide GUI, field of view, key mappings).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean f_92062_;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    public OptionInstance<Integer> m_231837_() { return fov; }
}
