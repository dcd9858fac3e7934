package com.norvotia.msa.sc.core

/**
 * What `section {}` can set on its model: the Epoxy id.
 */
interface SectionBindingModelBuilder {
    fun id(id: Long): SectionBindingModelBuilder
    fun id(vararg ids: Number?): SectionBindingModelBuilder
    fun id(key: CharSequence?): SectionBindingModelBuilder
}
