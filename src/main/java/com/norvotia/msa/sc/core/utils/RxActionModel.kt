/*
 * Event posted on RxBus: an RxActions key plus any non-null payload.
 */
package com.norvotia.msa.sc.core.utils

data class RxActionModel(val action: String, val model: Any)
