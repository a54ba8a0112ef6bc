package app.constraints

import L1.c_2
import N1.h_2
import O1.u_2
import androidx.work.Logger
import androidx.work.NetworkType

internal class NetworkMeteredController constructor(
    tracker: h_2<c_2>
) : ConstraintController<c_2>(tracker) {
    /**
     * Same id 7 as the other network controllers; only the required network type differs.
     */
    override val constraintId: Int = 7

    override fun matchesWorkSpec(workSpec: u_2): Boolean =
        workSpec.j.d() == NetworkType.METERED

    override fun isConstraintMet(value: c_2): Boolean =
        !value.a() || !value.b()

    companion object {
        private val TAG: String = Logger.tagWithPrefix("NetworkMeteredCtrlr")
    }
}
