/*
 * Thins out, re-textures and reshapes the particles produced when blocks break or are hit. The
 * destroy wrapper picks a keep ratio, numerator over denominator, by block type, plus a
 * replacement sprite for railings that PedestrianRailingParticles supports. It stores these in
 * fields, runs vanilla destroy, then restores the earlier values. The add hook reads those fields
 * to swap sprites and drop particles, so it only acts while a destroy is in progress. Two
 * ModifyVariable hooks replace the state used by crack and the particle shape used by destroy.
 */
package com.brarofen.trafficengine.mixin;

import com.brarofen.trafficengine.block.AsphaltSpeedBumpBlock;
import com.brarofen.trafficengine.block.BikeLaneSeparatorBlock;
import com.brarofen.trafficengine.block.BoomBarrierBlock;
import com.brarofen.trafficengine.block.BoomBarrierPartBlock;
import com.brarofen.trafficengine.block.ConcreteBarrierBlock;
import com.brarofen.trafficengine.block.CurvedTrafficPoleBlock;
import com.brarofen.trafficengine.block.DoubleSidedTrafficSignBlock;
import com.brarofen.trafficengine.block.GuardrailBlock;
import com.brarofen.trafficengine.block.LedDeviceBlock;
import com.brarofen.trafficengine.block.LedDevicePartBlock;
import com.brarofen.trafficengine.block.RetractableBarrierBlock;
import com.brarofen.trafficengine.block.RoadBarrierFenceBlock;
import com.brarofen.trafficengine.block.RoadInformationSignBlock;
import com.brarofen.trafficengine.block.SlopedPedestrianRailingBlock;
import com.brarofen.trafficengine.block.TrafficBarrelBlock;
import com.brarofen.trafficengine.block.TrafficBollardBlock;
import com.brarofen.trafficengine.block.TrafficConeBlock;
import com.brarofen.trafficengine.block.TrafficIslandBollardBlock;
import com.brarofen.trafficengine.block.TrafficLightBlock;
import com.brarofen.trafficengine.block.TrafficLightRequestButtonBlock;
import com.brarofen.trafficengine.block.TrafficSignBlock;
import com.brarofen.trafficengine.block.WarningLightBlock;
import com.brarofen.trafficengine.block.data.PlacementParticles;
import com.brarofen.trafficengine.client.PedestrianRailingParticles;
import com.brarofen.trafficengine.registry.ModBlockTags;
import com.brarofen.trafficengine.registry.ModBlocks;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.TerrainParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ParticleEngine.class)
public class ParticleEngineMixin {
    @Shadow private ClientLevel level;
    /**
     * The keep ratio: out of each run of denominator particles, numerator are kept. The idle value
     * 1/1 keeps every particle.
     */
    @Unique private int trafficengine$breakParticleNumerator = 1;
    @Unique private int trafficengine$breakParticleDenominator = 1;
    /**
     * Counts the particles offered to add during the current destroy. It is reset to zero when
     * each destroy starts.
     */
    @Unique private int trafficengine$breakParticleIndex;
    /**
     * The sprite applied to terrain particles of the current destroy, or null when no swap is
     * wanted.
     */
    @Unique private TextureAtlasSprite trafficengine$railingSprite;

