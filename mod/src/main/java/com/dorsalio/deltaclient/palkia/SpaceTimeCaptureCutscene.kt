/*
 * Runs a client-side capture cutscene whose start goes through a server handshake.
 * queueServerStart parks a PendingStart, and tickPendingStart promotes it to AwaitingGo once the
 * world is ready. serverGo supplies the start game time, and start then builds an Instance that
 * overrides the camera type and the hide-GUI option, both of which finish restores. While the
 * instance lives, tick derives the timeline tick from level time. The render hooks temporarily
 * swap the player's held items and the ball's position, and the camera pose, letterbox and player
 * hiding are read from that same state.
 */
package com.dorsalio.deltaclient.palkia

import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.tutorial.TutorialIntroCinematic
import com.dorsalio.deltaclient.wish.WishCinematic

import java.util.UUID

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import net.minecraft.class_1268
import net.minecraft.class_1799
import net.minecraft.class_239
import net.minecraft.class_243
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3959
import net.minecraft.class_408
import net.minecraft.class_5498
import net.minecraft.class_742

object SpaceTimeCaptureCutscene {
    /**
     * Timeline ticks counted from the server-given startGameTime, not from when the client started
     * the cutscene.
     */
    const val CRY_TICK=10; const val BALL_REVEAL_TICK=110; const val THROW_TICK=135; const val IMPACT_TICK=153; const val BEAM_TICK=167; const val BOSS_HIDDEN_TICK=197; const val LAND_TICK=215; const val HOP_TICK=237; const val CAPTURED_TICK=268; const val OUTRO_TICK=293; const val TOTAL_TICKS=330
    private const val LETTERBOX_TICKS=15f; private const val PRIMAL_REGIGIGAS_CROWN_HEIGHT=11.25; private const val PLAYER_HIDE_DISTANCE=1.0
    /**
     * Each handshake stage expires on whichever comes first, its client tick budget or its
     * wall-clock deadline, so a stalled client cannot wait forever.
     */
    private const val PENDING_START_TICKS=100; private const val PENDING_START_MAX_MS=5_000L; private const val GO_WAIT_TICKS=200; private const val GO_WAIT_MAX_MS=10_000L; private const val THROW_ARC_HEIGHT=1.5
    var onCutsceneStarted:((UUID)->Unit)?=null
    /**
     * Holds a queued start until the client has the player, both entities and no blocking screen
     * or cutscene; ticksLeft counts down once per client tick.
     */
    private class PendingStart(val captureId:UUID,val bossEntityId:Int,val ballEntityId:Int,val focus:class_243,val landing:class_243,var ticksLeft:Int=PENDING_START_TICKS,val deadlineMillis:Long=System.currentTimeMillis()+PENDING_START_MAX_MS)
    /**
     * Created once the client reports ready; startGameTime stays null until serverGo arrives, and
     * input stays frozen the whole time this exists.
     */
    private class AwaitingGo(val captureId:UUID,val bossEntityId:Int,val ballEntityId:Int,val focus:class_243,val landing:class_243,var startGameTime:Long?=null,var ticksLeft:Int=GO_WAIT_TICKS,val deadlineMillis:Long=System.currentTimeMillis()+GO_WAIT_MAX_MS)
    private var pendingStart:PendingStart?=null; private var awaitingGo:AwaitingGo?=null
    class CameraPose(@JvmField val x:Double,@JvmField val y:Double,@JvmField val z:Double,@JvmField val yaw:Float,@JvmField val pitch:Float)
    /**
     * Live cutscene state owned by the object; sideSign is fixed once here from the player's eye
     * and facing, and createFixedCameraPose uses it to put the camera on the side whose
     * perpendicular does not point along the player's horizontal look.
     */
    private class Instance(val captureId:UUID,val anchor:class_742,val bossEntityId:Int,val ballEntityId:Int,val ballInHand:class_1799,val fallbackFocus:class_243,val landing:class_243,val startGameTime:Long){var tick=0;var timelineReleased=false;var throwSwingPlayed=false;var throwStart:class_243?=null;val sideSign:Double;var prevHideGui=false;var prevCameraType:class_5498=class_5498.field_26664;var fixedCameraPose:CameraPose?=null;init{val eye=anchor.method_5836(1f);val toBoss=fallbackFocus.method_1020(eye);val side=horizontalPerpendicular(toBoss);val yaw=Math.toRadians(anchor.method_36454().toDouble());val look=class_243(-Math.sin(yaw),0.0,cos(yaw));sideSign=if(side.method_1026(look)>0.0)-1.0 else 1.0}}
    private var instance:Instance?=null;private var savedHands:SavedHands?=null;private var savedBallTransform:SavedBallTransform?=null
    private class SavedHands(val player:class_742,val mainHand:class_1799,val offHand:class_1799)
    private class SavedBallTransform(val ball:EmptyPokeBallEntity,val position:class_243,val xo:Double,val yo:Double,val zo:Double,val xOld:Double,val yOld:Double,val zOld:Double)
    @JvmStatic fun isActive()=instance!=null
    /**
     * Input, mouse and actions are locked during the go wait as well as the cutscene itself, so
     * the player cannot move between acknowledging and starting.
     */
    @JvmStatic fun shouldFreezeInput()=isActive()||awaitingGo!=null
    @JvmStatic fun shouldFreezeMouse()=isActive()||awaitingGo!=null
    @JvmStatic fun shouldBlockActions()=isActive()||awaitingGo!=null

