// Stand-in for the host (Minecraft 1.21.1): string helpers.
package net.minecraft.util;

public final class StringUtil {
    private StringUtil() {}

    public static boolean isAllowedChatCharacter(char c) { return c != 167 && c >= ' ' && c != 127; }

    public static String filterText(String text) { return filterText(text, false); }

    public static String filterText(String text, boolean allowLineBreaks) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedChatCharacter(c)) sb.append(c);
            else if (allowLineBreaks && c == '\n') sb.append(c);
        }
        return sb.toString();
    }
}
