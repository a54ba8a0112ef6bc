package app.constraints

import L1.c_2
import N1.h_2
import O1.u_2
import androidx.work.Logger
import androidx.work.NetworkType

internal class NetworkNotRoamingController constructor(
    tracker: h_2<c_2>
) : ConstraintController<c_2>(tracker) {
    /**
     * Id 7 is shared across network controllers; this one matches NOT_ROAMING specs only.
     */
    override val constraintId: Int = 7

    override fun matchesWorkSpec(workSpec: u_2): Boolean =
        workSpec.j.d() == NetworkType.NOT_ROAMING

    override fun isConstraintMet(value: c_2): Boolean =
        !value.a() || !value.c()

    companion object {
        private val TAG: String = Logger.tagWithPrefix("NetworkNotRoamingCtrlr")
    }
}
