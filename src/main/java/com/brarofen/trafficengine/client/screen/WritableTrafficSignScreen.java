/*
 * Shows an editing form for a sign block entity's text lines, with a block-model preview that has
 * the draft text drawn over it. The constructor copies the sign's front lines into a draft array
 * and a snapshot, plus the back lines and variant for town signs and the panel color for street
 * signs. `init` builds edit boxes whose responders write straight into the draft array of the
 * selected side, then calls `layoutPreview`, and every frame reads those drafts. Changing the side
 * or variant calls `rebuildWidgets`, which reruns `init`; drafts survive because they live in
 * fields. `apply` compares drafts with the snapshots and sends only the changed parts.
 */
package com.brarofen.trafficengine.client.screen;

import com.brarofen.trafficengine.block.StreetSignBlock;
import com.brarofen.trafficengine.block.TownSignBlock;
import com.brarofen.trafficengine.block.WritableTrafficSign;
import com.brarofen.trafficengine.block.data.IColorBlockEntity;
import com.brarofen.trafficengine.block.data.IPaintableBlock;
import com.brarofen.trafficengine.block.data.TownSignVariant;
import com.brarofen.trafficengine.block.entity.HouseNumberSignBlockEntity;
import com.brarofen.trafficengine.block.entity.StreetSignBlockEntity;
import com.brarofen.trafficengine.block.entity.TownSignBlockEntity;
import com.brarofen.trafficengine.block.entity.WritableTrafficSignBlockEntity;
import com.brarofen.trafficengine.client.ber.WritableSignLettering;
import com.brarofen.trafficengine.client.gui.TEText;
import com.brarofen.trafficengine.client.gui.TrafficEngineScreen;
import com.brarofen.trafficengine.client.gui.components.TEButton;
import com.brarofen.trafficengine.client.gui.components.TEEditBox;
import com.brarofen.trafficengine.client.gui.components.TEPanel;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.data.SignTextConfig;
import com.brarofen.trafficengine.data.WritableSignText;
import com.brarofen.trafficengine.network.NetworkDirection;
import com.brarofen.trafficengine.network.packets.cts.TownSignPacket;
import com.brarofen.trafficengine.network.packets.cts.WritableSignPacket;
import com.brarofen.trafficengine.registry.ModNetworkManager;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.math.Axis;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Writing screen for editable traffic signs (house numbers, street signs and
 * town signs). Sign text is local GUI state until the user applies, which then
 * sends at most one packet for the whole form. Panel colors are only offered
 * for street signs.
 */
public class WritableTrafficSignScreen extends TrafficEngineScreen {

  /**
   * Order sets the swatch grid order: 17 entries in six columns give rows of 6, 6 and 5; `NONE`
   * stands for the default blue panel.
   */
  private static final PaintColor[] STREET_PALETTE = {
          PaintColor.NONE, PaintColor.WHITE, PaintColor.GREEN, PaintColor.BROWN,
          PaintColor.BLUE, PaintColor.BLACK, PaintColor.LIGHT_GRAY, PaintColor.GRAY,
          PaintColor.CYAN, PaintColor.LIGHT_BLUE, PaintColor.LIME, PaintColor.YELLOW,
          PaintColor.ORANGE, PaintColor.RED, PaintColor.PINK, PaintColor.MAGENTA,
          PaintColor.PURPLE
  };

  /** Last applied house number and its level, used to suggest the next number. */
  private static WeakReference<Level> lastNumberLevel = new WeakReference<>(null);
  /**
   * Static so it outlives the screen; empty until a steppable house number is applied. The level
   * is held weakly and later compared by identity.
   */
  private static String lastNumber = "";

  /**
   * For example `text("apply")` resolves the key `gui.trafficengine.writable_sign.apply`.
   */
  private static Component text(String key, Object... arguments) {
    return Component.translatable("gui.trafficengine.writable_sign." + key, arguments);
  }

