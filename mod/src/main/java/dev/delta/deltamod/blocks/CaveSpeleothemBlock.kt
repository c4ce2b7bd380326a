/*
 * Defines a block whose state holds a tip direction, a thickness and a waterlogged flag, and which
 * stays only while the block behind its tip has a sturdy face or is this block pointing the same
 * way. Placement (method_9605) and neighbour updates (method_9559) both go through supported and
 * thickness, which read the blocks one step ahead of and one step behind the position. When
 * support is lost, a scheduled tick sends upward tips to method_22352 and other tips to fall,
 * which turns the linked column into class_1540 entities. The icy flag is false here and
 * subclasses may override it; it enables the random-tick path, drip particles and the icicle
 * landing sound.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.DeltaSounds
import dev.delta.deltamod.ditto.DittoBlock

import net.minecraft.class_10
import net.minecraft.class_1282
import net.minecraft.class_1297
import net.minecraft.class_1540
import net.minecraft.class_1676
import net.minecraft.class_1685
import net.minecraft.class_1750
import net.minecraft.class_1922
import net.minecraft.class_1936
import net.minecraft.class_1937
import net.minecraft.class_1944
import net.minecraft.class_2246
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2388
import net.minecraft.class_2398
import net.minecraft.class_259
import net.minecraft.class_265
import net.minecraft.class_2680
import net.minecraft.class_2689
import net.minecraft.class_2741
import net.minecraft.class_2746
import net.minecraft.class_2753
import net.minecraft.class_2754
import net.minecraft.class_3218
import net.minecraft.class_3419
import net.minecraft.class_3610
import net.minecraft.class_3612
import net.minecraft.class_3726
import net.minecraft.class_3737
import net.minecraft.class_3965
import net.minecraft.class_4538
import net.minecraft.class_4970
import net.minecraft.class_5688
import net.minecraft.class_5691
import net.minecraft.class_5819

@Suppress("DEPRECATION")
open class CaveSpeleothemBlock(properties: class_4970.class_2251) :
  class_2248(properties),
  class_3737,
  class_5688,
  DittoBlock {
  /**
   * Default state is tip field_11036, thickness field_28065 and not waterlogged; method_9605
   * replaces all three when the block is placed.
   */
  init {
    method_9590(
      field_10647.method_11664()
        .method_11657(TIP_DIRECTION, class_2350.field_11036)
        .method_11657(THICKNESS, class_5691.field_28065)
        .method_11657(WATERLOGGED, false),
    )
  }

  /**
   * When true, this enables method_9514 and method_9496, picks ICICLE_LAND in method_10129, and
   * keeps placement from ever giving field_28064.
   */
  protected open val icy: Boolean
    get() = false

  /**
   * Every property read elsewhere in the class must be registered here, or method_11654 on these
   * states cannot find it.
   */
  override fun method_9515(builder: class_2689.class_2690<class_2248, class_2680>) {
    builder.method_11667(TIP_DIRECTION, THICKNESS, WATERLOGGED)
  }

  /**
   * Copies the three properties onto the default state of class_2246.field_28048, so that block
   * must define the same properties; method_9530 takes its shape from the result.
   */
  override fun getVanillaBlockState(state: class_2680): class_2680 =
    class_2246.field_28048.method_9564()
      .method_11657(TIP_DIRECTION, state.method_11654(TIP_DIRECTION))
      .method_11657(THICKNESS, state.method_11654(THICKNESS))
      .method_11657(WATERLOGGED, state.method_11654(WATERLOGGED))

  /**
   * Uses method_27852(this), so only this exact block instance counts as a link, not other blocks
   * or other registered instances of this class.
   */
  private fun points(
    state: class_2680,
    dir: class_2350,
  ): Boolean = state.method_27852(this) && state.method_11654(TIP_DIRECTION) == dir

  /**
   * The support position is one step against dir; it holds if its face toward dir passes
   * method_26206, or if it is this block tipped the same way, so a column chains back to one
   * anchored base.
   */
  private fun supported(
    level: class_4538,
    pos: class_2338,
    dir: class_2350,
  ): Boolean {
    val support = pos.method_10093(dir.method_10153())
    val state = level.method_8320(support)
    return state.method_26206(level, support, dir) || points(state, dir)
  }

  override fun method_9558(
    state: class_2680,
    level: class_4538,
    pos: class_2338,
  ): Boolean {
    val dir = state.method_11654(TIP_DIRECTION)
    return supported(level, pos, dir)
  }

  override fun method_9605(context: class_1750): class_2680? {
    // Tries the opposite of method_32760 first, then the reverse; if neither direction is
    // supported, placement returns null.
    var dir = context.method_32760().method_10153()
    val level = context.method_8045()
    val pos = context.method_8037()
    if (!supported(level, pos, dir)) {
      dir = dir.method_10153()
    }
    if (!supported(level, pos, dir)) {
      return null
    }
    // field_28064 is allowed only when method_8046 is false and icy is false; waterlogged is set
    // only when the fluid at pos is field_15910.
    return method_9564()
      .method_11657(TIP_DIRECTION, dir)
      .method_11657(THICKNESS, thickness(level, pos, dir, !context.method_8046() && !icy))
      .method_11657(WATERLOGGED, context.method_8045().method_8316(context.method_8037()).method_15772() == class_3612.field_15910)
  }

  // Picks the thickness from the neighbouring speleothem in the tip direction and the one behind it.
  private fun thickness(
    level: class_4538,
    pos: class_2338,
    dir: class_2350,
    allowThick: Boolean,
  ): class_5691 {
    // source is the block one step ahead, in the tip direction.
    val source = level.method_8320(pos.method_10093(dir))
    val opposite = dir.method_10153()
    // Two tips facing each other: field_28064 if allowThick, or if the other block is already
    // field_28064 and this one is not icy; otherwise field_28065.
    if (points(source, opposite)) {
      return if (!allowThick && (icy || source.method_11654(THICKNESS) != class_5691.field_28064)) {
        class_5691.field_28065
      } else {
        class_5691.field_28064
      }
    }
    // If nothing is linked ahead, this block is the end of its column.
    if (!points(source, dir)) return class_5691.field_28065
    val sourceThickness = source.method_11654(THICKNESS)
    if (listOf(class_5691.field_28065, class_5691.field_28064).contains(sourceThickness)) {
      return class_5691.field_28066
    }
    // Example for a downward column A over B over C, with a ceiling above A: C gets field_28065, B
    // sees C and gets field_28066, and A sees B, finds no link behind and gets field_28068. A
    // fourth block above A would make A field_28067.
    val next = level.method_8320(pos.method_10093(dir.method_10153()))
    return if (points(next, dir)) class_5691.field_28067 else class_5691.field_28068
  }

  override fun method_9559(
    state: class_2680,
    direction: class_2350,
    neighborState: class_2680,
    level: class_1936,
    pos: class_2338,
    neighborPos: class_2338,
  ): class_2680 {
    // Runs on every update, before any of the early returns below.
    if (state.method_11654(WATERLOGGED)) {
      level.method_39281(pos, class_3612.field_15910, class_3612.field_15910.method_15789(level))
    }
    // Only updates along axis field_11052 can change support or thickness; all other updates
    // return the state unchanged.
    if (direction.method_10166() != class_2350.class_2351.field_11052) return state
    val stalactite = state.method_11654(TIP_DIRECTION)
    // A field_11033 tip that already has a tick pending (method_8674) keeps its state, so repeated
    // updates do not schedule it again.
    if (stalactite == class_2350.field_11033 && level.method_8397().method_8674(pos, this)) {
      return state
    }
    // Losing the base schedules a tick with delay 2 for field_11033 tips and 1 otherwise;
    // method_9588 checks support again and picks the outcome.
    if (direction == stalactite.method_10153() && !method_9558(state, level, pos)) {
      level.method_39279(pos, this, if (stalactite == class_2350.field_11033) 2 else 1)
      return state
    }
    // The thickness is recomputed from the current neighbours; field_28064 survives only if the
    // block already has it.
    val thicknessState = state.method_11657(THICKNESS, thickness(level, pos, stalactite, state.method_11654(THICKNESS) == class_5691.field_28064))
    return if (thicknessState.method_28498(class_2741.field_12493)) {
      val source = level.method_8320(pos.method_10093(stalactite.method_10153()))
      thicknessState.method_11657(class_2741.field_12493, !points(source, stalactite))
    } else {
      thicknessState
    }
  }

  /**
   * Waterlogged states report field_15910 via method_15729(false); all others defer to the parent.
   */
  override fun method_9545(state: class_2680): class_3610 =
    if (state.method_11654(WATERLOGGED)) class_3612.field_15910.method_15729(false) else super.method_9545(state)

  override fun method_9530(
    state: class_2680,
    level: class_1922,
    pos: class_2338,
    context: class_3726,
  ): class_265 = getVanillaBlockState(state).method_26172(level, pos, context)

  override fun method_9571(
    state: class_2680,
    level: class_1922,
    pos: class_2338,
  ): class_265 = class_259.method_1073()

  override fun method_9516(state: class_2680, type: class_10): Boolean = false

  @Suppress("DEPRECATION")
  override fun method_9588(
    state: class_2680,
    level: class_3218,
    pos: class_2338,
    random: class_5819,
  ) {
    // Support is checked again at tick time, so if the base is restored before the tick, the block
    // is left alone.
    if (method_9558(state, level, pos)) return
    if (state.method_11654(TIP_DIRECTION) == class_2350.field_11036) {
      level.method_22352(pos, true)
    } else {
      fall(level, pos)
    }
  }

  protected fun fall(
    level: class_3218,
    pos: class_2338,
  ) {
    // below starts as a copy of pos and is moved down in place by method_10098, so pos itself
    // never changes.
    val below = pos.method_25503()
    var found: class_1540
    while (true) {
      val state = level.method_8320(below)
      // If a non-link is hit before a field_28065/field_28064 tip, the method returns without
      // calling method_6965; every block already converted stays converted.
      if (!points(state, class_2350.field_11033)) {
        return
      }
      found = class_1540.method_40005(level, below, state)
      found.field_7193 = false
      val thickness = state.method_11654(THICKNESS)
      if (listOf(class_5691.field_28065, class_5691.field_28064).contains(thickness)) {
        break
      }
      below.method_10098(class_2350.field_11033)
    }
    // The value is the column length: a tip 3 below pos gives 4, raised to 6, while a tip 9 below
    // gives 10. Only the last entity spawned, the tip, receives it, together with 40.
    found.method_6965((pos.method_10264() - below.method_10264() + 1).coerceAtLeast(6).toFloat(), 40)
  }

  override fun method_32898(entity: class_1297): class_1282 = entity.method_48923().method_48814(entity)

  override fun method_10129(
    level: class_1937,
    pos: class_2338,
    entity: class_1540,
  ) {
    // No sound when method_5701 is true; otherwise volume is 2.0 and pitch is 0.9 plus up to 0.1
    // from method_43057, giving 0.9 to just under 1.0.
    if (entity.method_5701()) return
    val sound = if (icy) DeltaSounds.ICICLE_LAND else DeltaSounds.SULFUR_SPIKE_LAND
    level.method_8396(null, pos, sound, class_3419.field_15245, 2.0f, level.field_9229.method_43057() * 0.1f + 0.9f)
  }

  override fun method_9554(
    level: class_1937,
    state: class_2680,
    pos: class_2338,
    entity: class_1297,
    distance: Float,
  ) {
    // Only an upward field_28065 tip changes the call: distance is raised by 2.0, with multiplier
    // 2.0 and the method_48837 source. All other states use the parent.
    if (state.method_11654(TIP_DIRECTION) == class_2350.field_11036 && state.method_11654(THICKNESS) == class_5691.field_28065) {
      entity.method_5747(distance + 2.0f, 2.0f, level.method_48963().method_48837())
    } else {
      super.method_9554(level, state, pos, entity, distance)
    }
  }

  override fun method_19286(
    level: class_1937,
    state: class_2680,
    hit: class_3965,
    projectile: class_1676,
  ) {
    // Reacts only when field_9236 is false and the projectile is a class_1685. The speed is the
    // length of method_18798, and it must exceed 0.6 along with both checks below.
    if (level.field_9236 || projectile !is class_1685) return
    val velocity = projectile.method_18798().method_1033()
    if (velocity > 0.6 &&
      projectile.method_36971(level, hit.method_17777()) &&
      projectile.method_54457(level)
    ) {
      level.method_22352(hit.method_17777(), true)
    }
  }

  override fun method_9514(
    state: class_2680,
    level: class_3218,
    pos: class_2338,
    random: class_5819,
  ) {
    // Non-icy blocks ignore random ticks completely.
    if (!icy) return
    val dir = state.method_11654(TIP_DIRECTION)
    val source = level.method_8320(pos.method_10093(dir.method_10153()))
    // A block with no same-direction link behind it, or one that is not exposed, is left alone.
    // Exposed means comp_644 is true, field_9282 light is above 4, or field_10092 is one or two
    // blocks below.
    val floating = !points(source, dir)
    val exposed =
      level.method_8597().comp_644() ||
        level.method_8314(class_1944.field_9282, pos) > 4 ||
        level.method_8320(pos.method_10074()).method_27852(class_2246.field_10092) ||
        level.method_8320(pos.method_10087(2)).method_27852(class_2246.field_10092)
    if (floating || !exposed) return
    val fragile = listOf(class_5691.field_28065, class_5691.field_28064).contains(state.method_11654(THICKNESS))
    val grounded = !level.method_8320(pos.method_10074()).method_26215()
    // Upward tips go through method_22352. So do field_28065/field_28064 blocks whose block below
    // fails method_26215. Everything else falls with its column.
    if (state.method_11654(TIP_DIRECTION) == class_2350.field_11036 || (fragile && grounded)) {
      level.method_22352(pos, true)
    } else {
      fall(level, pos)
    }
  }

  override fun method_9496(
    state: class_2680,
    level: class_1937,
    pos: class_2338,
    random: class_5819,
  ) {
    // Only icy, downward, field_28065 blocks emit particles, with a 2% chance per call, at the
    // horizontal centre 0.1 above the base and with zero velocity.
    if (!icy || state.method_11654(TIP_DIRECTION) != class_2350.field_11033 || state.method_11654(THICKNESS) != class_5691.field_28065) return
    if (random.method_43057() < 0.02f) {
      level.method_8406(
        class_2388(class_2398.field_11206, class_2246.field_10477.method_9564()),
        pos.method_10263() + 0.5,
        pos.method_10264() + 0.1,
        pos.method_10260() + 0.5,
        0.0,
        0.0,
        0.0,
      )
    }
  }

  /**
   * These are the property objects from class_2741, so method_9515, getVanillaBlockState and
   * field_28048 all share the same instances.
   */
  companion object {
    val TIP_DIRECTION: class_2753 = class_2741.field_28062
    val THICKNESS: class_2754<class_5691> = class_2741.field_28063
    val WATERLOGGED: class_2746 = class_2741.field_12508
  }
}
