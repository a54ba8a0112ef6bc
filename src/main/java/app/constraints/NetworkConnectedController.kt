package app.constraints

import L1.c_2
import N1.h_2
import O1.u_2
import androidx.work.NetworkType

internal class NetworkConnectedController constructor(
    tracker: h_2<c_2>
) : ConstraintController<c_2>(tracker) {
    /**
     * Shares id 7 with the other network controllers in this package.
     */
    override val constraintId: Int = 7

    override fun matchesWorkSpec(workSpec: u_2): Boolean =
        workSpec.j.d() == NetworkType.CONNECTED

    override fun isConstraintMet(value: c_2): Boolean =
        !value.a() || !value.d()
}
