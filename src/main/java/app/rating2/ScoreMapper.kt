/*
 * Maps a numeric score to one of five size resources for headline, body, caption and label text,
 * and maps a device type to its icon and title resources. Score buckets use strict greater-than
 * thresholds at 80, 60, 40 and 20, so 81 gives size 5, exactly 80 gives size 4, and 20 or lower,
 * including negative scores, gives size 1. ScoreMapper exposes the same mappings as object
 * members.
 */
package app.rating2

import devicetype.DeviceType
import resources.ScoreResources

fun getHeadlineSize(score: Int): Int = when {
    score > 80 -> ScoreResources.HEADLINE_5
    score > 60 -> ScoreResources.HEADLINE_4
    score > 40 -> ScoreResources.HEADLINE_3
    score > 20 -> ScoreResources.HEADLINE_2
    else -> ScoreResources.HEADLINE_1
}

/**
 * With no else branch, this when expression compiles only while every DeviceType case is listed,
 * so a new type must be mapped here and in getDeviceTitleRes.
 */
fun DeviceType.getDeviceIconRes(): Int = when (this) {
    DeviceType.Phone -> ScoreResources.DEVICE_ICON_PHONE
    DeviceType.Watch -> ScoreResources.DEVICE_ICON_WATCH
    DeviceType.Tablet -> ScoreResources.DEVICE_ICON_TABLET
    DeviceType.Notebook -> ScoreResources.DEVICE_ICON_NOTEBOOK
    DeviceType.Unknown -> ScoreResources.DEVICE_ICON_UNKNOWN
}

fun getBodySize(score: Int): Int = when {
    score > 80 -> ScoreResources.BODY_5
    score > 60 -> ScoreResources.BODY_4
    score > 40 -> ScoreResources.BODY_3
    score > 20 -> ScoreResources.BODY_2
    else -> ScoreResources.BODY_1
}

fun getCaptionSize(score: Int): Int = when {
    score > 80 -> ScoreResources.CAPTION_5
    score > 60 -> ScoreResources.CAPTION_4
    score > 40 -> ScoreResources.CAPTION_3
    score > 20 -> ScoreResources.CAPTION_2
    else -> ScoreResources.CAPTION_1
}

fun getLabelSize(score: Int): Int = when {
    score > 80 -> ScoreResources.LABEL_5
    score > 60 -> ScoreResources.LABEL_4
    score > 40 -> ScoreResources.LABEL_3
    score > 20 -> ScoreResources.LABEL_2
    else -> ScoreResources.LABEL_1
}

fun DeviceType.getDeviceTitleRes(): Int = when (this) {
    DeviceType.Phone -> ScoreResources.DEVICE_TITLE_PHONE
    DeviceType.Watch -> ScoreResources.DEVICE_TITLE_WATCH
    DeviceType.Tablet -> ScoreResources.DEVICE_TITLE_TABLET
    DeviceType.Notebook -> ScoreResources.DEVICE_TITLE_NOTEBOOK
    DeviceType.Unknown -> ScoreResources.DEVICE_TITLE_UNKNOWN
}

object ScoreMapper {
    /**
     * The package-qualified call is needed because an unqualified getHeadlineSize inside this
     * object would resolve to this member and call itself; the same holds for the three lines
     * below.
     */
    fun getHeadlineSize(score: Int): Int = app.rating2.getHeadlineSize(score)
    fun getBodySize(score: Int): Int = app.rating2.getBodySize(score)
    fun getCaptionSize(score: Int): Int = app.rating2.getCaptionSize(score)
    fun getLabelSize(score: Int): Int = app.rating2.getLabelSize(score)
    fun getDeviceIconRes(type: DeviceType): Int = type.getDeviceIconRes()
    fun getDeviceTitleRes(type: DeviceType): Int = type.getDeviceTitleRes()
}
