/*
 * Places a single template-pool piece inside caves and tidies it up after placement. Generation
 * picks an element from the start pool and, for each rotation, finds a horizontally facing jigsaw
 * whose name matches `entrance`. It then scans five columns near the chunk center from the top
 * down for a spot where that doorway has a floor, headroom and a five-block walkable approach.
 * After placement, the piece's boss and spawn marker blocks are cleared, and the first boss marker
 * becomes a tagged marker entity holding the raid center and ceiling. `cacheAuthoredTerrain`
 * stores, per chunk, which template-placed positions count as terrain in a persistent attachment,
 * and `takeAuthoredTerrain` removes it, so each cached array can be taken only once.
 */
package dev.delta.deltamod.world.structure;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.delta.deltamod.blocks.DungeonMarkerBlock;
import dev.delta.deltamod.blocks.DungeonMarkerType;
import dev.delta.deltamod.world.ore.CaveOreHostStorage;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_1299;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3233;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3485;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3748;
import net.minecraft.class_3754;
import net.minecraft.class_3777;
import net.minecraft.class_3781;
import net.minecraft.class_3784;
import net.minecraft.class_3785;
import net.minecraft.class_3790;
import net.minecraft.class_4076;
import net.minecraft.class_4543;
import net.minecraft.class_4966;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5284;
import net.minecraft.class_5321;
import net.minecraft.class_5742;
import net.minecraft.class_5819;
import net.minecraft.class_6335;
import net.minecraft.class_6624;
import net.minecraft.class_6880;
import net.minecraft.class_7151;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9822;

public final class CaveDenStructure extends class_3195 {
    /**
     * `saveRaidCenter` searches for entities carrying this tag at the marker position, so placing
     * a chunk again reuses the existing entity instead of spawning a second one.
     */
    private static final String RAID_CENTER_TAG = "delta_grand_underground_raid_center";
    /**
     * Followed by the ceiling position packed into a long; any older tag with this prefix is
     * removed before a new one is added.
     */
    private static final String RAID_CEILING_TAG = "delta_raid_ceiling=";
    /**
     * One identifier serves both as the dimension id checked in `method_38694` and as the
     * noise-settings key checked by `supportsGenerator`.
     */
    private static final class_2960 GRAND_UNDERGROUND =
        class_2960.method_60654("grandunderground:grandunderground");
    // Per-chunk local keys of authored template cells that count as terrain.
    private static final net.fabricmc.fabric.api.attachment.v1.AttachmentType<int[]> AUTHORED_TERRAIN =
        net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry.createPersistent(
            class_2960.method_60654("delta:cave_den_authored_terrain"),
            com.mojang.serialization.Codec.INT_STREAM.xmap(java.util.stream.IntStream::toArray, java.util.Arrays::stream)
        );
    private static final class_5321<class_5284> GRAND_UNDERGROUND_SETTINGS =
        class_5321.method_29179(class_7924.field_41243, GRAND_UNDERGROUND);
    /**
     * Reads the common structure settings plus `start_pool` and `entrance`. The entrance is
     * compared as a string with the "name" field of the jigsaw blocks' NBT.
     */
    private static final com.mojang.serialization.MapCodec<CaveDenStructure> CODEC =
        RecordCodecBuilder.mapCodec(
            instance -> instance.group(
                    method_42697(instance),
                    class_3785.field_24954.fieldOf("start_pool").forGetter(s -> s.pool),
                    class_2960.field_25139.fieldOf("entrance").forGetter(s -> s.entrance)
                )
                .apply(instance, CaveDenStructure::new)
        );
    private static final class_7151<CaveDenStructure> TYPE = () -> CODEC;

    private final class_6880<class_3785> pool;
    private final class_2960 entrance;

    private CaveDenStructure(
        class_3195.class_7302 settings,
        class_6880<class_3785> pool,
        class_2960 entrance
    ) {
        super(settings);
        this.pool = pool;
        this.entrance = entrance;
    }

    /**
     * Registers `TYPE` under delta:cave_den, which lets the codec decode structures that name this
     * type.
     */
    public static void init() {
        class_2378.method_10230(class_7923.field_41147, class_2960.method_60654("delta:cave_den"), TYPE);
    }

