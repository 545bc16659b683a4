// Stand-in for the host (Minecraft 1.21.1): how two shapes combine cell by cell.
package net.minecraft.world.phys.shapes;

@FunctionalInterface
public interface BooleanOp {
    BooleanOp ONLY_SECOND = (a, b) -> b && !a;
    BooleanOp ONLY_FIRST = (a, b) -> a && !b;
    BooleanOp NOT_SAME = (a, b) -> a != b;
    BooleanOp SECOND = (a, b) -> b;
    BooleanOp FIRST = (a, b) -> a;
    BooleanOp OR = (a, b) -> a || b;

    boolean apply(boolean first, boolean second);
}
