package com.brarofen.trafficengine.block.entity;

import com.brarofen.trafficengine.data.SignTextConfig;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

public abstract class WritableTrafficSignBlockEntity extends SyncedBlockEntity {
    private String[] lines;

    protected WritableTrafficSignBlockEntity(final class_2591<?> type, final class_2338 pos, final class_2680 state) {
        super(type, pos, state);
    }

    public abstract SignTextConfig.WritableSignConfig getRenderConfig();

    // Lazily sized from the render config, since it is not available during construction.
    private void initLines() {
        if (this.lines == null) {
            // Sized once, so a later change in lineData's length does not resize it.
            this.lines = new String[this.getRenderConfig().lineData().length];
            Arrays.fill(this.lines, "");
        }
    }

    public String getText(final int line) {
        this.initLines();
        return line >= 0 && line < this.lines.length ? this.lines[line] : "";
    }

    public void setText(final String text, final int line) {
        this.initLines();
        if (line < 0 || line >= this.lines.length) {
            return;
        }

        final String value = text == null ? "" : text;
        // Unchanged writes send no update.
        if (!value.equals(this.lines[line])) {
            this.lines[line] = value;
            this.notifyUpdate();
        }
    }

    public void setTexts(final String[] messages) {
        // Sends one notification for the whole batch, and only if some line changed.
        if (this.updateTexts(messages)) {
            this.notifyUpdate();
        }
    }

    protected boolean updateTexts(final String[] messages) {
        this.initLines();
        boolean changed = false;
        for (int i = 0; i < this.lines.length; i++) {
            // Missing or null entries blank their line, and entries past the line count are
            // dropped. For example, 3 lines and {"A"} give {"A", "", ""}.
            final String value = i < messages.length && messages[i] != null ? messages[i] : "";
            if (!value.equals(this.lines[i])) {
                this.lines[i] = value;
                changed = true;
            }
        }

        return changed;
    }

    @Override
    public void method_11014(final class_2487 tag, final class_7225.class_7874 provider) {
        super.method_11014(tag, provider);
        this.initLines();
        for (int i = 0; i < this.lines.length; i++) {
            // Keys line0 up to lineN-1 must match those written in method_11007. The count comes
            // from the render config, so stored lines beyond it are ignored.
            this.lines[i] = tag.method_10558("line" + i);
        }
    }

    @Override
    protected void method_11007(final class_2487 tag, final class_7225.class_7874 provider) {
        super.method_11007(tag, provider);
        this.initLines();
        for (int i = 0; i < this.lines.length; i++) {
            tag.method_10582("line" + i, this.lines[i]);
        }
    }
}
