/*
 * Item whose stack data drives the blueprint workflow: selection corners, selection dimension,
 * stored plan, placing flag, copy count, spacing, placement mode and a revision counter. Sneak-use
 * in air or on a block clears the selection. Plain use in air opens the client screen. On a block,
 * server-side use either records corners, capturing through BlueprintPlacement once the second
 * corner is set, or starts placement at the computed anchor when Placing is true. Each handler
 * reads the tag through data and writes it back with ItemData.set.
 */
package com.brarofen.trafficengine.blueprint;

import com.brarofen.trafficengine.client.ClientWrapper;
import com.brarofen.trafficengine.util.ItemData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Handheld tool for selecting, capturing and placing blueprints. */
public final class BlueprintToolItem extends Item {
    /**
     * One tool per stack, so its data belongs to a single item.
     */
    public BlueprintToolItem(){super(new Item.Properties().stacksTo(1));}
    public static Component text(String k,Object...a){return Component.translatable("gui.trafficengine.blueprint."+k,a);}
    /**
     * Always returns a tag normalised to a single plan in slot 0, empty when the stack has none.
     */
    public static CompoundTag data(ItemStack s){CompoundTag t=ItemData.get(s);return singlePlan(t==null?new CompoundTag():t);}
    /** One blueprint per tool: moves the chosen slot's plan into slot 0 and removes the other slots. */
    public static CompoundTag singlePlan(CompoundTag t) { int slot=Mth.clamp(t.getInt("Slot"),0,3); if(slot!=0&&t.contains("Plan"+slot)) t.put("Plan0",t.getCompound("Plan"+slot)); for(int i=1;i<4;i++) t.remove("Plan"+i); t.putInt("Slot",0); return t; }
    /**
     * Removes the stored plan as well as the corners; the incremented Revision marks the change
     * and Placing is turned off.
     */
    public static void clearSelection(CompoundTag t){t.remove("First");t.remove("Second");t.remove("SelectionDimension");t.remove("Plan0");t.putInt("Revision",t.getInt("Revision")+1);t.putBoolean("Placing",false);}
    /** Returns true when the corner completes a selection that is ready to capture. */
    public static boolean selectCorner(CompoundTag t,BlockPos pos,String dimension){boolean complete=t.contains("First")&&!t.contains("Second")&&dimension.equals(t.getString("SelectionDimension"));if(complete)t.putLong("Second",pos.asLong());else{clearSelection(t);t.putLong("First",pos.asLong());t.putString("SelectionDimension",dimension);}t.putBoolean("Placing",false);return complete;}
    /**
     * With SLOTS equal to 1 this always yields 0.
     */
    public static int slot(CompoundTag t){return Mth.clamp(t.getInt("Slot"),0,BlueprintPlan.SLOTS-1);}
    public static BlueprintPlan selected(CompoundTag t){return BlueprintPlan.load(t.getCompound("Plan"+slot(t)));}
    /**
     * A missing value reads as 0 and becomes 1 copy; values above 32 become 32.
     */
    public static int copies(CompoundTag t){return Mth.clamp(t.getInt("Copies"),1,BlueprintPlan.MAX_COPIES);}
    /**
     * Defaults to 8 when no Spacing key is stored, since a stored 0 is a valid gap.
     */
    public static int spacing(CompoundTag t){return t.contains("Spacing")?Mth.clamp(t.getInt("Spacing"),0,BlueprintPlan.MAX_SPACING):8;}
    /**
     * Values 4 and 5 are vertical; anything else uses its low two bits as a horizontal 2D data
     * value, so 6 acts as 2.
     */
    public static Direction direction(int value){return value==4?Direction.UP:value==5?Direction.DOWN:Direction.from2DDataValue(value&3);}
    public static int mode(CompoundTag t){return Mth.clamp(t.getInt("PlacementMode"),0,2);}
    /**
     * Mode 2 places at the clicked block itself; modes 0 and 1 place in the neighbouring block on
     * the clicked face.
     */
    public static BlockPos anchor(CompoundTag t,BlockPos clicked,Direction face){return mode(t)==2?clicked:clicked.relative(face);}
    public static void message(Player p,String k,Object...a){p.displayClientMessage(text(k,a),true);}
    /**
     * Clearing runs only on the server; the screen opens only on the client.
     */
    @Override public InteractionResultHolder<ItemStack> use(Level world,Player p,InteractionHand h){if(p.isShiftKeyDown()){if(!world.isClientSide){ItemStack s=p.getItemInHand(h); CompoundTag t=data(s); clearSelection(t); ItemData.set(s,t); message(p,"selection_cleared");}} else if(world.isClientSide) ClientWrapper.showBlueprintScreen(p.getItemInHand(h)); return InteractionResultHolder.sidedSuccess(p.getItemInHand(h),world.isClientSide);}
    /**
     * The client returns SUCCESS without changes so the server decides. Non-server players or
     * players who may not build get FAIL, as does a corner click on a block the player may not
     * interact with.
     */
    @Override public InteractionResult useOn(UseOnContext c){Player p=c.getPlayer(); if(p==null)return InteractionResult.PASS; if(c.getLevel().isClientSide)return InteractionResult.SUCCESS; if(!(p instanceof ServerPlayer server)||!p.mayBuild())return InteractionResult.FAIL; ItemStack s=c.getItemInHand(); CompoundTag t=data(s); if(p.isShiftKeyDown()){clearSelection(t);ItemData.set(s,t);message(p,"selection_cleared");return InteractionResult.SUCCESS;} if(!t.getBoolean("Placing")){BlockPos pos=c.getClickedPos(); if(!c.getLevel().mayInteract(p,pos))return InteractionResult.FAIL; String dim=c.getLevel().dimension().location().toString(); boolean ready=selectCorner(t,pos,dim); ItemData.set(s,t); if(ready){BlueprintPlacement.capture(server,s);server.containerMenu.broadcastChanges();}else message(p,"first",pos.getX(),pos.getY(),pos.getZ());} else BlueprintPlacement.start(server,s,anchor(t,c.getClickedPos(),c.getClickedFace())); return InteractionResult.SUCCESS;}
    @Override public void appendHoverText(ItemStack s,TooltipContext c,List<Component> lines,TooltipFlag f){lines.add(text("usage").copy().withStyle(ChatFormatting.GRAY));}
}
