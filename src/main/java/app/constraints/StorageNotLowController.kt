package app.constraints

import N1.h_2
import O1.u_2

internal class StorageNotLowController constructor(
    tracker: h_2<Boolean>
) : ConstraintController<Boolean>(tracker) {
    override val constraintId: Int = 9

    override fun matchesWorkSpec(workSpec: u_2): Boolean = workSpec.j.i()

    /**
     * Met only while the tracked value is false.
     */
    override fun isConstraintMet(value: Boolean): Boolean = !value
}
