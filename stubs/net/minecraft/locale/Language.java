// Stand-in for the host (Minecraft 1.21.1): the active translation table; by default every key translates to itself.
package net.minecraft.locale;

import java.util.Map;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public abstract class Language {
    private static volatile Language instance = fromMap(Map.of());

    public static Language getInstance() { return instance; }
    public static void inject(Language language) { instance = language; }

    /** A language answering from a key->text map (stand-in helper for loading lang JSON). */
    public static Language fromMap(Map<String, String> table) {
        return new Language() {
            @Override public String getOrDefault(String key, String fallback) { return table.getOrDefault(key, fallback); }
            @Override public boolean has(String key) { return table.containsKey(key); }
        };
    }

    public abstract String getOrDefault(String key, String fallback);
    public abstract boolean has(String key);

    public String getOrDefault(String key) { return getOrDefault(key, key); }
    public boolean isDefaultRightToLeft() { return false; }

    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return sink -> text.visit((style, s) -> FormattedCharSequence.forward(s, style).accept(sink) ? java.util.Optional.empty() : FormattedText.STOP_ITERATION, Style.EMPTY).isEmpty();
    }
}