  /**
   * `town` and `street` are non-null only for those sign types; the other type-specific fields
   * follow the same pattern.
   */
  private final WritableTrafficSignBlockEntity sign;
  private final TownSignBlockEntity town;
  private final StreetSignBlockEntity street;
  private final boolean house;
  /**
   * Snapshots taken at open; `apply` treats a draft equal to its snapshot as unchanged.
   */
  private final String[] initialFront;
  private final String[] initialBack;
  private final String[] front;
  private final String[] back;
  /**
   * Null for non-town signs, as `initialPaint` is for non-street signs, so comparisons in `apply`
   * on those paths never see a change.
   */
  private final TownSignVariant initialVariant;
  private final PaintColor initialPaint;
  private final TEButton[] streetSwatches;

  private final Component previewLabel = Component.translatable(
          "gui.trafficengine.patterns.preview");

  /**
   * Null for non-town signs, which makes `draft()` fall back to the front lines.
   */
  private TownSignBlock.ETownSignSide side;
  private TownSignVariant variant;
  private PaintColor streetPaint;
  private Component streetColorLabel;
  private int colorLabelX;
  private int colorLabelY;

  /**
   * Computed by `layoutPreview` at each `init` and read every frame by `renderPreview`.
   */
  private SignTextConfig.WritableSignConfig previewConfig;
  private BlockState previewState;
  private int previewX;
  private int previewY;
  private int previewWidth;
  private int previewHeight;
  private int previewTint;
  private int previewInk;
  private float modelScale;
  private float modelX;
  private float modelY;
  private float textX;
  private float textY;
  private float textDirection;

  /**
   * Town signs opened this way start on the front face, clamped to what the variant shows.
   */
  public WritableTrafficSignScreen(WritableTrafficSignBlockEntity sign) {
    this(sign, null);
  }

  protected WritableTrafficSignScreen(
          WritableTrafficSignBlockEntity sign, TownSignBlock.ETownSignSide side) {
    super(sign.getBlockState().getBlock().getName());
    this.sign = sign;
    this.town = sign instanceof TownSignBlockEntity townSign ? townSign : null;
    this.street = sign instanceof StreetSignBlockEntity streetSign ? streetSign : null;
    this.house = sign instanceof HouseNumberSignBlockEntity;
    this.initialPaint = this.streetPaint = street == null ? null : street.getColor();
    this.streetSwatches = street == null ? null : new TEButton[STREET_PALETTE.length];
    // One draft slot per line in the render config, filled from the sign's current text.
    this.front = new String[sign.getRenderConfig().lineData().length];
    for (int i = 0; i < this.front.length; ++i) {
      this.front[i] = sign.getText(i);
    }
    // The array copy keeps the snapshot apart from the draft that the responders overwrite.
    this.initialFront = this.front.clone();
    // Non-town signs stop here, leaving `variant` and `side` null.
    if (town == null) {
      this.initialBack = this.back = null;
      this.initialVariant = null;
      return;
    }
    this.back = new String[town.getBackRenderConfig().lineData().length];
    for (int i = 0; i < this.back.length; ++i) {
      this.back[i] = town.getBackText(i);
    }
    this.initialBack = this.back.clone();
    this.initialVariant = this.variant = sign.getBlockState().getValue(TownSignBlock.VARIANT);
    // A requested side that the variant hides is replaced, e.g. variant `BACK` with a `FRONT`
    // request edits the back.
    this.side = editableSide(side == null ? TownSignBlock.ETownSignSide.FRONT : side);
  }

  /**
   * Returns the live array, not a copy, so edits reach the preview and `apply` directly.
   */
  private String[] draft() {
    return side == TownSignBlock.ETownSignSide.BACK ? this.back : this.front;
  }

