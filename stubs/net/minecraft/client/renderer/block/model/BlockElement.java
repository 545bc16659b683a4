// Stand-in for the host (Minecraft 1.21.1): the model-element reader, with the angle check SmoothModelRotationMixin replaces.
package net.minecraft.client.renderer.block.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class BlockElement {
    protected static class Deserializer {
        private float getAngle(JsonObject json) {
            float angle = json.get("angle").getAsFloat();
            if (angle != 0.0F && Math.abs(angle) != 22.5F && Math.abs(angle) != 45.0F) {
                throw new JsonParseException("Invalid rotation " + angle + " found, only -45/-22.5/0/22.5/45 allowed");
            }
            return angle;
        }
    }
}
