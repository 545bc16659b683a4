// Stand-in for the host (Minecraft 1.21.1): a component that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    @Nullable private final String literal;
    @Nullable private final String key;
    private final Object[] args;
    @Nullable private final String fallback;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable String literal, @Nullable String key, Object[] args) { this(literal, key, args, null); }

    MutableComponent(@Nullable String literal, @Nullable String key, Object[] args, @Nullable String fallback) {
        this.literal = literal;
        this.key = key;
        this.args = args;
        this.fallback = fallback;
    }

    /** Stand-in helper: the translation key, or null for literal text. */
    @Nullable public String getKey() { return key; }
    public Object[] getArgs() { return args; }

    @Override
    public String contentString() {
        if (key == null) return literal;
        String pattern = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        if (args.length == 0 && !pattern.contains("%")) return pattern;
        StringBuilder sb = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int pos = 0, next = 0;
        // Any letter after % takes an argument, and an index past the arguments is dropped.
        // Minecraft accepts only %s and %%, and for any other form or a bad index it shows the raw
        // translation text.
        while (m.find()) {
            sb.append(pattern, pos, m.start());
            pos = m.end();
            String type = m.group(2);
            if ("%".equals(type)) { sb.append('%'); continue; }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index >= 0 && index < args.length) sb.append(args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]));
        }
        sb.append(pattern.substring(pos));
        return sb.toString();
    }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public MutableComponent plainCopy() { return new MutableComponent(literal, key, args, fallback); }

    public MutableComponent setStyle(Style style) { this.style = style; return this; }
    public MutableComponent append(String text) { return append(Component.literal(text)); }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent withStyle(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }
    public MutableComponent withStyle(ChatFormatting format) { return setStyle(style.applyFormat(format)); }

    @Override
    public boolean equals(Object o) {
        // The fallback text is left out of this comparison and of hashCode; Minecraft's
        // translatable contents compare it as well.
        return this == o || o instanceof MutableComponent c && Objects.equals(literal, c.literal) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }
    @Override public int hashCode() { return Objects.hash(literal, key, Arrays.hashCode(args), style, siblings); }
    @Override public String toString() { return key != null ? "translation{key='" + key + "', args=" + Arrays.toString(args) + "}" : "literal{" + literal + "}"; }
}