    /**
     * Any other generator makes `method_38676` return empty, so the structure never generates
     * there.
     */
    public static boolean supportsGenerator(class_2794 generator) {
        // Only noise generators using the Grand Underground settings are supported.
        return generator instanceof class_3754 noise && noise.method_28548(GRAND_UNDERGROUND_SETTINGS);
    }

    /**
     * Runs per chunk and keeps only the authored terrain positions that fall inside that chunk. It
     * stores them as sorted local keys and marks the chunk for saving.
     */
    public static void cacheAuthoredTerrain(
        class_3233 region,
        class_2791 chunk,
        Predicate<class_2680> isTerrain
    ) {
        // This cheap check skips the structure-start lookup for chunks that have no cave den among
        // their structure keys.
        if (chunk.method_12179().keySet().stream().noneMatch(CaveDenStructure.class::isInstance)) {
            return;
        }
        class_1923 chunkPos = chunk.method_12004();
        class_3218 level = region.method_8410();
        List<class_3449> starts = level.method_27056().method_29951(region)
            .method_41035(chunkPos, CaveDenStructure.class::isInstance);
        IntOpenHashSet authored = new IntOpenHashSet();
        for (class_3449 start : starts) {
            for (class_3443 structurePiece : start.method_14963()) {
                // Only template pieces whose box overlaps the chunk's x/z range can contribute
                // blocks here.
                if (!(structurePiece instanceof class_3790 piece)
                    || !piece.method_14935().method_14669(
                        chunkPos.method_8326(), chunkPos.method_8328(),
                        chunkPos.method_8327(), chunkPos.method_8329()
                    )) continue;
                // Template positions are local and unrotated, so each terrain block is moved to
                // world space before the chunk test.
                for (class_3499.class_3501 block : templateBlocks(piece, level.method_14183())) {
                    if (!isTerrain.test(block.comp_1342())) continue;
                    class_2338 pos = placedPosition(piece, block.comp_1341());
                    // A piece often spans several chunks, so blocks are kept only when their
                    // section x/z equals this chunk's. For example, x=35 gives 35>>4=2 and matches
                    // chunk x 2.
                    if (class_4076.method_18675(pos.method_10263()) == chunkPos.field_9181
                        && class_4076.method_18675(pos.method_10260()) == chunkPos.field_9180) {
                        authored.add(CaveOreHostStorage.localKey(pos));
                    }
                }
            }
        }
        // Chunks with nothing authored get no attachment at all, instead of an empty array.
        if (authored.isEmpty()) {
            return;
        }
        // Sorting gives the stored array a fixed order, whatever order the hash set yields.
        int[] positions = authored.toIntArray();
        java.util.Arrays.sort(positions);
        ((net.fabricmc.fabric.api.attachment.v1.AttachmentTarget) chunk)
            .setAttached(AUTHORED_TERRAIN, positions);
        // Mark the chunk as needing a save so the attachment is persisted.
        chunk.method_12008(true);
    }

    /**
     * Removing rather than reading means a second call for the same chunk gets no data back.
     */
    public static int[] takeAuthoredTerrain(class_2791 chunk) {
        return ((net.fabricmc.fabric.api.attachment.v1.AttachmentTarget) chunk).removeAttached(AUTHORED_TERRAIN);
    }

