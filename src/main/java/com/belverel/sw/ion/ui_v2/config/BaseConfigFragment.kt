/*
 * Base tab fragment whose theme hooks and back-button flag default to no-ops.
 */
package com.belverel.sw.ion.ui_v2.config

import androidx.fragment.app.Fragment

abstract class BaseConfigFragment : Fragment() {
    open val shouldShowBackButton: Boolean = false

    open fun applyTheme() {}

    open fun refreshThemeView() {}
}
