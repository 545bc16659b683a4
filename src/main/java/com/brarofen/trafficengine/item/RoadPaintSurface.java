package com.brarofen.trafficengine.item;

import java.util.function.IntPredicate;

/**
 * Finds the road surface under a cell of a batch route that climbs or falls.
 */
final class RoadPaintSurface {
    private RoadPaintSurface() {}

    /**
     * Tries the cell's own Y first, then heights ever further from it within the route's Y span and
     * one block beyond; null when none passes.
     */
    static Integer height(RoadPaintPlan.Cell cell, RoadPaintPlan.Cell first, RoadPaintPlan.Cell last, IntPredicate test) {
        int low = Math.min(first.y(), last.y()) - 1, high = Math.max(first.y(), last.y()) + 1;
        for (int step = 0; cell.y() - step >= low || cell.y() + step <= high; step++) {
            if (cell.y() + step <= high && test.test(cell.y() + step)) return cell.y() + step;
            if (step > 0 && cell.y() - step >= low && test.test(cell.y() - step)) return cell.y() - step;
        }
        return null;
    }
}
