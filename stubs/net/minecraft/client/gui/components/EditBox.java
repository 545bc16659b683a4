// Stand-in for the host (Minecraft 1.21.1): a text field keeping its value, cursor and selection; typing edits it while focused.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Every accepted edit must pass the filter and is then handed to the responder. Unlike Minecraft's
 * class, it draws nothing and ignores text colours and hints. Its keyPressed handles only six
 * keys, with no Ctrl shortcuts such as select all, copy, paste or word moves.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private int displayPos;
    private int cursorPos;
    private int highlightPos;
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    public String getValue() { return value; }

    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() - (start - end);
        if (room <= 0) return;
        StringBuilder filtered = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) filtered.append(c);
        String insert = filtered.length() > room ? filtered.substring(0, room) : filtered.toString();
        String next = new StringBuilder(value).replace(start, end, insert).toString();
        if (!filter.test(next)) return;
        value = next;
        setCursorPosition(start + insert.length());
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    private static boolean allowed(char c) { return c != 167 && c >= ' ' && c != 127; }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    private void deleteText(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int target = Math.max(0, Math.min(value.length(), cursorPos + count));
        int start = Math.min(target, cursorPos);
        int end = Math.max(target, cursorPos);
        if (start == end) return;
        String next = new StringBuilder(value).delete(start, end).toString();
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(start, false);
        onValueChange(value);
    }

    public void moveCursorTo(int pos, boolean extendSelection) {
        setCursorPosition(pos);
        if (!extendSelection) setHighlightPos(cursorPos);
    }

    public void setCursorPosition(int pos) { cursorPos = Math.max(0, Math.min(value.length(), pos)); }

    public void moveCursorToStart(boolean extendSelection) { moveCursorTo(0, extendSelection); }

    public void moveCursorToEnd(boolean extendSelection) { moveCursorTo(value.length(), extendSelection); }

    public void setHighlightPos(int pos) { highlightPos = Math.max(0, Math.min(value.length(), pos)); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteText(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteText(1);
            case GLFW.GLFW_KEY_RIGHT -> moveCursorTo(cursorPos + 1, Screen.hasShiftDown());
            case GLFW.GLFW_KEY_LEFT -> moveCursorTo(cursorPos - 1, Screen.hasShiftDown());
            case GLFW.GLFW_KEY_HOME -> moveCursorToStart(Screen.hasShiftDown());
            case GLFW.GLFW_KEY_END -> moveCursorToEnd(Screen.hasShiftDown());
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Minecraft also requires the box to be editable; this box has no editable flag.
     */
    public boolean canConsumeInput() { return isVisible() && isFocused(); }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || !allowed(codePoint)) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - getX() - (bordered ? 4 : 0);
        String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
        moveCursorTo(font.plainSubstrByWidth(shown, offset).length() + displayPos, Screen.hasShiftDown());
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    public void setTextColor(int color) { }

    public void setTextColorUneditable(int color) { }

    public int getInnerWidth() { return bordered ? width - 8 : width; }

    public boolean isVisible() { return visible; }

    public void setHint(Component hint) { }
}
