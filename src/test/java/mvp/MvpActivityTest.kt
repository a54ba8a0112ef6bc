/*
 * Runs a Robolectric activity through its full lifecycle to check how MvpActivity wires its
 * presenter. The test expects the view to be set already when the subclass's onCreate calls the
 * presenter, and onAttach to come only after that call. It then expects each later lifecycle step
 * to reach the presenter in order, and destroy to clear both the presenter's view and the
 * activity's reference.
 */
package mvp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MvpActivityTest {

    /**
     * Logs each callback as a string, so one list comparison checks which calls came and in what
     * order.
     */
    class RecordingPresenter : BasePresenter<BaseView>() {
        val calls = mutableListOf<String>()
        fun selectDevice(id: String) { calls += "select $id, view ${view != null}" }
        override fun onAttach() { calls += "attach" }
        override fun onStart() { calls += "start" }
        override fun onResume() { calls += "resume" }
        override fun onPause() { calls += "pause" }
        override fun onStop() { calls += "stop" }
        override fun onDetach() { calls += "detach" }
        override fun onDestroy() { calls += "destroy" }
    }

    class TestActivity : MvpActivity<BaseView, RecordingPresenter>(), BaseView {
        /**
         * Held here as well, because the activity's own reference is null after destroy.
         */
        val created = RecordingPresenter()
        override fun createPresenter() = created
        fun current() = presenter
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            presenter?.selectDevice("watch-1")
        }
    }

    @Test
    fun presenterGetsOnCreatesCallsBeforeAttachFollowsTheLifecycleAndIsDroppedOnDestroy() {
        val controller = Robolectric.buildActivity(TestActivity::class.java).setup()
        val activity = controller.get()
        val presenter = activity.created
        assertSame(activity, presenter.view)

        controller.pause().stop().destroy()

        assertEquals(listOf("select watch-1, view true", "attach", "start", "resume", "pause", "stop", "detach", "destroy"), presenter.calls)
        assertNull(presenter.view)
        assertNull(activity.current())
    }
}
