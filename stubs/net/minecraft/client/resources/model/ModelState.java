// Stand-in for the host (Minecraft 1.21.1): the rotation a model is baked with.
package net.minecraft.client.resources.model;

import com.mojang.math.Transformation;

public interface ModelState {
    default Transformation getRotation() { return Transformation.identity(); }
}
