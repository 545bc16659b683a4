/*
 * Returns a block state with its diagonal placement switched off, for the five sign, light,
 * separator and panel block types checked here. Each block class declares its own DIAGONAL
 * property, so each needs its own instanceof check and setValue call.
 */
package com.brarofen.trafficengine.block.data;

import com.brarofen.trafficengine.block.BikeLaneSeparatorBlock;
import com.brarofen.trafficengine.block.ChevronPanelBlock;
import com.brarofen.trafficengine.block.RoadInformationSignBlock;
import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.TrafficSignBlock;

import net.minecraft.world.level.block.state.BlockState;

public final class PlacementParticles {
    private PlacementParticles() {
    }

    public static BlockState straight(BlockState state) {
        if (state.getBlock() instanceof TrafficSignBlock) {
            return state.setValue(TrafficSignBlock.DIAGONAL, false);
        }
        if (state.getBlock() instanceof TrafficLightBlock) {
            return state.setValue(TrafficLightBlock.DIAGONAL, false);
        }
        if (state.getBlock() instanceof RoadInformationSignBlock) {
            return state.setValue(RoadInformationSignBlock.DIAGONAL, false);
        }
        if (state.getBlock() instanceof BikeLaneSeparatorBlock) {
            return state.setValue(BikeLaneSeparatorBlock.DIAGONAL, false);
        }
        if (state.getBlock() instanceof ChevronPanelBlock) {
            return state.setValue(ChevronPanelBlock.DIAGONAL, false);
        }
        // Any other block has no diagonal flag known here, so the same state object comes back
        // unchanged.
        return state;
    }
}
