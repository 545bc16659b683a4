/*
 * Holds a house-number sign's paint colour alongside the writable sign text, and builds the text
 * render config from it. getRenderConfig builds the config lazily and caches it in renderConfig.
 * The text colour is white or black, depending on how bright the panel face is. setColor and
 * loadAdditional clear that cache when the colour really changes, so the next render call rebuilds
 * it. On the client, either path also requests a block update so the sign is redrawn.
 */
package com.brarofen.trafficengine.block.entity;

import com.brarofen.trafficengine.block.HouseNumberSignBlock;
import com.brarofen.trafficengine.block.data.IColorBlockEntity;
import com.brarofen.trafficengine.data.PaintColor;
import com.brarofen.trafficengine.data.SignTextConfig;
import com.brarofen.trafficengine.registry.ModBlockEntities;
import com.brarofen.trafficengine.util.ColorValue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;

public class HouseNumberSignBlockEntity extends WritableTrafficSignBlockEntity implements IColorBlockEntity {
    /**
     * Shared base layout for every instance; each entity derives its own coloured config from it
     * through withColor.
     */
    private static final SignTextConfig.WritableSignConfig CONFIG = new SignTextConfig.WritableSignConfig(
            new SignTextConfig.ConfiguredLineData[] {new SignTextConfig.ConfiguredLineData(
                    0.0F, 1F / 32F, new Vec2(1.0F, 1.0F), new Vec2(3.0F, 3.0F), 0.5F, 3.0F, 0)},
            false, 0, 120, 96, 0, 0, 0, -0.45F, SignTextConfig::facingRotation, 0
    );
    private PaintColor color = PaintColor.NONE;
    /**
     * Null means stale or not yet built; getRenderConfig rebuilds it on its next call.
     */
    private SignTextConfig.WritableSignConfig renderConfig;

    protected HouseNumberSignBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public HouseNumberSignBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HOUSE_NUMBER_SIGN_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public SignTextConfig.WritableSignConfig getRenderConfig() {
        if (renderConfig == null) {
            // An unpainted sign takes the block's default panel colour, not the texture colour of
            // NONE.
            ColorValue face = color == PaintColor.NONE ? HouseNumberSignBlock.DEFAULT_PANEL_COLOR : color.getTextureColor();
            // Text colour is chosen to contrast with the panel face colour.
            int textColor = ColorValue.pickBasedOnBrightness(
                    face, ColorValue.WHITE, ColorValue.BLACK, 0.5f).getAsARGB();
            renderConfig = CONFIG.withColor(textColor);
        }
        return renderConfig;
    }

    @Override
    public void loadAdditional(CompoundTag compound, HolderLookup.Provider provider) {
        // Captured before super runs so a colour change in the incoming tag can be detected
        // afterwards.
        final PaintColor previousColor = this.color;
        super.loadAdditional(compound, provider);
        // A tag without the key reads as index 0, because getInt returns 0 for a missing key.
        this.color = PaintColor.getByIndex(compound.getInt("color"));
        if (previousColor != this.color) {
            renderConfig = null;
        }
        // Only the client asks for a redraw here; a reload with an unchanged colour sends nothing.
        if (previousColor != this.color && level != null && level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putInt("color", this.color.getIndex());
        super.saveAdditional(tag, provider);
    }

    @Override
    public void setColor(PaintColor color) {
        // Repainting with the same colour returns here, so the cache stays valid and no sync or
        // redraw is sent.
        if (this.color == color) return;
        this.color = color;
        renderConfig = null;
        notifyUpdate();
        if (level != null && level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public PaintColor getColor() {
        return this.color;
    }
}