  @Override
  protected void init() {
    // Window height grows with the extra controls: 264 for town signs, 242 for street signs, 218
    // otherwise.
    layoutWindow(440, this.town != null ? 264 : this.street != null ? 242 : 218);
    addCloseButton();

    // `footer` is the top of the Cancel/Apply row.
    int footer = this.top + this.windowHeight - 30;
    this.previewX = this.left + 12;
    this.previewY = this.top + 48;
    // The preview takes two fifths of the inner width, capped at 162; with a 440 wide window, 408
    // * 2 / 5 = 163, so the cap applies.
    this.previewWidth = Math.min(162, (this.windowWidth - 32) * 2 / 5);
    this.previewHeight = footer - this.previewY - 9;

    int x = this.previewX + this.previewWidth + 12;
    int y = this.previewY + 8;
    int width = this.left + this.windowWidth - 12 - x;
    int step = 26;
    if (this.town != null) {
      // Face buttons appear only when both faces are visible, and they push the first field down
      // to 27 px below the preview top.
      if (this.variant == TownSignVariant.BOTH) {
        int half = (width - 6) / 2;
        addRenderableWidget(new TEButton(x, this.previewY, half, 20, text("front"),
                button -> chooseSide(TownSignBlock.ETownSignSide.FRONT)))
                .setSelected(this.side == TownSignBlock.ETownSignSide.FRONT);
        addRenderableWidget(new TEButton(x + half + 6, this.previewY, width - half - 6, 20,
                text("back"), button -> chooseSide(TownSignBlock.ETownSignSide.BACK)))
                .setSelected(this.side == TownSignBlock.ETownSignSide.BACK);
        y = this.previewY + 27;
      }
      int bottom = footer - 28;
      // Cycles FRONT → BACK → BOTH → FRONT, re-clamps the side, and rebuilds so the face buttons
      // and field count match the new variant.
      TEButton variant = addRenderableWidget(new TEButton(x, bottom, width, 20,
              variantLabel(), button -> {
        this.variant = switch (this.variant) {
          case FRONT -> TownSignVariant.BACK;
          case BACK -> TownSignVariant.BOTH;
          case BOTH -> TownSignVariant.FRONT;
        };
        this.side = editableSide(this.side);
        rebuildWidgets();
      }));
      variant.setTooltip(Tooltip.create(text("variant_hint")));
      // Spreads the rows over the space above the variant button, at most 25 px apart; for
      // example, 60 px of space and 3 lines give a step of 20.
      step = Math.min(25, (bottom - y - 4) / draft().length);
    }

    String[] values = draft();
    for (int i = 0; i < values.length; ++i) {
      // Copy of the loop index so each responder lambda writes its own row.
      int row = i;
      Component prompt = text(this.house ? "number"
              : this.town == null ? "street_name" : "line", row + 1);
      TEEditBox field = addRenderableWidget(new TEEditBox(this.font,
              x, y + i * step, width, Math.min(20, step - 2), prompt).centered());
      // Never below the current text length, so existing longer text is not cut off by `setValue`.
      field.setMaxLength(Math.max(96, values[row].length()));
      field.setValue(values[row]);
      field.setHint(prompt.copy().withStyle(style -> style.withColor(0xC3CDCE)));
      // For house signs `addNumberActions` replaces this responder.
      field.setResponder(value -> values[row] = value);
      if (i == 0) {
        setInitialFocus(field);
      }
      // Number buttons go 29 px below the first row, and only if at least 56 px remain above the
      // footer.
      if (this.house && footer - y >= 56) {
        addNumberActions(field, x, y + 29, width, footer - 5);
      }
    }
    if (this.street != null) {
      addStreetColors(x, y + 26, width, footer);
    }

    // Buttons are at most 90 wide and right-aligned, Cancel to the left of Apply with a 6 px gap.
    int buttonWidth = Math.min(90, (this.windowWidth - 32) / 2);
    int right = this.left + this.windowWidth - 12;
    addRenderableWidget(new TEButton(right - buttonWidth * 2 - 6, footer, buttonWidth, 20,
            CommonComponents.GUI_CANCEL, button -> onClose()));
    addRenderableWidget(new TEButton(right - buttonWidth, footer, buttonWidth, 20,
            text("apply"), button -> apply())
            .primary());
    // Runs after the widgets so that `side` is final and, for street signs, `selectStreetPaint`
    // has already set the preview tint and ink, which `layoutPreview` leaves alone.
    layoutPreview();
  }

