package com.brarofen.trafficengine.block;

import com.brarofen.trafficengine.util.PortingInteractions;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2498;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_3619;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_9062;

/**
 * One segment of a boom barrier's arm. It stores only its offset from the master block, and every
 * lookup resolves the master through masterPos.
 */
public class BoomBarrierPartBlock extends class_2248
{
	public static final class_2753 FACING = BoomBarrierBlock.FACING;
	public static final class_2746 VERTICAL = class_2746.method_11825("vertical");
	/**
	 * The range starts at 1 because masterPos offsets by INDEX, and an index of 0 would resolve to
	 * the part's own position.
	 */
	public static final class_2758 INDEX = class_2758.method_11867("index", 1, 16);
	/**
	 * Indexed as [horizontal index of FACING][0 horizontal, 1 vertical][0 inner segment, 1 last
	 * segment].
	 */
	private static final class_265[][][] SHAPES = new class_265[4][2][2];

	static
	{
		for (class_2350 direction : class_2350.class_2353.field_11062)
		{
			for (int end = 0; end < 2; end++)
			{
				// The last segment is cut short. The north horizontal box spans z 6.5 to 16
				// instead of 0 to 16, and vertical boxes stop at y 14 instead of 16.
				boolean terminal = end == 1;
				class_265 horizontal = switch (direction)
				{
					case field_11043 -> method_9541(10.75D, 11.5D, terminal ? 6.5D : 0.0D, 13.25D, 13.5D, 16.0D);
					case field_11035 -> method_9541(2.75D, 11.5D, 0.0D, 5.25D, 13.5D, terminal ? 9.5D : 16.0D);
					case field_11039 -> method_9541(terminal ? 6.5D : 0.0D, 11.5D, 2.75D, 16.0D, 13.5D, 5.25D);
					default -> method_9541(0.0D, 11.5D, 10.75D, terminal ? 9.5D : 16.0D, 13.5D, 13.25D);
				};
				class_265 vertical = switch (direction)
				{
					case field_11043 -> method_9541(10.75D, 0.0D, 7.0D, 13.25D, terminal ? 14.0D : 16.0D, 9.0D);
					case field_11035 -> method_9541(2.75D, 0.0D, 7.0D, 5.25D, terminal ? 14.0D : 16.0D, 9.0D);
					case field_11039 -> method_9541(7.0D, 0.0D, 2.75D, 9.0D, terminal ? 14.0D : 16.0D, 5.25D);
					default -> method_9541(7.0D, 0.0D, 10.75D, 9.0D, terminal ? 14.0D : 16.0D, 13.25D);
				};
				// method_10161 yields 0 to 3 for the four directions in field_11062, so every
				// first-level slot gets filled.
				SHAPES[direction.method_10161()][0][end] = horizontal;
				SHAPES[direction.method_10161()][1][end] = vertical;
			}
		}
	}

	public static class_2338 masterPos(class_2338 pos, class_2680 state)
	{
		// A vertical part sits INDEX blocks above its master. A horizontal part sits INDEX blocks
		// along FACING, so the master is found by going back the opposite way. With INDEX 3, the
		// master is 3 blocks behind.
		return state.method_11654(VERTICAL) ? pos.method_10087(state.method_11654(INDEX)) : pos.method_10079(state.method_11654(FACING).method_10153(), state.method_11654(INDEX));
	}

	public BoomBarrierPartBlock()
	{
		super(class_4970.class_2251.method_9637().method_9632(3.0F).method_9626(class_2498.field_11533).method_22488().method_9624().method_42327().method_50012(class_3619.field_15972));
		method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043).method_11657(VERTICAL, false).method_11657(INDEX, 1).method_11657(BoomBarrierBlock.OPEN, false));
	}

	@Override
	public class_2464 method_9604(class_2680 state)
	{
		return class_2464.field_11455;
	}

	@Override
	public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context)
	{
		// A part is solid only when its orientation matches the barrier: vertical parts when OPEN,
		// horizontal parts when closed.
		if (state.method_11654(VERTICAL) != state.method_11654(BoomBarrierBlock.OPEN))
			return class_259.method_1073();
		class_2338 masterPos = masterPos(pos, state);
		// Only a full class_1937 level is checked with method_8477. Other views are read directly.
		if (level instanceof class_1937 world && !world.method_8477(masterPos))
			return class_259.method_1073();
		class_2680 masterState = level.method_8320(masterPos);
		// A part with no master, or beyond the master's current arm length, is left over and has
		// no shape.
		if (!(masterState.method_26204() instanceof BoomBarrierBlock) || state.method_11654(INDEX) > BoomBarrierBlock.length(masterState))
			return class_259.method_1073();
		// The segment whose INDEX equals the arm length uses the shortened terminal box.
		return SHAPES[state.method_11654(FACING).method_10161()][state.method_11654(VERTICAL) ? 1 : 0][state.method_11654(INDEX) == BoomBarrierBlock.length(masterState) ? 1 : 0];
	}

	@Override
	public class_2680 method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player)
	{
		if (!level.field_9236)
		{
			// Breaking any part removes the arm through the master. INDEX - 1 turns the 1-based
			// index into the 0-based form passed to removeArm.
			class_2338 masterPos = masterPos(pos, state);
			class_2680 masterState = level.method_8320(masterPos);
			if (masterState.method_26204() instanceof BoomBarrierBlock)
				BoomBarrierBlock.removeArm(level, masterPos, masterState, player, class_1268.field_5808, state.method_11654(INDEX) - 1, true);
		}
		return super.method_9576(level, pos, state, player);
	}

	@Override
	public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean movedByPiston)
	{
		// The master is only notified when this block is really replaced. A state change to
		// another state of this same block does nothing.
		super.method_9536(state, level, pos, newState, movedByPiston);
		if (!level.field_9236 && !newState.method_27852(this))
		{
			class_2338 masterPos = masterPos(pos, state);
			class_2680 masterState = level.method_8320(masterPos);
			// Leftover parts past the arm length are ignored. The master gets a tick 1 step later
			// instead of being updated inside this removal.
			if (masterState.method_26204() instanceof BoomBarrierBlock && state.method_11654(INDEX) <= BoomBarrierBlock.length(masterState))
				level.method_39279(masterPos, masterState.method_26204(), 1);
		}
	}

	public class_1269 use(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 result)
	{
		class_2338 masterPos = masterPos(pos, state);
		class_2680 masterState = level.method_8320(masterPos);
		// Interaction is handled entirely by the master, using its own state and position. It
		// passes when no barrier is there.
		return masterState.method_26204() instanceof BoomBarrierBlock barrier ? barrier.use(masterState, level, masterPos, player, hand, result) : class_1269.field_5811;
	}

	@Override
	public class_2680 method_9598(class_2680 state, class_2470 rotation)
	{
		return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
	}

	@Override
	public class_2680 method_9569(class_2680 state, class_2415 mirror)
	{
		return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder)
	{
		// OPEN is shared with BoomBarrierBlock so a part can mirror the barrier's open state for
		// its shape.
		builder.method_11667(FACING, VERTICAL, INDEX, BoomBarrierBlock.OPEN);
	}

	@Override
	protected MapCodec<? extends class_2248> method_53969()
	{
		return MapCodec.unit(this);
	}

	@Override
	protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 result)
	{
		return PortingInteractions.forItem(use(state, level, pos, player, hand, result));
	}
}
