package com.brarofen.trafficengine.block.data;

import com.brarofen.trafficengine.block.entity.ColoredBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

/**
 * Base for paintable blocks: every subclass gets a ColoredBlockEntity unless it overrides
 * method_10123.
 */
public abstract class ColorableBlock extends class_2237 implements IPaintableBlock {
    public ColorableBlock(class_4970.class_2251 pProperties) {
        super(pProperties);
    }

    @Override
    public void method_9606(class_2680 pState, class_1937 pLevel, class_2338 pPos, class_1657 pPlayer) {
        onRemoveColor(pState, pLevel, pPos, pPlayer);
    }

    @Override
    public class_2464 method_9604(class_2680 pState) {
        return class_2464.field_11458;
    }

    @Override
    public class_2586 method_10123(class_2338 pPos, class_2680 pState) {
        return new ColoredBlockEntity(pPos, pState);
    }

    /**
     * The codec holds no fields and always yields this same instance, so no block properties are
     * encoded.
     */
    protected MapCodec<? extends class_2237> method_53969() {
        return MapCodec.unit(this);
    }
}