    @WrapMethod(method = "destroy")
    private void trafficengine$reduceDestruction(BlockPos pos, BlockState state, Operation<Void> original) {
        // The state from PlacementParticles.straight replaces the argument, so the type checks
        // below, original.call and the shape hook all see it.
        state = PlacementParticles.straight(state);
        // All four fields are saved here and restored in the finally block. A destroy nested
        // inside another, or one that throws, therefore leaves the outer call's settings intact,
        // and a top-level call leaves the idle values behind.
        TextureAtlasSprite previousSprite = trafficengine$railingSprite;
        // The railing texture is looked up in the block atlas only when PedestrianRailingParticles
        // supports this state. Otherwise null disables the swap.
        trafficengine$railingSprite = PedestrianRailingParticles.supports(state)
                ? Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                        .apply(PedestrianRailingParticles.texture(state))
                : null;
        int previousNumerator = trafficengine$breakParticleNumerator;
        int previousDenominator = trafficengine$breakParticleDenominator;
        int previousIndex = trafficengine$breakParticleIndex;
        // Resetting to 1/1 means a block matched by no branch keeps every particle. The branches
        // form an else-if chain, so only the first match sets the ratio.
        trafficengine$breakParticleNumerator = 1;
        trafficengine$breakParticleDenominator = 1;
        if (state.getBlock() instanceof TrafficLightRequestButtonBlock
                || state.getBlock() instanceof WarningLightBlock) {
            trafficengine$breakParticleDenominator = 4;
        } else if (state.getBlock() instanceof CurvedTrafficPoleBlock) {
            trafficengine$breakParticleDenominator = 2;
        } else if (state.getBlock() instanceof LedDevicePartBlock) {
            trafficengine$breakParticleDenominator = 8;
        } else if (state.getBlock() instanceof LedDeviceBlock display
                && display.getDeviceType().isTrafficDisplay()) {
            // Larger traffic displays keep fewer particles.
            trafficengine$breakParticleDenominator = display.getDeviceType().getDisplaySize() > 2 ? 8 : 4;
        } else if (state.getBlock().getClass() == TrafficConeBlock.class
                || state.getBlock() instanceof TrafficBarrelBlock) {
            // The cone test compares exact classes, so subclasses of TrafficConeBlock skip this
            // branch, whereas any TrafficBarrelBlock subtype takes it.
            trafficengine$breakParticleDenominator = 4;
        } else if (state.getBlock() instanceof TrafficBollardBlock) {
            trafficengine$breakParticleDenominator = 2;
        } else if (state.getBlock() instanceof RetractableBarrierBlock) {
            trafficengine$breakParticleNumerator = 3;
            trafficengine$breakParticleDenominator = 10;
        } else if (state.getBlock() instanceof RoadBarrierFenceBlock
                || state.getBlock() instanceof ConcreteBarrierBlock
                || state.getBlock() instanceof GuardrailBlock) {
            // With 7/20, the filter in add keeps indices 0, 3, 6, 9, 12, 15 and 18 of every
            // twenty.
            trafficengine$breakParticleNumerator = 7;
            trafficengine$breakParticleDenominator = 20;
        } else if (state.getBlock() instanceof BoomBarrierBlock) {
            trafficengine$breakParticleNumerator = 9;
            trafficengine$breakParticleDenominator = 32;
        } else if (state.getBlock() instanceof TrafficIslandBollardBlock
                || state.getBlock() instanceof BoomBarrierPartBlock) {
            trafficengine$breakParticleDenominator = 2;
        } else if (state.is(ModBlockTags.REDUCED_BREAK_PARTICLES)) {
            // Show about 60 %; the first particle always spawns.
            trafficengine$breakParticleNumerator = 3;
            trafficengine$breakParticleDenominator = 5;
        }
        // These two adjustments run after the chain and scale whatever ratio it chose. Doubling
        // the denominator halves the kept share, so 1/1 becomes 1/2.
        if (state.getBlock() instanceof DoubleSidedTrafficSignBlock) {
            trafficengine$breakParticleDenominator *= 2;
        }
        if (state.getBlock() instanceof TrafficSignBlock) {
            // Signs keep a further 13/20 of the chosen rate.
            trafficengine$breakParticleNumerator *= 13;
            // For example, a 3/5 base becomes 39/100.
            trafficengine$breakParticleDenominator *= 20;
        }
        // Starting at zero makes the first particle index 0. Since 0 times any numerator modulo
        // the denominator is 0, which is below a numerator of at least one, that first particle is
        // always kept.
        trafficengine$breakParticleIndex = 0;
        try {
            // The wrapped destroy receives the substituted state, not the caller's.
            original.call(pos, state);
        } finally {
            trafficengine$breakParticleNumerator = previousNumerator;
            trafficengine$breakParticleDenominator = previousDenominator;
            trafficengine$breakParticleIndex = previousIndex;
            trafficengine$railingSprite = previousSprite;
        }
    }

