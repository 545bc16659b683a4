/*
 * Keeps a town sign's back lines alongside the front lines handled by the superclass, and supplies
 * a fixed render layout for each face. getTownSignRenderConfig picks the back or front layout by
 * side, while getRenderConfig always returns the front one. The back lines are blanked in the
 * constructor and replaced as a whole by setBackTexts, which calls notifyUpdate only on a real
 * change. They are stored under the keys back0, back1 and so on.
 */
package com.brarofen.trafficengine.block.entity;

import com.brarofen.trafficengine.block.TownSignBlock;
import com.brarofen.trafficengine.data.SignTextConfig;
import com.brarofen.trafficengine.data.WritableSignText;
import com.brarofen.trafficengine.registry.ModBlockEntities;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;

/**
 * The lines of a town sign: the front face holds the town name and three smaller lines, the back
 * face two lines. Black text on the 4-pixel panel, each face 2 pixels off the centre.
 */
public class TownSignBlockEntity extends WritableTrafficSignBlockEntity {
    private static final SignTextConfig.ConfiguredLineData NAME_LINE = new SignTextConfig.ConfiguredLineData(
            0.0F, -0.25F, new Vec2(1.0F, 1.0F), new Vec2(2.0F, 2.0F), 0.875F, 2.0F, 0);
    private static final SignTextConfig.ConfiguredLineData SMALL_LINE = new SignTextConfig.ConfiguredLineData(
            0.0F, -0.25F, new Vec2(0.5F, 0.5F), new Vec2(1.0F, 1.0F), 0.875F, 1.0F, 0);
    private static final SignTextConfig.ConfiguredLineData BACK_LINE = new SignTextConfig.ConfiguredLineData(
            0.0F, -0.2F, new Vec2(1.0F, 1.0F), new Vec2(1.5F, 1.5F), 0.875F, 1.5F, 0);

    /**
     * The front face is one NAME_LINE followed by the same SMALL_LINE layout three times, all
     * sharing the static line objects.
     */
    private static final SignTextConfig.WritableSignConfig FRONT_CONFIG = new SignTextConfig.WritableSignConfig(
            new SignTextConfig.ConfiguredLineData[]{NAME_LINE, SMALL_LINE, SMALL_LINE, SMALL_LINE},
            false, 0, 120, 96, 0, 0, 0, -0.13F, SignTextConfig::facingRotation, 0);
    /** The back face is the front layout turned half round. */
    private static final SignTextConfig.WritableSignConfig BACK_CONFIG = new SignTextConfig.WritableSignConfig(
            new SignTextConfig.ConfiguredLineData[]{BACK_LINE, BACK_LINE},
            false, 0, 120, 96, 0, 0, 0, -0.13F, state -> SignTextConfig.facingRotation(state) + 180, 0);

    /**
     * Sized by WritableSignText.BACK_LINES, and each index holds a non-null string after
     * construction, setBackTexts or loading.
     */
    private final String[] back = new String[WritableSignText.BACK_LINES];

    public TownSignBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TOWN_SIGN_BLOCK_ENTITY.get(), pos, state);
        // Starts every back line as an empty string, so getBackText and saveAdditional never meet
        // null.
        Arrays.fill(back, "");
    }

    @Override
    public SignTextConfig.WritableSignConfig getRenderConfig() {
        return FRONT_CONFIG;
    }

    public SignTextConfig.WritableSignConfig getBackRenderConfig() {
        return BACK_CONFIG;
    }

    public SignTextConfig.WritableSignConfig getTownSignRenderConfig(TownSignBlock.ETownSignSide side) {
        return side == TownSignBlock.ETownSignSide.BACK ? BACK_CONFIG : FRONT_CONFIG;
    }

    public String getBackText(int line) {
        // Out-of-range lines read as empty instead of throwing; for example, getBackText(-1) and
        // getBackText(back.length) both give "".
        return line >= 0 && line < back.length ? back[line] : "";
    }

    /** Missing entries blank their line, as setTexts does for the front. */
    public void setBackTexts(String[] messages) {
        boolean changed = false;
        for (int i = 0; i < back.length; i++) {
            String value = i < messages.length && messages[i] != null ? messages[i] : "";
            changed |= !value.equals(back[i]);
            back[i] = value;
        }
        // notifyUpdate is called once after the loop, and only when some line differs, so writing
        // the same text again skips it.
        if (changed) notifyUpdate();
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // A missing key reads as an empty string, so a tag without back lines clears them.
        for (int i = 0; i < back.length; i++) back[i] = tag.getString("back" + i);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        for (int i = 0; i < back.length; i++) tag.putString("back" + i, back[i]);
    }
}
