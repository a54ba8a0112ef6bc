/*
 * Attaches detach listeners and a marked flag to views through view tags. Each view lazily gets
 * one DetachListenerSet stored under its tag key, and the notify functions call the sets for a
 * view's subtree or its direct children. Callers trigger notification themselves.
 */
package app.view.detach

import com.belverel.sw.ion.R

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.ancestors
import androidx.core.view.children

private val detachListenerTagKey = R.id.detach_listener_tag

private val markedTagKey = R.id.detach_marked_tag

public fun View.addOnDetachListener(listener: ViewDetachListener) {
    getOrCreateListenerSet(view = this).addListener(listener)
}

/**
 * allViews includes this view itself, and any view without listeners gets an empty set created.
 */
public fun View.notifyDescendantsDetached() {
    allViews.forEach { view ->
        getOrCreateListenerSet(view).notifyDetached()
    }
}

public fun ViewGroup.notifyChildrenDetached() {
    children.forEach { view ->
        getOrCreateListenerSet(view).notifyDetached()
    }
}

private fun getOrCreateListenerSet(view: View): DetachListenerSet {
    return (view.getTag(detachListenerTagKey) as DetachListenerSet?) ?: DetachListenerSet().also { listenerSet ->
        view.setTag(detachListenerTagKey, listenerSet)
    }
}

public fun View.isDetachMarked(): Boolean {
    return getTag(markedTagKey) as? Boolean ?: false
}

public fun View.hasMarkedAncestor(): Boolean {
    // ancestors starts at the parent, and non-View parents are skipped.
    return ancestors.filterIsInstance<View>().any { ancestor ->
        ancestor.isDetachMarked()
    }
}

public fun View.removeOnDetachListener(listener: ViewDetachListener) {
    getOrCreateListenerSet(view = this).removeListener(listener)
}

public fun View.setDetachMarked(marked: Boolean) {
    setTag(markedTagKey, marked)
}