  private void chooseSide(TownSignBlock.ETownSignSide next) {
    // Re-clicking the current face skips the rebuild.
    if (this.side == next) {
      return;
    }
    this.side = next;
    rebuildWidgets();
  }

  private TownSignBlock.ETownSignSide editableSide(TownSignBlock.ETownSignSide preferred) {
    return switch (this.variant) {
      case FRONT -> TownSignBlock.ETownSignSide.FRONT;
      case BACK -> TownSignBlock.ETownSignSide.BACK;
      case BOTH -> preferred;
    };
  }

  private static Component streetColorName(PaintColor paint) {
    // `NONE` is labelled as the default blue panel instead of by its own name.
    return paint == PaintColor.NONE ? text("default_blue") : paint.getValueTranslation();
  }

  private static int streetPanelColor(PaintColor paint) {
    // `NONE` shows the street sign's default panel color; any other paint shows its texture color.
    return paint == PaintColor.NONE
            ? StreetSignBlock.DEFAULT_PANEL_COLOR.getAsARGB()
            : paint.getTextureARGB();
  }

  /**
   * Lays the street palette out as a six-column grid of color swatches below
   * the color label; the last, shorter row is shifted by half a swatch.
   */
  private void addStreetColors(int x, int y, int width, int footer) {
    // The label is centered over the grid; swatch rows start 15 px below it.
    this.colorLabelX = x + width / 2;
    this.colorLabelY = y;
    int columns = 6;
    int gap = 4;
    // E.g. width 240: (240 - 20) / 6 = 36 px swatches, grid 236 px, so `startX` centers the 4 px
    // remainder with 2 px on each side.
    int swatchWidth = (width - gap * (columns - 1)) / columns;
    // Each row gets a third of the space below the label, clamped to 10–18 px.
    int swatchHeight = Math.max(10, Math.min(18, (footer - y - 23) / 3));
    int gridWidth = swatchWidth * columns + gap * (columns - 1);
    int startX = x + (width - gridWidth) / 2;
    for (int i = 0; i < STREET_PALETTE.length; ++i) {
      PaintColor paint = STREET_PALETTE[i];
      Component name = streetColorName(paint);
      int tint = streetPanelColor(paint);
      int row = i / columns;
      int swatchX = startX + (i % columns) * (swatchWidth + gap);
      // Row 2 holds the last five colors; a half step (20 px for 36 px swatches) centers them
      // under the full rows.
      if (row == 2) {
        swatchX += (swatchWidth + gap) / 2;
      }
      this.streetSwatches[i] = addRenderableWidget(
              new TEButton(swatchX, y + 15 + row * (swatchHeight + gap), swatchWidth,
                      swatchHeight, name, button -> selectStreetPaint(paint)) {
        @Override
        protected void renderLabel(GuiGraphics graphics, int labelColor) {
          // The label is replaced by a tint rectangle inset 4 px sideways and 3 px vertically; the
          // name is still used for the tooltip.
          graphics.fill(this.getX() + 4, this.getY() + 3, this.getX() + this.getWidth() - 4,
                  this.getY() + this.getHeight() - 3, tint);
        }
      });
      this.streetSwatches[i].setTooltip(Tooltip.create(name));
    }
    // Marks the sign's current color and seeds the label and preview colors.
    selectStreetPaint(this.streetPaint);
  }

  private void selectStreetPaint(PaintColor paint) {
    // Updates the preview tint and ink at once so the preview follows the choice before applying;
    // only the matching swatch stays selected.
    this.streetPaint = paint;
    this.streetColorLabel = text("panel_color", streetColorName(paint));
    this.previewTint = streetPanelColor(paint);
    this.previewInk = StreetSignBlockEntity.textColor(paint);
    for (int i = 0; i < this.streetSwatches.length; ++i) {
      this.streetSwatches[i].setSelected(STREET_PALETTE[i] == paint);
    }
  }

