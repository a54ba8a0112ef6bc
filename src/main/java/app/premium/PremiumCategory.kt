package app.premium

/**
 * Categories of premium features.
 */
enum class PremiumCategory {
    /**
     * Ordinals follow declaration order, so reordering changes each entry's ordinal.
     */
    Subscriptions,
    Licenses
}
