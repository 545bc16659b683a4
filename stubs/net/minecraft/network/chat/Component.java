// Stand-in for the host (Minecraft 1.21.1): chat text; literal or translated through Language, with style and siblings.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style getStyle();
    List<Component> getSiblings();
    /** Stand-in helper: this component's own text, without siblings, in the current language. */
    String contentString();
    MutableComponent plainCopy();

    /**
     * Each sibling is copied recursively; Minecraft's copy puts the same sibling objects into a
     * new list.
     */
    default MutableComponent copy() {
        MutableComponent c = plainCopy().setStyle(getStyle());
        for (Component s : getSiblings()) c.append(s.copy());
        return c;
    }

    @Override
    default <T> Optional<T> visit(ContentConsumer<T> consumer) {
        Optional<T> r = consumer.accept(contentString());
        if (r.isPresent()) return r;
        for (Component s : getSiblings()) { r = s.visit(consumer); if (r.isPresent()) return r; }
        return Optional.empty();
    }

    @Override
    default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> r = consumer.accept(style, contentString());
        if (r.isPresent()) return r;
        for (Component s : getSiblings()) { r = s.visit(consumer, style); if (r.isPresent()) return r; }
        return Optional.empty();
    }

    default FormattedCharSequence getVisualOrderText() { return Language.getInstance().getVisualOrder(this); }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent empty() { return literal(""); }
    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