    /**
     * A repeat of a capture already queued, waiting or running is ignored; any other capture wipes
     * the current state first, so only one capture is ever tracked.
     */
    fun queueServerStart(captureId:UUID,bossEntityId:Int,ballEntityId:Int,focus:class_243,landing:class_243){if(instance?.captureId==captureId||awaitingGo?.captureId==captureId||pendingStart?.captureId==captureId)return;clear();pendingStart=PendingStart(captureId,bossEntityId,ballEntityId,focus,landing)}
    fun serverGo(captureId:UUID,startGameTime:Long){awaitingGo?.takeIf{it.captureId==captureId}?.let{it.startGameTime=startGameTime;tryStartAfterGo(class_310.method_1551(),it)}}
    /**
     * Each stage is cancelled only when its captureId matches; dropping a waiting lock calls
     * class_304.method_1437, as every other path that ends a lock does.
     */
    fun serverCancel(captureId:UUID){if(pendingStart?.captureId==captureId)pendingStart=null;if(awaitingGo?.captureId==captureId){awaitingGo=null;class_304.method_1437()};instance?.takeIf{it.captureId==captureId}?.let(::finish)}
    /**
     * finish already calls method_1437, so the direct call only runs when no instance existed but
     * a go wait was dropped.
     */
    fun clear(){pendingStart=null;val hadAwaitingLock=awaitingGo!=null;awaitingGo=null;restoreRenderedHands();restoreRenderedBallTransform();instance?.let(::finish)?:run{if(hadAwaitingLock)class_304.method_1437()}}

    private fun acknowledgeReady(pending:PendingStart,anchor:class_742){
        // Ignored if a cutscene already runs or a go wait exists, so the callback fires at most
        // once per handshake.
        if(isActive()||awaitingGo!=null)return
        awaitingGo=AwaitingGo(pending.captureId,pending.bossEntityId,pending.ballEntityId,pending.focus,pending.landing)
        val mc=class_310.method_1551();cancelOngoingActions(mc,anchor)
        // runCatching swallows any exception from the listener, so a failing callback cannot undo
        // the transition to AwaitingGo.
        runCatching{onCutsceneStarted?.invoke(pending.captureId)}
    }

    private fun tryStartAfterGo(mc:class_310,waiting:AwaitingGo){
        // The identity check drops stale calls for a waiting object that has since been replaced
        // or cleared; every failed check just returns and tickAwaitingGo retries next tick.
        if(awaitingGo!==waiting||isActive())return
        val startGameTime=waiting.startGameTime?:return
        val level=mc.field_1687?:return;val anchor=mc.field_1724?:return
        if(!anchor.method_5805()||anchor.method_31481()||anchor.method_37908()!==level)return
        // Waits while field_1719 points at an entity other than the player.
        if(mc.field_1719!=null&&mc.field_1719!==anchor)return
        if(level.method_8469(waiting.bossEntityId)==null||level.method_8469(waiting.ballEntityId)==null)return
        start(waiting,anchor,startGameTime)
    }

