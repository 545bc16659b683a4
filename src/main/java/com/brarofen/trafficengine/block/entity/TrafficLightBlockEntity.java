package com.brarofen.trafficengine.block.entity;

import com.brarofen.trafficengine.block.HorizontalTrafficLightBlock;
import com.brarofen.trafficengine.block.data.TrafficLightColor;
import com.brarofen.trafficengine.block.data.TrafficLightIcon;
import com.brarofen.trafficengine.block.data.TrafficLightTrigger;
import com.brarofen.trafficengine.block.data.TrafficLightType;
import com.brarofen.trafficengine.data.FlashSequence;
import com.brarofen.trafficengine.data.SignalSymbols;
import com.brarofen.trafficengine.data.WarningLightSettings;
import com.brarofen.trafficengine.registry.ModBlockEntities;
import com.brarofen.trafficengine.util.SignalTimingKeys;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The state of one signal face: its schedule and the run in progress, the redstone and request
 * triggers, the lamp colours, icon and type, and the warning-light settings. Everything is saved
 * and sent to the client in full.
 */
public class TrafficLightBlockEntity extends SyncedBlockEntity {
    /** A blinking phase is lit and dark for this many ticks in turn. */
    private static final int BLINK_TICKS = 10;
    private static final TrafficLightColor[] DEFAULT_SLOTS = {TrafficLightColor.RED, TrafficLightColor.YELLOW, TrafficLightColor.GREEN, null};

    private Schedule schedule = Schedule.DEFAULT;
    private boolean powered;
    private boolean running;
    /** A redstone run loops; a request run ends after the last phase. */
    private boolean looping;
    private int phase;
    /** Game time at which the current colours came on; -1 until the first change. */
    private long phaseStart = -1;
    private TrafficLightType type = TrafficLightType.NORMAL;
    private TrafficLightIcon icon = TrafficLightIcon.NONE;
    private TrafficLightColor[] slots = DEFAULT_SLOTS;
    private SignalSymbols symbols = SignalSymbols.DEFAULT;
    private WarningLightSettings warning = WarningLightSettings.read(new CompoundTag());
    private boolean warningPowered;
    private SignalTimingKeys timingKeys;