    /**
     * Runs after the structure is placed into each chunk, and only acts inside the Grand
     * Underground dimension. Only pieces whose box touches the current chunk bounds are processed.
     */
    @Override
    public void method_38694(
        class_5281 level,
        class_5138 structureFeatureManager,
        class_2794 chunkGenerator,
        class_5819 random,
        class_3341 bounds,
        class_1923 chunkPos,
        class_6624 pieces
    ) {
        class_3218 serverLevel = level.method_8410();
        if (!serverLevel.method_27983().method_29177().equals(GRAND_UNDERGROUND)) {
            return;
        }
        // Clear the boss and spawn markers of each piece; the first boss marker
        // becomes the raid center, and the first spawn marker its ceiling.
        for (class_3443 structurePiece : pieces.comp_132()) {
            // The ceiling and the first boss are taken from the whole template, not just this
            // chunk. Every chunk the piece spans therefore agrees on which marker is the center
            // and on the ceiling value.
            if (!(structurePiece instanceof class_3790 piece) || !piece.method_14935().method_14657(bounds)) continue;
            List<class_3499.class_3501> blocks = templateBlocks(piece, serverLevel.method_14183());
            class_2338 ceiling = blocks.stream()
                .filter(block -> markerType(block.comp_1342()) == DungeonMarkerType.SPAWN)
                .findFirst()
                .map(block -> placedPosition(piece, block.comp_1341()))
                .orElse(null);
            boolean foundBoss = false;
            for (class_3499.class_3501 block : blocks) {
                DungeonMarkerType type = markerType(block.comp_1342());
                if (type != DungeonMarkerType.BOSS && type != DungeonMarkerType.SPAWN) continue;
                boolean center = type == DungeonMarkerType.BOSS && !foundBoss;
                foundBoss |= type == DungeonMarkerType.BOSS;
                class_2338 pos = placedPosition(piece, block.comp_1341());
                // A block is cleared only if it lies inside this chunk's bounds and the world
                // still holds the same marker type there. For the center, the raid entity must
                // also have been found or spawned; if not, the boss marker block stays.
                if (bounds.method_14662(pos) && markerType(level.method_8320(pos)) == type
                    && (!center || saveRaidCenter(level, piece, block, pos, ceiling))) {
                    level.method_8652(pos, net.minecraft.class_2246.field_10124.method_9564(), 2);
                }
            }
        }
    }

    /**
     * Returns true when a tagged marker already sits at `pos` (refreshing its ceiling tag) or when
     * a new one is spawned. When `level` is not a `class_3218`, the lookup is skipped and a new
     * marker is always created.
     */
    private static boolean saveRaidCenter(
        class_5281 level,
        class_3790 piece,
        class_3499.class_3501 block,
        class_2338 pos,
        class_2338 ceiling
    ) {
        if (level instanceof class_3218 serverLevel) {
            List<class_6335> existing = serverLevel.method_8390(
                class_6335.class,
                new class_238(pos).method_1014(0.5),
                entity -> entity.method_5752().contains(RAID_CENTER_TAG)
                    && entity.method_24515().equals(pos)
            );
            if (!existing.isEmpty()) {
                class_6335 marker = existing.getFirst();
                // Iterates a copy because tags are removed from the live set inside the loop.
                for (String tag : List.copyOf(marker.method_5752())) {
                    if (tag.startsWith(RAID_CEILING_TAG)) marker.method_5738(tag);
                }
                if (ceiling != null) marker.method_5780(RAID_CEILING_TAG + ceiling.method_10063());
                return true;
            }
        }

        // A null entity returns false, which leaves the boss marker block in place.
        class_6335 marker = (class_6335) class_1299.field_33456.method_5883(level.method_8410());
        if (marker == null) return false;
        class_2350 facing = block.comp_1342().method_11654(DungeonMarkerBlock.Companion.getFACING());
        // Yaw comes from the block entity's "Yaw" NBT when present. Otherwise it uses the marker
        // block's facing if that facing is horizontal, or 0 if not.
        float yaw = block.comp_1343() != null && block.comp_1343().method_10545("Yaw")
            ? block.comp_1343().method_10583("Yaw")
            : facing.method_10166().method_10179() ? facing.method_10144() : 0.0F;
        // Centered on the block in x and z at the block's base y. The added yaw is south rotated
        // by the piece rotation: 0 unrotated, or 90 for a clockwise quarter turn, because south
        // becomes west.
        marker.method_5808(
            pos.method_10263() + 0.5,
            pos.method_10264(),
            pos.method_10260() + 0.5,
            // Rotate the stored yaw by the piece's placement rotation.
            yaw + piece.method_16888().method_10503(class_2350.field_11035).method_10144(),
            0.0F
        );
        marker.method_5780(RAID_CENTER_TAG);
        if (ceiling != null) marker.method_5780(RAID_CEILING_TAG + ceiling.method_10063());
        return level.method_8649(marker);
    }

    /**
     * Returns null for any block that is not a marker, so the `==` comparisons in callers simply
     * fail for those blocks.
     */
    private static DungeonMarkerType markerType(net.minecraft.class_2680 state) {
        return state.method_26204() instanceof DungeonMarkerBlock
            ? state.method_11654(DungeonMarkerBlock.Companion.getMARKER_TYPE())
            : null;
    }

