package com.norvotia.msa.sc.core

import android.view.View
import com.airbnb.epoxy.EpoxyModel

/**
 * Epoxy model of a section header (layout `section`). Epoxy's data-binding runtime is not served,
 * so this is a plain EpoxyModel over the layout.
 */
class SectionBindingModel_ : EpoxyModel<View>(), SectionBindingModelBuilder {

    override fun getDefaultLayout(): Int = R.layout.section

    override fun id(id: Long): SectionBindingModel_ {
        super.id(id)
        return this
    }

    override fun id(vararg ids: Number?): SectionBindingModel_ {
        super.id(*ids)
        return this
    }

    override fun id(key: CharSequence?): SectionBindingModel_ {
        super.id(key)
        return this
    }
}
