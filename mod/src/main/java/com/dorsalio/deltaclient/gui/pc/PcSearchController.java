/*
 * Projects a text search, with egg_group terms parsed here, onto the live 30-slot storage grid of
 * a PC screen, and adds a rectangle-based mass move on top. attach and detach keep one State per
 * screen in STATES, and bindSlots binds each rebuilt slot to the result at page*30+index. The
 * click, drag, key and render hooks act on those bindings after refreshNow reconciles them with
 * the client PC. Mass mode runs NONE, MARKING, HELD, PENDING, sending one MovePCPokemonPacket at a
 * time and advancing only when the PC shows it done. Physical box controls are suspended
 * meanwhile, and mismatches cancel the selection or close the PC to resync.
 */
package com.dorsalio.deltaclient.gui.pc;

import com.cobblemon.mod.common.CobblemonSounds;
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.search.Search;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.pasture.PasturePCGUIConfiguration;
import com.cobblemon.mod.common.client.gui.pc.BoxNameWidget;
import com.cobblemon.mod.common.client.gui.pc.BoxStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.FilterWidget;
import com.cobblemon.mod.common.client.gui.pc.GrabbedStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.IconButton;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.gui.pc.PartyStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;
import com.cobblemon.mod.common.client.gui.pc.WallpapersScrollingWidget;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.net.messages.server.storage.SwapPCPartyPokemonPacket;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonPacket;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonToPartyPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dorsalio.deltaclient.DeltaClient;
import com.dorsalio.deltaclient.pokedex.PokedexData;
import com.dorsalio.deltaclient.vr.VivecraftBridge;
import com.dorsalio.deltaclient.vr.VrPcController;
import com.dorsalio.deltaclient.vr.VrPcOverlayBounds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Real-PC search implemented as a projection over Cobblemon's 30-slot
 * {@link StorageWidget}, not as a second storage screen.
 *
 * <p>The search scans the client PC and binds the live widget slots of the
 * visible page to the results at the same page/local-slot location. Selections
 * and moves operate on the real container positions.</p>
 *
 * <p>Physical box controls are disabled while a query is active. Clearing the
 * query restores the physical page, clears every temporary binding and
 * restores those controls.</p>
 */
public final class PcSearchController {

    /**
     * RESULTS_PER_PAGE is also the slot count of a real box: isValidPosition and scanResults bound
     * slot indices by it. Result i lands on page i / 30 at visual slot i % 30, so result 45 shows
     * on page 1, slot 15.
     */
    private static final int RESULTS_PER_PAGE = 30;
    /**
     * GRID_COLUMNS and GRID_ROWS describe the 6 by 5 layout. A visual index becomes column index %
     * 6 and row index / 6, so index 20 is column 2, row 3.
     */
    private static final int GRID_COLUMNS = 6;
    private static final int GRID_ROWS = 5;
    private static final int MAX_QUERY_LENGTH = 256;
    /**
     * MAX_VISIBLE_SUGGESTIONS caps the rows of the completion popup and SUGGESTION_LINE_HEIGHT is
     * the pixel height of each row. A full popup is therefore 60 pixels tall, plus its one-pixel
     * border.
     */
    private static final int MAX_VISIBLE_SUGGESTIONS = 6;
    private static final int SUGGESTION_LINE_HEIGHT = 10;
    /**
     * Number of GUI ticks refreshMassState waits after pendingMoveSentTick for the in-flight move
     * to appear before closing the PC to resync. The comparison is strictly greater than, so a
     * move sent at tick 200 and still untouched at tick 301 triggers the close.
     */
    private static final int MASS_MOVE_TIMEOUT_TICKS = 100;

    /**
     * Fill and corner colours for the mass overlay. The selected pair marks a rectangle being
     * marked or a valid drop target. The invalid pair marks a target the trial placement plan
     * rejects, and the pending pair marks the reserved footprint while moves are in flight.
     */
    private static final int MASS_SELECTED_TINT = 0x4432D76B;
    private static final int MASS_SELECTED_CORNERS = 0xFF32D76B;
    private static final int MASS_INVALID_TINT = 0x38FF5555;
    private static final int MASS_INVALID_CORNERS = 0xFFFF5555;
    private static final int MASS_PENDING_TINT = 0x30FFCC55;
    private static final int MASS_PENDING_CORNERS = 0xFFFFCC55;
    /**
     * Corner marks are at most MASS_CORNER_ARM long and MASS_CORNER_THICKNESS thick. The overlay
     * rectangle extends MASS_OVERLAY_PADDING pixels past the outer slot edges on every side.
     */
    private static final int MASS_CORNER_ARM = 8;
    private static final int MASS_CORNER_THICKNESS = 2;
    private static final int MASS_OVERLAY_PADDING = 2;

    /**
     * All three maps are keyed weakly by widget or screen object. STATES holds one State per PC
     * screen, PROJECTED_SLOTS binds each box slot to its State and search result, and
     * PROJECTED_PARTY_SLOTS registers party slots with the State whose search may drop into them.
     */
    private static final Map<PCGUI, State> STATES = new WeakHashMap<>();
    private static final Map<BoxStorageSlot, SlotProjection> PROJECTED_SLOTS = new WeakHashMap<>();
    private static final Map<PartyStorageSlot, State> PROJECTED_PARTY_SLOTS = new WeakHashMap<>();

    private PcSearchController() {
    }

    /**
     * Installs a fresh State for a PC screen whose widgets were built or rebuilt, carrying over
     * the previous State for the same screen: its active query and return box, the layout flags
     * saved when controls were suspended, and any mass selection. The old State is fully torn down
     * first, so no slot keeps a binding to it. Pasture screens and screens with a select override
     * get no State at all, which leaves their slots with physical behaviour.
     */
    public static void attach(PCGUI pcGui, FilterWidget filter, StorageWidget storage) {
        State oldState = STATES.remove(pcGui);
        MassStateSnapshot carriedMassState = snapshotMassState(oldState);
        String carriedQuery = "";
        Integer carriedReturnBox = null;
        Boolean carriedDisplayOptions = null;
        Boolean carriedShowParty = null;
        if (oldState != null) {
            if (oldState.active) {
                carriedQuery = oldState.query;
                carriedReturnBox = oldState.returnBox;
                carriedDisplayOptions = oldState.previousDisplayOptions;
                carriedShowParty = oldState.previousShowParty;
                // While searching, the last-viewed box is set to the physical box the search
                // started from, not the result page the storage widget is showing.
                CobblemonClient.INSTANCE.setLastPcBoxViewed(oldState.returnBox);
            }
            if (oldState.controlsSuspended) {
                carriedDisplayOptions = oldState.previousDisplayOptions;
                carriedShowParty = oldState.previousShowParty;
                // The old screen's saved widget states go back onto the old widgets. The new
                // widgets are laid out from the carried flags further down instead.
                restorePhysicalBoxControls(oldState);
            }
            oldState.active = false;
            clearBindings(oldState);
        }

        // This check comes after the teardown, so an old State is still cleaned up even when no
        // new one is made.
        if (pcGui.getConfiguration() instanceof PasturePCGUIConfiguration
                || pcGui.getConfiguration().getSelectOverride() != null) {
            return;
        }

        // Both flags are carried only when the old State had an active query or suspended
        // controls, so the new widgets start from the layout the user had before suspension.
        // suspendPhysicalBoxControls saves this layout again if the carried query reactivates
        // search.
        if (carriedDisplayOptions != null && carriedShowParty != null) {
            restorePhysicalControlLayout(pcGui, carriedDisplayOptions, carriedShowParty);
        }

        State state = new State(pcGui, filter, storage);
        // carriedReturnBox lets the first onQueryChanged reuse the old return box instead of the
        // storage widget's current page, which may still be a result page here.
        state.carriedReturnBox = carriedReturnBox;
        STATES.put(pcGui, state);

        // method_1880 receives MAX_QUERY_LENGTH, and method_1863 registers a callback that routes
        // each filter value to onQueryChanged with this State.
        filter.method_1880(MAX_QUERY_LENGTH);
        filter.method_1863(value -> onQueryChanged(state, value));
        // Cobblemon's own search stays at the default; this controller does the filtering.
        pcGui.setSearch(Search.Companion.getDEFAULT());

        // A carried query is written back with method_1852. With no carried query, any text
        // already in the filter is fed to onQueryChanged directly.
        if (!carriedQuery.isBlank()) {
            filter.method_1852(carriedQuery);
        } else if (!filter.method_1882().isBlank()) {
            onQueryChanged(state, filter.method_1882());
        }

        // Rebuild the slots so they bind to the new state.
        storage.setupStorageSlots();
        // The mass state is restored only after the slot rebuild, because restoreMassState checks
        // each visual index against state.currentSlots and takes preview coordinates from those
        // slots.
        if (carriedMassState != null) {
            restoreMassState(state, carriedMassState);
        }
    }

    /**
     * Copies the mass selection into plain positions, UUIDs and flags, leaving out the
     * GrabbedStorageSlot previews, which restoreMassState rebuilds against the new storage widget.
     * Returns null when there is no State or no mass phase, and attach reads that as nothing to
     * restore.
     */
    private static MassStateSnapshot snapshotMassState(State state) {
        if (state == null || state.massPhase == MassPhase.NONE) {
            return null;
        }
        List<MassEntrySnapshot> entries = state.massEntries.values().stream()
                .map(entry -> new MassEntrySnapshot(entry.visualIndex, entry.source, entry.pokemonId))
                .toList();
        List<PlannedMoveSnapshot> pendingMoves = state.pendingMoves.stream()
                .map(move -> new PlannedMoveSnapshot(move.entry.source, move.entry.pokemonId, move.destination))
                .toList();
        return new MassStateSnapshot(
                state.massPhase,
                entries,
                state.massView,
                state.massBounds,
                state.massAnchorVisualIndex,
                pendingMoves,
                List.copyOf(state.pendingFootprint),
                state.pendingMoveIndex,
                state.pendingMoveSentTick,
                state.pendingCancelRequested,
                state.closingForResync,
                state.filterActiveBeforeMass,
                state.storage.getBox()
        );
    }

    /**
     * Rebuilds a mass selection from a snapshot and re-validates it against the live PC. A failing
     * check clears valid and scanning continues. At the end, an invalid PENDING snapshot closes
     * the PC to resync, and any other invalid phase is cancelled with the stale-selection message.
     */
    private static void restoreMassState(State state, MassStateSnapshot snapshot) {
        // The visible box is restored first, because visibleResultAt and the MassView comparison
        // in later checks read the storage widget's current page.
        state.storage.setBox(snapshot.visibleBox);
        state.massPhase = snapshot.phase;
        state.massView = snapshot.view;
        state.massBounds = snapshot.bounds;
        state.massAnchorVisualIndex = snapshot.anchorVisualIndex;
        state.pendingFootprint = List.copyOf(snapshot.pendingFootprint);
        state.pendingMoveIndex = snapshot.pendingMoveIndex;
        state.pendingMoveSentTick = snapshot.pendingMoveSentTick;
        state.pendingCancelRequested = snapshot.pendingCancelRequested;
        state.closingForResync = snapshot.closingForResync;
        state.filterActiveBeforeMass = snapshot.filterActiveBeforeMass;
        // The filter keeps field_22763 false while the rectangle is held or moving. In MARKING it
        // gets back the value it had before mass mode began.
        state.filter.field_22763 = snapshot.phase == MassPhase.HELD || snapshot.phase == MassPhase.PENDING
                ? false
                : snapshot.filterActiveBeforeMass;
        state.filter.method_25365(false);
        state.pcGui.method_25395(null);
        state.storage.setDisplayConfirmRelease(false);
        resetSelection(state);
        suspendPhysicalBoxControls(state);

        // A snapshot needs at least one entry, a view, and in-grid bounds that contain the anchor.
        // Every entry index must also fall inside both the slot list and the bounds.
        boolean valid = !snapshot.entries.isEmpty()
                && snapshot.view != null
                && snapshot.bounds != null
                && snapshot.bounds.isValid();
        valid &= snapshot.bounds.contains(snapshot.anchorVisualIndex);
        for (MassEntrySnapshot entrySnapshot : snapshot.entries) {
            if (entrySnapshot.visualIndex < 0
                    || entrySnapshot.visualIndex >= state.currentSlots.size()
                    || !snapshot.bounds.contains(entrySnapshot.visualIndex)) {
                valid = false;
                continue;
            }
            // Only MARKING checks that the entry still shows at its visual cell. beginMassCarry
            // clears the search, so in HELD and PENDING the visual layout no longer matches the
            // marked one.
            if (snapshot.phase == MassPhase.MARKING) {
                SearchResult visible = visibleResultAt(state, entrySnapshot.visualIndex);
                if (visible == null
                        || !entrySnapshot.source.equals(visible.position)
                        || !entrySnapshot.pokemonId.equals(visible.pokemonId)) {
                    valid = false;
                    continue;
                }
            }
            Pokemon previewPokemon = pokemonWithId(state, entrySnapshot.source, entrySnapshot.pokemonId);
            // In PENDING, a Pokemon whose move already completed is no longer at its source, so
            // its preview is taken from the planned destination instead. An entry found at neither
            // place invalidates the snapshot.
            if (previewPokemon == null && snapshot.phase == MassPhase.PENDING) {
                PlannedMoveSnapshot move = pendingMoveFor(snapshot, entrySnapshot);
                if (move != null) {
                    previewPokemon = pokemonWithId(state, move.destination, entrySnapshot.pokemonId);
                }
            }
            if (previewPokemon == null) {
                valid = false;
                continue;
            }
            // Previews are rebuilt at the new slot's coordinates and keyed by visual index, like
            // the live map.
            BoxStorageSlot visualSlot = state.currentSlots.get(entrySnapshot.visualIndex);
            state.massEntries.put(entrySnapshot.visualIndex, new MassEntry(
                    entrySnapshot.visualIndex,
                    entrySnapshot.source,
                    entrySnapshot.pokemonId,
                    new GrabbedStorageSlot(
                            visualSlot.method_46426(),
                            visualSlot.method_46427(),
                            state.storage,
                            previewPokemon
                    )
            ));
        }

        // Each planned move is re-linked to the rebuilt MassEntry with the same source and UUID. A
        // move whose entry was dropped above invalidates the snapshot.
        List<PlannedMove> pendingMoves = new ArrayList<>();
        for (PlannedMoveSnapshot moveSnapshot : snapshot.pendingMoves) {
            MassEntry entry = state.massEntries.values().stream()
                    .filter(candidate -> candidate.source.equals(moveSnapshot.source)
                            && candidate.pokemonId.equals(moveSnapshot.pokemonId))
                    .findFirst()
                    .orElse(null);
            if (entry == null) {
                valid = false;
                continue;
            }
            pendingMoves.add(new PlannedMove(entry, moveSnapshot.destination));
        }
        state.pendingMoves = List.copyOf(pendingMoves);

        // A pending snapshot must plan one move per entry, keep its move index in range, and still
        // match the live PC at every step, as pendingMirrorCanResume checks.
        if (snapshot.phase == MassPhase.PENDING) {
            valid &= state.pendingMoves.size() == state.massEntries.size()
                    && state.pendingMoveIndex >= 0
                    && state.pendingMoveIndex < state.pendingMoves.size()
                    && pendingFootprintIsRectangle(state)
                    && pendingMirrorCanResume(state);
        } else if (snapshot.phase == MassPhase.MARKING) {
            valid &= massRectangleStillMatches(state);
        } else {
            valid &= massSourcesStillMatch(state);
        }
        if (!valid) {
            if (snapshot.phase == MassPhase.PENDING) {
                closeForPendingResync(state, "the PC layout was rebuilt while the in-flight state was changing");
            } else {
                cancelMassSelection(state, true);
            }
            return;
        }

        // Setting Integer.MIN_VALUE makes the next refresh call run refreshState even on the
        // current tick.
        state.lastRefreshTick = Integer.MIN_VALUE;
        updateSlotActivation(state);
    }

