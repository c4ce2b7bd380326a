// Lines of DeltaMod whose classes are not in the build yet; they move into mod/ with their classes.
import dev.delta.deltamod.blocks.ChiselVariants
import dev.delta.deltamod.world.surface.CaveSurfaceRules
        CaveSurfaceRules.init()
        ChiselVariants.init()
