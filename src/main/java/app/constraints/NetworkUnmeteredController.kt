package app.constraints

import L1.c_2
import N1.h_2
import O1.u_2
import android.os.Build
import androidx.work.NetworkType

internal class NetworkUnmeteredController constructor(
    tracker: h_2<c_2>
) : ConstraintController<c_2>(tracker) {
    override val constraintId: Int = 7

    override fun matchesWorkSpec(workSpec: u_2): Boolean {
        val currentRequiredNetworkRequest = workSpec.j.d()
        // TEMPORARILY_UNMETERED counts only on API 30 (R) and above; older devices match UNMETERED
        // alone.
        return (currentRequiredNetworkRequest == NetworkType.UNMETERED ||
                ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) &&
                        currentRequiredNetworkRequest == NetworkType.TEMPORARILY_UNMETERED))
    }

    override fun isConstraintMet(value: c_2): Boolean =
        !value.a() || value.b()
}
