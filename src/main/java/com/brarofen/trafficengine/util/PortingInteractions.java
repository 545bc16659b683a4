/*
 * Converts an InteractionResult into the matching ItemInteractionResult so a block-style result
 * can be returned from item interaction code.
 */
package com.brarofen.trafficengine.util;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;

public final class PortingInteractions {
    private PortingInteractions() {}

    /**
     * A null result makes the switch throw NullPointerException.
     */
    public static ItemInteractionResult forItem(InteractionResult result) {
        // SUCCESS and SUCCESS_NO_ITEM_USED both give SUCCESS; every other constant maps to its own
        // value.
        return switch (result) {
            case InteractionResult.SUCCESS, InteractionResult.SUCCESS_NO_ITEM_USED -> ItemInteractionResult.SUCCESS;
            case InteractionResult.CONSUME -> ItemInteractionResult.CONSUME;
            case InteractionResult.CONSUME_PARTIAL -> ItemInteractionResult.CONSUME_PARTIAL;
            case InteractionResult.FAIL -> ItemInteractionResult.FAIL;
            // PASS lets the block's default interaction run instead of ending the item use.
            case InteractionResult.PASS -> ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        };
    }
}
