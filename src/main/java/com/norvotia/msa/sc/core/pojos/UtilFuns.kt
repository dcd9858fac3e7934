/*
 * Turns a JSON error body into one message string when the object is built, and exposes it through
 * two getters. If "message" is an object, each of its values is read as an array, and each element
 * that yields a string goes on its own line. Any other value is used as is. If parsing throws, for
 * example because a value is not an array, the stored text stays null. Then getMsg gives an empty
 * string and title gives "Error".
 */
package com.norvotia.msa.sc.core.pojos

import com.norvotia.msa.sc.core.etx.toStringOrNull

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

import timber.log.Timber

class UtilFuns(val e: String) {
    private var response: String? = null

    init {
        try {
            val jsonObject =
                Json.parseToJsonElement(e).jsonObject

            val errorFieldMsg =
                jsonObject["message"]

            val errorMessage = StringBuilder()

            if (errorFieldMsg is JsonObject) {
                errorFieldMsg.forEach {

                    it.value.jsonArray.also {
                        Timber.e(it.toString())
                    }.forEach {
                        Timber.e(it.toString())
                        // Elements whose toStringOrNull is null are skipped, so they add no blank
                        // line.
                        it.toStringOrNull()?.let { s ->
                            errorMessage.append(s)
                            errorMessage.append("\n")
                        }
                    }
                }
            } else {
                // A non-object message is appended as its plain content; a missing one as "null".
                errorMessage.append(
                    errorFieldMsg.toStringOrNull()
                )
            }

            response = errorMessage.toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        Timber.e("errr parsed")
    }

    fun getMsg(): String {
        return if (response == null) "" else response!!
    }

    fun title(): String {
        return if (response == null) "Error" else response!!

    }
}
