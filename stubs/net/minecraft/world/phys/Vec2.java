// Stand-in for the host (Minecraft 1.21.1): a float 2D vector.
package net.minecraft.world.phys;

public class Vec2 {
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vec2 add(Vec2 o) { return new Vec2(x + o.x, y + o.y); }
    public Vec2 add(float f) { return new Vec2(x + f, y + f); }
    public float length() { return (float) Math.sqrt(x * x + y * y); }
    @Override public String toString() { return "(" + x + ", " + y + ")"; }
}