    @Inject(method = "add(Lnet/minecraft/client/particle/Particle;)V", at = @At("HEAD"), cancellable = true)
    private void trafficengine$skipSomeBreakParticles(Particle particle, CallbackInfo callback) {
        // The sprite swap runs before the keep check and touches only TerrainParticle particles.
        if (trafficengine$railingSprite != null
                && particle instanceof TerrainParticle) {
            ((ParticleSpriteAccessor) particle).trafficengine$setSprite(trafficengine$railingSprite);
        }
        // A denominator of 1 means no thinning, and in that case the index is not advanced.
        // Outside destroy the fields hold their restored values, which begin at 1/1, so ordinary
        // particles always pass here.
        if (trafficengine$breakParticleDenominator == 1) {
            return;
        }
        // Keeps numerator out of every denominator particles, spread evenly.
        int index = trafficengine$breakParticleIndex++ % trafficengine$breakParticleDenominator;
        // For 3/5 the products modulo 5 are 0, 3, 1, 4, 2 for indices 0 to 4. Indices 0, 2 and 4
        // are kept and indices 1 and 3 are dropped. With a numerator of 1, only index 0 of each
        // run passes.
        if ((index * trafficengine$breakParticleNumerator) % trafficengine$breakParticleDenominator
                >= trafficengine$breakParticleNumerator) {
            callback.cancel();
        }
    }

    /**
     * Replaces the first BlockState local stored in crack with its PlacementParticles.straight
     * form, so hit particles use the same kind of substituted state as destroy.
     */
    @ModifyVariable(method = "crack", at = @At("STORE"), ordinal = 0)
    private BlockState trafficengine$straightHitParticles(BlockState state) {
        return PlacementParticles.straight(state);
    }

    /**
     * Replaces the first VoxelShape local stored in destroy. pos and state are destroy's own
     * arguments, so state is the one the wrapper passed on.
     */
    @ModifyVariable(method = "destroy", at = @At("STORE"), ordinal = 0)
    private VoxelShape trafficengine$useStraightDestructionShape(
            VoxelShape shape, BlockPos pos, BlockState state
    ) {
        if (state.getBlock() instanceof CurvedTrafficPoleBlock) {
            // Curved poles always use the fixed shape from CurvedTrafficPoleBlock, whatever their
            // state.
            return CurvedTrafficPoleBlock.destructionShape();
        }
        if (state.getBlock() instanceof SlopedPedestrianRailingBlock) {
            // Sloped railings take the shape of a state that straightParticleState builds from the
            // default pedestrian railing state and this state.
            return PedestrianRailingParticles
                    .straightParticleState(ModBlocks.PEDESTRIAN_RAILING.get().defaultBlockState(), state)
                    .getShape(this.level, pos);
        }
        // Diagonal traffic lights use their non-diagonal state's shape at the same position.
        // hasProperty is checked before DIAGONAL is read.
        if (state.getBlock() instanceof TrafficLightBlock
                && state.hasProperty(TrafficLightBlock.DIAGONAL)
                && state.getValue(TrafficLightBlock.DIAGONAL)) {
            return state.setValue(TrafficLightBlock.DIAGONAL, false)
                    .getShape(this.level, pos);
        }
        if (state.getBlock() instanceof RoadInformationSignBlock
                && state.getValue(RoadInformationSignBlock.DIAGONAL)) {
            return state.setValue(RoadInformationSignBlock.DIAGONAL, false)
                    .getShape(this.level, pos);
        }
        // Signs clear both DIAGONAL and POST_MOUNTED whenever either one is set.
        if (state.getBlock() instanceof TrafficSignBlock
                && (state.getValue(TrafficSignBlock.DIAGONAL)
                || state.getValue(TrafficSignBlock.POST_MOUNTED))) {
            return state.setValue(TrafficSignBlock.DIAGONAL, false)
                    .setValue(TrafficSignBlock.POST_MOUNTED, false)
                    .getShape(this.level, pos);
        }
        if (state.getBlock() instanceof BikeLaneSeparatorBlock) {
            return BikeLaneSeparatorBlock.destructionShape(state);
        }
        if (state.getBlock() instanceof AsphaltSpeedBumpBlock) {
            return AsphaltSpeedBumpBlock.destructionShape(state);
        }
        // Any other block keeps the shape vanilla computed.
        return shape;
    }
}
