/*
 * Adjusts how the client handles SpawnExtraDataEntityPacket.spawnAndApply. At the head, when
 * EarlyEntityRemovals.consume reports the packet's entity id, the spawn is cancelled. The two
 * listed Palkia projectile NPC classes are the exception: they are passed to
 * trackLateBossProjectile and still spawn. At the tail, a spawned palkia_dracometeor_meteor NPC
 * has method_5875 and method_35054 called with true, and method_18799 called with
 * class_243.field_1353. Both hooks do nothing while DeltaClient reports itself disabled.
 */
package com.dorsalio.deltaclient.mixin;

import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.net.messages.client.spawn.SpawnExtraDataEntityPacket;
import com.cobblemon.mod.common.net.messages.client.spawn.SpawnNPCPacket;
import com.dorsalio.deltaclient.DeltaClient;
import com.dorsalio.deltaclient.network.EarlyEntityRemovals;

import java.util.Set;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SpawnExtraDataEntityPacket.class)
public class SpawnExtraDataEntityPacketMixin {
    /**
     * These are compared with the NPC class identifier's string form, so entries must be full
     * namespace:path strings.
     */
    private static final Set<String> DELTACLIENT$BOSS_PROJECTILE_NPCS = Set.of(
        "cobblemon:palkia_fireblast",
        "cobblemon:palkia_spacialrend"
    );

    @Inject(method = "spawnAndApply(Lnet/minecraft/class_310;)V", at = @At("HEAD"), cancellable = true)
    private void deltaclient$skipGhostSpawn(class_310 client, CallbackInfo ci) {
        if (DeltaClient.INSTANCE.isDisabled()) {
            return;
        }
        SpawnExtraDataEntityPacket<? extends NetworkPacket<?>, ?> packet =
            (SpawnExtraDataEntityPacket<? extends NetworkPacket<?>, ?>) (Object) this;
        // The id comes from the wrapped spawn packet, so both hooks key on the same number the
        // world later uses for the entity.
        int entityId = packet.getVanillaSpawnPacket().method_11167();

        // consume runs before the NPC class check, so whatever it does applies to the allowed boss
        // projectiles as well.
        if (EarlyEntityRemovals.INSTANCE.consume(entityId)) {
            if ((Object) packet instanceof SpawnNPCPacket npcPacket
                && DELTACLIENT$BOSS_PROJECTILE_NPCS.contains(npcPacket.getNpcClass().toString())) {
                // Returning without cancelling lets the original spawn go ahead for these
                // projectiles, with their id handed to the tracker.
                EarlyEntityRemovals.INSTANCE.trackLateBossProjectile(entityId);
                DeltaClient.getLogger()
                    .debug(
                        "Allowed bounded late boss projectile {} with entity id {}",
                        npcPacket.getNpcClass(),
                        entityId
                    );
                return;
            }

            DeltaClient.getLogger()
                .debug("Skipped ghost spawn of entity id {} (removal already processed)", entityId);
            // Cancelling at the head skips the whole original spawn for this id.
            ci.cancel();
        }
    }

    @Inject(method = "spawnAndApply(Lnet/minecraft/class_310;)V", at = @At("TAIL"))
    private void deltaclient$stabilizePreparedDracoMeteor(class_310 client, CallbackInfo ci) {
        // field_1687 is null-checked because the entity lookup below reads from it.
        if (DeltaClient.INSTANCE.isDisabled() || client.field_1687 == null) {
            return;
        }

        SpawnExtraDataEntityPacket<? extends NetworkPacket<?>, ?> packet =
            (SpawnExtraDataEntityPacket<? extends NetworkPacket<?>, ?>) (Object) this;
        // The pattern match goes through Object because the mixin's compile-time type is unrelated
        // to SpawnNPCPacket.
        if (!((Object) packet instanceof SpawnNPCPacket npcPacket)
            || !"cobblemon:palkia_dracometeor_meteor".equals(npcPacket.getNpcClass().toString())) {
            return;
        }

        int entityId = packet.getVanillaSpawnPacket().method_11167();
        // The instanceof test also skips a null lookup result and any entity that is not an
        // NPCEntity.
        if (client.field_1687.method_8469(entityId) instanceof NPCEntity meteor) {
            meteor.method_5875(true);
            meteor.method_35054(true);
            meteor.method_18799(class_243.field_1353);
        }
    }
}