    /**
     * Returns the Pokemon at a position only when the position is in range and the Pokemon there
     * has the given UUID, otherwise null.
     */
    private static Pokemon pokemonWithId(State state, PCPosition position, UUID pokemonId) {
        if (!isValidPosition(state, position)) return null;
        Pokemon pokemon = state.pcGui.getPc().get(position);
        return pokemon != null && pokemonId.equals(pokemon.getUuid()) ? pokemon : null;
    }

    /**
     * A position is in range when its box exists in the client PC and its slot is in 0..29.
     */
    private static boolean isValidPosition(State state, PCPosition position) {
        return position != null
                && position.getBox() >= 0
                && position.getBox() < state.pcGui.getPc().getBoxes().size()
                && position.getSlot() >= 0
                && position.getSlot() < RESULTS_PER_PAGE;
    }

    /**
     * Finds the planned move for an entry by matching both source and UUID, or returns null when
     * none matches.
     */
    private static PlannedMoveSnapshot pendingMoveFor(MassStateSnapshot snapshot, MassEntrySnapshot entrySnapshot) {
        return snapshot.pendingMoves.stream()
                .filter(move -> move.source.equals(entrySnapshot.source)
                        && move.pokemonId.equals(entrySnapshot.pokemonId))
                .findFirst()
                .orElse(null);
    }

    /** Checks whether the live PC still matches one of the legal before/after states for every planned move. */
    private static boolean pendingMirrorCanResume(State state) {
        // Moves before pendingMoveIndex must be done, with the source empty and the destination
        // holding the UUID. Later moves must be untouched, with the source holding the UUID and
        // the destination empty. The current move may be in either state. With three moves at
        // index 1: move 0 done, move 1 either, move 2 not started.
        if (!pendingFootprintIsRectangle(state) || !pendingReservedHolesEmpty(state)) return false;
        for (int index = 0; index < state.pendingMoves.size(); index++) {
            PlannedMove move = state.pendingMoves.get(index);
            if (!isValidPosition(state, move.entry.source) || !isValidPosition(state, move.destination)) {
                return false;
            }
            Pokemon source = state.pcGui.getPc().get(move.entry.source);
            Pokemon destination = state.pcGui.getPc().get(move.destination);
            boolean sourceMatches = source != null && move.entry.pokemonId.equals(source.getUuid());
            boolean destinationMatches = destination != null && move.entry.pokemonId.equals(destination.getUuid());
            boolean beforeMove = sourceMatches && destination == null;
            boolean afterMove = source == null && destinationMatches;

            if (index < state.pendingMoveIndex && !afterMove) return false;
            if (index == state.pendingMoveIndex && !beforeMove && !afterMove) return false;
            if (index > state.pendingMoveIndex && !beforeMove) return false;
        }
        return true;
    }

