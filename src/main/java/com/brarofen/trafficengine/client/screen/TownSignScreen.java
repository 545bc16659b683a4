package com.brarofen.trafficengine.client.screen;

import com.brarofen.trafficengine.block.TownSignBlock;
import com.brarofen.trafficengine.block.WritableTrafficSign;
import com.brarofen.trafficengine.block.entity.TownSignBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;

/** The writing screen of a town sign, opened on the face the player stands in front of. */
public final class TownSignScreen extends WritableTrafficSignScreen {
    public TownSignScreen(TownSignBlockEntity sign, Player viewer) {
        super(sign, facingSide(sign, viewer));
    }

    /** The front faces FACING, so a player on that side of the centre sees the front. */
    private static TownSignBlock.ETownSignSide facingSide(TownSignBlockEntity sign, Player viewer) {
        Direction facing = sign.getBlockState().getValue(WritableTrafficSign.FACING);
        BlockPos pos = sign.getBlockPos();
        double along = (viewer.getX() - pos.getX() - 0.5) * facing.getStepX()
                + (viewer.getZ() - pos.getZ() - 0.5) * facing.getStepZ();
        return along < 0 ? TownSignBlock.ETownSignSide.BACK : TownSignBlock.ETownSignSide.FRONT;
    }
}
