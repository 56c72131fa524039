/*
 * Parses a Video's duration string with Duration.parseTime and formats the result with
 * MediaUtils.formatDuration.
 */
@file:JvmName("VideoKt")

package biz.cylevik.gifteka.models.content

import unnamed.Duration
import unnamed.MediaUtils

fun Video.formattedLength(): String = MediaUtils.formatDuration(Duration.parseTime(duration))
