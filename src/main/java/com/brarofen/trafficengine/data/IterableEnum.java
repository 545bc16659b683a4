package com.brarofen.trafficengine.data;

/**
 * An enum whose constants can be stepped through in order.
 */
public interface IterableEnum<E extends Enum<E>> {
    E[] getValues();

    /**
     * The constant after this one, wrapping to the first after the last.
     */
    @SuppressWarnings("unchecked")
    default E next() {
        E[] values = getValues();
        return values[(((Enum<E>) this).ordinal() + 1) % values.length];
    }
}