  private Component variantLabel() {
    Component target = switch (this.variant) {
      case FRONT -> text("front");
      case BACK -> text("back");
      // `BOTH` uses the variant's own translated name instead of a face label.
      case BOTH -> this.variant.getValueTranslation();
    };
    return text("visible_faces", target);
  }

  private void addNumberActions(TEEditBox field, int x, int y, int width, int bottom) {
    Component seriesLabel = text("next_number");
    // Stacks when two 20 px rows fit above `bottom` and the label would not fit between the 24 px
    // step buttons.
    boolean stacked = y + 44 <= bottom
            && TEText.width(this.font, seriesLabel) + 8 > width - 60;
    // Stacked: minus and plus split the row; otherwise they are 24 px at each end with the series
    // button in the middle.
    int stepWidth = stacked ? (width - 6) / 2 : 24;
    TEButton previous = addRenderableWidget(new TEButton(x, y, stepWidth, 20,
            Component.literal("−"), button -> field.setValue(WritableSignText.stepNumber(field.getValue(), -1))));
    TEButton next = addRenderableWidget(new TEButton(x + width - stepWidth, y, stepWidth, 20,
            Component.literal("+"), button -> field.setValue(WritableSignText.stepNumber(field.getValue(), 1))));
    previous.setTooltip(Tooltip.create(text("decrease")));
    next.setTooltip(Tooltip.create(text("increase")));
    // Suggests the number after the last applied one only if it came from this same level; the
    // value is fixed for this build of the widgets.
    String seriesNext = lastNumberLevel.get() == this.sign.getLevel()
            ? WritableSignText.stepNumber(lastNumber, 1) : "";
    TEButton series = addRenderableWidget(new TEButton(stacked ? x : x + 30,
            stacked ? y + 24 : y, stacked ? width : width - 60, 20, seriesLabel,
            button -> field.setValue(seriesNext)));
    if (!seriesNext.isEmpty()) {
      series.setTooltip(Tooltip.create(Component.literal(seriesNext)));
    }

    // Replaces the plain responder: it still writes row 0, and also disables a step button when
    // `stepNumber` returns the value unchanged.
    Consumer<String> update = value -> {
      this.front[0] = value;
      previous.active = !WritableSignText.stepNumber(value, -1).equals(value);
      next.active = !WritableSignText.stepNumber(value, 1).equals(value);
      // The series button is active only for an empty field with a suggestion that differs from
      // the last number.
      series.active = value.isEmpty() && !seriesNext.isEmpty() && !seriesNext.equals(lastNumber);
    };
    field.setResponder(update);
    // Sets the button states for the initial value.
    update.accept(field.getValue());
  }

  private void apply() {
    // Null marks an unchanged part; `Arrays.equals` compares the lines element by element.
    String[] changedFront = Arrays.equals(this.front, this.initialFront) ? null : this.front;
    if (this.town != null) {
      String[] changedBack = Arrays.equals(this.back, this.initialBack) ? null : this.back;
      TownSignVariant changedVariant =
              this.variant == this.initialVariant ? null : this.variant;
      // At most one packet is sent, and none when nothing changed.
      if (changedFront != null || changedBack != null || changedVariant != null) {
        ModNetworkManager.UPDATE_TOWN_SIGN.send(NetworkDirection.toServer(), new TownSignPacket(
                this.sign.getBlockPos(), changedFront, changedBack, changedVariant));
      }
    } else {
      PaintColor changedPaint = this.streetPaint == this.initialPaint ? null : this.streetPaint;
      if (changedFront != null || changedPaint != null) {
        ModNetworkManager.UPDATE_WRITABLE_SIGN.send(NetworkDirection.toServer(), new WritableSignPacket(
                this.sign.getBlockPos(), changedFront, changedPaint));
      }
      // Remembers a house number only when it changed and `stepNumber` can advance it, so later
      // screens can suggest the next one.
      if (this.house && changedFront != null
              && !WritableSignText.stepNumber(this.front[0], 1).equals(this.front[0])) {
        lastNumber = this.front[0];
        lastNumberLevel = new WeakReference<>(this.sign.getLevel());
      }
    }
    // The screen closes whether or not anything was sent.
    onClose();
  }

