/*
 * Turns a square pattern mask into painted spans along each horizontal block edge, given as
 * fractions from 0 to 1 of the edge length. Built-in patterns are PNG resources that are read once
 * per id and cached as 16 lists, one for each facing and edge pair. Custom pixel patterns are
 * scanned again on every call, with no cache. Both paths use one scanner, which rotates the mask a
 * quarter turn for each facing step before it walks the chosen edge.
 */
package com.brarofen.trafficengine.item;

import com.brarofen.trafficengine.data.PixelPattern;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

import net.minecraft.core.Direction;

/** Reads painted spans along block edges from pattern masks; a pixel is ink when its alpha is at least 128. */
final class RoadPatternEdges {
	record Span(double from, double to) {
		double center() { return (from + to) * 0.5; }
		double width() { return to - from; }
	}

	private interface Mask { boolean painted(int x, int y); }
	private static final Map<Integer, List<List<Span>>> CATALOG = new ConcurrentHashMap<>();
	private static final String ASSETS = "/assets/trafficengine/textures/block/patterns/";
	private RoadPatternEdges() {}

	/** Profiles are indexed by facing, then edge, each in N, E, S, W order. */
	static List<Span> catalog(int id, Direction facing, Direction edge) {
		// Ids outside 1 to 317 get no spans and never touch the cache or the resources.
		if (id <= 0 || id >= 318) return List.of();
		// A failed read gives an empty list, and that list is cached too, so a missing or
		// unreadable image is not read again.
		var profiles = CATALOG.computeIfAbsent(id, RoadPatternEdges::read);
		return profiles.isEmpty() ? List.of() : profiles.get(index(facing) * 4 + index(edge));
	}

	static List<Span> custom(PixelPattern pattern, Direction facing, Direction edge) {
		// This pattern is scanned on every call; nothing is cached.
		return spans(PixelPattern.SIZE, index(facing), index(edge), pattern::pixel);
	}

	private static List<List<Span>> read(int id) {
		try (InputStream source = RoadPatternEdges.class.getResourceAsStream(ASSETS + id + ".png")) {
			if (source == null) return List.of();
			try (var input = new MemoryCacheImageInputStream(source)) {
				Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
				if (!readers.hasNext()) return List.of();
				ImageReader reader = readers.next();
				BufferedImage image;
				try {
					reader.setInput(input, true, true);
					int size = reader.getWidth(0);
					// Images that are not square, or that are wider than 64 pixels, are rejected
					// before their pixels are decoded.
					if (size != reader.getHeight(0) || size > 64) return List.of();
					image = reader.read(0);
				} finally {
					// The reader is disposed whether or not decoding succeeds, and the streams
					// close with the try blocks.
					reader.dispose();
				}
				List<List<Span>> profiles = new ArrayList<>(16);
				// Filling with turns in the outer loop gives the facing-major order that catalog's
				// index arithmetic expects.
				for (int turns = 0; turns < 4; turns++)
					for (int side = 0; side < 4; side++)
						profiles.add(spans(image.getWidth(), turns, side, (x, y) -> image.getRGB(x, y) >>> 24 >= 128));
				return List.copyOf(profiles);
			}
		} catch (IOException ignored) { return List.of(); }
	}

	private static List<Span> spans(int size, int turns, int side, Mask mask) {
		List<Span> spans = new ArrayList<>(2);
		int start = -1;
		for (int position = 0; position < size; position++) {
			// Side 0 walks the top row from left to right, and side 2 the bottom row. Side 1 walks
			// the right column from top to bottom, and side 3 the left column.
			int x = side == 1 ? size - 1 : side == 3 ? 0 : position;
			int y = side == 2 ? size - 1 : side == 0 ? 0 : position;
			// Each turn maps (x, y) to (y, size - 1 - x), so with size 16 and one turn, top-row
			// pixel (5, 0) is read from (0, 10).
			for (int turn = 0; turn < turns; turn++) { int oldX = x; x = y; y = size - 1 - oldX; }
			if (mask.painted(x, y)) {
				if (start < 0) start = position;
			} else if (start >= 0) {
				// A run ends, exclusive, at the first unpainted position, so on a 16-pixel edge,
				// ink at 4 through 7 gives Span(0.25, 0.5).
				spans.add(new Span(start / (double) size, position / (double) size));
				start = -1;
			}
		}
		// A run still open at the last pixel closes at 1.0.
		if (start >= 0) spans.add(new Span(start / (double) size, 1.0));
		return List.copyOf(spans);
	}

	/**
	 * Vertical directions have no edge index, so they throw.
	 */
	private static int index(Direction direction) { return switch (direction) { case NORTH -> 0; case EAST -> 1; case SOUTH -> 2; case WEST -> 3; default -> throw new IllegalArgumentException("A road edge must be horizontal"); }; }
}