    /**
     * Only single-template elements yield blocks, and a template with no palettes yields none.
     * Because the palette is chosen with the piece position, repeated calls for the same piece
     * return the same blocks, in template-local coordinates.
     */
    private static List<class_3499.class_3501> templateBlocks(class_3790 piece, class_3485 templates) {
        if (!(piece.method_16644() instanceof class_3781 element)) return List.of();
        class_3499 template = ((dev.delta.deltamod.mixin.CaveDenTemplatePoolAccessor) element).delta$getTemplate(templates);
        List<class_3499.class_5162> palettes = ((dev.delta.deltamod.mixin.CaveDenTemplateAccessor) template).delta$getPalettes();
        return palettes.isEmpty() ? List.of()
            : new class_3492().method_15121(palettes, piece.method_16648()).method_27125();
    }

    /**
     * Rotates the local offset about the origin, with no mirror, and then adds the piece position.
     * For example, local (1,0,0) under a clockwise quarter turn becomes (0,0,1) before the piece
     * position is added.
     */
    private static class_2338 placedPosition(class_3790 piece, class_2338 local) {
        return class_3499.method_15168(
                local, class_2415.field_11302, piece.method_16888(), class_2338.field_10980
            )
            .method_10081(piece.method_16648());
    }

    @Override
    public class_7151<?> method_41618() {
        return TYPE;
    }

    /**
     * Returns the first acceptable spot, scanning probe columns in a fixed order and each column
     * from the top down, so the highest valid y in the earliest column wins.
     */
    @Override
    protected Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
        // An empty pool or an empty-element pick yields no structure.
        if (!supportsGenerator(context.comp_562()) || pool.comp_349().method_16632() == 0) {
            return Optional.empty();
        }

        class_3784 element = pool.comp_349().method_16631(context.comp_566());
        if (element == class_3777.field_16663) {
            return Optional.empty();
        }
        class_3485 templates = context.comp_565();
        // Records one doorway per rotation: the first jigsaw whose name matches and whose face is
        // horizontal. Vertical matches are skipped, and later horizontal matches are ignored.
        Map<class_2470, Doorway> doors = new EnumMap<>(class_2470.class);
        for (class_2470 rotation : class_2470.values()) {
            for (class_3499.class_3501 marker : element.method_16627(
                templates,
                class_2338.field_10980,
                rotation,
                context.comp_566()
            )) {
                if (marker.comp_1343() == null
                    || !entrance.toString().equals(marker.comp_1343().method_10558("name"))) {
                    continue;
                }
                class_2350 face = class_3748.method_26378(marker.comp_1342());
                if (face.method_10166().method_10179()) {
                    doors.put(rotation, new Doorway(marker.comp_1341(), face));
                    break;
                }
            }
        }
        if (doors.isEmpty()) {
            return Optional.empty();
        }

