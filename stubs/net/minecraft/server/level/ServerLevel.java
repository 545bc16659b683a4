// Stand-in for the host (Minecraft 1.21.1): a server level: scheduled block ticks, random ticks, block-entity tickers, time, and block changes sent to the watching clients.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.BooleanSupplier;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final PriorityQueue<ScheduledTick> blockTicks = new PriorityQueue<>();
    private final Set<ScheduledTick> scheduled = new HashSet<>();
    private long subTickCount;

    /**
     * This stub has no tick priority. The game orders due ticks by trigger time, then priority,
     * then schedule order, so every tick here acts as normal priority, which is what the game's
     * scheduleTick(pos, block, delay) uses.
     */
    private record ScheduledTick(BlockPos pos, Block block, long triggerTick, long subTickOrder) implements Comparable<ScheduledTick> {
        @Override
        public int compareTo(ScheduledTick other) {
            int byTime = Long.compare(triggerTick, other.triggerTick);
            return byTime != 0 ? byTime : Long.compare(subTickOrder, other.subTickOrder);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ScheduledTick other && other.pos.equals(pos) && other.block == block;
        }

        @Override
        public int hashCode() { return pos.hashCode() * 31 + System.identityHashCode(block); }
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.registryAccess(), server.getGameRules());
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public ServerChunkCache getChunkSource() { return chunkSource; }

    @Override
    public List<ServerPlayer> players() { return players; }

    public void setDayTime(long time) { dayTime = time; }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        chunkSource.blockChanged(pos);
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        ScheduledTick tick = new ScheduledTick(pos.immutable(), block, gameTime + delay, subTickCount++);
        if (scheduled.add(tick)) blockTicks.add(tick);
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        runBlockTicks();
        tickRandomly();
        tickBlockEntities();
    }

    private void runBlockTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        // All due ticks run, with no cap. The game runs at most 65536 scheduled block ticks per
        // level tick and also runs fluid ticks, which this stub does not.
        while (!blockTicks.isEmpty() && blockTicks.peek().triggerTick <= gameTime) {
            ScheduledTick tick = blockTicks.poll();
            scheduled.remove(tick);
            due.add(tick);
        }
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos);
            if (state.is(tick.block)) state.tick(this, tick.pos, random);
        }
    }

    private void tickRandomly() {
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        if (speed <= 0) return;
        // Every stored chunk is random-ticked here, not only chunks near players as in the game. A
        // section is picked when it holds any stored state, while the game picks only sections
        // holding a randomly ticking block.
        for (LevelChunk chunk : hostChunks()) {
            Set<Integer> sections = new HashSet<>();
            for (BlockPos pos : chunk.hostStates().keySet()) sections.add(pos.getY() >> 4);
            for (int section : sections) {
                for (int i = 0; i < speed; i++) {
                    BlockPos pos = new BlockPos(chunk.getPos().getMinBlockX() + random.nextInt(16), (section << 4) + random.nextInt(16),
                            chunk.getPos().getMinBlockZ() + random.nextInt(16));
                    BlockState state = getBlockState(pos);
                    if (state.isRandomlyTicking()) state.randomTick(this, pos, random);
                }
            }
        }
    }
}
