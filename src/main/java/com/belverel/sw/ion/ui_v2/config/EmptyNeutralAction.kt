package com.belverel.sw.ion.ui_v2.config

import features.FeatureItem as NeutralActionBuilder

/**
 * Leaves the builder untouched, so the neutral action keeps its defaults.
 */
internal object EmptyNeutralAction : (NeutralActionBuilder) -> Unit by EmptyNeutralActionHandler

private object EmptyNeutralActionHandler : (NeutralActionBuilder) -> Unit {
    override fun invoke(builder: NeutralActionBuilder) {
        // The neutral action needs no extra setup.
    }
}