    public TrafficLightBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.TRAFFIC_LIGHT_BLOCK_ENTITY.get(), pos, state);
    }

    protected TrafficLightBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Advances the running schedule on the server once the current phase has run its ticks. */
    public static void tick(Level level, BlockPos pos, BlockState state, TrafficLightBlockEntity light) {
        if (level.isClientSide || !light.running) return;
        long now = level.getGameTime();
        if (now - light.phaseStart < light.schedule.phases.get(light.phase).ticks()) return;
        if (++light.phase >= light.schedule.phases.size()) {
            light.phase = 0;
            light.running = light.looping;
        }
        light.phaseStart = now;
        light.notifyUpdate();
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        timingKeys = null;
    }

    /** 0 for the only or front face. */
    public int getSignalFace() {
        return 0;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public boolean isPowered() {
        return powered;
    }

    public void setPowered(boolean powered) {
        this.powered = powered;
        setChanged();
    }

    /** Runs the schedule from its first phase, in a loop or once. */
    public void startSchedule(boolean loop) {
        if (schedule.phases.isEmpty()) return;
        running = true;
        looping = loop;
        phase = 0;
        phaseStart = gameTime();
        notifyUpdate();
    }

    /** Ends the run; the face shows its idle colours. */
    public void stopSchedule() {
        running = false;
        phase = 0;
        phaseStart = gameTime();
        notifyUpdate();
    }

    public boolean isRequestRunning() {
        return running && !looping;
    }

    /**
     * Runs the schedule once. Refused (false) while a looping run is going or the schedule is
     * empty; a request already running counts as accepted.
     */
    public boolean requestSchedule() {
        if (!running) startSchedule(false);
        return isRequestRunning();
    }

    public boolean hasScheduleTiming() {
        return running;
    }

    /** Whole seconds left in the current phase, rounded up; -1 without a run. */
    public int getScheduleRemainingSeconds() {
        if (!running) return -1;
        long left = phaseStart + schedule.phases.get(phase).ticks() - gameTime();
        return (int) Math.max(0, (left + 19) / 20);
    }

    public long getColorPhaseStart() {
        return phaseStart;
    }

    public boolean isScheduleBlinkOff() {
        return running && schedule.phases.get(phase).blink() && (gameTime() - phaseStart) / BLINK_TICKS % 2 == 1;
    }

    public String getTimingKey() {
        return timingKeys().light();
    }

    public String getTimingPhaseKey(int color) {
        return timingKeys().phase(color);
    }

    private SignalTimingKeys timingKeys() {
        if (timingKeys == null) {
            timingKeys = new SignalTimingKeys(level.dimension().location().toString(), worldPosition.asLong(),
                    getSignalFace(), getBlockState().getBlock() instanceof HorizontalTrafficLightBlock);
        }
        return timingKeys;
    }

    public TrafficLightType getTLType() {
        return type;
    }

    public TrafficLightIcon getIcon() {
        return icon;
    }

    /** Per-slot icon overrides; slots without one show getIcon(). */
    public SignalSymbols getSignalSymbols() {
        return symbols;
    }

    public void setSignalSymbols(SignalSymbols symbols) {
        this.symbols = symbols;
        notifyUpdate();
    }

    public int getColorSlotCount() {
        return slots.length;
    }

    public TrafficLightColor getColorOfSlot(int slot) {
        return slots[slot];
    }

    /** The colours lit now: the current phase's while running, else the idle ones. */
    public List<TrafficLightColor> getEnabledColors() {
        return colors(running ? schedule.phases.get(phase).colors() : schedule.idle);
    }

    /** With similar, any lit colour similar to the given one counts. */
    public boolean isColorEnabled(TrafficLightColor color, boolean similar) {
        for (TrafficLightColor lit : getEnabledColors()) {
            if (lit == color || similar && lit.isSimilar(color)) return true;
        }
        return false;
    }

    public void setWarningPowered(boolean powered) {
        if (warningPowered == powered) return;
        warningPowered = powered;
        notifyUpdate();
    }

    /** Always on, unless the settings make it follow redstone. */
    public boolean isWarningActive() {
        return !warning.redstone() || warningPowered;
    }

    public FlashSequence getFlashSequence() {
        return warning.sequence();
    }

    /** RGB of lens 0 (primary) or 1 (secondary). */
    public int getWarningColor(int lens) {
        return (lens == 0 ? warning.primary() : warning.secondary()) & 0xFFFFFF;
    }

    public WarningLightSettings getWarningSettings() {
        return warning;
    }

    public void setWarningSettings(WarningLightSettings settings) {
        warning = settings;
        notifyUpdate();
    }

    private long gameTime() {
        return level == null ? 0 : level.getGameTime();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        schedule = tag.contains("Schedule") ? Schedule.read(tag.getCompound("Schedule")) : Schedule.DEFAULT;
        powered = tag.getBoolean("Powered");
        running = tag.getBoolean("Running") && !schedule.phases.isEmpty();
        looping = tag.getBoolean("Looping");
        phase = running ? Math.floorMod(tag.getInt("Phase"), schedule.phases.size()) : 0;
        phaseStart = tag.contains("PhaseStart") ? tag.getLong("PhaseStart") : -1;
        type = TrafficLightType.values()[Math.floorMod(tag.getByte("Type"), TrafficLightType.values().length)];
        icon = TrafficLightIcon.getIconByIndex(tag.getByte("Icon"));
        slots = tag.contains("Slots") ? slots(tag.getByteArray("Slots")) : DEFAULT_SLOTS;
        symbols = SignalSymbols.read(tag);
        warning = WarningLightSettings.read(tag);
        warningPowered = tag.getBoolean("WarningPowered");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Schedule", schedule.write());
        tag.putBoolean("Powered", powered);
        tag.putBoolean("Running", running);
        tag.putBoolean("Looping", looping);
        tag.putInt("Phase", phase);
        tag.putLong("PhaseStart", phaseStart);
        tag.putByte("Type", (byte) type.ordinal());
        tag.putByte("Icon", icon.getIndex());
        byte[] slotBytes = new byte[slots.length];
        // An empty slot is stored as -1.
        for (int i = 0; i < slots.length; i++) slotBytes[i] = (byte) (slots[i] == null ? -1 : slots[i].ordinal());
        tag.putByteArray("Slots", slotBytes);
        symbols.write(tag);
        warning.write(tag);
        tag.putBoolean("WarningPowered", warningPowered);
    }

    private static TrafficLightColor[] slots(byte[] stored) {
        TrafficLightColor[] read = new TrafficLightColor[stored.length];
        for (int i = 0; i < stored.length; i++) {
            read[i] = stored[i] >= 0 && stored[i] < TrafficLightColor.values().length ? TrafficLightColor.values()[stored[i]] : null;
        }
        return read;
    }

    /** The colours whose ordinal bits are set in the mask. */
    private static List<TrafficLightColor> colors(int mask) {
        List<TrafficLightColor> colors = new ArrayList<>(3);
        for (TrafficLightColor color : TrafficLightColor.values()) {
            if ((mask & 1 << color.ordinal()) != 0) colors.add(color);
        }
        return colors;
    }

    private static int mask(TrafficLightColor... colors) {
        int mask = 0;
        for (TrafficLightColor color : colors) mask |= 1 << color.ordinal();
        return mask;
    }

    /** One step of a schedule: the lit colours (a bit per colour ordinal), for ticks, optionally blinking. */
    public record Phase(int colors, int ticks, boolean blink) {
    }

    /**
     * A face's light programme: what starts it, the colours shown while it is not running, and
     * the phases run in order. The default is green 10 s, yellow 3 s, red 10 s, red and yellow
     * 2 s, red while idle.
     */
    public static final class Schedule {
        public static final Schedule DEFAULT = new Schedule(TrafficLightTrigger.REDSTONE, mask(TrafficLightColor.RED), List.of(
                new Phase(mask(TrafficLightColor.GREEN), 200, false),
                new Phase(mask(TrafficLightColor.YELLOW), 60, false),
                new Phase(mask(TrafficLightColor.RED), 200, false),
                new Phase(mask(TrafficLightColor.RED, TrafficLightColor.YELLOW), 40, false)));

        private final TrafficLightTrigger trigger;
        private final int idle;
        private final List<Phase> phases;

        public Schedule(TrafficLightTrigger trigger, int idle, List<Phase> phases) {
            this.trigger = trigger;
            this.idle = idle;
            this.phases = List.copyOf(phases);
        }

        public TrafficLightTrigger getTrigger() {
            return trigger;
        }

        CompoundTag write() {
            CompoundTag tag = new CompoundTag();
            tag.putByte("Trigger", (byte) trigger.ordinal());
            tag.putInt("Idle", idle);
            ListTag list = new ListTag();
            for (Phase phase : phases) {
                CompoundTag entry = new CompoundTag();
                entry.putInt("Colors", phase.colors());
                entry.putInt("Ticks", phase.ticks());
                entry.putBoolean("Blink", phase.blink());
                list.add(entry);
            }
            tag.put("Phases", list);
            return tag;
        }

        /** Phases shorter than one tick are read as one tick. */
        static Schedule read(CompoundTag tag) {
            List<Phase> phases = new ArrayList<>();
            ListTag list = tag.getList("Phases", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                phases.add(new Phase(entry.getInt("Colors"), Math.max(1, entry.getInt("Ticks")), entry.getBoolean("Blink")));
            }
            TrafficLightTrigger[] triggers = TrafficLightTrigger.values();
            return new Schedule(triggers[Math.floorMod(tag.getByte("Trigger"), triggers.length)], tag.getInt("Idle"), phases);
        }
    }
}
