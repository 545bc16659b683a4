/*
 * Lets the player edit a square one-bit pattern by painting cells with a pencil or eraser,
 * importing a PNG, or clearing it, then passes the result to the save callback on Done. Cells live
 * in bits as a packed bitset: cell y*SIZE+x is bit index&63 of word index>>>6. Button-0 presses
 * and drags go through paint, which has the brush stroke from the previous cell to the current
 * one. endStroke breaks that link on tool changes, scrolls, releases, clears and layout. init must
 * run before input or rendering, because it sets the layout fields and creates the buttons that
 * selectTool touches.
 */
package com.brarofen.trafficengine.client.screen;

import com.brarofen.trafficengine.client.gui.TEChrome;
import com.brarofen.trafficengine.client.gui.TEText;
import com.brarofen.trafficengine.client.gui.components.TEButton;
import com.brarofen.trafficengine.client.gui.components.TEIntegerSlider;
import com.brarofen.trafficengine.client.gui.components.TEPaintToolButton;
import com.brarofen.trafficengine.client.gui.components.TEPanel;
import com.brarofen.trafficengine.data.PixelBrush;
import com.brarofen.trafficengine.data.PixelPattern;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public final class PixelPatternScreen extends Screen
{
	private final Screen parent;
	private final Consumer<PixelPattern> save;
	/**
	 * Working pattern: clear and import replace it whole, painting changes it in place, and Done
	 * wraps it with PixelPattern.of.
	 */
	private long[] bits;
	private int left;
	private int top;
	private int cell;
	private int frameX;
	private int frameY;
	private int frameWidth;
	private int frameHeight;
	/**
	 * Previous painted cell, or -1 when no stroke is running, so that the next sample paints a
	 * single point instead of a line from an old cell.
	 */
	private int lastX = -1;
	private int lastY = -1;
	/**
	 * Kept across init, so a rebuilt layout restores the chosen tool through selectTool(erasing).
	 */
	private boolean erasing;
	/**
	 * Set only when a button-0 press lands on the grid, so a drag that began outside it never
	 * paints.
	 */
	private boolean painting;
	private TEPaintToolButton pencilButton;
	private TEPaintToolButton eraserButton;
	private final PixelBrush brush = new PixelBrush(8);
	private TEIntegerSlider sizeSlider;
	private String error;

	public PixelPatternScreen(Screen parent, PixelPattern pattern, Consumer<PixelPattern> save)
	{
		super(text("title"));
		this.parent = parent;
		bits = pattern.bits();
		this.save = save;
	}

	private static Component text(String key)
	{
		return Component.translatable("gui.trafficengine.stencil." + key);
	}

	@Override
	protected void init()
	{
		// Fits the grid into the height left after 144 pixels of chrome, clamped to 3..10 per
		// cell; with 16 cells, height 300 gives 156/16 = 9, and height 200 gives 3.
		cell = Math.max(3, Math.min(10, (height - 144) / PixelPattern.SIZE));
		endStroke();

		frameWidth = Math.min(340, width - 12);
		// Grid plus 132 pixels for the title, size slider and button row.
		frameHeight = PixelPattern.SIZE * cell + 132;
		frameX = (width - frameWidth) / 2;
		frameY = (height - frameHeight) / 2;
		left = width / 2 - 8 * cell;
		top = frameY + 76;
		pencilButton = addRenderableWidget(new TEPaintToolButton(
				left - 32, top, 22, false, button -> selectTool(false)));
		eraserButton = addRenderableWidget(new TEPaintToolButton(
				left - 32, top + 28, 22, true, button -> selectTool(true)));
		sizeSlider = addRenderableWidget(new TEIntegerSlider(
				width / 2 - 60, frameY + 42, 120, 1, 8, 1, brush.size(),
				value -> Component.translatable("gui.trafficengine.drawing.size", value),
				brush::setSize));
		// Must come after both tool buttons exist, since selectTool sets their selected state.
		selectTool(erasing);

		int y = top + PixelPattern.SIZE * cell + 12;
		// Four buttons share the frame width minus two 12-pixel margins and three 6-pixel gaps (42
		// in all); a 340-wide frame gives 298/4 = 74 each.
		int buttonWidth = (frameWidth - 42) / 4;
		int x = frameX + 12;
		addRenderableWidget(new TEButton(x, y, buttonWidth, 20,
				text("import"), button -> importPng()));
		addRenderableWidget(new TEButton(x + buttonWidth + 6, y, buttonWidth, 20,
				text("clear"), button ->
				{
					// Four empty words hold all 256 cells.
					bits = new long[4];
					endStroke();
				}));
		addRenderableWidget(new TEButton(x + (buttonWidth + 6) * 2, y, buttonWidth, 20,
				Component.translatable("gui.cancel"), button -> onClose()));
		addRenderableWidget(new TEButton(x + (buttonWidth + 6) * 3, y, buttonWidth, 20,
				Component.translatable("gui.done"), button ->
				{
					// Only Done calls save; Cancel and onClose return to the parent and drop the
					// edits.
					save.accept(PixelPattern.of(bits));
					minecraft.setScreen(parent);
				}).primary());
	}

	private void importPng()
	{
		try (MemoryStack stack = MemoryStack.stackPush())
		{
			// The filter pattern is a native UTF-8 string on the memory stack, which is popped
			// when the try block ends.
			String path = TinyFileDialogs.tinyfd_openFileDialog(
					text("import").getString(), null,
					stack.pointers(stack.UTF8("*.png")), "PNG", false);
			// A null path means the dialog was cancelled, which leaves the pattern and error as
			// they were.
			if (path == null)
				return;
			File file = new File(path);
			// Size limits are checked before decoding: first the file length, then the header
			// dimensions, so read(0) never allocates a huge image.
			if (file.length() > 4L * 1024 * 1024)
				throw new IOException("Image too large");
			try (ImageInputStream input = ImageIO.createImageInputStream(file))
			{
				Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
				if (!readers.hasNext())
					throw new IOException("Unsupported image");
				ImageReader reader = readers.next();
				try
				{
					reader.setInput(input);
					if (reader.getWidth(0) > 2048 || reader.getHeight(0) > 2048)
						throw new IOException("Image too large");
					BufferedImage image = reader.read(0);
					long[] imported = new long[4];
					// Sample a 16x16 grid; bright, mostly opaque pixels become set cells.
					for (int y = 0; y < PixelPattern.SIZE; y++)
						for (int x = 0; x < PixelPattern.SIZE; x++)
						{
							// Takes the top-left pixel of each block; for a 64-wide image, column
							// x=3 samples pixel 12.
							int color = image.getRGB(x * image.getWidth() / PixelPattern.SIZE,
									y * image.getHeight() / PixelPattern.SIZE);
							// Integer luminance with 299/587/114 weights over 1000: white gives
							// 255, pure red gives 76 and stays unset.
							int luminance = ((color >>> 16 & 255) * 299 +
									(color >>> 8 & 255) * 587 +
									(color & 255) * 114) / 1000;
							// The top byte is alpha, so at least half-opaque pixels qualify.
							if (color >>> 24 >= 128 && luminance >= 128)
							{
								int index = y * PixelPattern.SIZE + x;
								imported[index >>> 6] |= 1L << (index & 63);
							}
						}
					// Assigned only after the whole grid is sampled, so a failure keeps the old
					// pattern.
					bits = imported;
					error = null;
				}
				finally
				{
					reader.dispose();
				}
			}
		}
		catch (IOException | RuntimeException exception)
		{
			// Any I/O or runtime failure shows translated text instead; only a successful import
			// clears it.
			error = text("import_error").getString();
		}
	}

	private boolean paint(double mouseX, double mouseY, int button)
	{
		if (button != 0)
			return false;
		if (mouseX < left || mouseY < top ||
				mouseX >= left + PixelPattern.SIZE * cell || mouseY >= top + PixelPattern.SIZE * cell)
		{
			// Leaving the grid forgets the last cell, so coming back in does not draw a line
			// across the gap.
			lastX = lastY = -1;
			return false;
		}
		int nextX = (int)(mouseX - left) / cell;
		int nextY = (int)(mouseY - top) / cell;
		int previousX = lastX < 0 ? nextX : lastX;
		int previousY = lastY < 0 ? nextY : lastY;
		// The callback gets each covered cell index and sets or clears its bit depending on the
		// tool.
		brush.stroke(previousX, previousY, nextX, nextY, PixelPattern.SIZE, index ->
		{
			if (erasing)
				bits[index >>> 6] &= ~(1L << (index & 63));
			else
				bits[index >>> 6] |= 1L << (index & 63);
		});
		lastX = nextX;
		lastY = nextY;
		return true;
	}

	private void endStroke()
	{
		painting = false;
		lastX = lastY = -1;
	}

	private void selectTool(boolean eraser)
	{
		erasing = eraser;
		endStroke();
		pencilButton.setSelected(!eraser);
		eraserButton.setSelected(eraser);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontal,
			double delta)
	{
		// The hot area runs from the tool column and slider row down to the grid bottom; signum
		// turns one notch into a size change of one.
		if (mouseX >= left - 34 && mouseX < left + PixelPattern.SIZE * cell &&
				mouseY >= frameY + 40 && mouseY < top + PixelPattern.SIZE * cell)
		{
			sizeSlider.setIntValue(brush.size() + (int)Math.signum(delta));
			endStroke();
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, horizontal, delta);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button)
	{
		// Ends any prior stroke first, so a new press never links to an old cell.
		endStroke();
		if (button == 0 && paint(mouseX, mouseY, button))
		{
			painting = true;
			return true;
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button,
			double deltaX, double deltaY)
	{
		if (painting && button == 0)
		{
			paint(mouseX, mouseY, button);
			return true;
		}
		return super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button)
	{
		// Read before endStroke clears painting.
		boolean consumed = painting && button == 0;
		if (button == 0)
			endStroke();
		return super.mouseReleased(mouseX, mouseY, button) || consumed;
	}

	@Override
	public void onClose()
	{
		minecraft.setScreen(parent);
	}

	/**
	 * Left empty because render paints its own dimmed backdrop.
	 */
	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
	{
	}

	@Override
	public boolean isPauseScreen()
	{
		return false;
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
	{
		// Flushes between layers so each batch is drawn before the next one.
		graphics.flush();
		graphics.fill(0, 0, width, height, 0xD0181B22);
		TEChrome.draw(graphics, font, frameX, frameY, frameWidth,
				frameHeight, title);
		graphics.flush();

		graphics.pose().pushPose();
		// Raises the grid above the chrome, and the cells one unit above the grid backdrop.
		graphics.pose().translate(0.0F, 0.0F, 10.0F);
		graphics.fill(left - 2, top - 2, left + PixelPattern.SIZE * cell + 1,
				top + PixelPattern.SIZE * cell + 1, 0xFF10151B);
		graphics.flush();
		graphics.pose().translate(0.0F, 0.0F, 1.0F);
		for (int y = 0; y < PixelPattern.SIZE; y++)
			for (int x = 0; x < PixelPattern.SIZE; x++)
			{
				int index = y * PixelPattern.SIZE + x;
				// Set cells are gold; empty cells alternate two greys by the parity of x+y.
				int color = (bits[index >>> 6] & (1L << (index & 63))) != 0
						? 0xFFF5D771 :
						(x + y & 1) == 0 ? 0xFF333943 : 0xFF242A33;
				// Stops one pixel short on the right and bottom, leaving dark grid lines.
				graphics.fill(left + x * cell, top + y * cell,
						left + (x + 1) * cell - 1,
						top + (y + 1) * cell - 1, color);
			}
		if (mouseX >= left && mouseY >= top && mouseX < left + PixelPattern.SIZE * cell &&
				mouseY < top + PixelPattern.SIZE * cell)
		{
			// Outlines the brush footprint under the mouse, clipped to the grid; brush.start gives
			// the footprint's first cell.
			int brushLeft = brush.start((mouseX - left) / cell);
			int brushTop = brush.start((mouseY - top) / cell);
			int startX = Math.max(0, brushLeft);
			int startY = Math.max(0, brushTop);
			int endX = Math.min(PixelPattern.SIZE, brushLeft + brush.size());
			int endY = Math.min(PixelPattern.SIZE, brushTop + brush.size());
			TEPanel.outline(graphics, left + startX * cell, top + startY * cell,
					(endX - startX) * cell, (endY - startY) * cell, 0xFFF2C45C);
		}
		graphics.flush();
		graphics.pose().popPose();
		// The buttons span top+16*cell+12 to +32, so the error line at +35 sits just under them.
		if (error != null)
			TEText.drawCenteredString(graphics, font, error,
					width / 2, top + 16 * cell + 35, 0xFFFF7777);

		// Drawn last so the widgets appear above the custom layers.
		super.render(graphics, mouseX, mouseY, partialTick);
	}
}
