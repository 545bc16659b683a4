// Stand-in for the host (Minecraft 1.21.1): one face of a model element (EmissiveFaceMixin adds its data here).
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public record BlockElementFace(Direction cullForDirection, int tintIndex, String texture, BlockFaceUV uv) {}
