package app.constraints

import N1.c_2
import O1.u_2

internal class BatteryChargingController constructor(
    tracker: c_2
) : ConstraintController<Boolean>(tracker) {
    override val constraintId: Int = 5

    override fun matchesWorkSpec(workSpec: u_2): Boolean = workSpec.j.f()

    /**
     * Met only while the tracked value is false.
     */
    override fun isConstraintMet(value: Boolean): Boolean = !value
}
