/*
 * Checks the view binding of the progress overlay layout. Inflated inside a real Robolectric
 * activity, every field points at the view with the expected id and the root doubles as the
 * content layout. Binding a bare ConstraintLayout that lacks those children throws
 * NullPointerException.
 */
package app.binding

import androidx.appcompat.app.AppCompatActivity
import com.belverel.sw.ion.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProgressOverlayBindingTest {

    @Test
    fun inflatesTheLayoutIntoAnActivity() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The theme is set before inflating so that themed attributes in the layout resolve.
        activity.setTheme(R.style.AppTheme)
        val binding = ProgressOverlayBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)

        assertSame(binding.root, binding.contentLayout)
        assertEquals(R.id.message, binding.message.id)
        assertEquals(R.id.messageIcon, binding.icon.id)
        assertEquals(R.id.progressDivider, binding.divider.id)
        // progress is nullable on the binding; the !! asserts that this layout does provide it.
        assertEquals(R.id.progress, binding.progress!!.id)
    }

    @Test(expected = NullPointerException::class)
    fun bindingAViewWithoutTheRequiredChildrenFails() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A new ConstraintLayout has no children, so the lookup of the first required view fails.
        ProgressOverlayBinding.bind(androidx.constraintlayout.widget.ConstraintLayout(activity))
    }
}