    private fun start(waiting:AwaitingGo,anchor:class_742,startGameTime:Long){
        val mc=class_310.method_1551();val level=mc.field_1687
        val ball=level?.method_8469(waiting.ballEntityId)as?EmptyPokeBallEntity?:return
        // Cyrus and tutorial cutscenes take priority and block the start, while the Palkia, lake
        // guardian, wish and Dialga effects below are cleared instead.
        if(isActive()||CyrusCutscene.isActive()||TutorialIntroCinematic.isActive()||!anchor.method_5805())return
        if(mc.field_1719!=null&&mc.field_1719!==anchor)return
        if(PalkiaCutscene.isActive())PalkiaCutscene.clear()
        if(LakeGuardianCinematic.isCameraActive())LakeGuardianCinematic.clear()
        if(WishCinematic.isActive())WishCinematic.clear()
        DialgaTimeReversal.clear()
        // The ball item shown in hand is a new stack built from the ball's pokeBall item, so the
        // ball entity is never touched.
        val inst=Instance(waiting.captureId,anchor,waiting.bossEntityId,waiting.ballEntityId,class_1799(ball.pokeBall.item()),waiting.focus,waiting.landing,startGameTime)
        // The current camera type and hide-GUI values are saved before being overridden; finish
        // writes them back.
        inst.prevHideGui=mc.field_1690.field_1842
        inst.prevCameraType=mc.field_1690.method_31044()
        inst.fixedCameraPose=createFixedCameraPose(inst)
        mc.field_1690.method_31043(class_5498.field_26665)
        mc.field_1690.field_1842=true
        awaitingGo=null
        instance=inst
        cancelOngoingActions(mc,anchor)
    }

    private fun finish(inst:Instance){
        // The identity guard makes a finish for an instance that has already been replaced a
        // no-op.
        if(instance!==inst)return
        restoreRenderedHands();restoreRenderedBallTransform();class_304.method_1437();instance=null;val mc=class_310.method_1551()
        mc.field_1690.method_31043(inst.prevCameraType);mc.field_1690.field_1842=inst.prevHideGui
    }

    private fun cancelOngoingActions(mc:class_310,anchor:class_742){
        class_304.method_1437()
        val gameMode=mc.field_1761?:return
        if(anchor.method_6115())gameMode.method_2897(anchor)
        if(gameMode.method_2923())gameMode.method_2925()
    }

    fun tick(){
        // Nothing advances while method_1493 is true, including the handshake countdowns.
        val mc=class_310.method_1551();if(mc.method_1493())return
        tickPendingStart(mc)
        tickAwaitingGo(mc)
        val inst=instance?:return
        val level=mc.field_1687
        // The cutscene ends if the player object changed, died, was removed or moved to another
        // level.
        if(level==null||mc.field_1724!==inst.anchor||!inst.anchor.method_5805()||inst.anchor.method_31481()||inst.anchor.method_37908()!==level){finish(inst);return}
        // Camera type and hide-GUI are reasserted every tick, so a change made mid-cutscene is
        // undone on the next tick.
        if(mc.field_1690.method_31044()!=class_5498.field_26665)mc.field_1690.method_31043(class_5498.field_26665)
        if(!mc.field_1690.field_1842)mc.field_1690.field_1842=true
        val previousTick=inst.tick
        // The tick is recomputed from level time rather than incremented, so the client stays in
        // step with the server; for example, a start of 1000 and a level time of 1135 give tick
        // 135. Times before the start clamp to 0.
        val targetTick=(level.method_8510()-inst.startGameTime).coerceAtLeast(0L).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        // Before the start time is reached, timelineTime reports 0, which holds the letterbox and
        // the ball at their initial state.
        inst.timelineReleased=level.method_8510()>=inst.startGameTime
        inst.tick=targetTick
        // The test is a crossing, so a jump from, say, tick 130 to 140 still plays the swing and
        // records the throw origin exactly once.
        if(!inst.throwSwingPlayed&&previousTick<THROW_TICK&&targetTick>=THROW_TICK){
            inst.throwSwingPlayed=true;inst.throwStart=captureBallThrowStart(inst);inst.anchor.method_23667(class_1268.field_5808,false)
        }
        if(targetTick>=TOTAL_TICKS)finish(inst)
    }

