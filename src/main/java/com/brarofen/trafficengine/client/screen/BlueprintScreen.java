/*
 * Settings screen for the blueprint tool in the player's hand, with three pages in one window
 * chosen by thumbnailPage and materialsPage: main settings, a plan thumbnail, and a paged material
 * list. Each setting change goes straight into the item's data through localSettings. The action
 * buttons send a BlueprintPacket carrying an action code with all current settings and then close
 * the screen. init builds the widgets for the current page and is rerun through refresh. tick
 * closes the screen once the tool leaves both hands and rebuilds it when the held stack's identity
 * changes.
 */
package com.brarofen.trafficengine.client.screen;

import com.brarofen.trafficengine.blueprint.BlueprintPacket;
import com.brarofen.trafficengine.blueprint.BlueprintPlan;
import com.brarofen.trafficengine.blueprint.BlueprintToolItem;
import com.brarofen.trafficengine.client.BlueprintThumbnail;
import com.brarofen.trafficengine.client.gui.TEText;
import com.brarofen.trafficengine.client.gui.TrafficEngineScreen;
import com.brarofen.trafficengine.client.gui.components.TEButton;
import com.brarofen.trafficengine.client.gui.components.TEIntegerSlider;
import com.brarofen.trafficengine.client.gui.components.TEPanel;
import com.brarofen.trafficengine.network.NetworkDirection;
import com.brarofen.trafficengine.registry.ModNetworkManager;
import com.brarofen.trafficengine.util.ItemData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class BlueprintScreen extends TrafficEngineScreen {
    private ItemStack tool;
    /**
     * Working copy of the tool's tag; localSettings writes the settings into it and pushes it back
     * onto the stack.
     */
    private CompoundTag data;
    /**
     * The Plan0 compound the current plan was parsed from, compared by reference in load so the
     * plan is reparsed only when a different compound object appears.
     */
    private CompoundTag planToken;
    private BlueprintPlan plan;
    /**
     * rotation counts quarter turns 0–3, direction is 0–5, mode is 0–2, and materialPage is the
     * zero-based page of the material list.
     */
    private int rotation, copies, spacing, direction, mode, materialPage;
    private boolean materialsPage, thumbnailPage;
    /**
     * Identity of the stack last seen or written; tick compares it by reference to notice a stack
     * replaced or changed from elsewhere.
     */
    private Object identity;
    private List<Map.Entry<Item, Integer>> bill = List.of();
    /**
     * Copies count the bill was built for; -1 forces load to rebuild the bill on its next call.
     */
    private int billCopies = -1;
    /**
     * Only set while the main page is being built, so localSettings skips it on the other pages.
     */
    private TEButton previewButton;
    private final BlueprintThumbnail thumbnail = new BlueprintThumbnail();

    public BlueprintScreen(ItemStack tool) {
        super(text("title"));
        this.tool = tool;
        this.data = BlueprintToolItem.data(tool);
        // The & 3 wraps any stored value into 0–3, e.g. 5 becomes 1 and -1 becomes 3, while
        // direction is clamped to 0–5 instead of wrapped.
        this.rotation = data.getInt("Rotation") & 3;
        this.copies = BlueprintToolItem.copies(data);
        this.spacing = BlueprintToolItem.spacing(data);
        this.direction = Mth.clamp(data.getInt("Direction"), 0, 5);
        this.mode = BlueprintToolItem.mode(data);
    }

    private static Component text(String path, Object... arguments) {
        return BlueprintToolItem.text(path, arguments);
    }

    private void load() {
        // A tag without Plan0 yields null, which clears the plan and leaves an empty bill.
        CompoundTag saved = data.contains("Plan0") ? data.getCompound("Plan0") : null;
        if (saved != planToken) {
            planToken = saved;
            plan = saved == null ? null : BlueprintPlan.load(saved);
            // Forces the bill to be rebuilt for the new plan even when copies has not changed.
            billCopies = -1;
        }
        if (billCopies != copies) {
            // Materials for the current copy count, copied into a list so that the material pages
            // can index it.
            bill = plan == null ? List.of() : new ArrayList<>(plan.materials(copies).entrySet());
            billCopies = copies;
        }
    }

    private void send(int action) {
        // Every packet carries all five settings alongside the action code, so the server receives
        // the screen's full state with each action.
        ModNetworkManager.BLUEPRINT.send(NetworkDirection.toServer(),
                new BlueprintPacket(action, rotation, copies, spacing, direction, mode));
    }

    private void refresh() {
        rebuildWidgets();
    }

    /**
     * Saves every setting into the tag and onto the stack, then takes the stack's new identity so
     * that tick does not treat this write as an outside change.
     */
    private void localSettings() {
        data.putInt("Rotation", rotation);
        data.putInt("Copies", copies);
        data.putInt("Spacing", spacing);
        data.putInt("Direction", direction);
        data.putInt("PlacementMode", mode);
        ItemData.set(tool, data);
        identity = ItemData.identity(tool);
        load();
        // Preview stays enabled only while cells times copies is within MAX_TOTAL, e.g. 100 cells
        // with 32 copies counts as 3200.
        if (previewButton != null) previewButton.active = plan != null && plan.cells().size() * copies <= BlueprintPlan.MAX_TOTAL;
    }

    @Override
    protected void init() {
        layoutWindow(420, 212);
        load();
        // Cleared first because only the main-page branch creates the preview button.
        previewButton = null;
        int left = this.left + 16, contentWidth = windowWidth - 32, gap = 6;
        // If windowWidth were 420: contentWidth = 388, halfWidth = 190, thirdWidth = (388 − 12) /
        // 3 = 125.
        int halfWidth = (contentWidth - 8) / 2, thirdWidth = (contentWidth - 2 * gap) / 3;
        // Shared bottom row for the action buttons, 29 pixels above the window's lower edge.
        int actionY = top + windowHeight - 29;
        if (thumbnailPage) {
            // The thumbnail is updated from the plan and rotation each time this page is built,
            // which is why this page's rotation button calls refresh.
            thumbnail.update(plan, rotation);
            addRenderableWidget(new PlanButton(left, actionY, halfWidth, 20, text("back"), b -> {
                thumbnailPage = false;
                refresh();
            }));
            addRenderableWidget(new PlanButton(left + halfWidth + gap, actionY, contentWidth - halfWidth - gap, 20,
                    text("rotation", rotation * 90), b -> {
                rotation = rotation + 1 & 3;
                localSettings();
                refresh();
            }));
        } else if (materialsPage) {
            // With a window 212 high this gives (212 − 86) / 24 = 5 rows, and 12 entries then need
            // (12 + 4) / 5 = 3 pages; both values are at least 1.
            int rows = Math.max(1, (windowHeight - 86) / 24);
            int pages = Math.max(1, (bill.size() + rows - 1) / rows);
            // Keeps the page index below the current page count before any rows are read.
            materialPage = Math.min(materialPage, pages - 1);
            for (int i = 0; i < rows && materialPage * rows + i < bill.size(); i++) {
                Map.Entry<Item, Integer> entry = bill.get(materialPage * rows + i);
                // The rows do nothing when pressed; each row's tooltip repeats its item name and
                // count.
                PlanButton row = addRenderableWidget(new PlanButton(left, top + 44 + i * 24, contentWidth, 20,
                        entry.getKey().getDescription().copy().append(" \u00d7 " + entry.getValue()), b -> {}));
                row.setTooltip(Tooltip.create(entry.getKey().getDescription().copy().append(" \u00d7 " + entry.getValue())));
            }
            PlanButton previous = addRenderableWidget(new PlanButton(left, actionY, thirdWidth, 20, Component.literal("\u2190"), b -> {
                materialPage--;
                refresh();
            }));
            // The arrows are disabled at the ends, so materialPage stays between 0 and pages − 1.
            previous.active = materialPage > 0;
            addRenderableWidget(new PlanButton(left + thirdWidth + gap, actionY, thirdWidth, 20, text("back"), b -> {
                materialsPage = false;
                refresh();
            }));
            PlanButton next = addRenderableWidget(new PlanButton(left + 2 * (thirdWidth + gap), actionY,
                    contentWidth - 2 * (thirdWidth + gap), 20, Component.literal("\u2192"), b -> {
                materialPage++;
                refresh();
            }));
            next.active = materialPage + 1 < pages;
        } else {
            int y = top + 46;
            PlanButton planButton = addRenderableWidget(new PlanButton(left, y, halfWidth, 20, text("plan_preview"), b -> {
                thumbnailPage = true;
                refresh();
            }));
            // Both the thumbnail and the material list need a loaded plan.
            planButton.active = this.plan != null;
            PlanButton materials = addRenderableWidget(new PlanButton(left + halfWidth + 8, y, contentWidth - halfWidth - 8, 20,
                    text("materials_short"), b -> {
                materialsPage = true;
                materialPage = 0;
                refresh();
            }));
            materials.active = this.plan != null;
            // Tooltip text is "materials" for mode 0 and "materials_max" for the other two modes.
            materials.setTooltip(Tooltip.create(text(mode == 0 ? "materials" : "materials_max")));
            // Places the settings block 94 pixels above the action row, inside the lower inset
            // panel that drawFrame draws.
            y = actionY - 94;
            // Unlike the thumbnail page, these buttons relabel themselves and skip refresh, so the
            // page is not rebuilt on each click.
            addRenderableWidget(new PlanButton(left, y, halfWidth, 20, text("rotation", rotation * 90), b -> {
                rotation = rotation + 1 & 3;
                b.setMessage(text("rotation", rotation * 90));
                localSettings();
            }));
            addRenderableWidget(new PlanButton(left + halfWidth + 8, y, contentWidth - halfWidth - 8, 20,
                    text("direction", directionText()), b -> {
                // Cycles through the six directions; directionText turns the index into a
                // translated direction name for the label.
                direction = (direction + 1) % 6;
                b.setMessage(text("direction", directionText()));
                localSettings();
            }));
            y += 28;
            PlanButton modeButton = addRenderableWidget(new PlanButton(left, y, contentWidth, 20, text("mode." + mode), b -> {
                mode = (mode + 1) % 3;
                b.setMessage(text("mode." + mode));
                b.setTooltip(Tooltip.create(text("mode_hint." + mode)));
                localSettings();
            }));
            modeButton.setTooltip(Tooltip.create(text("mode_hint." + mode)));
            y += 28;
            // Spacing runs 0–32 and copies 1–32, and each slider change is saved at once through
            // localSettings.
            addRenderableWidget(new PlanSlider(left, y, halfWidth, 0, 32, spacing,
                    value -> text("spacing", value), value -> { spacing = value; localSettings(); }));
            addRenderableWidget(new PlanSlider(left + halfWidth + 8, y, contentWidth - halfWidth - 8,
                    1, 32, copies,
                    value -> text("copies", value), value -> { copies = value; localSettings(); }));
            // With contentWidth 388 and halfWidth 190 this is (388 − 190 − 12) / 2 = 93, so the
            // two small buttons, two 6-pixel gaps and the right-aligned preview button fill the
            // row exactly.
            int quarterWidth = (contentWidth - halfWidth - 12) / 2;
            addRenderableWidget(new PlanButton(left, actionY, quarterWidth, 20, text("select_mode"), b -> {
                // onClose also sends code 4, so each action button sends two packets, its own code
                // first.
                send(0);
                onClose();
            }));
            PlanButton undo = addRenderableWidget(new PlanButton(left + quarterWidth + gap, actionY, quarterWidth, 20,
                    text("undo"), b -> { send(5); onClose(); }));
            undo.setTooltip(Tooltip.create(text("undo_hint")));
            previewButton = addRenderableWidget(new PlanButton(left + contentWidth - halfWidth, actionY, halfWidth, 20,
                    text("preview"), b -> { send(1); onClose(); }, true));
            previewButton.active = this.plan != null && this.plan.cells().size() * copies <= BlueprintPlan.MAX_TOTAL;
            previewButton.setTooltip(Tooltip.create(text("external_notice")));
        }
        addCloseButton();
        // Taken after the widgets are built, so the next tick compares against the stack as it is
        // now.
        identity = ItemData.identity(tool);
    }

    private Component directionText() {
        return Component.translatable("gui.trafficengine.blueprint.direction."
                + BlueprintToolItem.direction(direction).getName());
    }

    @Override
    public void tick() {
        // && binds tighter than ||, so the screen closes when there is no player or when neither
        // hand holds the tool's item.
        if (minecraft.player == null || minecraft.player.getMainHandItem().getItem() != tool.getItem()
                && minecraft.player.getOffhandItem().getItem() != tool.getItem()) {
            onClose();
            return;
        }
        // The main hand is preferred when both hands hold the item.
        ItemStack current = minecraft.player.getMainHandItem().getItem() == tool.getItem()
                ? minecraft.player.getMainHandItem() : minecraft.player.getOffhandItem();
        Object currentIdentity = ItemData.identity(current);
        if (currentIdentity != identity) {
            tool = current;
            data = BlueprintToolItem.data(current);
            identity = currentIdentity;
            // The tag is reread from the new stack before the widgets are rebuilt from it.
            rebuildWidgets();
        }
    }

    @Override
    public void onClose() {
        // Code 4 is sent whenever the screen is closed through onClose, including after an action
        // button.
        send(4);
        super.onClose();
    }

    @Override
    public void removed() {
        // removed runs whenever this screen is taken down, even without onClose, so the thumbnail
        // is closed here.
        thumbnail.close();
        super.removed();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        drawFrame(graphics);
        // Frame first, then widgets over it, then the thumbnail on top of both.
        super.render(graphics, mouseX, mouseY, delta);
        if (thumbnailPage) {
            // For a window 212 high: height = 121, width = min(388, 181) = 181, centred at left +
            // (420 − 181) / 2 = left + 119.
            int height = Math.max(20, windowHeight - 91);
            int width = Math.min(windowWidth - 32, height * 3 / 2);
            thumbnail.render(graphics, left + (windowWidth - width) / 2, top + 42, width, height);
        }
    }

    private void drawFrame(GuiGraphics graphics) {
        graphics.fill(0, 0, width, height, 0x700E100E);
        TEPanel.fillRounded(graphics, left + 2, top + 3, windowWidth, windowHeight, 0x48000000);
        TEPanel.surface(graphics, left, top, windowWidth, windowHeight, 0xFF24282B, 0xFF47545B);
        TEPanel.fillRounded(graphics, left + 10, top + 8, 23, 23, 0xFF4B4028);
        // Three vertical and three horizontal 1-pixel lines, 5 pixels apart, form the grid icon
        // inside the 23-pixel badge.
        for (int i = 0; i < 3; i++) {
            graphics.fill(left + 16 + i * 5, top + 13, left + 17 + i * 5, top + 27, 0xFFF2C45C);
            graphics.fill(left + 16, top + 13 + i * 5, left + 27, top + 14 + i * 5, 0xFFF2C45C);
        }
        TEText.drawWrappedCentered(graphics, font, title, left + 42, top + 8, windowWidth - 84, 23, 0xFFF2F5F3);
        if (!thumbnailPage && !materialsPage) {
            // The two inset panels sit behind the plan/materials buttons and the settings block of
            // the main page.
            TEPanel.fillRounded(graphics, left + 10, top + 40, windowWidth - 20, 32, 0xFF1C2226);
            TEPanel.fillRounded(graphics, left + 10, top + windowHeight - 129, windowWidth - 20, 90, 0xFF1C2226);
        }
    }

    private static final class PlanButton extends TEButton {
        private final boolean primary;

        PlanButton(int x, int y, int width, int height, Component message, Button.OnPress press) {
            this(x, y, width, height, message, press, false);
        }

        PlanButton(int x, int y, int width, int height, Component message, Button.OnPress press, boolean primary) {
            super(x, y, width, height, message, press, primary);
            this.primary = primary;
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
            // Hover only counts while active, so a disabled button never gets the outline or the
            // hover colour.
            boolean hovered = active && isHoveredOrFocused();
            // Disabled wins over primary, and primary wins over hover.
            int fill = !active ? 0xFF24282B : primary ? 0xFFF2C45C : hovered ? 0xFF46565D : 0xFF39454B;
            TEPanel.fillRounded(graphics, getX(), getY(), width, height, fill);
            if (hovered) TEPanel.outline(graphics, getX(), getY(), width, height, primary ? 0xFFF2C45C : 0xFFABE0D2);
            renderLabel(graphics, !active ? 0xFFC3CDCE : primary ? 0xFF18201E : 0xFFF2F5F3);
        }
    }

    private static final class PlanSlider extends TEIntegerSlider {
        PlanSlider(int x, int y, int width, int minimum, int maximum, int value, IntFunction<Component> builder,
                IntConsumer consumer) {
            super(x, y, width, minimum, maximum, 1, value, builder, consumer);
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
            TEText.drawWrappedCentered(graphics, Minecraft.getInstance().font, getMessage(), getX() + 6, getY(),
                    width - 12, 14, active ? 0xFFF2F5F3 : 0xFFC3CDCE);
            int left = getX() + 6, right = getX() + width - 6;
            // value is read as a 0–1 fraction of the track; with width 190 the track is 178 pixels
            // and 0.5 puts the knob at left + 89.
            int knob = left + (int) Math.round((right - left) * value);
            int y = getY() + 17;
            graphics.fill(left, y, right, y + 2, 0xFF47545B);
            graphics.fill(left, y, knob, y + 2, 0xFFF2C45C);
            TEPanel.fillRounded(graphics, knob - 3, y - 2, 6, 6, isHoveredOrFocused() ? 0xFFABE0D2 : 0xFFF2C45C);
        }
    }
}
