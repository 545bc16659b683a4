// Stand-in for the host (Minecraft 1.21.1): the active translation table; by default every key translates to itself.
package net.minecraft.locale;

import java.util.Map;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public abstract class Language {
    private static volatile Language instance = fromMap(Map.of());

    public static Language getInstance() { return instance; }

    /** A language answering from a key->text map (stand-in helper for loading lang JSON). */
    public static Language fromMap(Map<String, String> table) {
        return new Language() {
            @Override public String getOrDefault(String key, String fallback) { return table.getOrDefault(key, fallback); }
        };
    }

    public abstract String getOrDefault(String key, String fallback);

    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return sink -> text.visit((style, s) -> FormattedCharSequence.forward(s, style).accept(sink) ? java.util.Optional.empty() : FormattedText.STOP_ITERATION, Style.EMPTY).isEmpty();
    }
}
