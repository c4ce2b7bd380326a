// Stand-in for Cobblemon's ClientTaskTracker (the client's scheduling clock): only the members this
// mod calls.
package com.cobblemon.mod.common.api.scheduling

object ClientTaskTracker : SchedulingTracker()
