/*
 * Holds drawable ids only and chooses none of them; a caller maps a level to its band and then
 * takes that band's constant in the wanted style.
 */
package resources

import com.belverel.sw.ion.R

/**
 * Battery level icons by level band (1 lowest to 5 highest) in four styles, and device icons in
 * black (icon) and white (title) variants.
 */
object ScoreResources {
    /**
     * The same suffix means the same band in all four styles, so switching style keeps the band.
     */
    val HEADLINE_1 = R.drawable.score_headline_1
    val HEADLINE_2 = R.drawable.score_headline_2
    val HEADLINE_3 = R.drawable.score_headline_3
    val HEADLINE_4 = R.drawable.score_headline_4
    val HEADLINE_5 = R.drawable.score_headline_5
    val BODY_1 = R.drawable.score_body_1
    val BODY_2 = R.drawable.score_body_2
    val BODY_3 = R.drawable.score_body_3
    val BODY_4 = R.drawable.score_body_4
    val BODY_5 = R.drawable.score_body_5
    val CAPTION_1 = R.drawable.score_caption_1
    val CAPTION_2 = R.drawable.score_caption_2
    val CAPTION_3 = R.drawable.score_caption_3
    val CAPTION_4 = R.drawable.score_caption_4
    val CAPTION_5 = R.drawable.score_caption_5
    val LABEL_1 = R.drawable.score_label_1
    val LABEL_2 = R.drawable.score_label_2
    val LABEL_3 = R.drawable.score_label_3
    val LABEL_4 = R.drawable.score_label_4
    val LABEL_5 = R.drawable.score_label_5
    /**
     * One ICON and TITLE pair per device kind: phone, watch, tablet, notebook, and an unknown pair
     * of its own.
     */
    val DEVICE_ICON_PHONE = R.drawable.score_device_icon_phone
    val DEVICE_TITLE_PHONE = R.drawable.score_device_title_phone
    val DEVICE_ICON_WATCH = R.drawable.score_device_icon_watch
    val DEVICE_TITLE_WATCH = R.drawable.score_device_title_watch
    val DEVICE_ICON_TABLET = R.drawable.score_device_icon_tablet
    val DEVICE_TITLE_TABLET = R.drawable.score_device_title_tablet
    val DEVICE_ICON_NOTEBOOK = R.drawable.score_device_icon_notebook
    val DEVICE_TITLE_NOTEBOOK = R.drawable.score_device_title_notebook
    /**
     * Kept beside the named kinds, so a device of no known kind still has both variants.
     */
    val DEVICE_ICON_UNKNOWN = R.drawable.score_device_icon_unknown
    val DEVICE_TITLE_UNKNOWN = R.drawable.score_device_title_unknown
}
