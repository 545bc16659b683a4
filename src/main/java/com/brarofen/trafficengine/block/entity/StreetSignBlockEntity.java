/*
 * Street sign block entity that adds a paint colour to a writable traffic sign and chooses its
 * text layout by whether the block is wall mounted. The layout is built lazily from one of two
 * fixed configurations, tinted with a text colour derived from the paint, and cached until the
 * colour or the mounting changes. The colour is saved in NBT as an index, and changes are pushed
 * out through notifyUpdate.
 */
package com.brarofen.trafficengine.block.entity;

import com.brarofen.trafficengine.block.StreetSignBlock;
import com.brarofen.trafficengine.block.data.IColorBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.data.SignTextConfig;
import com.brarofen.trafficengine.registry.ModBlockEntities;
import com.brarofen.trafficengine.util.ColorValue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec2;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.core.HolderLookup;

public class StreetSignBlockEntity extends WritableTrafficSignBlockEntity implements IColorBlockEntity {

    /**
     * Layout used when the sign is not wall mounted; its rotation is the facing rotation plus 90.
     */
    private static final SignTextConfig.WritableSignConfig POST_CONFIG = new SignTextConfig.WritableSignConfig(
            new SignTextConfig.ConfiguredLineData[]{
                    new SignTextConfig.ConfiguredLineData(0.0F, -0.25F, new Vec2(1.0F, 1.0F), new Vec2(2.5F, 2.5F), 1.375F, 1.0F, 0)
            },

            true, 0.09375F, 120.0F, 96.0F, 90.0F,
            0.09375F,
            0.0F, 0.034F, state -> 90 + SignTextConfig.facingRotation(state), 0
    );

    /**
     * Layout for wall-mounted signs, using the facing rotation unchanged.
     */
    private static final SignTextConfig.WritableSignConfig WALL_CONFIG = new SignTextConfig.WritableSignConfig(
            new SignTextConfig.ConfiguredLineData[]{
                    new SignTextConfig.ConfiguredLineData(0.0F, -0.25F, new Vec2(1.0F, 1.0F), new Vec2(2.5F, 2.5F), 1.125F, 1.0F, 0)
            },

            false, 0.0F, 120.0F, 96.0F, 0.0F,
            0.0F,
            0.0F, -0.421875F, SignTextConfig::facingRotation, 0
    );


    private PaintColor color = PaintColor.NONE;
    /**
     * Cached layout, null until first built or after a colour change clears it.
     */
    private SignTextConfig.WritableSignConfig renderConfig;
    /**
     * Mounting the cache was built for, compared with the current block state to spot a change.
     */
    private boolean renderedOnWall;

    protected StreetSignBlockEntity(BlockEntityType<?> type, BlockPos pos,
                                    BlockState blockState) {
        super(type, pos, blockState);
    }

    public StreetSignBlockEntity(BlockPos pos, BlockState blockState) {
        this(ModBlockEntities.STREET_SIGN_BLOCK_ENTITY.get(), pos, blockState);
    }

    @Override
    public SignTextConfig.WritableSignConfig getRenderConfig() {
        boolean onWall = getBlockState().getValue(StreetSignBlock.WALL_MOUNTED);
        // Rebuild when there is no cache or WALL_MOUNTED has flipped since it was built; colour
        // changes reach this branch because other methods null renderConfig.
        if (renderConfig == null || renderedOnWall != onWall) {
            renderedOnWall = onWall;
            renderConfig = (onWall ? WALL_CONFIG : POST_CONFIG).withColor(textColor(color));
        }
        return renderConfig;
    }

    /**
     * Unpainted signs use the default panel colour as their face; the text is white or black,
     * chosen by comparing the face colour's brightness against a 0.5 threshold.
     */
    public static int textColor(PaintColor color) {
        ColorValue face = color == PaintColor.NONE ? StreetSignBlock.DEFAULT_PANEL_COLOR : color.getTextureColor();
        return ColorValue.pickBasedOnBrightness(face, ColorValue.WHITE, ColorValue.BLACK, 0.5F).getAsARGB();
    }

    /**
     * Parses the sign data from NBT format.
     */
    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        // Captured before the super call so a colour change made by this load can be detected.
        PaintColor previousColor = color;
        super.loadAdditional(tag, provider);
        // Any numeric tag type is accepted. If the key is missing, the colour goes back to
        // NONE.
        color = tag.contains("color", Tag.TAG_ANY_NUMERIC) ? PaintColor.getByIndex(tag.getInt("color")) : PaintColor.NONE;
        if (previousColor != color) {
            renderConfig = null;
        }
        // On the client, a colour change triggers a block update so the sign is redrawn with the
        // new tint.
        if (previousColor != color && level != null && level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(),
                    Block.UPDATE_ALL);
        }
    }

    /**
     * Saves the sign data in NBT format.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // Stored as the enum index; loadAdditional maps it back with getByIndex.
        tag.putInt("color", color.getIndex());
    }

    @Override
    public void setColor(PaintColor color) {
        // Null messages leave the text as it is, so only the paint is applied.
        setSignData(null, color);
    }

    /**
     * A null argument keeps that part unchanged. updateTexts runs only for non-null messages, and
     * its boolean result counts as a text change. Example: same paint and unchanged text leave
     * both flags false, so nothing is marked dirty or resent.
     */
    public void setSignData(String[] messages, PaintColor paint) {
        boolean textChanged = messages != null && updateTexts(messages);
        boolean paintChanged = paint != null && this.color != paint;

        if (paintChanged) {
            this.color = paint;
            renderConfig = null;
            // The client redraws locally, while the server side relies on notifyUpdate below.
            if (level != null && level.isClientSide) {
                level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }
        if (textChanged || paintChanged) {
            notifyUpdate();
        }
    }

    @Override
    public PaintColor getColor() {
        return color;
    }


}
