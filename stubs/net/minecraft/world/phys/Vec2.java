// Stand-in for the host (Minecraft 1.21.1): a float 2D vector.
package net.minecraft.world.phys;

public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0.0F, 0.0F);
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vec2 scale(float f) { return new Vec2(x * f, y * f); }
    public float dot(Vec2 o) { return x * o.x + y * o.y; }
    public Vec2 add(Vec2 o) { return new Vec2(x + o.x, y + o.y); }
    public Vec2 add(float f) { return new Vec2(x + f, y + f); }
    public Vec2 negated() { return new Vec2(-x, -y); }
    public float length() { return (float) Math.sqrt(x * x + y * y); }
    public float lengthSquared() { return x * x + y * y; }
    public float distanceToSqr(Vec2 o) { float dx = o.x - x, dy = o.y - y; return dx * dx + dy * dy; }
    public Vec2 normalized() { float l = length(); return l < 1.0E-4F ? ZERO : new Vec2(x / l, y / l); }
    public boolean equals(Vec2 o) { return x == o.x && y == o.y; }
    @Override public String toString() { return "(" + x + ", " + y + ")"; }
}
