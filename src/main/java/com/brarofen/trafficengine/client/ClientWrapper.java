/*
 * Static helpers that each build a settings screen for a block, item or sign and hand it to
 * Minecraft.getInstance().setScreen, plus a queue of Runnables. scheduleRenderTask may add to the
 * queue from any thread, and runAllScheduledRenderTasks drains it in the order tasks were added.
 * The class cannot be instantiated and keeps no state besides that queue.
 */
package com.brarofen.trafficengine.client;

import com.brarofen.trafficengine.block.entity.RoadInformationSignBlockEntity;
import com.brarofen.trafficengine.block.entity.TownSignBlockEntity;
import com.brarofen.trafficengine.block.entity.WritableTrafficSignBlockEntity;
import com.brarofen.trafficengine.client.screen.BlueprintScreen;
import com.brarofen.trafficengine.client.screen.ChevronPanelScreen;
import com.brarofen.trafficengine.client.screen.PaintBrushScreen;
import com.brarofen.trafficengine.client.screen.RoadInformationSignScreen;
import com.brarofen.trafficengine.client.screen.TownSignScreen;
import com.brarofen.trafficengine.client.screen.TrafficLightConfigScreen;
import com.brarofen.trafficengine.client.screen.WarningLightScreen;
import com.brarofen.trafficengine.client.screen.WritableTrafficSignScreen;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Client-only entry points that common code calls behind {@code level.isClientSide}: they open the
 * settings screens, and run the render tasks queued for the end of the client tick.
 */
public final class ClientWrapper {
    /**
     * A ConcurrentLinkedQueue lets other threads add tasks without locking while the draining
     * thread polls.
     */
    private static final Queue<Runnable> RENDER_TASKS = new ConcurrentLinkedQueue<>();

    private ClientWrapper() {
    }

    public static void showBlueprintScreen(ItemStack stack) {
        Minecraft.getInstance().setScreen(new BlueprintScreen(stack));
    }

    public static void showChevronPanelSettings(Level level, BlockPos pos) {
        Minecraft.getInstance().setScreen(new ChevronPanelScreen(level, pos));
    }

    public static void showWarningLightSettings(Level level, BlockPos pos) {
        Minecraft.getInstance().setScreen(new WarningLightScreen(level, pos));
    }

    public static void showWritableSignScreen(WritableTrafficSignBlockEntity sign) {
        // Town signs get their own screen, which also takes the local player; every other writable
        // sign uses the general sign screen.
        Minecraft.getInstance().setScreen(sign instanceof TownSignBlockEntity town
                ? new TownSignScreen(town, Minecraft.getInstance().player)
                : new WritableTrafficSignScreen(sign));
    }

    public static void showRoadInformationSignScreen(RoadInformationSignBlockEntity sign) {
        Minecraft.getInstance().setScreen(new RoadInformationSignScreen(sign));
    }

    public static void showPaintBrushScreen(ItemStack brush, InteractionHand hand) {
        Minecraft.getInstance().setScreen(new PaintBrushScreen(brush, hand));
    }

    /**
     * face selects which signal face at pos the screen edits.
     */
    public static void showTrafficLightConfigScreen(Level level, BlockPos pos, int face) {
        Minecraft.getInstance().setScreen(new TrafficLightConfigScreen(level, pos, face));
    }

    /** Queues a task for the end of the current client tick, on the render thread. */
    public static void scheduleRenderTask(Runnable task) {
        RENDER_TASKS.add(task);
    }

    public static void runAllScheduledRenderTasks() {
        Runnable task;
        // Polls until the queue is empty, so a task queued by another task during this loop runs
        // in the same call rather than waiting.
        while ((task = RENDER_TASKS.poll()) != null) {
            task.run();
        }
    }
}
