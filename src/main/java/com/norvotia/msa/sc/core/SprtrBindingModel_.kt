package com.norvotia.msa.sc.core

import android.view.View
import com.airbnb.epoxy.EpoxyModel

/**
 * Epoxy model of a separator line (layout `sprtr`). Epoxy's data-binding runtime is not served,
 * so this is a plain EpoxyModel over the layout.
 */
class SprtrBindingModel_ : EpoxyModel<View>(), SprtrBindingModelBuilder {

    override fun getDefaultLayout(): Int = R.layout.sprtr

    override fun id(id: Long): SprtrBindingModel_ {
        super.id(id)
        return this
    }

    override fun id(vararg ids: Number?): SprtrBindingModel_ {
        super.id(*ids)
        return this
    }

    override fun id(key: CharSequence?): SprtrBindingModel_ {
        super.id(key)
        return this
    }
}
