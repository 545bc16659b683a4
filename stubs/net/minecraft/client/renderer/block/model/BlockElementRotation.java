// Stand-in for the host (Minecraft 1.21.1): an element's rotation about an origin (in blocks).
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;
import org.joml.Vector3f;

public record BlockElementRotation(Vector3f origin, Direction.Axis axis, float angle, boolean rescale) {}
