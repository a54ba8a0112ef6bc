/*
 * Round-trips one BatteryState through StateEncoder and StateDecoder and checks that the decoded
 * state equals the original, so every constructor field survives the byte form.
 */
package battery.codec

import android.app.Application
import battery.BatteryState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StateCodecTest {
    @Test
    fun aStateSentBetweenWatchAndPhoneIsDecodedBackWhole() {
        val state = BatteryState("s1", "watch", 1_700_000_000_000, 42, 33.5f, 3850, 2, true, false, "app1")

        val bytes = StateEncoder.apply(state)

        assertEquals(state, StateDecoder.apply(bytes))
    }
}
