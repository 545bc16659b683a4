// Stand-in for the host (Minecraft 1.21.1): keeps the focused child and the dragging flag.
package net.minecraft.client.gui.components.events;

/**
 * Holds the focused child and drag flag; refocusing unfocuses the previous child first.
 */
public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    private GuiEventListener focused;
    private boolean dragging;

    @Override
    public final boolean isDragging() { return dragging; }

    @Override
    public final void setDragging(boolean dragging) { this.dragging = dragging; }

    @Override
    public GuiEventListener getFocused() { return focused; }

    @Override
    public void setFocused(GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    @Override
    public void setFocused(boolean focused) {}

    @Override
    public boolean isFocused() { return true; }
}
