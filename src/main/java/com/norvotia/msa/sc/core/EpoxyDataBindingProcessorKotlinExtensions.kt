/*
 * Lets SectionBindingModel_ and SprtrBindingModel_ instances be configured in a lambda and added
 * to an Epoxy ModelCollector.
 */
package com.norvotia.msa.sc.core

import com.airbnb.epoxy.ModelCollector

inline fun ModelCollector.section(modelInitializer: SectionBindingModelBuilder.() -> Unit) {
    add(SectionBindingModel_().apply(modelInitializer))
}
inline fun ModelCollector.sprtr(modelInitializer: SprtrBindingModelBuilder.() -> Unit) {
    add(SprtrBindingModel_().apply(modelInitializer))
}
