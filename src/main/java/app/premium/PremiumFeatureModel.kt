package app.premium

/**
 * Display state for a single premium feature.
 *
 * @property id Feature identifier
 * @property description Feature description
 * @property isSelectable Whether the feature can be selected
 * @property isSelected Whether the feature is selected
 * @property sectionHeader Optional section header text
 */
data class PremiumFeatureModel(
    val id: String,
    val description: String,
    val isSelectable: Boolean,
    val isSelected: Boolean,
    val sectionHeader: String? = null
)