    private fun tickPendingStart(mc:class_310){
        val pending=pendingStart?:return
        pending.ticksLeft--
        if(pending.ticksLeft<=0||System.currentTimeMillis()>pending.deadlineMillis){pendingStart=null;return}
        if(CyrusCutscene.isActive()||TutorialIntroCinematic.isActive())return
        val level=mc.field_1687?:return;val player=mc.field_1724?:return;val screen=mc.field_1755
        // Only no screen or a class_408 screen lets the start proceed.
        if(screen!=null&&screen !is class_408)return
        // The player must have existed for at least 5 ticks (field_6012) and must not be viewed
        // through another entity.
        if(player.field_6012<5||!player.method_5805()||player.method_31481()||player.method_37908()!==level||mc.field_1719!=null&&mc.field_1719!==player)return
        if(level.method_8469(pending.bossEntityId)==null||level.method_8469(pending.ballEntityId)==null)return
        pendingStart=null;acknowledgeReady(pending,player)
    }

    private fun tickAwaitingGo(mc:class_310){
        val waiting=awaitingGo?:return
        waiting.ticksLeft--
        if(waiting.ticksLeft<=0||System.currentTimeMillis()>waiting.deadlineMillis){awaitingGo=null;class_304.method_1437();return}
        if(waiting.startGameTime!=null)tryStartAfterGo(mc,waiting)
    }

    /**
     * Restores first in case a previous afterEntitiesRender was missed, then swaps hands for this
     * frame only: the ball item shows in the main hand from tick 110 until 135 and both hands are
     * empty otherwise. afterEntitiesRender must follow to put the real items back.
     */
    fun beforeEntitiesRender(partialTick:Float){restoreRenderedHands();restoreRenderedBallTransform();val inst=instance?:return;applySmoothCaptureBallTransform(inst,partialTick);val player=inst.anchor;savedHands=SavedHands(player,player.method_6047(),player.method_6079());val mainHand=if(inst.tick in BALL_REVEAL_TICK until THROW_TICK)inst.ballInHand else class_1799.field_8037;player.method_6122(class_1268.field_5808,mainHand);player.method_6122(class_1268.field_5810,class_1799.field_8037)}
    fun afterEntitiesRender(){restoreRenderedHands();restoreRenderedBallTransform()}
    private fun restoreRenderedHands(){val saved=savedHands?:return;savedHands=null;saved.player.method_6122(class_1268.field_5808,saved.mainHand);saved.player.method_6122(class_1268.field_5810,saved.offHand)}
    /**
     * Both sets of previous-position fields are set to the target as well, so interpolation draws
     * the ball exactly on the scripted path; the originals are saved for
     * restoreRenderedBallTransform.
     */
    private fun applySmoothCaptureBallTransform(inst:Instance,partialTick:Float){val position=smoothCaptureBallPosition(inst,partialTick)?:return;val ball=class_310.method_1551().field_1687?.method_8469(inst.ballEntityId)as?EmptyPokeBallEntity?:return;val oldPosition=ball.method_19538();savedBallTransform=SavedBallTransform(ball,oldPosition,ball.field_6014,ball.field_6036,ball.field_5969,ball.field_6038,ball.field_5971,ball.field_5989);ball.method_33574(position);ball.field_6014=position.field_1352;ball.field_6036=position.field_1351;ball.field_5969=position.field_1350;ball.field_6038=position.field_1352;ball.field_5971=position.field_1351;ball.field_5989=position.field_1350}
    /**
     * A ball that method_31481 reports is left alone.
     */
    private fun restoreRenderedBallTransform(){val saved=savedBallTransform?:return;savedBallTransform=null;if(saved.ball.method_31481())return;saved.ball.method_33574(saved.position);saved.ball.field_6014=saved.xo;saved.ball.field_6036=saved.yo;saved.ball.field_5969=saved.zo;saved.ball.field_6038=saved.xOld;saved.ball.field_5971=saved.yOld;saved.ball.field_5989=saved.zOld}

    private fun smoothCaptureBallPosition(inst:Instance,partialTick:Float):class_243?{
        val time=timelineTime(inst,partialTick).toDouble()
        if(time<THROW_TICK)return null
        // The origin is normally recorded in tick at the throw; if none was recorded, the first
        // render past the throw computes and caches it.
        val start=inst.throwStart?:captureBallThrowStart(inst).also{inst.throwStart=it}
        return when{
            // Linear flight from origin to focus over ticks 135 to 153, with a sine lift; at tick
            // 144 the progress is 0.5 and the lift is 1.5 blocks.
            time<=IMPACT_TICK->{val progress=((time-THROW_TICK)/(IMPACT_TICK-THROW_TICK)).coerceIn(0.0,1.0);val arc=sin(Math.PI*progress)*THROW_ARC_HEIGHT;start.method_35590(inst.fallbackFocus,progress).method_1031(0.0,arc,0.0)}
            time<BOSS_HIDDEN_TICK->inst.fallbackFocus
            // The fall from focus to landing height over ticks 197 to 215 eases quadratically; at
            // tick 206 the progress is 0.5, so the ball has covered a quarter of the drop. x and z
            // stay at the focus.
            time<=LAND_TICK->{val progress=((time-BOSS_HIDDEN_TICK)/(LAND_TICK-BOSS_HIDDEN_TICK)).coerceIn(0.0,1.0);val gravityProgress=progress*progress;class_243(inst.fallbackFocus.field_1352,inst.fallbackFocus.field_1351+(inst.landing.field_1351-inst.fallbackFocus.field_1351)*gravityProgress,inst.fallbackFocus.field_1350)}
            else->inst.landing
        }
    }

