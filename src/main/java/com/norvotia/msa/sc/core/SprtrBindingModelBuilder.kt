package com.norvotia.msa.sc.core

/**
 * What `sprtr {}` can set on its model: the Epoxy id.
 */
interface SprtrBindingModelBuilder {
    fun id(id: Long): SprtrBindingModelBuilder
    fun id(vararg ids: Number?): SprtrBindingModelBuilder
    fun id(key: CharSequence?): SprtrBindingModelBuilder
}
