// Stand-in for Minecraft 1.20.1 (stubs/): immutable chat text style (colour and format flags).
package net.minecraft.network.chat;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style f_131099_ = new Style(null, false, false, false, false, false);

    @Nullable private final ChatFormatting color;
    private final boolean bold;
    private final boolean italic;
    private final boolean underlined;
    private final boolean strikethrough;
    private final boolean obfuscated;

    private Style(@Nullable ChatFormatting color, boolean bold, boolean italic, boolean underlined,
                  boolean strikethrough, boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    public Style m_131157_(ChatFormatting f) {
        // Applying a colour here clears bold, italic and the other flags, unlike Minecraft's
        // applyFormat, which keeps them and only changes the colour; bold then RED gives plain red
        // here but bold red there.
        if (f.isColor()) return new Style(f, false, false, false, false, false);
        return switch (f) {
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            default -> f_131099_; // RESET
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && color == s.color && bold == s.bold && italic == s.italic
                && underlined == s.underlined && strikethrough == s.strikethrough && obfuscated == s.obfuscated;
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated);
    }
}
