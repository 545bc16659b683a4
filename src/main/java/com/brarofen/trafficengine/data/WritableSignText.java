/*
 * Static helpers for sign text: stepping a leading line number, and reading and writing string
 * lists in NBT within length limits.
 */
package com.brarofen.trafficengine.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.util.StringUtil;

public final class WritableSignText {
    public static final int MAX_LENGTH = 96, FRONT_LINES = 4, BACK_LINES = 2;

    private WritableSignText() {
    }

    /**
     * Adds direction to the leading digit run and keeps its zero padding: "007 Main" becomes "008
     * Main", "099" becomes "100" and "9" becomes "10". Lines with no leading digits, a negative
     * result or a result longer than MAX_LENGTH come back unchanged.
     */
    public static String stepNumber(String line, int direction) {
        int start = 0;
        while (start < line.length() && line.charAt(start) >= '0' && line.charAt(start) <= '9') start++;
        // Limiting the run to 18 digits keeps parseLong and the addition inside the long range.
        if (start == 0 || start > 18) return line;

        long next = Long.parseLong(line.substring(0, start)) + direction;
        if (next < 0L) return line;
        String digits = Long.toString(next);
        String result = "0".repeat(Math.max(0, start - digits.length()))
                + digits + line.substring(start);
        return result.length() <= MAX_LENGTH ? result : line;
    }

    public static String[] readLines(CompoundTag tag, String key, int expected) {
        ListTag raw = tag.getList(key, CompoundTag.TAG_STRING);
        // Stored lines beyond expected are dropped, and fewer stored lines give a shorter array.
        String[] lines = new String[Math.min(raw.size(), expected)];
        for (int line = 0; line < lines.length; line++) {
            String text = raw.getString(line);
            int length = Math.min(text.length(), MAX_LENGTH);
            // Cutting at MAX_LENGTH could split a surrogate pair, so a trailing high surrogate is
            // dropped too.
            if (length > 0 && Character.isHighSurrogate(text.charAt(length - 1))) length--;
            lines[line] = StringUtil.filterText(text.substring(0, length));
        }
        return lines;
    }

    public static void writeLines(CompoundTag tag, String key, String[] lines) {
        ListTag raw = new ListTag();
        // Lines are written as given; the length limit and filtering apply only in readLines.
        for (String line : lines) raw.add(StringTag.valueOf(line));
        tag.put(key, raw);
    }
}
