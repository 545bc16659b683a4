/*
 * Stores the editable text lines of a sign block entity, one string per line in the subclass's
 * render config, and saves them to NBT. Each accessor sizes the array lazily before use. The
 * setters turn null into an empty string and ignore indices that are out of range. They call
 * notifyUpdate only when a stored value actually changes, and setTexts sends a single notification
 * for a whole batch.
 */
package com.brarofen.trafficengine.block.entity;

import com.brarofen.trafficengine.data.SignTextConfig;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.core.HolderLookup;

public abstract class WritableTrafficSignBlockEntity extends SyncedBlockEntity {
    /**
     * Stays null until initLines runs. Its length is then fixed at the config's line count.
     */
    private String[] lines;

    protected WritableTrafficSignBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
        super(type, pos, state);
    }

    public abstract SignTextConfig.WritableSignConfig getRenderConfig();

    // Lazily sized from the render config, since it is not available during construction.
    private void initLines() {
        if (this.lines == null) {
            this.lines = new String[this.getRenderConfig().lineData().length];
            Arrays.fill(this.lines, "");
        }
    }

    public String getText(final int line) {
        this.initLines();
        // Out-of-range indices yield an empty string instead of throwing. For example, getText(5)
        // on a three-line sign returns "".
        return line >= 0 && line < this.lines.length ? this.lines[line] : "";
    }

    public void setText(final String text, final int line) {
        this.initLines();
        if (line < 0 || line >= this.lines.length) {
            return;
        }

        final String value = text == null ? "" : text;
        if (!value.equals(this.lines[line])) {
            this.lines[line] = value;
            this.notifyUpdate();
        }
    }

    public void setTexts(final String[] messages) {
        if (this.updateTexts(messages)) {
            this.notifyUpdate();
        }
    }

    protected boolean updateTexts(final String[] messages) {
        this.initLines();
        boolean changed = false;
        for (int i = 0; i < this.lines.length; i++) {
            final String value = i < messages.length && messages[i] != null ? messages[i] : "";
            if (!value.equals(this.lines[i])) {
                this.lines[i] = value;
                changed = true;
            }
        }

        return changed;
    }

    @Override
    public void loadAdditional(final CompoundTag tag, final HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        this.initLines();
        for (int i = 0; i < this.lines.length; i++) {
            // Keys line0 up to lineN-1 must match those written in saveAdditional. The count comes
            // from the render config, so stored lines beyond it are ignored.
            this.lines[i] = tag.getString("line" + i);
        }
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        this.initLines();
        // Every line is written, even empty ones, so that loadAdditional finds a key for each
        // index.
        for (int i = 0; i < this.lines.length; i++) {
            tag.putString("line" + i, this.lines[i]);
        }
    }
}