        class_1923 chunk = context.comp_568();
        // Columns are cached by packed x/z, so the anchor, approach and footprint checks never
        // sample the same column twice.
        Map<Long, class_4966> columns = new HashMap<>();
        // This biome lookup samples the generator's biome source at the seed-hashed position, for
        // anchor and footprint-center checks made at block positions.
        class_4543 biomes = new class_4543(
            (x, y, z) -> context.comp_563().method_38109(
                x, y, z, context.comp_564().method_42371()
            ),
            class_4543.method_27984(context.comp_567())
        );
        // Bounds are taken once without rotation, because rotation about the vertical axis leaves
        // the y range unchanged.
        class_3341 bounds = element.method_16628(
            templates, class_2338.field_10980, class_2470.field_11467
        );
        // Any doorway's y offset works, since rotation keeps y. For example, with world bottom
        // -64, template min y 0 and entranceY 2, bottom is -57 and the origin lands at -59,
        // exactly five above the floor of the world.
        int entranceY = doors.values().iterator().next().offset().method_10264();
        // Keep the template at least five blocks inside the world's height range.
        int bottom = context.comp_569().method_31607() + 5 - bounds.method_35416() + entranceY;
        int top = context.comp_569().method_31600() - 5 - bounds.method_35419() + entranceY;
        // Rotations are tried in the order shuffled from the context random.
        List<class_2470> rotations = class_2470.method_16547(context.comp_566());
        // Probe the chunk center and four nearby offsets, scanning each column downwards.
        for (int[] offset : new int[][] {
            {0, 0}, {-4, -4}, {4, -4}, {-4, 4}, {4, 4}
        }) {
            int x = chunk.method_33940() + offset[0];
            int z = chunk.method_33942() + offset[1];
            class_4966 column = column(context, columns, x, z);
            for (int y = top; y >= bottom; y--) {
                // The feet position needs a solid block below, three air blocks from y upward, and
                // an allowed biome at quart resolution.
                if (!hasFloor(column, y) || !clear(column, y) || !allowedBiome(context, x, y, z)) {
                    continue;
                }
                net.minecraft.class_2338 anchor = new net.minecraft.class_2338(x, y, z);
                if (!context.comp_570().test(biomes.method_22393(anchor))) {
                    continue;
                }
                for (class_2470 rotation : rotations) {
                    Doorway door = doors.get(rotation);
                    if (door == null || !openApproach(context, columns, anchor, door.face())) {
                        continue;
                    }
                    // The template piece is placed by its logical origin, while
                    // the selected doorway sits at its rotated local offset.
                    class_2338 origin = anchor.method_10059(door.offset());
                    // The footprint uses the real origin and rotation, so its center and min y
                    // describe the placed piece.
                    class_3341 footprint =
                        element.method_16628(templates, origin, rotation);
                    // Require an allowed biome and solid ground below the footprint's center.
                    class_2338 center = footprint.method_22874();
                    // The biome is tested at the footprint center at anchor height, and the block
                    // just under the footprint's lowest level at that center must be solid.
                    if (!context.comp_570().test(biomes.method_22393(center.method_33096(y)))
                        || !column(context, columns, center.method_10263(), center.method_10260())
                            .method_32892(footprint.method_35416() - 1).method_51366()) {
                        continue;
                    }
                    // The structure position is the anchor (the doorway's feet), while the piece
                    // itself is built at the offset origin.
                    return Optional.of(new class_3195.class_7150(
                        anchor,
                        builder -> builder.method_35462(new class_3790(
                            templates,
                            element,
                            origin,
                            0,
                            rotation,
                            footprint,
                            class_9822.field_52237
                        ))
                    ));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Each of the five blocks straight out from the doorway needs three air blocks. It also needs
     * a solid block below, or one level lower, which allows a one-block step down.
     */
    private static boolean openApproach(
        class_3195.class_7149 context,
        Map<Long, class_4966> columns,
        net.minecraft.class_2338 anchor,
        class_2350 face
    ) {
        // Require a clear, walkable approach of five blocks in front of the doorway.
        for (int distance = 1; distance <= 5; distance++) {
            net.minecraft.class_2338 pos = anchor.method_10079(face, distance);
            class_4966 column = column(
                context, columns, pos.method_10263(), pos.method_10260()
            );
            int y = pos.method_10264();
            if (!clear(column, y) || (!hasFloor(column, y) && !hasFloor(column, y - 1))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires three air blocks from y upward, which is headroom for a standing entity.
     */
    private static boolean clear(class_4966 column, int y) {
        return column.method_32892(y).method_26215()
            && column.method_32892(y + 1).method_26215()
            && column.method_32892(y + 2).method_26215();
    }

    private static boolean hasFloor(class_4966 column, int feetY) {
        return column.method_32892(feetY - 1).method_51366();
    }

    /**
     * Converts block coordinates to biome quart coordinates by shifting right by 2, so x=37
     * samples quart x 9.
     */
    private static boolean allowedBiome(class_3195.class_7149 context, int x, int y, int z) {
        return context.comp_570().test(context.comp_563().method_38109(
            class_5742.method_33100(x),
            class_5742.method_33100(y),
            class_5742.method_33100(z),
            context.comp_564().method_42371()
        ));
    }

    /**
     * Fills the cache on first use; the map lives for a single `method_38676` call.
     */
    private static class_4966 column(
        class_3195.class_7149 context,
        Map<Long, class_4966> columns,
        int x,
        int z
    ) {
        return columns.computeIfAbsent(
            net.minecraft.class_1923.method_8331(x, z),
            ignored -> context.comp_562().method_26261(x, z, context.comp_569(), context.comp_564())
        );
    }

    /**
     * `offset` is the jigsaw position relative to the template origin under that rotation, and
     * `face` is the direction the doorway opens.
     */
    private record Doorway(net.minecraft.class_2338 offset, net.minecraft.class_2350 face) {
    }
}