    /** The planner packs a full mark into the normalized rectangle, so its footprint must remain rectangular. */
    private static boolean pendingFootprintIsRectangle(State state) {
        // Example: marked bounds of columns 1–2 and rows 1–3 with footprint slots 14, 15, 20, 21,
        // 26 and 27 give footprint bounds of columns 2–3 and rows 2–4. That is width 2, height 3
        // and area 6 with six unique slots, so it passes. A duplicate slot or a gap fails.
        if (state.massBounds == null || state.pendingFootprint.isEmpty()) return false;
        Set<Integer> unique = new LinkedHashSet<>(state.pendingFootprint);
        MassBounds footprintBounds = boundsFromVisualIndices(unique);
        boolean valid = unique.size() == state.pendingFootprint.size()
                && footprintBounds != null
                && footprintBounds.area() == unique.size()
                && footprintBounds.width() == state.massBounds.width()
                && footprintBounds.height() == state.massBounds.height();
        if (!valid) return false;

        // Each destination must be its visual cell shifted by one common offset. With offset
        // +1,+1, the entry at visual index 7 (column 1, row 1) must target slot 2 + 2*6 = 14. Only
        // the slot is compared here; pendingReservedHolesEmpty checks the box.
        int columnOffset = footprintBounds.minColumn - state.massBounds.minColumn;
        int rowOffset = footprintBounds.minRow - state.massBounds.minRow;
        for (PlannedMove move : state.pendingMoves) {
            if (!state.massBounds.contains(move.entry.visualIndex)) return false;
            int expectedColumn = move.entry.visualIndex % GRID_COLUMNS + columnOffset;
            int expectedRow = move.entry.visualIndex / GRID_COLUMNS + rowOffset;
            int expectedSlot = expectedRow * GRID_COLUMNS + expectedColumn;
            if (move.destination.getSlot() != expectedSlot || !unique.contains(expectedSlot)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the smallest bounds covering the indices. Returns null if the collection is empty or
     * holds an index outside 0..29.
     */
    private static MassBounds boundsFromVisualIndices(Collection<Integer> indices) {
        MassBounds bounds = null;
        for (int visualIndex : indices) {
            if (visualIndex < 0 || visualIndex >= RESULTS_PER_PAGE) return null;
            bounds = bounds == null ? MassBounds.at(visualIndex) : bounds.include(visualIndex);
        }
        return bounds;
    }

    /**
     * All moves must target the first move's box and land on distinct footprint slots. Every
     * footprint slot that no move targets is a cell the marked rectangle covered but left empty,
     * and it must still be empty in the PC. Empty lists return false.
     */
    private static boolean pendingReservedHolesEmpty(State state) {
        if (state.pendingMoves.isEmpty() || state.pendingFootprint.isEmpty()) return false;
        int destinationBox = state.pendingMoves.getFirst().destination.getBox();
        if (destinationBox < 0 || destinationBox >= state.pcGui.getPc().getBoxes().size()) return false;

        Set<Integer> occupiedTargetSlots = new LinkedHashSet<>();
        for (PlannedMove move : state.pendingMoves) {
            if (move.destination.getBox() != destinationBox
                    || !state.pendingFootprint.contains(move.destination.getSlot())
                    || !occupiedTargetSlots.add(move.destination.getSlot())) {
                return false;
            }
        }
        for (int slot : state.pendingFootprint) {
            if (!occupiedTargetSlots.contains(slot)
                    && state.pcGui.getPc().get(new PCPosition(destinationBox, slot)) != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * This is stricter than pendingMirrorCanResume. The move at pendingMoveIndex and everything
     * after it must still be in the before state, since that move is about to be sent, and earlier
     * moves must be done.
     */
    private static boolean pendingQueueReadyToSend(State state) {
        if (!pendingFootprintIsRectangle(state) || !pendingReservedHolesEmpty(state)) return false;
        for (int index = 0; index < state.pendingMoves.size(); index++) {
            PlannedMove move = state.pendingMoves.get(index);
            if (!isValidPosition(state, move.entry.source) || !isValidPosition(state, move.destination)) {
                return false;
            }
            Pokemon source = state.pcGui.getPc().get(move.entry.source);
            Pokemon destination = state.pcGui.getPc().get(move.destination);
            boolean sourceMatches = source != null && move.entry.pokemonId.equals(source.getUuid());
            boolean destinationMatches = destination != null && move.entry.pokemonId.equals(destination.getUuid());
            if (index < state.pendingMoveIndex) {
                if (source != null || !destinationMatches) {
                    return false;
                }
            } else if (!sourceMatches || destination != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Used once every move has been confirmed. Each source must now be empty and each destination
     * must hold its UUID, with the footprint still rectangular and its holes still empty.
     */
    private static boolean completedPendingPlacementMatches(State state) {
        if (!pendingFootprintIsRectangle(state) || !pendingReservedHolesEmpty(state)) return false;
        for (PlannedMove move : state.pendingMoves) {
            if (!isValidPosition(state, move.entry.source) || !isValidPosition(state, move.destination)) {
                return false;
            }
            Pokemon source = state.pcGui.getPc().get(move.entry.source);
            Pokemon destination = state.pcGui.getPc().get(move.destination);
            if (source != null || destination == null || !move.entry.pokemonId.equals(destination.getUuid())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tears down a screen's State: the last-viewed box goes back to the physical return box,
     * suspended controls are restored, and every slot binding is removed. Calling it for a screen
     * without a State does nothing.
     */
    public static void detach(PCGUI pcGui) {
        State state = STATES.remove(pcGui);
        if (state == null) return;
        if (state.active) {
            CobblemonClient.INSTANCE.setLastPcBoxViewed(state.returnBox);
        }
        if (state.controlsSuspended) {
            restorePhysicalBoxControls(state);
        }
        state.active = false;
        clearBindings(state);
    }

    /**
     * Removes this State's slots from the shared projection maps and forgets them. The widgets'
     * field_22763 values are left as they are.
     */
    private static void clearBindings(State state) {
        for (BoxStorageSlot slot : state.currentSlots) {
            PROJECTED_SLOTS.remove(slot);
        }
        for (PartyStorageSlot slot : state.currentPartySlots) {
            PROJECTED_PARTY_SLOTS.remove(slot);
        }
        state.currentSlots.clear();
        state.currentPartySlots.clear();
    }

    /**
     * Only leaving a PC screen for a different screen detaches it. A call with the same screen as
     * current and next keeps the State.
     */
    public static void onScreenChange(class_437 current, class_437 next) {
        if (current instanceof PCGUI pcGui && current != next) {
            detach(pcGui);
        }
    }

    /**
     * Filter callback that drives search activation. During PENDING, edits are refused: the old
     * text is put back and a stop after the current move is requested. Otherwise any mass
     * selection is cancelled, unless beginMassCarry is clearing the filter itself. A blank value
     * then deactivates search, and a non-blank value is parsed and scanned, and the view jumps to
     * result page 0.
     */
    private static void onQueryChanged(State state, String value) {
        // This flag is set while this method writes the old query back, so that write is ignored
        // if it leads here again.
        if (state.restoringFilterDuringPending) return;
        if (state.massPhase == MassPhase.PENDING && !state.clearingSearchForMass) {
            state.pendingCancelRequested = true;
            // The old query is written back only when the value differs, which avoids a redundant
            // write.
            if (!value.equals(state.query)) {
                state.restoringFilterDuringPending = true;
                try {
                    state.filter.method_1852(state.query);
                } finally {
                    state.restoringFilterDuringPending = false;
                }
            }
            return;
        }
        if (state.massPhase != MassPhase.NONE && !state.clearingSearchForMass) {
            cancelMassSelection(state, false);
        }
        state.pcGui.setSearch(Search.Companion.getDEFAULT());
        // Any query edit invalidates the cached completion preview.
        state.previewText = null;
        state.lastRefreshTick = Integer.MIN_VALUE;
        // While handleKeyPressed applies a completion, the session survives so the next Tab can
        // cycle through it. Any other edit drops the session.
        if (!state.applyingCompletion) {
            state.completionSession = null;
        }

        if (value.isBlank()) {
            state.query = value;
            if (state.active) deactivate(state);
            return;
        }

        // On entering search, the return box is read before setBox(0) moves the widget off the
        // physical page. A box carried over by attach takes precedence.
        boolean enteringSearch = !state.active;
        if (enteringSearch) {
            state.returnBox = state.carriedReturnBox != null ? state.carriedReturnBox : state.storage.getBox();
            state.carriedReturnBox = null;
            suspendPhysicalBoxControls(state);
        }

        state.active = true;
        state.query = value;
        ParsedSearch parsed = parseSearch(value);
        state.matcher = parsed.matcher;
        state.eggGroupFilters = parsed.eggGroupFilters;
        // The scan and the lastRefreshTick update happen together, so a refresh on this same tick
        // only reapplies slot activation instead of scanning again.
        state.results = scanResults(state);
        state.lastRefreshTick = state.pcGui.getTicksElapsed();
        resetSelection(state);
        // Every new or edited query starts on result page 0.
        state.storage.setBox(0);
    }

    /**
     * Ends search by clearing the matcher, results, selection and bindings, then returns the
     * storage widget to returnBox. Controls stay suspended while a mass selection is held or
     * pending, because that flow still runs on the physical page. clearMassSelectionState restores
     * them once it ends with search inactive.
     */
    private static void deactivate(State state) {
        state.active = false;
        state.matcher = Search.Companion.getDEFAULT();
        state.eggGroupFilters = List.of();
        state.results = List.of();
        resetSelection(state);
        clearBindings(state);
        if (state.massPhase != MassPhase.HELD && state.massPhase != MassPhase.PENDING) {
            restorePhysicalBoxControls(state);
        }
        state.storage.setBox(state.returnBox);
    }

    /**
     * Tick-driven entry point that does nothing without a search or mass mode. On a tick already
     * refreshed it only reapplies slot activation; otherwise the full refreshState runs once for
     * that tick.
     */
    public static void refresh(PCGUI pcGui) {
        State state = STATES.get(pcGui);
        if (state == null || (!state.active && state.massPhase == MassPhase.NONE)) return;

        int tick = pcGui.getTicksElapsed();
        if (state.lastRefreshTick == tick) {
            updateSlotActivation(state);
            return;
        }
        state.lastRefreshTick = tick;
        refreshState(state);
    }

    /**
     * Works like refresh but ignores the tick cache. The click handlers call it before acting on
     * slot bindings.
     */
    public static void refreshNow(PCGUI pcGui) {
        State state = STATES.get(pcGui);
        if (state == null || (!state.active && state.massPhase == MassPhase.NONE)) return;
        // Refresh regardless of the tick cache so stale slot bindings cannot select or move.
        state.lastRefreshTick = pcGui.getTicksElapsed();
        refreshState(state);
    }

    /**
     * Rescans while searching. If the new result list differs by equals, the selection is dropped
     * and a MARKING rectangle is cancelled, since its cells now point at other results. The page
     * is then reset or the slots rebuilt. After that, the mass state is checked against the PC and
     * slot activation is reapplied.
     */
    private static void refreshState(State state) {
        if (state.active) {
            List<SearchResult> freshResults = scanResults(state);
            if (!freshResults.equals(state.results)) {
                resetSelection(state);
                if (state.massPhase == MassPhase.MARKING) {
                    cancelMassSelection(state, false);
                }
                state.results = freshResults;

                // Example: the results shrink from 61 to 30 while page 2 is shown. pageCount
                // becomes 1, so the widget returns to page 0.
                if (state.storage.getBox() >= pageCount(state)) {
                    state.storage.setBox(0);
                } else {
                    // The page stays the same, so rebuild the slots for the changed results.
                    state.storage.setupStorageSlots();
                }
            }
        }

        refreshMassState(state);
        updateSlotActivation(state);
    }

    /**
     * Collects every occupied slot that passes both the native matcher and the egg group filters,
     * in box order and then slot order, which fixes how results are paged. The immutable copy lets
     * refreshState compare the old and new lists with equals.
     */
    private static List<SearchResult> scanResults(State state) {
        List<SearchResult> matches = new ArrayList<>();
        ClientPC pc = state.pcGui.getPc();
        for (int box = 0; box < pc.getBoxes().size(); box++) {
            for (int slot = 0; slot < RESULTS_PER_PAGE; slot++) {
                PCPosition position = new PCPosition(box, slot);
                Pokemon pokemon = pc.get(position);
                if (pokemon != null
                        && state.matcher.passes(pokemon)
                        && passesEggGroupFilters(state, pokemon)) {
                    matches.add(new SearchResult(position, pokemon.getUuid()));
                }
            }
        }
        return List.copyOf(matches);
    }

    /** Separates Delta's {@code egg_group} terms from Cobblemon's native predicates. */
    private static ParsedSearch parseSearch(String query) {
        List<EggGroupFilter> eggGroupFilters = new ArrayList<>();
        List<String> nativeTokens = new ArrayList<>();

        // Splits the query on whitespace, and a leading ! marks a term inverted. A term with no
        // '=' or with '=' first, such as =x, stays a native token. So does any key other than
        // egg_group after canonicalPropertyKey. Native tokens keep their original text, including
        // the !.
        for (String rawToken : query.trim().split("\\s+")) {
            if (rawToken.isBlank()) continue;
            boolean inverted = rawToken.startsWith("!");
            String token = inverted ? rawToken.substring(1) : rawToken;
            int assigner = token.indexOf('=');
            if (assigner <= 0) {
                nativeTokens.add(rawToken);
                continue;
            }

            String key = PcSearchAutocomplete.canonicalPropertyKey(
                    token.substring(0, assigner).toLowerCase(Locale.ROOT)
            );
            if (!key.equals("egg_group")) {
                nativeTokens.add(rawToken);
                continue;
            }

            String value = token.substring(assigner + 1);
            Set<EggGroup> groups = new LinkedHashSet<>();
            boolean valid = !value.isBlank();
            // The -1 limit keeps empty pieces, so egg_group=a,,b or a trailing comma leaves a
            // blank identifier that marks the filter invalid. An unknown identifier does the same,
            // and an empty value after '=' is invalid from the start.
            for (String identifier : value.split(",", -1)) {
                EggGroup group = identifier.isBlank() ? null : EggGroup.Companion.fromIdentifier(identifier);
                if (group == null) {
                    valid = false;
                } else {
                    groups.add(group);
                }
            }
            // Invalid filters are kept rather than dropped, so passesEggGroupFilters can reject
            // every Pokemon because of them.
            eggGroupFilters.add(new EggGroupFilter(Set.copyOf(groups), inverted, valid));
        }

        // The remaining tokens are joined with single spaces and handed to Search.Companion.of.
        Search nativeMatcher = Search.Companion.of(String.join(" ", nativeTokens));
        return new ParsedSearch(nativeMatcher, List.copyOf(eggGroupFilters));
    }

    /**
     * With no egg group filters, everything passes; otherwise every filter must pass. A plain
     * filter needs at least one group in common with the Pokemon, and an inverted filter needs
     * none. Example: !egg_group=a,b rejects a Pokemon in group b.
     */
    private static boolean passesEggGroupFilters(State state, Pokemon pokemon) {
        if (state.eggGroupFilters.isEmpty()) return true;
        Collection<EggGroup> pokemonGroups = synchronizedEggGroups(pokemon);
        for (EggGroupFilter filter : state.eggGroupFilters) {
            // Reject unknown identifiers without letting query order matter.
            if (!filter.valid) return false;
            boolean matches = filter.groups.stream().anyMatch(pokemonGroups::contains);
            if (filter.inverted ? matches : !matches) return false;
        }
        return true;
    }

    /** Reads the synchronized egg group table, falling back to Cobblemon's local data. */
    private static Collection<EggGroup> synchronizedEggGroups(Pokemon pokemon) {
        // The synchronized table is keyed by national Pokedex number and then by form name. A
        // missing species or form falls through to the form's local egg groups.
        PokedexData.EggGroupData data =
                PokedexData.INSTANCE.getEggGroups().get(pokemon.getSpecies().getNationalPokedexNumber());
        if (data != null) {
            List<EggGroup> synchronizedGroups = data.getEggGroups().get(pokemon.getForm().getName());
            if (synchronizedGroups != null) return synchronizedGroups;
        }

        Set<EggGroup> localGroups = pokemon.getForm().getEggGroups();
        // An empty local set is returned as List.of().
        return localGroups.isEmpty() ? List.of() : localGroups;
    }

    /**
     * Called with the widget's rebuilt slot lists. Without a State, the slots are unbound and
     * field_22763 is set true. With a State, the old bindings are cleared and the new lists
     * recorded. When not searching, the slots keep physical behaviour, and party slots get
     * field_22763 true only outside mass mode. When searching, each box slot is bound to the
     * result at page*30+index.
     */
    public static void bindSlots(StorageWidget storage, ArrayList<BoxStorageSlot> boxSlots, ArrayList<PartyStorageSlot> partySlots) {
        State state = STATES.get(storage.getPcGui());
        if (state == null) {
            for (BoxStorageSlot slot : boxSlots) {
                PROJECTED_SLOTS.remove(slot);
                slot.field_22763 = true;
            }
            for (PartyStorageSlot slot : partySlots) {
                PROJECTED_PARTY_SLOTS.remove(slot);
                slot.field_22763 = true;
            }
            return;
        }

        clearBindings(state);
        state.currentSlots.addAll(boxSlots);
        state.currentPartySlots.addAll(partySlots);

        if (!state.active) {
            for (BoxStorageSlot slot : boxSlots) {
                PROJECTED_SLOTS.remove(slot);
                slot.field_22763 = true;
            }
            for (PartyStorageSlot slot : partySlots) {
                PROJECTED_PARTY_SLOTS.remove(slot);
                slot.field_22763 = state.massPhase == MassPhase.NONE;
            }
            // Apply the current selection state to the rebuilt slots right away.
            updateSlotActivation(state);
            return;
        }

        // Example: on result page 1, slot 4 binds result 34. With 40 results, slots 10 to 29 on
        // that page bind null and stay unclickable.
        int pageOffset = storage.getBox() * RESULTS_PER_PAGE;
        for (int index = 0; index < boxSlots.size(); index++) {
            BoxStorageSlot slot = boxSlots.get(index);
            int resultIndex = pageOffset + index;
            SearchResult result = resultIndex < state.results.size() ? state.results.get(resultIndex) : null;
            PROJECTED_SLOTS.put(slot, new SlotProjection(state, result));
        }
        // Party slots are registered with this State so isProjectedPartySlot and
        // canClickProjectedPartySlot can consult its selection.
        for (PartyStorageSlot slot : partySlots) {
            PROJECTED_PARTY_SLOTS.put(slot, state);
        }

        updateSlotActivation(state);
    }

    /** While searching, wraps page navigation within the result pages. */
    public static int normalizePage(StorageWidget storage, int requestedBox) {
        State state = STATES.get(storage.getPcGui());
        if (state == null) return requestedBox;

        // Example with 3 result pages: a request for page -1 becomes 2, and a request for page 3
        // becomes 0. Without a search, the request passes through unchanged.
        int normalized = requestedBox;
        if (state.active) {
            int pages = pageCount(state);
            if (requestedBox < 0) {
                normalized = pages - 1;
            } else if (requestedBox >= pages) {
                normalized = 0;
            }
        }
        // Moving to another page while marking cancels the rectangle, since its visual cells
        // belong to the page it was drawn on.
        if (state.massPhase == MassPhase.MARKING && normalized != storage.getBox()) {
            cancelMassSelection(state, false);
        }
        return normalized;
    }

    /**
     * Ceiling of results / 30, never below 1: 0 results give 1 page, 30 give 1, and 31 give 2.
     */
    private static int pageCount(State state) {
        return Math.max(1, (state.results.size() + RESULTS_PER_PAGE - 1) / RESULTS_PER_PAGE);
    }

    /**
     * True for any slot bound to an active search, even when its result is null or stale.
     */
    public static boolean isProjected(BoxStorageSlot slot) {
        SlotProjection projection = PROJECTED_SLOTS.get(slot);
        return projection != null && projection.state.active;
    }

    /**
     * Returns the real position only while the bound result still holds the same Pokemon. Returns
     * null for an empty, stale or unbound slot.
     */
    public static PCPosition getProjectedPosition(BoxStorageSlot slot) {
        SlotProjection projection = PROJECTED_SLOTS.get(slot);
        return isCurrent(projection) ? projection.result.position : null;
    }

    public static Pokemon getProjectedPokemon(BoxStorageSlot slot) {
        SlotProjection projection = PROJECTED_SLOTS.get(slot);
        if (!isCurrent(projection)) return null;
        return projection.state.pcGui.getPc().get(projection.result.position);
    }

    /** Allows clicking when nothing is grabbed or the slot holds the grabbed result. */
    public static boolean canClickProjectedSlot(BoxStorageSlot slot) {
        SlotProjection projection = PROJECTED_SLOTS.get(slot);
        return projection != null && projection.state.active && canClick(projection);
    }

    /**
     * With nothing grabbed, any current result is clickable. With a Pokemon grabbed, only the slot
     * showing the grabbed position is clickable, which is how a held result is put back.
     */
    private static boolean canClick(SlotProjection projection) {
        if (!isCurrent(projection)) return false;
        StorageWidget storage = projection.state.storage;
        return storage.getGrabbedSlot() == null || projection.result.position.equals(storage.getSelectedPosition());
    }

    /**
     * A binding is current when its search is active, it has a result, and the PC still holds that
     * result's UUID at that position.
     */
    private static boolean isCurrent(SlotProjection projection) {
        if (projection == null || !projection.state.active || projection.result == null) return false;
        Pokemon pokemon = projection.state.pcGui.getPc().get(projection.result.position);
        return pokemon != null && pokemon.getUuid().equals(projection.result.pokemonId);
    }

    public static boolean isProjectedPartySlot(PartyStorageSlot slot) {
        State state = PROJECTED_PARTY_SLOTS.get(slot);
        return state != null && state.active;
    }

    public static boolean canClickProjectedPartySlot(PartyStorageSlot slot) {
        State state = PROJECTED_PARTY_SLOTS.get(slot);
        return state != null && state.active && canUsePartyAsDestination(state);
    }

    /**
     * The party accepts a drop only while three things agree: the search selection, the storage
     * widget's selected position and its grabbed slot. Both the grabbed preview and the Pokemon
     * now at that position must also carry the selected UUID.
     */
    private static boolean canUsePartyAsDestination(State state) {
        SearchResult selection = state.selectedResult;
        if (selection == null || !(state.storage.getSelectedPosition() instanceof PCPosition selected)) return false;
        if (!selection.position.equals(selected) || state.storage.getGrabbedSlot() == null) return false;
        Pokemon grabbed = state.storage.getGrabbedSlot().getPokemon();
        Pokemon current = state.pcGui.getPc().get(selected);
        return grabbed != null && current != null && selection.pokemonId.equals(current.getUuid()) && selection.pokemonId.equals(grabbed.getUuid());
    }

    /**
     * Sets field_22763 on every bound slot. Box slots follow canClick while searching and are
     * enabled otherwise. Party slots are enabled only with no mass phase and either no search or a
     * valid search drop.
     */
    private static void updateSlotActivation(State state) {
        for (BoxStorageSlot slot : state.currentSlots) {
            if (state.active) {
                SlotProjection projection = PROJECTED_SLOTS.get(slot);
                slot.field_22763 = projection != null && projection.state.active && canClick(projection);
            } else {
                slot.field_22763 = true;
            }
        }

        boolean partyIsDestination = state.massPhase == MassPhase.NONE
                && (!state.active || canUsePartyAsDestination(state));
        for (PartyStorageSlot slot : state.currentPartySlots) {
            slot.field_22763 = partyIsDestination;
        }
    }

    /**
     * Click hook; returning false leaves the click to the PC screen. Pending mass moves swallow
     * every click. Plain clicks pass through when there is no search, no mass mode and no
     * controlSelect. Otherwise the bindings are refreshed and the first hovered box slot goes to
     * mass or search handling. A hovered party slot either cancels mass mode on right click or
     * receives the search selection.
     */
    public static boolean handleMouseClicked(PCGUI pcGui, double mouseX, double mouseY, int button) {
        State state = STATES.get(pcGui);
        if (state == null) return false;
        MassPhase entryPhase = state.massPhase;
        // Pending completion intentionally ignores every click. Refresh first so a
        // delayed server update cannot keep the previous frame's selection alive.
        if (entryPhase == MassPhase.PENDING) {
            refreshNow(pcGui);
            return true;
        }
        // controlSelect is a left click while class_437.method_25441 reports true. It can start a
        // rectangle even without a search.
        boolean controlSelect = button == GLFW.GLFW_MOUSE_BUTTON_LEFT
                && class_437.method_25441();
        if (!state.active && state.massPhase == MassPhase.NONE && !controlSelect) {
            return false;
        }

        // Mouse events can be processed before the next client tick. Reconcile
        // the current slot bindings first so stale projections cannot select or move.
        refreshNow(pcGui);
        if (entryPhase != MassPhase.NONE && state.massPhase != entryPhase) {
            // The refresh completed or cancelled the mass flow. Consume the click;
            // the next interaction starts from a clean slate.
            return true;
        }

        // Hit testing truncates the mouse coordinates to int and uses isHovered, not field_22763,
        // so disabled slots still reach the handlers below.
        int hitX = (int) mouseX;
        int hitY = (int) mouseY;
        for (int visualIndex = 0; visualIndex < state.currentSlots.size(); visualIndex++) {
            BoxStorageSlot slot = state.currentSlots.get(visualIndex);
            if (!slot.isHovered(hitX, hitY)) continue;
            if (state.massPhase != MassPhase.NONE || controlSelect) {
                return handleMassBoxClick(state, visualIndex, button, controlSelect);
            }
            return handleSearchBoxClick(state, slot, visualIndex, button);
        }

        for (PartyStorageSlot slot : state.currentPartySlots) {
            if (!slot.isHovered(hitX, hitY)) continue;
            if (state.massPhase != MassPhase.NONE || controlSelect) {
                state.storage.setDisplayConfirmRelease(false);
                if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT
                        && state.massPhase != MassPhase.NONE
                        && state.massPhase != MassPhase.PENDING) {
                    cancelMassSelection(state, false);
                    state.pcGui.playSound(CobblemonSounds.PC_CLICK);
                }
                return true;
            }
            // Without a search or mass mode, a party click is left to the PC screen.
            if (!state.active) return false;
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                // Search handles its own selection; keep Cobblemon's release confirmation disarmed.
                state.storage.setDisplayConfirmRelease(false);
            }
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && state.selectedResult != null) {
                placeSelectedInParty(state, slot);
            }
            return true;
        }

        // Outside any slot, only a pending mass move consumes the click.
        return state.massPhase == MassPhase.PENDING;
    }

    /**
     * Drag hook that consumes any drag during a mass phase. Only a left drag in MARKING with the
     * modifier held resizes, and only when the hovered cell would change the bounds. The refresh
     * runs only in that case, and the cell and bounds are recomputed after it, because the refresh
     * may cancel the selection or rebind slots.
     */
    public static boolean handleMouseDragged(PCGUI pcGui, double mouseX, double mouseY, int button, double dragX, double dragY) {
        State state = STATES.get(pcGui);
        if (state == null || state.massPhase == MassPhase.NONE) return false;

        MassPhase entryPhase = state.massPhase;
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT
                && entryPhase == MassPhase.MARKING
                && class_437.method_25441()) {
            int visualIndex = hoveredVisualIndex(state, (int) mouseX, (int) mouseY);
            MassBounds candidate = selectionBoundsTo(state, visualIndex);
            if (visualIndex >= 0 && candidate != null && !candidate.equals(state.massBounds)) {
                refreshNow(pcGui);
                if (state.massPhase != entryPhase) return true;
                visualIndex = hoveredVisualIndex(state, (int) mouseX, (int) mouseY);
                candidate = selectionBoundsTo(state, visualIndex);
                if (visualIndex >= 0 && candidate != null && !candidate.equals(state.massBounds)) {
                    resizeMassSelection(state, visualIndex, false);
                }
            }
        }
        return true;
    }

    /**
     * Handles a box-slot click on a search page. A right click opens the result's real box. A left
     * click picks up a current result when nothing is selected, or puts back the same result. A
     * left click on a stale or empty cell clears the selection, and clicking a different result
     * while one is held changes nothing.
     */
    private static boolean handleSearchBoxClick(State state, BoxStorageSlot slot, int visualIndex, int button) {
        if (!state.active) return false;
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            state.storage.setDisplayConfirmRelease(false);
        }

        SearchResult result = resultAt(state, visualIndex);
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            if (isCurrent(state, result)) openResultBox(state, result);
            return true;
        }
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return true;

        if (!isCurrent(state, result)) {
            resetSelection(state);
            updateSlotActivation(state);
            return true;
        }

        if (state.selectedResult == null) {
            selectResult(state, slot, result, visualIndex);
        } else if (state.selectedResult.equals(result)) {
            state.pcGui.playSound(CobblemonSounds.PC_DROP);
            resetSelection(state);
            updateSlotActivation(state);
        }
        return true;
    }

    /**
     * Handles a click in mass mode. A right click cancels, and a modifier click starts or resizes
     * a rectangle unless one is held. A plain left click in MARKING picks up the rectangle with
     * the clicked cell as anchor if that cell is inside it, and otherwise cancels. In HELD, a
     * plain left click tries to place the rectangle at the clicked cell.
     */
    private static boolean handleMassBoxClick(State state, int visualIndex, int button, boolean controlSelect) {
        // Mass selection must never arm Cobblemon's release flow.
        state.storage.setDisplayConfirmRelease(false);
        if (state.massPhase == MassPhase.PENDING) return true;
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            if (state.massPhase != MassPhase.NONE) {
                cancelMassSelection(state, false);
                state.pcGui.playSound(CobblemonSounds.PC_CLICK);
            }
            return true;
        }
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return true;

        if (controlSelect) {
            if (state.massPhase != MassPhase.HELD) {
                resizeMassSelection(state, visualIndex);
            }
            return true;
        }

        if (state.massPhase == MassPhase.MARKING) {
            if (state.massBounds != null && state.massBounds.contains(visualIndex)) {
                beginMassCarry(state, visualIndex);
            } else {
                cancelMassSelection(state, false);
            }
            return true;
        }

        if (state.massPhase == MassPhase.HELD) {
            attemptMassPlacement(state, visualIndex);
            return true;
        }
        return false;
    }

    /**
     * True for every mass phase, including MARKING.
     */
    public static boolean blocksRelease(StorageWidget storage) {
        State state = STATES.get(storage.getPcGui());
        return state != null && state.massPhase != MassPhase.NONE;
    }

    public static boolean hasMassSelection(PCGUI pcGui) {
        State state = STATES.get(pcGui);
        return state != null && state.massPhase != MassPhase.NONE;
    }

    private static void resizeMassSelection(State state, int visualIndex) {
        resizeMassSelection(state, visualIndex, true);
    }

    /**
     * In NONE, starts MARKING at a cell that shows a current Pokemon and saves the filter's
     * field_22763 for later restoring. In MARKING, stretches the bounds from the anchor to the
     * cell. Either way the entries are rebuilt, and a failed rebuild cancels with the stale
     * message.
     */
    private static void resizeMassSelection(State state, int visualIndex, boolean playSound) {
        if (state.massPhase == MassPhase.HELD || state.massPhase == MassPhase.PENDING) return;
        // MassView ties the rectangle to search or physical mode and to the page number shown now.
        MassView view = new MassView(state.active, state.storage.getBox());
        if (state.massPhase == MassPhase.MARKING && !view.equals(state.massView)) {
            // Belt-and-suspenders guard; a page change should have already cancelled this.
            cancelMassSelection(state, false);
        }

        if (state.massPhase == MassPhase.NONE) {
            SearchResult visible = visibleResultAt(state, visualIndex);
            if (!isCurrent(state, visible)) return;
            state.massPhase = MassPhase.MARKING;
            state.massView = view;
            state.massAnchorVisualIndex = visualIndex;
            state.massBounds = MassBounds.at(visualIndex);
            state.filterActiveBeforeMass = state.filter.field_22763;
            resetSelection(state);
            state.storage.setDisplayConfirmRelease(false);
            suspendPhysicalBoxControls(state);
        } else {
            MassBounds resized = selectionBoundsTo(state, visualIndex);
            if (resized == null || resized.equals(state.massBounds)) return;
            state.massBounds = resized;
        }

        // Drop focus so the search bar does not take key input during mass selection.
        state.filter.method_25365(false);
        state.pcGui.method_25395(null);

        if (!rebuildMassEntriesForBounds(state)) {
            cancelMassSelection(state, true);
            return;
        }
        if (playSound) {
            state.pcGui.playSound(CobblemonSounds.PC_CLICK);
        }
        updateSlotActivation(state);
    }

    /**
     * Returns the bounds spanned by the anchor and the cell, or null outside MARKING or for
     * out-of-grid indices. Example: anchor 7 and cell 20 give columns 1–2 and rows 1–3.
     */
    private static MassBounds selectionBoundsTo(State state, int visualIndex) {
        if (state.massPhase != MassPhase.MARKING
                || state.massAnchorVisualIndex < 0
                || state.massAnchorVisualIndex >= RESULTS_PER_PAGE
                || visualIndex < 0
                || visualIndex >= RESULTS_PER_PAGE) {
            return null;
        }
        return MassBounds.between(state.massAnchorVisualIndex, visualIndex);
    }

    /**
     * Recomputes the entries for every cell in the bounds, skipping cells with no current Pokemon.
     * An entry with the same source and UUID keeps its existing preview object. The rebuild fails,
     * leaving the old entries untouched, on a duplicate position or UUID, or when the anchor cell
     * ends up empty.
     */
    private static boolean rebuildMassEntriesForBounds(State state) {
        if (state.massBounds == null || !state.massBounds.isValid()) return false;
        Map<Integer, MassEntry> previousEntries = new LinkedHashMap<>(state.massEntries);
        Map<Integer, MassEntry> rebuilt = new LinkedHashMap<>();
        Set<PCPosition> sources = new LinkedHashSet<>();
        Set<UUID> pokemonIds = new LinkedHashSet<>();

        for (int visualIndex : state.massBounds.visualIndices()) {
            SearchResult visible = visibleResultAt(state, visualIndex);
            if (!isCurrent(state, visible)) continue;
            if (!sources.add(visible.position) || !pokemonIds.add(visible.pokemonId)) {
                // Cobblemon should make positions and UUIDs unique; any unexpected
                // duplicate means the client rectangle can no longer be mirrored safely.
                return false;
            }

            MassEntry existing = previousEntries.get(visualIndex);
            if (existing != null
                    && existing.source.equals(visible.position)
                    && existing.pokemonId.equals(visible.pokemonId)) {
                rebuilt.put(visualIndex, existing);
                continue;
            }

            Pokemon pokemon = state.pcGui.getPc().get(visible.position);
            BoxStorageSlot visualSlot = state.currentSlots.get(visualIndex);
            rebuilt.put(visualIndex, new MassEntry(
                    visualIndex,
                    visible.position,
                    visible.pokemonId,
                    new GrabbedStorageSlot(
                            visualSlot.method_46426(),
                            visualSlot.method_46427(),
                            state.storage,
                            pokemon
                    )
            ));
        }
        // The anchor cell must hold a Pokemon inside the selection.
        if (!rebuilt.containsKey(state.massAnchorVisualIndex)) return false;

        state.massEntries.clear();
        state.massEntries.putAll(rebuilt);
        return true;
    }

    /**
     * Full check used while MARKING. The view must be unchanged and the anchor must sit at a
     * corner of in-grid bounds and have an entry. Each cell must have an entry exactly when it
     * shows a current Pokemon, with matching source and UUID and no duplicates.
     */
    private static boolean massRectangleStillMatches(State state) {
        if (state.massPhase != MassPhase.MARKING
                || state.massBounds == null
                || !state.massBounds.isValid()
                || !state.massBounds.hasCorner(state.massAnchorVisualIndex)
                || !state.massEntries.containsKey(state.massAnchorVisualIndex)
                || state.massEntries.isEmpty()
                || !new MassView(state.active, state.storage.getBox()).equals(state.massView)) {
            return false;
        }

        int expectedEntries = 0;
        Set<PCPosition> sources = new LinkedHashSet<>();
        Set<UUID> pokemonIds = new LinkedHashSet<>();
        for (int visualIndex : state.massBounds.visualIndices()) {
            SearchResult visible = visibleResultAt(state, visualIndex);
            MassEntry entry = state.massEntries.get(visualIndex);
            if (!isCurrent(state, visible)) {
                // Empty cells carry no entry; a leftover entry means the rectangle changed.
                if (entry != null) return false;
                continue;
            }
            expectedEntries++;
            if (entry == null
                    || !entry.source.equals(visible.position)
                    || !entry.pokemonId.equals(visible.pokemonId)
                    || !sources.add(visible.position)
                    || !pokemonIds.add(visible.pokemonId)) {
                return false;
            }
        }
        // The count comparison also catches entries stored outside the bounds.
        return expectedEntries == state.massEntries.size();
    }

    /**
     * In search mode the cell maps into the result list. Otherwise it maps to the real slot with
     * the same index in the shown box. Out-of-grid indices give null.
     */
    private static SearchResult visibleResultAt(State state, int visualIndex) {
        if (visualIndex < 0 || visualIndex >= RESULTS_PER_PAGE) return null;
        if (state.active) return resultAt(state, visualIndex);

        // Without a search query, the visible page is the real PC page.
        PCPosition position = new PCPosition(state.storage.getBox(), visualIndex);
        Pokemon pokemon = state.pcGui.getPc().get(position);
        return pokemon == null ? null : new SearchResult(position, pokemon.getUuid());
    }

    /**
     * Picks up the marked rectangle, and the clicked cell becomes the anchor that placement aligns
     * to. It requires MARKING and a still-matching rectangle that contains that cell; otherwise it
     * cancels as stale. The phase becomes HELD before the filter is cleared, so deactivate keeps
     * the controls suspended.
     */
    private static void beginMassCarry(State state, int anchorVisualIndex) {
        if (state.massPhase != MassPhase.MARKING
                || state.massBounds == null
                || !state.massBounds.contains(anchorVisualIndex)
                || !massRectangleStillMatches(state)) {
            cancelMassSelection(state, true);
            return;
        }

        state.massPhase = MassPhase.HELD;
        state.massAnchorVisualIndex = anchorVisualIndex;
        state.storage.setDisplayConfirmRelease(false);
        resetSelection(state);
        suspendPhysicalBoxControls(state);
        state.filter.method_25365(false);
        state.pcGui.method_25395(null);

        // The source positions were frozen when the rectangle was marked. End
        // search navigation immediately, but carry the preview copies.
        if (state.active) {
            // clearingSearchForMass stops onQueryChanged from cancelling the mass selection if it
            // runs for this clear. The finally resets the flag even if the write throws.
            state.clearingSearchForMass = true;
            try {
                state.filter.method_1852("");
            } finally {
                state.clearingSearchForMass = false;
            }
        }
        // The filter stays at field_22763 false until clearMassSelectionState puts back the value
        // saved when marking began.
        state.filter.field_22763 = false;

        state.pcGui.playSound(CobblemonSounds.PC_GRAB);
        updateSlotActivation(state);
        DeltaClient.getLogger().info("PC mass selection picked up {} Pokemon with visual anchor slot {}",
                state.massEntries.size(), anchorVisualIndex + 1);
    }

    /**
     * Places the held rectangle, but only on a physical page. An invalid or incomplete plan just
     * plays a click and keeps the rectangle held. A valid plan switches to PENDING and sends the
     * first move.
     */
    private static void attemptMassPlacement(State state, int destinationAnchorIndex) {
        if (state.massPhase != MassPhase.HELD || state.active) return;
        PlacementPlan plan = buildPlacementPlan(state, destinationAnchorIndex);
        if (!plan.valid || plan.moves.isEmpty() || plan.moves.size() != state.massEntries.size()) {
            state.pcGui.playSound(CobblemonSounds.PC_CLICK);
            return;
        }

        state.massPhase = MassPhase.PENDING;
        state.pendingMoves = plan.moves;
        state.pendingFootprint = plan.footprint;
        state.pendingMoveIndex = 0;
        state.pendingCancelRequested = false;
        state.storage.setDisplayConfirmRelease(false);
        state.pcGui.playSound(CobblemonSounds.PC_DROP);
        sendPendingMove(state);
        updateSlotActivation(state);
    }

    /**
     * Translates the whole marked rectangle, empty cells included, so the anchor lands on the
     * clicked cell of the shown box. Every translated cell must stay inside the grid and be empty
     * now, and every entry must still be at its source. Example: anchor 7 (column 1, row 1)
     * dropped on 14 (column 2, row 2) shifts everything by +1,+1, so an entry at 20 targets 27.
     */
    private static PlacementPlan buildPlacementPlan(State state, int destinationAnchorIndex) {
        if (state.active
                || destinationAnchorIndex < 0
                || destinationAnchorIndex >= RESULTS_PER_PAGE
                || state.massAnchorVisualIndex < 0
                || state.massBounds == null
                || !state.massBounds.isValid()
                || !state.massBounds.contains(state.massAnchorVisualIndex)
                || state.massEntries.isEmpty()) {
            return new PlacementPlan(List.of(), List.of(), false);
        }

        int anchorColumn = state.massAnchorVisualIndex % GRID_COLUMNS;
        int anchorRow = state.massAnchorVisualIndex / GRID_COLUMNS;
        int destinationColumn = destinationAnchorIndex % GRID_COLUMNS;
        int destinationRow = destinationAnchorIndex / GRID_COLUMNS;
        List<PlannedMove> moves = new ArrayList<>();
        List<Integer> footprint = new ArrayList<>();
        Set<PCPosition> destinations = new LinkedHashSet<>();
        boolean valid = true;

        for (int sourceVisualIndex : state.massBounds.visualIndices()) {
            int sourceVisualColumn = sourceVisualIndex % GRID_COLUMNS;
            int sourceVisualRow = sourceVisualIndex / GRID_COLUMNS;
            int targetColumn = destinationColumn + (sourceVisualColumn - anchorColumn);
            int targetRow = destinationRow + (sourceVisualRow - anchorRow);
            if (targetColumn < 0 || targetColumn >= GRID_COLUMNS || targetRow < 0 || targetRow >= GRID_ROWS) {
                valid = false;
                continue;
            }
            int targetIndex = targetRow * GRID_COLUMNS + targetColumn;
            footprint.add(targetIndex);

            PCPosition destination = new PCPosition(state.storage.getBox(), targetIndex);
            // Any destination cell that still holds a Pokemon, including one of the carried
            // Pokemon, makes the plan invalid.
            if (!destinations.add(destination) || state.pcGui.getPc().get(destination) != null) {
                valid = false;
            }
        }

        // Moves are ordered by visual index, so they are sent in the row-major order of the marked
        // rectangle.
        List<MassEntry> entries = state.massEntries.values().stream()
                .sorted(Comparator.comparingInt(MassEntry::visualIndex))
                .toList();
        for (MassEntry entry : entries) {
            if (!state.massBounds.contains(entry.visualIndex)) {
                valid = false;
                continue;
            }
            int sourceVisualColumn = entry.visualIndex % GRID_COLUMNS;
            int sourceVisualRow = entry.visualIndex / GRID_COLUMNS;
            int targetColumn = destinationColumn + (sourceVisualColumn - anchorColumn);
            int targetRow = destinationRow + (sourceVisualRow - anchorRow);
            if (targetColumn < 0 || targetColumn >= GRID_COLUMNS || targetRow < 0 || targetRow >= GRID_ROWS) {
                valid = false;
                continue;
            }
            int targetIndex = targetRow * GRID_COLUMNS + targetColumn;
            PCPosition destination = new PCPosition(state.storage.getBox(), targetIndex);
            Pokemon source = state.pcGui.getPc().get(entry.source);
            if (source == null || !entry.pokemonId.equals(source.getUuid())) {
                valid = false;
            }
            moves.add(new PlannedMove(entry, destination));
        }

        // The plan is valid only if every cell of the bounds produced a distinct in-grid
        // destination and every entry produced a move. Partial lists are still returned, but
        // callers act on them only when valid is true.
        valid &= footprint.size() == state.massBounds.area()
                && destinations.size() == state.massBounds.area()
                && moves.size() == state.massEntries.size();
        return new PlacementPlan(List.copyOf(moves), List.copyOf(footprint), valid);
    }

    /**
     * Sends exactly one move, for pendingMoveIndex, after re-checking the whole queue and that
     * move's source and empty destination. A mismatch aborts the rest. Past the last move it
     * completes instead, and it does nothing once a resync close is under way.
     */
    private static void sendPendingMove(State state) {
        if (state.closingForResync) return;
        if (state.massPhase != MassPhase.PENDING || state.pendingMoveIndex >= state.pendingMoves.size()) {
            completeMassPlacement(state);
            return;
        }
        if (!pendingQueueReadyToSend(state)) {
            abortPendingMassPlacement(state, "the reserved rectangle changed before the next move");
            return;
        }
        PlannedMove move = state.pendingMoves.get(state.pendingMoveIndex);
        Pokemon source = state.pcGui.getPc().get(move.entry.source);
        Pokemon destination = state.pcGui.getPc().get(move.destination);
        if (source == null || !move.entry.pokemonId.equals(source.getUuid()) || destination != null) {
            abortPendingMassPlacement(state, "a source or destination changed before the next move");
            return;
        }

        new MovePCPokemonPacket(move.entry.pokemonId, move.entry.source, move.destination).sendToServer();
        // The send tick starts the MASS_MOVE_TIMEOUT_TICKS wait in refreshMassState.
        state.pendingMoveSentTick = state.pcGui.getTicksElapsed();
        DeltaClient.getLogger().info(
                "PC mass move {}/{} sent: uuid {}, box {} slot {} -> box {} slot {}",
                state.pendingMoveIndex + 1,
                state.pendingMoves.size(),
                move.entry.pokemonId,
                move.entry.source.getBox() + 1,
                move.entry.source.getSlot() + 1,
                move.destination.getBox() + 1,
                move.destination.getSlot() + 1
        );
    }

    /**
     * Reconciles the mass phase with the PC. MARKING and HELD are cancelled as stale when their
     * checks fail. In PENDING, the current move advances only when its destination holds the UUID
     * and its source is empty. An untouched move just waits until the timeout, and any other state
     * closes the PC to resync.
     */
    private static void refreshMassState(State state) {
        if (state.massPhase == MassPhase.NONE) return;
        // Release confirmation is disarmed on every refresh during a mass phase, even while a
        // resync close is pending.
        state.storage.setDisplayConfirmRelease(false);
        if (state.closingForResync) return;

        if (state.massPhase == MassPhase.MARKING) {
            if (!massRectangleStillMatches(state)) {
                cancelMassSelection(state, true);
            }
            return;
        }

        if (state.massPhase == MassPhase.HELD) {
            if (!massSourcesStillMatch(state)) {
                cancelMassSelection(state, true);
            }
            return;
        }

        // Pending mass moves wait for the server-authoritative container scan.
        // Advancing only after the destination holds the exact Pokemon prevents
        // overlapping moves from being sent optimistically.
        if (state.massPhase == MassPhase.PENDING && state.pendingMoveIndex < state.pendingMoves.size()) {
            // The reserved empty cells are re-checked first, so a Pokemon appearing in a hole of
            // the target rectangle stops the queue even mid-move.
            if (!pendingFootprintIsRectangle(state) || !pendingReservedHolesEmpty(state)) {
                closeForPendingResync(state, "a reserved empty cell changed while a move was in flight");
                return;
            }
            PlannedMove move = state.pendingMoves.get(state.pendingMoveIndex);
            Pokemon destination = state.pcGui.getPc().get(move.destination);
            Pokemon source = state.pcGui.getPc().get(move.entry.source);
            if (destination != null && move.entry.pokemonId.equals(destination.getUuid()) && source == null) {
                // After a confirmed move, the last one completes the placement and a requested
                // cancel stops here with a message. Otherwise the next move is sent within the
                // same refresh.
                state.pendingMoveIndex++;
                if (state.pendingMoveIndex >= state.pendingMoves.size()) {
                    completeMassPlacement(state);
                } else if (state.pendingCancelRequested) {
                    abortPendingMassPlacement(state, "the remaining moves were cancelled");
                } else {
                    sendPendingMove(state);
                }
            } else if (destination == null
                    && source != null
                    && move.entry.pokemonId.equals(source.getUuid())) {
                // Example: a move sent at tick 500 that is still untouched at tick 601 closes the
                // PC, since 101 is greater than 100.
                if (state.pcGui.getTicksElapsed() - state.pendingMoveSentTick > MASS_MOVE_TIMEOUT_TICKS) {
                    closeForPendingResync(state, "the server did not confirm the in-flight move in time");
                }
            } else {
                closeForPendingResync(state, "the server-authoritative PC state no longer matched the in-flight move");
            }
        }
    }

    /**
     * HELD check: every entry's source must still hold its UUID, and an empty entry map fails.
     */
    private static boolean massSourcesStillMatch(State state) {
        for (MassEntry entry : state.massEntries.values()) {
            Pokemon current = state.pcGui.getPc().get(entry.source);
            if (current == null || !entry.pokemonId.equals(current.getUuid())) return false;
        }
        return !state.massEntries.isEmpty();
    }

    /**
     * Completion is checked once more against the PC before the selection is cleared. A mismatch
     * closes the PC for resync instead.
     */
    private static void completeMassPlacement(State state) {
        if (!completedPendingPlacementMatches(state)) {
            closeForPendingResync(state, "the completed rectangle no longer matched the authoritative PC state");
            return;
        }
        int moved = state.pendingMoves.size();
        DeltaClient.getLogger().info("PC mass placement confirmed for {} Pokemon", moved);
        clearMassSelectionState(state);
    }

    /**
     * Stops the queue between moves: it logs and reports how many moves were confirmed, then
     * clears all mass state. Confirmed moves stay where they are. Example: stopping at index 2 of
     * 5 reports 2 of 5.
     */
    private static void abortPendingMassPlacement(State state, String reason) {
        int confirmed = state.pendingMoveIndex;
        int total = state.pendingMoves.size();
        DeltaClient.getLogger().warn(
                "PC mass placement stopped after {}/{} confirmed moves: {}", confirmed, total, reason
        );
        clientMessage(
                confirmed == 0
                        ? "Mass move stopped; no Pokemon were moved."
                        : "Mass move stopped after " + confirmed + " of " + total + " Pokemon. "
                        + "The others were not moved.",
                class_124.field_1061
        );
        clearMassSelectionState(state);
    }

    /**
     * Handles a PC that no longer matches any expected step. Only the first call logs and sends a
     * message. The mass state is kept, so refreshMassState and sendPendingMove return early until
     * the deferred close.
     */
    private static void closeForPendingResync(State state, String reason) {
        if (state.closingForResync) return;
        // The PC is closed on a later tick by finishDeferredClose.
        state.closingForResync = true;
        int confirmed = state.pendingMoveIndex;
        int total = state.pendingMoves.size();
        DeltaClient.getLogger().warn(
                "PC mass placement became indeterminate after {}/{} confirmed moves: {}. Closing PC for resync.",
                confirmed, total, reason
        );
        clientMessage(
                "Mass move confirmation was interrupted. The PC will close to resync; reopen it and check the moved Pokemon.",
                class_124.field_1061
        );
    }

    /**
     * Closes the screen through closeNormally only when this State requested a resync and the
     * field_1755 reference checked here is this pcGui.
     */
    public static void finishDeferredClose(PCGUI pcGui) {
        State state = STATES.get(pcGui);
        if (state == null || !state.closingForResync
                || class_310.method_1551().field_1755 != pcGui) {
            return;
        }
        pcGui.closeNormally(true);
    }

    /**
     * staleSelection adds the cancel message. Cancels started by the user pass false.
     */
    private static void cancelMassSelection(State state, boolean staleSelection) {
        if (state.massPhase == MassPhase.NONE) return;
        clearMassSelectionState(state);
        if (staleSelection) {
            clientMessage(
                    "Mass selection was cancelled because the PC contents changed.",
                    class_124.field_1061
            );
        }
    }

    /**
     * Resets every mass field and restores the filter's field_22763 to its pre-mass value.
     * Physical controls come back only when no search is active; an active search keeps them
     * suspended.
     */
    private static void clearMassSelectionState(State state) {
        state.massPhase = MassPhase.NONE;
        state.massEntries.clear();
        state.massView = null;
        state.massBounds = null;
        state.massAnchorVisualIndex = -1;
        state.pendingMoves = List.of();
        state.pendingFootprint = List.of();
        state.pendingMoveIndex = 0;
        state.pendingMoveSentTick = Integer.MIN_VALUE;
        state.pendingCancelRequested = false;
        state.closingForResync = false;
        state.storage.setDisplayConfirmRelease(false);
        resetSelection(state);
        state.filter.field_22763 = state.filterActiveBeforeMass;
        if (!state.active) {
            restorePhysicalBoxControls(state);
        }
        updateSlotActivation(state);
    }

    /**
     * Sends the message, coloured with the given class_124, through field_1724.method_7353 only
     * when field_1724 is non-null. Otherwise the message is dropped.
     */
    private static void clientMessage(String message, class_124 color) {
        if (class_310.method_1551().field_1724 != null) {
            class_310.method_1551().field_1724.method_7353(
                    class_2561.method_43470(message).method_27692(color),
                    false
            );
        }
    }

    /**
     * Maps a visual cell on the shown result page to its result, or null past the end. Example:
     * page 2, cell 5 gives result 65.
     */
    private static SearchResult resultAt(State state, int visualIndex) {
        int resultIndex = state.storage.getBox() * RESULTS_PER_PAGE + visualIndex;
        return resultIndex >= 0 && resultIndex < state.results.size() ? state.results.get(resultIndex) : null;
    }

    private static boolean isCurrent(State state, SearchResult result) {
        if (result == null) return false;
        Pokemon pokemon = state.pcGui.getPc().get(result.position);
        return pokemon != null && result.pokemonId.equals(pokemon.getUuid());
    }

    /**
     * Picks up a search result by pointing the storage widget's selected position at the real
     * position and creating a GrabbedStorageSlot preview at the clicked slot's coordinates. If the
     * Pokemon there no longer matches, the selection is cleared instead.
     */
    private static void selectResult(State state, BoxStorageSlot visualSlot, SearchResult result, int visualIndex) {
        Pokemon pokemon = state.pcGui.getPc().get(result.position);
        if (pokemon == null || !result.pokemonId.equals(pokemon.getUuid())) {
            resetSelection(state);
            updateSlotActivation(state);
            return;
        }

        state.selectedResult = result;
        state.storage.setDisplayConfirmRelease(false);
        state.storage.setSelectedPosition(result.position);
        state.pcGui.setPreviewPokemon(pokemon, false);
        state.pcGui.setPreviewInParty(false);
        state.storage.setGrabbedSlot(new GrabbedStorageSlot(
                visualSlot.method_46426(),
                visualSlot.method_46427(),
                state.storage,
                pokemon
        ));
        state.pcGui.playSound(CobblemonSounds.PC_GRAB);
        updateSlotActivation(state);
        DeltaClient.getLogger().info(
                "PC search selected result page {}, visual slot {} -> real box {}, slot {}, uuid {}",
                state.storage.getBox() + 1,
                visualIndex + 1,
                result.position.getBox() + 1,
                result.position.getSlot() + 1,
                result.pokemonId
        );
    }

    /**
     * After re-checking the selection, sends a plain move when the party slot is empty and a swap
     * when it holds a Pokemon. The selection is cleared right after sending, without waiting for
     * the server.
     */
    private static void placeSelectedInParty(State state, PartyStorageSlot partySlot) {
        SearchResult selection = state.selectedResult;
        if (selection == null || !canUsePartyAsDestination(state)) {
            resetSelection(state);
            updateSlotActivation(state);
            return;
        }

        Pokemon source = state.pcGui.getPc().get(selection.position);
        if (source == null || !selection.pokemonId.equals(source.getUuid())) {
            resetSelection(state);
            updateSlotActivation(state);
            return;
        }

        PartyPosition destinationPosition = partySlot.getPosition();
        Pokemon destination = state.pcGui.getParty().get(destinationPosition);
        if (destination == null) {
            new MovePCPokemonToPartyPacket(selection.pokemonId, selection.position, destinationPosition).sendToServer();
        } else {
            new SwapPCPartyPokemonPacket(destination.getUuid(), destinationPosition, selection.pokemonId, selection.position).sendToServer();
        }
        DeltaClient.getLogger().info(
                "PC search placed real box {}, slot {}, uuid {} into party slot {}",
                selection.position.getBox() + 1,
                selection.position.getSlot() + 1,
                selection.pokemonId,
                destinationPosition.getSlot() + 1
        );
        state.pcGui.playSound(CobblemonSounds.PC_DROP);
        resetSelection(state);
        updateSlotActivation(state);
    }

    private static void openResultBox(State state, SearchResult result) {
        PCPosition source = result.position;
        // Clearing before changing page keeps the destination's physical bindings
        // from becoming temporary search projections.
        state.filter.method_1852("");
        state.storage.setBox(source.getBox());
        state.pcGui.playSound(CobblemonSounds.PC_CLICK);
    }

    /**
     * Clears both this controller's selection and the storage widget's.
     */
    private static void resetSelection(State state) {
        state.selectedResult = null;
        state.storage.resetSelected();
    }

    /**
     * Key hook. Escape or the drop key cancels mass mode, or during PENDING requests a stop after
     * the current move, and every key is swallowed while pending. Enter, keypad Enter and Space
     * are swallowed during search or mass mode while method_25370 reports the filter false. Tab in
     * a non-blank filter for which method_25370 is true cycles through completions.
     */
    public static boolean handleKeyPressed(PCGUI pcGui, int keyCode, int scanCode) {
        State state = STATES.get(pcGui);
        if (state == null) return false;

        // Escape or the drop key cancels an active mass selection.
        boolean cancelKey = keyCode == GLFW.GLFW_KEY_ESCAPE
                || class_310.method_1551().field_1690.field_1822.method_1417(keyCode, scanCode);
        if (cancelKey && state.massPhase != MassPhase.NONE) {
            if (state.massPhase == MassPhase.PENDING) {
                if (!state.pendingCancelRequested) {
                    state.pendingCancelRequested = true;
                    clientMessage(
                            "Mass move will stop after the current Pokemon is confirmed.",
                            class_124.field_1054
                    );
                }
            } else {
                cancelMassSelection(state, false);
                state.pcGui.playSound(CobblemonSounds.PC_CLICK);
            }
            // Always consume the cancel key during a mass phase; it must
            // never close the PC mid-move.
            return true;
        }
        if (state.massPhase == MassPhase.PENDING) {
            // While a queued mass move is in flight, consume every other key.
            return true;
        }
        if ((state.active || state.massPhase != MassPhase.NONE)
                && !state.filter.method_25370()
                && (keyCode == GLFW.GLFW_KEY_ENTER
                || keyCode == GLFW.GLFW_KEY_KP_ENTER
                || keyCode == GLFW.GLFW_KEY_SPACE)) {
            return true;
        }
        if (keyCode != GLFW.GLFW_KEY_TAB || !state.filter.method_25370() || state.filter.method_1882().isBlank()) {
            return false;
        }

        boolean backwards = class_437.method_25442();
        CompletionSession session = state.completionSession;
        int cursor = state.filter.method_1881();
        // A new session is built when none exists, when the filter text or cursor changed since
        // the last applied completion, or when a key completion asked for a rebuild. A backward
        // Tab starts at the last entry.
        if (session == null || !state.filter.method_1882().equals(session.appliedText)
                || cursor != session.appliedCursor || session.rebuildOnNextTab) {
            List<PcSearchAutocomplete.Completion> completions = previewCompletions(state);
            if (completions.isEmpty()) return false;
            int index = backwards ? completions.size() - 1 : 0;
            session = new CompletionSession(completions, index);
            state.completionSession = session;
        } else {
            int direction = backwards ? -1 : 1;
            // floorMod wraps in both directions: with 4 completions, stepping back from index 0
            // gives 3, and stepping forward from 3 gives 0.
            session.index = Math.floorMod(session.index + direction, session.completions.size());
        }

        PcSearchAutocomplete.Completion completion = session.completions.get(session.index);
        // applyingCompletion stops onQueryChanged from dropping this session if it runs while the
        // completed text is written.
        state.applyingCompletion = true;
        try {
            state.filter.method_1852(completion.completedText());
            state.filter.method_1883(completion.cursor(), false);
        } finally {
            state.applyingCompletion = false;
        }
        session.appliedText = completion.completedText();
        session.appliedCursor = completion.cursor();
        // A completed property key ends in '='; rebuild on the next Tab so its values are offered.
        session.rebuildOnNextTab = completion.display().endsWith("=");
        return true;
    }

    /**
     * Draws the mass overlay first, then the real-box tooltip for a hovered current result, then
     * the completion popup. The finally pairs method_22909 with the earlier method_22903, so a
     * failed draw does not leave them unbalanced.
     */
    public static void render(PCGUI pcGui, class_332 context, int mouseX, int mouseY, float delta) {
        State state = STATES.get(pcGui);
        if (state == null) return;

        // Draw the search overlays above the PC slots.
        context.method_51448().method_22903();
        context.method_51448().method_22904(0D, 0D, 500D);
        try {
            boolean completionPopupVisible = hasVisibleCompletions(state);
            renderMassSelection(state, context, mouseX, mouseY, delta);

            // Show the real box of the hovered result, except while mass mode or
            // the completion popup is shown.
            if (state.massPhase == MassPhase.NONE && !completionPopupVisible && state.active) {
                for (BoxStorageSlot slot : state.currentSlots) {
                    SlotProjection projection = PROJECTED_SLOTS.get(slot);
                    if (!isCurrent(projection) || !slot.isHovered(mouseX, mouseY)) continue;

                    // The tooltip is a fixed first part followed by the one-based real box number,
                    // for example Box 3 for a result in box index 2.
                    class_2561 tooltip = class_2561.method_43470("\u0e21").method_27692(class_124.field_1068)
                            .method_10852(class_2561.method_43470(" Box " + (projection.result.position.getBox() + 1))
                                    .method_27692(class_124.field_1080));
                    context.method_51438(class_310.method_1551().field_1772, tooltip, mouseX, mouseY);
                    break;
                }
            }
            renderCompletions(state, context);
        } finally {
            context.method_51448().method_22909();
        }
    }

    /**
     * MARKING draws the rectangle only while the same view is shown. HELD tints the hovered target
     * in the valid or invalid colours from a trial plan, draws the carried previews under the
     * cursor, then draws the corners on top. PENDING marks the reserved footprint, but only on the
     * destination box.
     */
    private static void renderMassSelection(State state, class_332 context, int mouseX, int mouseY, float delta) {
        if (state.massPhase == MassPhase.NONE || state.currentSlots.isEmpty()) return;

        if (state.massPhase == MassPhase.MARKING) {
            // Marking deliberately draws only the rectangle.
            MassView currentView = new MassView(state.active, state.storage.getBox());
            if (currentView.equals(state.massView) && state.massBounds != null) {
                drawMassAreaTint(state, context, state.massBounds, MASS_SELECTED_TINT);
                drawMassAreaCorners(state, context, state.massBounds, MASS_SELECTED_CORNERS);
            }
            return;
        }

        if (state.massPhase == MassPhase.HELD) {
            MassBounds targetBounds = null;
            int cornerColor = MASS_INVALID_CORNERS;
            int hoveredIndex = hoveredVisualIndex(state, mouseX, mouseY);
            if (hoveredIndex >= 0) {
                PlacementPlan plan = buildPlacementPlan(state, hoveredIndex);
                targetBounds = translatedTargetBounds(state, hoveredIndex);
                if (targetBounds != null) {
                    drawMassAreaTint(state, context, targetBounds,
                            plan.valid ? MASS_SELECTED_TINT : MASS_INVALID_TINT);
                    cornerColor = plan.valid ? MASS_SELECTED_CORNERS : MASS_INVALID_CORNERS;
                }
            }
            renderHeldMassShape(state, context, mouseX, mouseY, delta);
            if (targetBounds != null) {
                drawMassAreaCorners(state, context, targetBounds, cornerColor);
            }
            return;
        }

        if (state.massPhase == MassPhase.PENDING && !state.pendingMoves.isEmpty()) {
            int destinationBox = state.pendingMoves.getFirst().destination.getBox();
            MassBounds targetBounds = boundsFromVisualIndices(state.pendingFootprint);
            if (destinationBox == state.storage.getBox() && targetBounds != null) {
                drawMassAreaTint(state, context, targetBounds, MASS_PENDING_TINT);
                drawMassAreaCorners(state, context, targetBounds, MASS_PENDING_CORNERS);
            }
        }
    }

    /**
     * Shifts the marked bounds so the anchor lands on the hovered cell. The result may reach past
     * the grid, and then the trial plan is invalid and the overlay uses the invalid colours.
     */
    private static MassBounds translatedTargetBounds(State state, int destinationAnchorIndex) {
        if (state.massBounds == null
                || state.massAnchorVisualIndex < 0
                || destinationAnchorIndex < 0
                || destinationAnchorIndex >= RESULTS_PER_PAGE) {
            return null;
        }
        int columnOffset = destinationAnchorIndex % GRID_COLUMNS - state.massAnchorVisualIndex % GRID_COLUMNS;
        int rowOffset = destinationAnchorIndex / GRID_COLUMNS - state.massAnchorVisualIndex / GRID_COLUMNS;
        return new MassBounds(
                state.massBounds.minColumn + columnOffset,
                state.massBounds.minRow + rowOffset,
                state.massBounds.maxColumn + columnOffset,
                state.massBounds.maxRow + rowOffset
        );
    }

    /**
     * Returns the first slot under the pointer, or -1.
     */
    private static int hoveredVisualIndex(State state, int mouseX, int mouseY) {
        for (int index = 0; index < state.currentSlots.size(); index++) {
            if (state.currentSlots.get(index).isHovered(mouseX, mouseY)) return index;
        }
        return -1;
    }

    /**
     * Lays out the previews on the live slot pitch. stepX is the distance between the first two
     * slots, or one slot width if there is only one slot; stepY is the distance to the first slot
     * of the next row. The anchor's preview is centred on the cursor, and every other entry is
     * offset by its grid distance from the anchor. Entries whose source no longer holds their UUID
     * are skipped.
     */
    private static void renderHeldMassShape(State state, class_332 context, int mouseX, int mouseY, float delta) {
        if (state.massAnchorVisualIndex < 0 || state.currentSlots.isEmpty()) return;
        int stepX = state.currentSlots.size() > 1
                ? Math.abs(state.currentSlots.get(1).method_46426() - state.currentSlots.get(0).method_46426())
                : state.currentSlots.get(0).method_25368();
        int stepY = state.currentSlots.size() > GRID_COLUMNS
                ? Math.abs(state.currentSlots.get(GRID_COLUMNS).method_46427() - state.currentSlots.get(0).method_46427())
                : state.currentSlots.get(0).method_25364();
        int anchorColumn = state.massAnchorVisualIndex % GRID_COLUMNS;
        int anchorRow = state.massAnchorVisualIndex / GRID_COLUMNS;
        int originX = mouseX - state.currentSlots.get(0).method_25368() / 2;
        int originY = mouseY - state.currentSlots.get(0).method_25364() / 2;

        for (MassEntry entry : state.massEntries.values()) {
            Pokemon pokemon = state.pcGui.getPc().get(entry.source);
            if (pokemon == null || !entry.pokemonId.equals(pokemon.getUuid())) continue;
            int columnOffset = entry.visualIndex % GRID_COLUMNS - anchorColumn;
            int rowOffset = entry.visualIndex / GRID_COLUMNS - anchorRow;
            entry.preview.renderSlot(context, originX + columnOffset * stepX, originY + rowOffset * stepY, delta);
        }
    }

    private static void drawMassAreaTint(State state, class_332 context, MassBounds bounds, int color) {
        PixelBounds pixels = massPixelBounds(state, bounds);
        if (pixels != null) {
            context.method_25294(pixels.left, pixels.top, pixels.right, pixels.bottom, color);
        }
    }

    /**
     * The corner arm is half the shorter side, kept between MASS_CORNER_THICKNESS and
     * MASS_CORNER_ARM. A 10-pixel-tall area gets arms of 5, and anything 16 pixels or larger gets
     * 8.
     */
    private static void drawMassAreaCorners(State state, class_332 context, MassBounds bounds, int color) {
        PixelBounds pixels = massPixelBounds(state, bounds);
        if (pixels == null) return;
        int arm = Math.min(MASS_CORNER_ARM,
                Math.max(MASS_CORNER_THICKNESS, Math.min(pixels.right - pixels.left, pixels.bottom - pixels.top) / 2));
        int thickness = MASS_CORNER_THICKNESS;

        // Top-left
        context.method_25294(pixels.left, pixels.top, pixels.left + arm, pixels.top + thickness, color);
        context.method_25294(pixels.left, pixels.top, pixels.left + thickness, pixels.top + arm, color);
        // Top-right
        context.method_25294(pixels.right - arm, pixels.top, pixels.right, pixels.top + thickness, color);
        context.method_25294(pixels.right - thickness, pixels.top, pixels.right, pixels.top + arm, color);
        // Bottom-left
        context.method_25294(pixels.left, pixels.bottom - thickness, pixels.left + arm, pixels.bottom, color);
        context.method_25294(pixels.left, pixels.bottom - arm, pixels.left + thickness, pixels.bottom, color);
        // Bottom-right
        context.method_25294(pixels.right - arm, pixels.bottom - thickness, pixels.right, pixels.bottom, color);
        context.method_25294(pixels.right - thickness, pixels.bottom - arm, pixels.right, pixels.bottom, color);
    }

    /**
     * Converts grid bounds to screen pixels using the first slot's position and the pitch to its
     * right and below, padded on all sides. All 30 slots are required; fewer slots or inverted
     * bounds give null, and nothing is drawn. Example: columns 1–2 give left = x0 + step - 2 and
     * right = x0 + 2*step + slotWidth + 2.
     */
    private static PixelBounds massPixelBounds(State state, MassBounds bounds) {
        if (bounds == null || !bounds.hasShape() || state.currentSlots.size() < RESULTS_PER_PAGE) return null;
        BoxStorageSlot origin = state.currentSlots.getFirst();
        int stepX = state.currentSlots.get(1).method_46426() - origin.method_46426();
        int stepY = state.currentSlots.get(GRID_COLUMNS).method_46427() - origin.method_46427();
        return new PixelBounds(
                origin.method_46426() + bounds.minColumn * stepX - MASS_OVERLAY_PADDING,
                origin.method_46427() + bounds.minRow * stepY - MASS_OVERLAY_PADDING,
                origin.method_46426() + bounds.maxColumn * stepX + origin.method_25368() + MASS_OVERLAY_PADDING,
                origin.method_46427() + bounds.maxRow * stepY + origin.method_25364() + MASS_OVERLAY_PADDING
        );
    }

    /**
     * Draws the completion popup above the filter when method_25370 reports it true and its text
     * is non-blank. A live session shows its list with the applied entry highlighted; otherwise a
     * preview for the current text is shown with its first entry highlighted. A window of at most
     * six rows scrolls to keep the highlighted row visible, so highlighting entry 8 of 10 shows
     * entries 3 to 8.
     */
    private static void renderCompletions(State state, class_332 context) {
        if (!state.filter.method_25370() || state.filter.method_1882().isBlank()) return;

        List<PcSearchAutocomplete.Completion> completions;
        int selected;
        CompletionSession session = state.completionSession;
        if (session != null
                && state.filter.method_1882().equals(session.appliedText)
                && state.filter.method_1881() == session.appliedCursor
                && !session.rebuildOnNextTab) {
            completions = session.completions;
            selected = session.index;
        } else {
            // Browse possibilities before Tab selects one, without replacing typed text.
            completions = previewCompletions(state);
            selected = completions.isEmpty() ? -1 : 0;
        }
        if (completions.isEmpty()) return;

        int first = selected < MAX_VISIBLE_SUGGESTIONS
                ? 0
                : Math.min(selected - MAX_VISIBLE_SUGGESTIONS + 1, completions.size() - MAX_VISIBLE_SUGGESTIONS);
        int rows = Math.min(MAX_VISIBLE_SUGGESTIONS, completions.size() - first);
        class_327 font = class_310.method_1551().field_1772;
        int width = state.filter.method_25368();
        for (int i = first; i < first + rows; i++) {
            // The popup is at least as wide as the filter and grows to the widest visible entry
            // plus 6 pixels.
            width = Math.max(width, font.method_1727(completions.get(i).display()) + 6);
        }

        // The width is clamped to the screen width less 4. The popup sits just above the filter, 2
        // pixels in from the screen edges and never above y = 2.
        int screenWidth = class_310.method_1551().method_22683().method_4486();
        width = Math.min(width, Math.max(1, screenWidth - 4));
        int x = Math.max(2, Math.min(state.filter.method_46426(), screenWidth - width - 2));
        int y = Math.max(2, state.filter.method_46427() - rows * SUGGESTION_LINE_HEIGHT - 2);

        // In VR, fit the popup inside the PC content area instead of the screen.
        VivecraftBridge.ScreenAnchor anchor = VrPcController.anchor();
        // The VR content bounds replace the screen clamp: the width is limited to the content
        // width less 4, and fitX and fitY place the popup with a 2-pixel margin.
        if (anchor != null) {
            VrPcOverlayBounds bounds = new VrPcOverlayBounds(anchor.getContentX(), anchor.getContentY(),
                    anchor.getContentWidth(), anchor.getContentHeight());
            width = Math.min(width, Math.max(1, bounds.width() - 4));
            x = bounds.fitX(state.filter.method_46426(), width, 2);
            y = bounds.fitY(state.filter.method_46427() - rows * SUGGESTION_LINE_HEIGHT - 2,
                    rows * SUGGESTION_LINE_HEIGHT, 2);
        }

        // The backdrop extends one pixel past the popup on every side. The method_44379 call made
        // before drawing rows is paired with method_44380 in the finally.
        context.method_25294(x - 1, y - 1, x + width + 1, y + rows * SUGGESTION_LINE_HEIGHT + 1, 0xE0101010);
        context.method_44379(x, y, x + width, y + rows * SUGGESTION_LINE_HEIGHT);
        try {
            for (int row = 0; row < rows; row++) {
                int index = first + row;
                int rowY = y + row * SUGGESTION_LINE_HEIGHT;
                if (index == selected) {
                    context.method_25294(x, rowY, x + width, rowY + SUGGESTION_LINE_HEIGHT, 0xE0555555);
                }
                context.method_51433(font, completions.get(index).display(), x + 3, rowY + 1, 0xFFFFFF, false);
            }
        } finally {
            context.method_44380();
        }
    }

    /**
     * Makes the same session-or-preview choice as renderCompletions, so render knows whether to
     * hide the result tooltip.
     */
    private static boolean hasVisibleCompletions(State state) {
        if (!state.filter.method_25370() || state.filter.method_1882().isBlank()) return false;
        CompletionSession session = state.completionSession;
        if (session != null
                && state.filter.method_1882().equals(session.appliedText)
                && state.filter.method_1881() == session.appliedCursor
                && !session.rebuildOnNextTab) {
            return !session.completions.isEmpty();
        }
        return !previewCompletions(state).isEmpty();
    }

    /**
     * Caches by text and cursor, so frames and key presses with unchanged input reuse the previous
     * PcSearchAutocomplete.complete result. The cursor is clamped to the text length first.
     */
    private static List<PcSearchAutocomplete.Completion> previewCompletions(State state) {
        String text = state.filter.method_1882();
        int cursor = Math.min(state.filter.method_1881(), text.length());
        if (text.equals(state.previewText) && cursor == state.previewCursor) return state.previewCompletions;
        state.previewText = text;
        state.previewCursor = cursor;
        state.previewCompletions = PcSearchAutocomplete.complete(text, cursor);
        return state.previewCompletions;
    }

    /**
     * Runs once until restorePhysicalBoxControls: it saves the options and party flags, forces
     * options off and the party column on. For each physical box control it then records
     * field_22763 and field_22764 and sets field_22763 false; icon buttons and the wallpaper
     * scroller also get field_22764 false. The slots are rebuilt afterwards.
     */
    private static void suspendPhysicalBoxControls(State state) {
        if (state.controlsSuspended) return;
        state.controlsSuspended = true;
        state.previousDisplayOptions = state.pcGui.getDisplayOptions();
        state.previousShowParty = state.pcGui.getConfiguration().getShowParty();
        // Hide the options panel while the physical box controls are suspended.
        state.pcGui.setDisplayOptions(false);
        // Show the party column while the controls are suspended.
        state.pcGui.getConfiguration().setShowParty(true);

        for (class_364 child : state.pcGui.method_25396()) {
            if (!(child instanceof class_339 widget) || !isPhysicalBoxControl(widget)) {
                continue;
            }
            state.savedWidgetStates.put(widget, new WidgetState(widget.field_22763, widget.field_22764));
            widget.field_22763 = false;
            if (widget instanceof IconButton || widget instanceof WallpapersScrollingWidget) {
                widget.field_22764 = false;
            }
        }

        state.storage.setupStorageSlots();
    }

    /**
     * Box name and wallpaper widgets always count. Icon buttons count when the text from
     * method_25369 is options or open_wallpaper_settings, or starts with sort_.
     */
    private static boolean isPhysicalBoxControl(class_339 widget) {
        if (widget instanceof BoxNameWidget || widget instanceof WallpapersScrollingWidget) {
            return true;
        }
        if (widget instanceof IconButton) {
            String label = widget.method_25369().getString();
            return label.equals("options")
                    || label.equals("open_wallpaper_settings")
                    || label.startsWith("sort_");
        }
        return false;
    }

    /** Restores the physical control layout for the given options and party column state. */
    public static void restorePhysicalControlLayout(PCGUI pcGui, boolean displayOptions, boolean showParty) {
        // Resets those widget types from the two flags alone rather than from saved states, which
        // attach needs for a rebuilt screen whose widgets were never saved. The wallpaper scroller
        // shows only with options on and the party hidden. The wallpaper button is highlighted
        // only while the party is hidden.
        pcGui.setDisplayOptions(displayOptions);
        pcGui.getConfiguration().setShowParty(showParty);
        for (class_364 child : pcGui.method_25396()) {
            if (!(child instanceof class_339 widget)) continue;
            if (widget instanceof BoxNameWidget) {
                widget.field_22763 = true;
            } else if (widget instanceof WallpapersScrollingWidget) {
                widget.field_22763 = true;
                widget.field_22764 = displayOptions && !showParty;
            } else if (widget instanceof IconButton) {
                String label = widget.method_25369().getString();
                if (label.equals("options")) {
                    widget.field_22763 = true;
                    widget.field_22764 = true;
                    ((IconButton) widget).setHighlighted(displayOptions);
                } else if (label.equals("open_wallpaper_settings") || label.startsWith("sort_")) {
                    widget.field_22763 = true;
                    widget.field_22764 = displayOptions;
                    ((IconButton) widget).setHighlighted(label.equals("open_wallpaper_settings") && !showParty);
                }
            }
        }
    }

    /**
     * Undoes suspendPhysicalBoxControls with the values it saved, then rebuilds the slots. Without
     * a prior suspension it does nothing.
     */
    private static void restorePhysicalBoxControls(State state) {
        if (!state.controlsSuspended) return;
        state.controlsSuspended = false;
        state.pcGui.setDisplayOptions(state.previousDisplayOptions);
        state.pcGui.getConfiguration().setShowParty(state.previousShowParty);
        for (Map.Entry<class_339, WidgetState> entry : state.savedWidgetStates.entrySet()) {
            entry.getKey().field_22763 = entry.getValue().active;
            entry.getKey().field_22764 = entry.getValue().visible;
        }
        state.savedWidgetStates.clear();
        state.storage.setupStorageSlots();
    }

    /**
     * A search hit: the real position plus the UUID that must still be there for the hit to count
     * as current.
     */
    private record SearchResult(PCPosition position, UUID pokemonId) {
    }

    private record ParsedSearch(Search matcher, List<EggGroupFilter> eggGroupFilters) {
    }

    /**
     * One egg_group term: the groups it lists, whether it was written with !, and whether every
     * identifier was known.
     */
    private record EggGroupFilter(Set<EggGroup> groups, boolean inverted, boolean valid) {
    }

    /**
     * NONE means no mass mode, and MARKING means a rectangle is being drawn over the shown cells.
     * HELD means the rectangle is picked up and follows the cursor, and PENDING means its moves
     * are being sent one at a time.
     */
    private enum MassPhase { NONE, MARKING, HELD, PENDING }

    /**
     * A carried Pokemon: its visual cell in the marked layout, the real position it came from, its
     * UUID, and the preview drawn while it is held.
     */
    private record MassEntry(int visualIndex, PCPosition source, UUID pokemonId, GrabbedStorageSlot preview) {
    }

    private record MassEntrySnapshot(int visualIndex, PCPosition source, UUID pokemonId) {
    }

    /**
     * Records whether the rectangle was marked on a result page or a physical box, and which page.
     * Any change cancels MARKING.
     */
    private record MassView(boolean projected, int page) {
    }

    /**
     * Inclusive column and row limits on the 6 by 5 grid.
     */
    private record MassBounds(int minColumn, int minRow, int maxColumn, int maxRow) {
        private static MassBounds at(int visualIndex) {
            return between(visualIndex, visualIndex);
        }

        private static MassBounds between(int firstVisualIndex, int secondVisualIndex) {
            int firstColumn = firstVisualIndex % GRID_COLUMNS;
            int firstRow = firstVisualIndex / GRID_COLUMNS;
            int secondColumn = secondVisualIndex % GRID_COLUMNS;
            int secondRow = secondVisualIndex / GRID_COLUMNS;
            return new MassBounds(
                    Math.min(firstColumn, secondColumn),
                    Math.min(firstRow, secondRow),
                    Math.max(firstColumn, secondColumn),
                    Math.max(firstRow, secondRow)
            );
        }

        private MassBounds include(int visualIndex) {
            int column = visualIndex % GRID_COLUMNS;
            int row = visualIndex / GRID_COLUMNS;
            return new MassBounds(
                    Math.min(minColumn, column),
                    Math.min(minRow, row),
                    Math.max(maxColumn, column),
                    Math.max(maxRow, row)
            );
        }

        /**
         * True when the bounds are non-inverted and inside the grid.
         */
        private boolean isValid() {
            return hasShape()
                    && minColumn >= 0
                    && maxColumn < GRID_COLUMNS
                    && minRow >= 0
                    && maxRow < GRID_ROWS;
        }

        private boolean hasShape() {
            return minColumn <= maxColumn && minRow <= maxRow;
        }

        private boolean contains(int visualIndex) {
            if (visualIndex < 0 || visualIndex >= RESULTS_PER_PAGE) return false;
            int column = visualIndex % GRID_COLUMNS;
            int row = visualIndex / GRID_COLUMNS;
            return column >= minColumn && column <= maxColumn && row >= minRow && row <= maxRow;
        }

        /**
         * The anchor must be one of the four corners, which holds for bounds built by between from
         * that anchor.
         */
        private boolean hasCorner(int visualIndex) {
            if (!contains(visualIndex)) return false;
            int column = visualIndex % GRID_COLUMNS;
            int row = visualIndex / GRID_COLUMNS;
            return (column == minColumn || column == maxColumn) && (row == minRow || row == maxRow);
        }

        private int area() {
            return width() * height();
        }

        private int width() {
            return maxColumn - minColumn + 1;
        }

        private int height() {
            return maxRow - minRow + 1;
        }

        /**
         * Lists the cells in row-major order: columns 1–2 and rows 1–2 give 7, 8, 13 and 14.
         */
        private List<Integer> visualIndices() {
            List<Integer> indices = new ArrayList<>(area());
            for (int row = minRow; row <= maxRow; row++) {
                for (int column = minColumn; column <= maxColumn; column++) {
                    indices.add(row * GRID_COLUMNS + column);
                }
            }
            return List.copyOf(indices);
        }
    }

    private record PlannedMove(MassEntry entry, PCPosition destination) {
    }

    private record PlannedMoveSnapshot(PCPosition source, UUID pokemonId, PCPosition destination) {
    }

    /**
     * Holds everything needed to rebuild a mass selection on a rebuilt screen, including the page
     * the storage widget showed.
     */
    private record MassStateSnapshot(
            MassPhase phase,
            List<MassEntrySnapshot> entries,
            MassView view,
            MassBounds bounds,
            int anchorVisualIndex,
            List<PlannedMoveSnapshot> pendingMoves,
            List<Integer> pendingFootprint,
            int pendingMoveIndex,
            int pendingMoveSentTick,
            boolean pendingCancelRequested,
            boolean closingForResync,
            boolean filterActiveBeforeMass,
            int visibleBox
    ) {
    }

    /**
     * When valid is false, the moves and footprint may be partial and are never sent.
     */
    private record PlacementPlan(List<PlannedMove> moves, List<Integer> footprint, boolean valid) {
    }

    private record PixelBounds(int left, int top, int right, int bottom) {
    }

    /**
     * The State that bound a box slot, plus the slot's result, which is null past the end of the
     * results.
     */
    private record SlotProjection(State state, SearchResult result) {
    }

    /**
     * Per-screen state shared by every hook for one PCGUI.
     */
    private static final class State {
        private final PCGUI pcGui;
        private final FilterWidget filter;
        private final StorageWidget storage;
        private final List<BoxStorageSlot> currentSlots = new ArrayList<>();
        private final List<PartyStorageSlot> currentPartySlots = new ArrayList<>();
        /**
         * Identity keys match widgets by object rather than by equals.
         */
        private final Map<class_339, WidgetState> savedWidgetStates = new IdentityHashMap<>();
        /**
         * active is true while a non-blank query is applied and the slots are projected.
         */
        private boolean active;
        private String query = "";
        private Search matcher = Search.Companion.getDEFAULT();
        private List<EggGroupFilter> eggGroupFilters = List.of();
        private List<SearchResult> results = List.of();
        private SearchResult selectedResult;
        private MassPhase massPhase = MassPhase.NONE;
        private final Map<Integer, MassEntry> massEntries = new LinkedHashMap<>();
        private MassView massView;
        private MassBounds massBounds;
        /**
         * -1 means there is no anchor.
         */
        private int massAnchorVisualIndex = -1;
        private List<PlannedMove> pendingMoves = List.of();
        /**
         * Target slots for every cell of the marked rectangle, including cells that carried
         * nothing.
         */
        private List<Integer> pendingFootprint = List.of();
        private int pendingMoveIndex;
        private int pendingMoveSentTick = Integer.MIN_VALUE;
        private boolean pendingCancelRequested;
        private boolean closingForResync;
        /**
         * clearingSearchForMass and restoringFilterDuringPending mark filter writes made by this
         * controller, so onQueryChanged can tell them apart from user edits.
         */
        private boolean clearingSearchForMass;
        private boolean restoringFilterDuringPending;
        /**
         * Defaults to true, so clearMassSelectionState enables the filter if no mass flow ever
         * saved a value.
         */
        private boolean filterActiveBeforeMass = true;
        /**
         * returnBox is the physical box restored when search ends. carriedReturnBox is consumed by
         * the first activation after attach.
         */
        private int returnBox;
        private Integer carriedReturnBox;
        private int lastRefreshTick = Integer.MIN_VALUE;
        private boolean controlsSuspended;
        private boolean previousDisplayOptions;
        private boolean previousShowParty;
        private boolean applyingCompletion;
        /**
         * completionSession tracks Tab cycling. The three preview fields cache the last
         * autocomplete result for previewCompletions.
         */
        private CompletionSession completionSession;
        private String previewText;
        private int previewCursor = -1;
        private List<PcSearchAutocomplete.Completion> previewCompletions = List.of();

        private State(PCGUI pcGui, FilterWidget filter, StorageWidget storage) {
            this.pcGui = pcGui;
            this.filter = filter;
            this.storage = storage;
        }
    }

    private record WidgetState(boolean active, boolean visible) {
    }

    /**
     * Tab-cycling state: the completion list, the highlighted index, and the text and cursor last
     * applied, which tell a repeated Tab apart from fresh typing.
     */
    private static final class CompletionSession {
        private final List<PcSearchAutocomplete.Completion> completions;
        private int index;
        private String appliedText;
        private int appliedCursor = -1;
        private boolean rebuildOnNextTab;

        private CompletionSession(List<PcSearchAutocomplete.Completion> completions, int index) {
            this.completions = completions;
            this.index = index;
        }
    }
}
