package com.norvotia.msa.sc.core.etx

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import com.norvotia.msa.sc.core.CommonVars
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

fun Any?.toStringOrNull(): String? = this?.toString()

/**
 * A JSON string gives its content without quotes; JSON null gives null.
 */
fun JsonElement?.toStringOrNull(): String? = when (this) {
    null, is JsonNull -> null
    is JsonPrimitive -> content
    else -> toString()
}

/**
 * A link from the API made absolute: kept when it starts with "http", else put under
 * CommonVars.baseDomainNP.
 */
fun String.getGenericCima(): String {
    if (startsWith("http")) return this
    return CommonVars.baseDomainNP.trimEnd('/') + "/" + trimStart('/')
}

/**
 * The items joined with ", "; null for a null or empty list.
 */
fun List<String>?.checkNullity(): String? =
    if (isNullOrEmpty()) null else joinToString(", ")

/**
 * Null for a blank value or for "null" and "/"; else the value itself.
 */
fun String.checkNullityWithSlash(): String? {
    val t = trim()
    return if (t.isEmpty() || t == "null" || t == "/") null else this
}

/**
 * Milliseconds as "H:MM:SS"; null for 0 or less.
 */
fun durationCalulator(ms: Long): String? {
    if (ms <= 0) return null
    val totalSeconds = ms / 1000
    val h = totalSeconds / 3600
    val m = (totalSeconds % 3600) / 60
    val s = totalSeconds % 60
    return "$h:${m.toString().padStart(2, '0')}:${s.toString().padStart(2, '0')}"
}

/**
 * A count shortened with one decimal (cut, not rounded): 1234 -> "1.2K", 1500000 -> "1.5M",
 * 2000000000 -> "2B"; under 1000 as it is; null for null.
 */
fun numberCalculation(n: Long?): String? {
    if (n == null) return null
    val units = listOf(1_000_000_000L to "B", 1_000_000L to "M", 1_000L to "K")
    for ((unit, suffix) in units) {
        if (n >= unit) {
            val whole = n / unit
            val tenth = (n % unit) * 10 / unit
            return if (tenth == 0L) "$whole$suffix" else "$whole.$tenth$suffix"
        }
    }
    return n.toString()
}

inline fun spannable(func: () -> CharSequence): SpannableString = SpannableString(func())

fun CharSequence.makeAnotherColor(color: Int): SpannableString =
    SpannableString(this).apply {
        setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

fun CharSequence.makeAnotherSize(f: Float): SpannableString =
    SpannableString(this).apply {
        setSpan(RelativeSizeSpan(f), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

/**
 * Joins two texts keeping their spans.
 */
operator fun CharSequence.plus(other: CharSequence): CharSequence = TextUtils.concat(this, other)
