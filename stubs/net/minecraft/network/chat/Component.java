// Stand-in for Minecraft 1.20.1 (stubs/): chat component text with styles, plus JSON reading.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;

public interface Component {

    /** Plain text of this component followed by that of its siblings, in order. */
    String getString();

    Style m_7383_();

    List<Component> m_7360_();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, false);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, true);
    }

    static MutableComponent m_237119_() {
        return new MutableComponent("", false);
    }

    class Serializer {
        private static final Map<String, ChatFormatting> FLAGS = Map.of(
                "bold", ChatFormatting.BOLD, "italic", ChatFormatting.ITALIC,
                "underlined", ChatFormatting.UNDERLINE, "strikethrough", ChatFormatting.STRIKETHROUGH,
                "obfuscated", ChatFormatting.OBFUSCATED);

        private Serializer() {}

        /** Null for JSON null; malformed JSON or an unusable shape throws JsonParseException. */
        @Nullable
        public static MutableComponent m_130701_(String json) {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonNull() ? null : read(e);
        }

        private static MutableComponent read(JsonElement e) {
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            if (e.isJsonArray()) {
                JsonArray a = e.getAsJsonArray();
                if (a.isEmpty()) throw new JsonParseException("Unexpected empty array of components");
                MutableComponent out = read(a.get(0));
                for (int i = 1; i < a.size(); i++) out.m_7220_(read(a.get(i)));
                return out;
            }
            if (!e.isJsonObject()) throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            JsonObject o = e.getAsJsonObject();
            MutableComponent out;
            // Only text and translate are read, and the "with" arguments of a translate are
            // ignored; Minecraft fills them into the translation and also reads other kinds, such
            // as keybind and score.
            if (o.has("text")) out = m_237113_(string(o, "text"));
            else if (o.has("translate")) out = m_237115_(string(o, "translate"));
            else throw new JsonParseException("Don't know how to turn " + e + " into a Component");

            Style style = Style.f_131099_;
            if (o.has("color")) {
                // Unknown or non-colour names leave the colour unset.
                ChatFormatting c = lookup(string(o, "color"));
                if (c != null && c.isColor()) style = style.m_131157_(c);
            }
            for (Map.Entry<String, ChatFormatting> f : FLAGS.entrySet()) {
                if (o.has(f.getKey()) && bool(o, f.getKey())) style = style.m_131157_(f.getValue());
            }
            out.m_130948_(style);

            if (o.has("extra")) {
                JsonElement extra = o.get("extra");
                if (!extra.isJsonArray()) throw new JsonParseException("Expected extra to be an array");
                for (JsonElement x : extra.getAsJsonArray()) out.m_7220_(read(x));
            }
            return out;
        }

        @Nullable
        private static ChatFormatting lookup(String name) {
            try {
                return ChatFormatting.valueOf(name.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                return null;
            }
        }

        private static String string(JsonObject o, String key) {
            JsonElement v = o.get(key);
            if (!v.isJsonPrimitive()) throw new JsonParseException("Expected " + key + " to be a string");
            return v.getAsString();
        }

        private static boolean bool(JsonObject o, String key) {
            JsonElement v = o.get(key);
            if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isBoolean()) {
                throw new JsonParseException("Expected " + key + " to be a boolean");
            }
            return v.getAsBoolean();
        }
    }
}
