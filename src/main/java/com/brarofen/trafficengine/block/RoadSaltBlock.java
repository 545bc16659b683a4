package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.block.entity.EmptyBlockEntity;
import com.brarofen.trafficengine.config.ModCommonConfig;
import com.brarofen.trafficengine.data.IterableEnum;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1928;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2498;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_2769;
import net.minecraft.class_3481;
import net.minecraft.class_3542;
import net.minecraft.class_3611;
import net.minecraft.class_3619;
import net.minecraft.class_3726;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

/**
 * Thin layer whose block entity exists only to tick. On the server it acts on one nearby block at
 * a time and wears down through qualities.
 */
public class RoadSaltBlock extends class_2237 {
    public static final class_2754<RoadSaltBlock.RoadSaltQuality> QUALITY = class_2754.method_11850("quality", RoadSaltBlock.RoadSaltQuality.class);

    public RoadSaltBlock() {
        super(class_4970.class_2251.method_9637().method_9618().method_22488().method_9634().method_9618().method_50012(class_3619.field_15971).method_42327().method_9626(class_2498.field_11529));
        this.method_9590((class_2680) ((class_2680) this.field_10647.method_11664()).method_11657(QUALITY, RoadSaltQuality.FRESH));
    }

    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // A full-width layer one pixel high.
        return class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 1, 16.0);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> pBuilder) {
        super.method_9515(pBuilder);
        pBuilder.method_11667(QUALITY);
    }


    public class_2680 method_9559(class_2680 pState, class_2350 pFacing, class_2680 pFacingState, class_1936 pLevel, class_2338 pCurrentPos, class_2338 pFacingPos) {
        // Support is only rechecked for updates from below. Without a sturdy top face beneath, the
        // layer becomes air.
        return pFacing == class_2350.field_11033 && !this.method_9558(pState, pLevel, pCurrentPos) ? class_2246.field_10124.method_9564() : pState;
    }

    public boolean method_9558(class_2680 state, class_4538 levelReader, class_2338 pos) {
        class_2338 blockpos = pos.method_10074();
        class_2680 blockstate = levelReader.method_8320(blockpos);
        return this.canSurviveOn(levelReader, blockpos, blockstate);
    }

    private boolean canSurviveOn(class_1922 reader, class_2338 pos, class_2680 state) {
        return state.method_26206(reader, pos, class_2350.field_11036);
    }

    public boolean method_22358(class_2680 pState, class_3611 pFluid) {
        return true;
    }

    public boolean method_9616(class_2680 pState, class_1750 pUseContext) {
        return true;
    }

    public class_2464 method_9604(class_2680 pState) {
        // Returns a normal model render type so the block is drawn even though it carries a block
        // entity.
        return class_2464.field_11458;
    }

    public class_2586 method_10123(class_2338 pPos, class_2680 pState) {
        return new EmptyBlockEntity(pPos, pState);
    }

    public <T extends class_2586> class_5558<T> method_31645(class_1937 pLevel, class_2680 pState, class_2591<T> pBlockEntityType) {
        // The ticker exists only on the server. The client gets null.
        return !pLevel.field_9236 ? (level,pos, state, blockEntity) -> {
            int randTicks = level.method_8450().method_20746(class_1928.field_19399).method_20763();
            // Chance per tick is 1 in SPEED*3*(index+1)/randomTickSpeed, using integer division.
            // Example: 10*3*1/3 gives 1 in 10. A random tick speed of 0 stops the salt.
            if (randTicks > 0 && level.method_8409().method_43048(ModCommonConfig.ROAD_SALT_SPEED.get()*3*(pState.method_11654(QUALITY).getIndex() + 1) / randTicks) == 0) {
                List<class_2338> blocks = new ArrayList<>();
                // The iterator reuses one mutable position, so each one is copied. The cube spans
                // -R..+R in x and z, but only up to +1 in y.
                class_2338.method_10097(pos.method_10069(-ModCommonConfig.ROAD_SALT_RANGE.get(), -ModCommonConfig.ROAD_SALT_RANGE.get(), -ModCommonConfig.ROAD_SALT_RANGE.get()), pos.method_10069(ModCommonConfig.ROAD_SALT_RANGE.get(), 1, ModCommonConfig.ROAD_SALT_RANGE.get())).iterator().forEachRemaining(position -> {
                    blocks.add(new class_2338(position));
                });
                // Shuffling makes the first matching block a random one.
                Collections.shuffle(blocks);

                // Act on the first block in range, in shuffled order, that the salt can affect
                Iterator<class_2338> iterator = blocks.iterator();
                // The list always holds at least pos itself, so the first next() has an element.
                do {
                    class_2338 blockpos = iterator.next();
                    // Manhattan distance trims the cube to an octahedron. Example with R = 2:
                    // (1,1,0) is kept and (2,1,0) is skipped.
                    if (blockpos.method_19455(pos) <= ModCommonConfig.ROAD_SALT_RANGE.get()) {
                        if (level.method_8320(blockpos).method_27852(class_2246.field_10477) || level.method_8320(blockpos).method_27852(class_2246.field_10295)) {
                            class_2248.method_9497(state, level, blockpos);
                            level.method_8650(blockpos, false);
                            // A negative preservation value means the salt never wears. Otherwise
                            // the wear chance is 1 in P*(index+1). Example: P = 4 at MUDDY gives 1
                            // in 8.
                            if (ModCommonConfig.ROAD_SALT_PRESERVATION.get() >= 0 && level.method_8409().method_43048((ModCommonConfig.ROAD_SALT_PRESERVATION.get()) * (pState.method_11654(QUALITY).getIndex() + 1)) == 0) {
                                var quality = level.method_8320(pos).method_11654(QUALITY).next();
                                // A next quality with index 0 removes the block instead of storing
                                // that quality.
                                if (quality.getIndex() == 0)
                                    level.method_8650(pos, false);
                                else
                                    level.method_8501(pos, pState.method_11657(QUALITY, quality));
                            }
                            // Each successful tick changes at most one block.
                            return;
                        }
                        // Damage rules are tried in order, and each returns after making a single
                        // change.
                        if (ModCommonConfig.ROAD_SALT_DAMAGE.get()) {
                            if (level.method_8320(blockpos).method_26164(class_3481.field_29822) && !level.method_8320(blockpos).method_27852(class_2246.field_10253)) {
                                level.method_8501(blockpos, class_2246.field_10253.method_9564());
                                return;
                            }
                            if (level.method_8320(blockpos).method_26164(class_3481.field_15480) || level.method_8320(blockpos).method_26164(class_3481.field_20341)) {
                                level.method_8650(blockpos, false);
                                return;
                            }
                            if (!level.method_8320(blockpos).method_27852(class_2246.field_10428) && level.method_8320(blockpos).method_26164(class_3481.field_15462)) {
                                level.method_8501(blockpos, class_2246.field_10428.method_9564());
                                return;
                            }
                        }
                    }
                } while (iterator.hasNext());
            }
        } : null;
    }

    /**
     * The index scales both the tick bound and the wear bound, so worse quality acts less often
     * and wears more slowly.
     */
    public enum RoadSaltQuality implements class_3542, IterableEnum<RoadSaltQuality> {
        FRESH(0, "fresh"),
        MUDDY(1, "muddy"),
        DILUTED(2, "diluted");

        private final int index;
        private final String name;

        RoadSaltQuality(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public int getIndex() {
            return this.index;
        }

        public String getName() {
            return this.name;
        }

        public String method_15434() {
            return this.name;
        }

        @Override
        public RoadSaltQuality[] getValues() {
            return values();
        }
    }

    protected MapCodec<? extends class_2237> method_53969() {
        // The codec always yields this same block instance.
        return MapCodec.unit(this);
    }
}
