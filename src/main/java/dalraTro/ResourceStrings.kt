package dalraTro

import android.content.Context

/**
 * Looks up strings in the resources of the given context.
 */
class ResourceStrings(private val context: Context) {
    /**
     * Throws Resources.NotFoundException when resId names no string resource visible to this
     * context.
     */
    fun getString2(resId: Int): String {
        return context.getString(resId)
    }
}
