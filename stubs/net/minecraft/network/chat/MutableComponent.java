// Stand-in for Minecraft 1.20.1 (stubs/): a literal or translatable chat component with style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;          // literal text, or the key when translatable
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text, boolean translatable) {
        this.text = Objects.requireNonNull(text);
        this.translatable = translatable;
    }

    @Override
    public String getString() {
        // No language table here: a translatable shows its key.
        StringBuilder sb = new StringBuilder(text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        return m_130948_(style.m_131157_(format));
    }

    public MutableComponent m_130948_(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public List<Component> m_7360_() {
        return siblings;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && translatable == m.translatable && text.equals(m.text)
                && style.equals(m.style) && siblings.equals(m.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, translatable, style, siblings);
    }
}
