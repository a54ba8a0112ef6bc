package ui.scroll

import ui.scroll.w_2

/** Sums the deltas of all changes in the event and scales the total by minus 64 units in pixels. */
internal object ScaledScrollDelta : w_2 {
    override fun a(
        density: J0.d_2,
        event: k0.p_2,
        bounds: Long
    ): Long {
        val changes: List<k0.A_2> = event.c()
        var total = a0.f_2.b.c()
        for (i in 0 until changes.size) {
            total = a0.f_2.t(total, changes[i].n())
        }
        // The sign and scale are applied once to the summed total, not per change.
        return a0.f_2.u(total, -density.g1(J0.h_2.f(64)))
    }
}