    /**
     * Derives the throw origin from the direction toward the focus, falling back to the player's
     * yaw when the target is nearly straight above or below.
     */
    private fun captureBallThrowStart(inst:Instance):class_243{
        val towardTarget=inst.fallbackFocus.method_1020(inst.anchor.method_19538())
        val flatDir=class_243(towardTarget.field_1352,0.0,towardTarget.field_1350)
        val forward=if(flatDir.method_1027()>1.0E-4)flatDir.method_1029()else horizontalLook(inst.anchor.method_36454())
        val right=class_243(-forward.field_1350,0.0,forward.field_1352)
        // From the method_33571 point, the origin is 0.4 forward, 0.25 to the side opposite
        // `right` and 0.35 down.
        return inst.anchor.method_33571().method_1019(forward.method_1021(0.4)).method_1019(right.method_1021(-0.25)).method_1031(0.0,-0.35,0.0)
    }

    /**
     * The pose is computed once in start, so every frame gets the same fixed camera.
     */
    @JvmStatic fun cameraPose(partialTick:Float):CameraPose?{
        val inst=instance?:return null
        return inst.fixedCameraPose
    }

    private fun createFixedCameraPose(inst:Instance):CameraPose{
        val level=class_310.method_1551().field_1687
        val playerFeet=inst.anchor.method_19538()
        // The player subject point is 62% of the method_17682 height above the feet.
        val playerSubject=playerFeet.method_1031(0.0,inst.anchor.method_17682()*0.62,0.0)
        val bossEntity=level?.method_8469(inst.bossEntityId)
        // Only a regigigas with the "primal" aspect gets a crown height: 11.25 times baseScale
        // times effectiveScale, giving 11.25 when both are 1.
        val primalHeight=(bossEntity as? PokemonEntity)?.pokemon
            ?.takeIf{it.species.resourceIdentifier.method_12832()=="regigigas"&&it.aspects.contains("primal")}
            ?.let{PRIMAL_REGIGIGAS_CROWN_HEIGHT*it.form.baseScale*it.effectiveScale}
        // With a crown height, the focus sits at 46% of it; otherwise it sits at 60% of the entity
        // height. The fallback focus is used if the boss is absent or removed.
        val bossFocus=if(bossEntity!=null&&!bossEntity.method_31481())bossEntity.method_19538().method_1031(0.0,primalHeight?.times(0.46)?:bossEntity.method_17682()*0.6,0.0)else inst.fallbackFocus
        val toBoss=bossFocus.method_1020(playerSubject);val flat=class_243(toBoss.field_1352,0.0,toBoss.field_1350)
        val dir=if(flat.method_1027()>1.0E-4)flat.method_1029()else horizontalLook(inst.anchor.method_36454())
        val side=class_243(-dir.field_1350,0.0,dir.field_1352).method_1021(inst.sideSign)
        val separation=flat.method_1033()
        val midpoint=playerSubject.method_35590(bossFocus,0.56)
        // For the primal case the focus keeps the boss focus height but the midpoint's horizontal
        // position.
        val fixedFocus=primalHeight?.let{class_243(midpoint.field_1352,bossFocus.field_1351,midpoint.field_1350)}?:midpoint
        // A separation of 10 gives 6.5 + 4.5 = 11; a separation of 2 gives 7.4, clamped to 8.5; a
        // separation of 20 is capped at 12. The primal case uses at least 1.3 times the crown
        // height, e.g. 14.625.
        val defaultDistance=(6.5+separation*0.45).coerceIn(8.5,12.0);val fixedDistance=primalHeight?.let{max(defaultDistance,it*1.3)}?:defaultDistance
        // The camera sits sideways from the focus, 0.8 back toward the player, and 2 to 2.7 blocks
        // up; a separation of 10 adds 0.25.
        val desiredPosition=fixedFocus.method_1019(side.method_1021(fixedDistance)).method_1019(dir.method_1021(-0.8)).method_1031(0.0,2.0+min(0.7,separation*0.025),0.0)
        val anchor=inst.anchor;val position=clampAgainstBlocks(anchor,fixedFocus,desiredPosition);val look=lookAt(position,fixedFocus)
        return CameraPose(position.field_1352,position.field_1351,position.field_1350,look.first,look.second)
    }