  private void layoutPreview() {
    // Town signs use the render config of the face being edited.
    this.previewConfig = this.town == null
            ? this.sign.getRenderConfig()
            : this.town.getTownSignRenderConfig(this.side);
    // Fixed north facing leaves `yRot` as the only rotation in the preview.
    this.previewState = this.sign.getBlockState().setValue(
            WritableTrafficSign.FACING, Direction.NORTH);
    if (this.town != null) {
      // Shows only the face being edited, even when the sign displays both.
      this.previewState = this.previewState.setValue(TownSignBlock.VARIANT,
              this.side == TownSignBlock.ETownSignSide.BACK
                      ? TownSignVariant.BACK : TownSignVariant.FRONT);
    }
    if (this.street == null) {
      // Non-street signs are drawn white unless the entity has a color and the block is paintable;
      // `NONE` then uses the block's default color.
      this.previewTint = 0xFFFFFFFF;
      this.previewInk = this.previewConfig.berColor();
      if (this.sign instanceof IColorBlockEntity colored
              && this.previewState.getBlock() instanceof IPaintableBlock paintable) {
        PaintColor paint = colored.getColor();
        this.previewTint = paint == PaintColor.NONE
                ? paintable.getDefaultColor().getAsARGB()
                : paint.getTextureARGB();
      }
    }

    // Model width in block units: 1, or for street signs 1.625 when the back is rendered and 1.375
    // otherwise.
    float signWidth = this.street == null ? 1f
            : this.previewConfig.renderBack() ? 1.625f : 1.375f;
    // `modelScale` is pixels per block unit; e.g. a 162 px preview gives 144 px for a width of 1.
    float scaleWidth = (this.previewWidth - 18) / signWidth;
    // Street signs may scale up to twice the available preview height.
    float scaleHeight = this.street == null ? this.previewHeight - 30
            : (this.previewHeight - 30) * 2f;
    // Never below 1 px per unit.
    this.modelScale = Math.max(1f, Math.min(scaleWidth, scaleHeight));
    // The x scale is negated when drawing, so the block extends left of `modelX`; adding half a
    // unit plus the config's offset centers it.
    this.modelX = this.previewX + this.previewWidth * .5f
            + (.5f + this.previewConfig.xCenterOffset()) * this.modelScale;
    // Centers vertically in the area below the 23 px header, with street signs raised further.
    float raisedSign = this.street != null ? .75f : .5f;
    this.modelY = this.previewY + (this.previewHeight + 22) * .5f + raisedSign * this.modelScale;

    // Place the text anchor with the same rotations the sign model uses.
    float modelAngle = (float) Math.toRadians(this.previewConfig.yRot());
    boolean opposite = this.previewConfig.renderBack();
    double angle = Math.toRadians(this.previewConfig.yRot()
            + this.previewConfig.blockEntityRendererRotation().applyAsDouble(this.previewState)
            + (opposite ? 180 : 0));
    // Text runs along +x or −x, depending on the sign of this cosine after the full rotation.
    this.textDirection = (float) Math.cos(angle);
    // Offsets the rotated block's x extent; e.g. `yRot` 0 gives (1 + 0) * .5 = .5.
    float pivot = (float) (Math.cos(modelAngle) + Math.sin(modelAngle)) * .5f;
    this.textX = this.modelX - this.modelScale * (pivot + this.textDirection
            * (opposite ? -this.previewConfig.berX() : this.previewConfig.berX())
            + (float) Math.sin(angle) * this.previewConfig.berZ());
    // Lifts the anchor by half a block plus the config's text height.
    this.textY = this.modelY - this.modelScale * (.5f + this.previewConfig.berY());
  }

