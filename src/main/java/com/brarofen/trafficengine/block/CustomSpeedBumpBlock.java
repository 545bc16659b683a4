package com.brarofen.trafficengine.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2769;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/**
 * A FACING-aware speed bump whose shape follows the road axis it spans.
 *
 * <p>Caller passes both an NS shape (where {@code FACING.getAxis() == Z})
 * and an EW shape (where {@code FACING.getAxis() == X}). The outline and
 * collision shapes swap based on the FACING property so the hitbox always
 * lines up with the visible mesh.
 */
public class CustomSpeedBumpBlock extends class_2383 {

    /** Shape used when the FACING axis is X. */
    private final class_265 shapeEW;
    /** Shape used when the FACING axis is Z. */
    private final class_265 shapeNS;

    /** Construct with a per-axis-orientation shape pair. */
    public CustomSpeedBumpBlock(class_4970.class_2251 properties,
                                 class_265 shapeNS,
                                 class_265 shapeEW) {
        super(properties);
        // Sets a default FACING because both shape methods read FACING on every state, including
        // ones not made by placement.
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
        this.shapeNS = shapeNS;
        this.shapeEW = shapeEW;
    }

    /** Pick the per-FACING outline shape so the hitbox matches the mesh. */
    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        class_2350 dir = state.method_11654(field_11177);
        // Both facings along Z use shapeNS; both facings along X use shapeEW.
        return dir.method_10166() == class_2350.class_2351.field_11051 ? shapeNS : shapeEW;
    }

    /**
     * The collision shape uses the same axis rule as the outline above. Change both together or
     * the hitbox and collision will disagree.
     */
    @Override
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return state.method_11654(field_11177).method_10166() == class_2350.class_2351.field_11051
                ? shapeNS : shapeEW;
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // FACING comes straight from the context's method_8042 with no reversal, unlike
        // DelineatorBlock.
        return method_9564().method_11657(field_11177, context.method_8042());
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // FACING must be registered here, or the default state and both shape lookups on
        // field_11177 would fail.
        builder.method_11667(field_11177);
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        // The codec carries no fields. It always yields this same instance, so the shape pair is
        // never serialized.
        return MapCodec.unit(this);
    }
}