    private fun clampAgainstBlocks(anchor:class_742,focus:class_243,desired:class_243):class_243{
        // Without a level, or with the camera on the focus, the desired position is returned
        // unchanged.
        val level=class_310.method_1551().field_1687?:return desired;val ray=desired.method_1020(focus);val distance=ray.method_1033();if(distance<1.0E-4)return desired
        // The ray runs from the focus outward; any result type other than field_1332 keeps the
        // desired position.
        val hit=level.method_17742(class_3959(focus,desired,class_3959.class_3960.field_23142,class_3959.class_242.field_1348,anchor));if(hit.method_17783()!=class_239.class_240.field_1332)return desired
        // The camera stops 0.3 short of the hit, but never closer than 0.2 to the focus. A hit 5
        // away on an 11-block ray puts the camera 4.7 along it.
        val allowed=(hit.method_17784().method_1022(focus)-0.3).coerceAtLeast(0.2)
        return if(allowed<distance)focus.method_1019(ray.method_1021(allowed/distance))else desired
    }

    /**
     * A target along +z gives yaw 0 and one along +x gives yaw -90; a target above gives a
     * negative pitch.
     */
    private fun lookAt(from:class_243,target:class_243):Pair<Float,Float>{val delta=target.method_1020(from);val horizontal=sqrt(delta.field_1352*delta.field_1352+delta.field_1350*delta.field_1350);val yaw=Math.toDegrees(atan2(-delta.field_1352,delta.field_1350)).toFloat();val pitch=(-Math.toDegrees(atan2(delta.field_1351,horizontal))).toFloat();return yaw to pitch}
    /**
     * Hides only the anchor player, and only while the camera is within 1 block of its
     * method_33571 point; a missing pose hides it outright.
     */
    @JvmStatic fun shouldHidePlayer(player:class_742):Boolean{val inst=instance?:return false;if(player!==inst.anchor)return false;val pose=inst.fixedCameraPose?:return true;return class_243(pose.x,pose.y,pose.z).method_1025(inst.anchor.method_33571())<PLAYER_HIDE_DISTANCE*PLAYER_HIDE_DISTANCE}
    /**
     * The bars ease in over the first 15 ticks and out over ticks 293 to 330; at tick 7.5 or at
     * tick 311.5 the value is 0.5.
     */
    fun letterboxProgress(partialTick:Float):Float{val inst=instance?:return 0f;val t=timelineTime(inst,partialTick);return minOf(easeInOutCubic(t/LETTERBOX_TICKS),1f-easeInOutCubic((t-OUTRO_TICK)/(TOTAL_TICKS-OUTRO_TICK))).coerceIn(0f,1f)}
    private fun horizontalLook(yaw:Float):class_243{val radians=Math.toRadians(yaw.toDouble());return class_243(-sin(radians),0.0,cos(radians))}
    /**
     * Adds partialTick for smooth motion between ticks once the start time has passed.
     */
    private fun timelineTime(inst:Instance,partialTick:Float)=if(inst.timelineReleased)inst.tick+partialTick else 0f
    /**
     * Returns a horizontal perpendicular to the vector, falling back to the x axis when the vector
     * has almost no horizontal part.
     */
    private fun horizontalPerpendicular(vector:class_243):class_243{val flat=class_243(vector.field_1352,0.0,vector.field_1350);if(flat.method_1027()<1.0E-4)return class_243(1.0,0.0,0.0);val dir=flat.method_1029();return class_243(-dir.field_1350,0.0,dir.field_1352)}
    /**
     * The input is clamped to 0..1, so values outside the range hold the end states.
     */
    private fun easeInOutCubic(value:Float):Float{val t=value.coerceIn(0f,1f);return if(t<.5f)4f*t*t*t else 1f-(-2f*t+2f).pow(3)/2f}
}