  @Override
  public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    // The window and preview come first so that the label and the widgets drawn by `super.render`
    // sit on top.
    renderWindow(graphics);
    renderPreview(graphics);
    if (this.street != null) {
      TEText.drawCenteredString(graphics, this.font, this.streetColorLabel,
              this.colorLabelX, TEText.centeredY(graphics, this.font, this.streetColorLabel,
                      this.colorLabelY, 13), 0xFFC3CDCE);
    }
    super.render(graphics, mouseX, mouseY, partialTicks);
  }

  private void renderPreview(GuiGraphics graphics) {
    TEPanel.draw(graphics, this.previewX, this.previewY, this.previewWidth, this.previewHeight);
    TEText.drawCenteredString(graphics, this.font, this.previewLabel,
            this.previewX + this.previewWidth * .5f,
            TEText.centeredY(graphics, this.font, this.previewLabel, this.previewY, 23),
            0xFFC3CDCE);
    // Clips the model and text to the panel interior below the header.
    graphics.enableScissor(this.previewX + 2, this.previewY + 23,
            this.previewX + this.previewWidth - 2, this.previewY + this.previewHeight - 2);
    // Flushes queued GUI drawing before switching to item lighting, and again before popping the
    // pose, so each batch uses its own state.
    graphics.flush();
    Lighting.setupForFlatItems();
    graphics.pose().pushPose();
    // Depth 100 puts the model above the panel; text is drawn at 105, in front of it.
    graphics.pose().translate(this.modelX, this.modelY, 100f);
    // Flip all axes to turn screen space into model space.
    graphics.pose().scale(-this.modelScale, -this.modelScale, -1f);
    graphics.pose().mulPose(Axis.YP.rotationDegrees(this.previewConfig.yRot()));
    BlockRenderDispatcher renderer = this.minecraft.getBlockRenderer();
    // The ARGB tint is split into RGB floats, with alpha ignored; the model is drawn full bright
    // with no overlay.
    renderer.getModelRenderer().renderModel(graphics.pose().last(),
            graphics.bufferSource().getBuffer(RenderType.entityCutoutNoCull(
                    InventoryMenu.BLOCK_ATLAS)),
            this.previewState, renderer.getBlockModel(this.previewState),
            ((this.previewTint >>> 16) & 0xFF) / 255f,
            ((this.previewTint >>> 8) & 0xFF) / 255f,
            (this.previewTint & 0xFF) / 255f, LightTexture.FULL_BRIGHT,
            OverlayTexture.NO_OVERLAY);
    graphics.flush();
    graphics.pose().popPose();
    Lighting.setupFor3DItems();

    // Converts the config's text units to pixels.
    float unit = this.modelScale / this.previewConfig.scale();
    String[] lines = draft();
    for (int i = 0; i < lines.length; ++i) {
      String line = lines[i];
      // Empty lines and layouts with zero width are skipped because they draw nothing.
      if (line.isEmpty()) {
        continue;
      }
      WritableSignLettering.Line lettering =
              WritableSignLettering.layout(this.font, line);
      int width = lettering.width();
      if (width == 0) {
        continue;
      }
      // Each line gets its own scale from the config, based on its measured width.
      float sx = this.previewConfig.scaleX(i, width);
      float sy = this.previewConfig.scaleY(i, width);
      graphics.pose().pushPose();
      // Shifts each line by its offset along the text direction and down to its baseline.
      graphics.pose().translate(
              this.textX - this.textDirection * this.previewConfig.lineData()[i].xOffset()
                      * this.modelScale,
              this.textY + this.previewConfig.baseline(i, sy) * unit, 105f);
      graphics.pose().scale(sx * unit, sy * unit, 1f);
      // Drawn at −width / 2 so the line is centered on the anchor; the ink is forced opaque.
      TEText.drawString(graphics, this.font, lettering.glyphs(), -width * .5f, 0f,
              this.previewInk | 0xFF000000, false);
      graphics.pose().popPose();
    }
    graphics.disableScissor();
  }

}
