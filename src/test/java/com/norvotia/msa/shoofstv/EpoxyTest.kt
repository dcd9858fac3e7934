/*
 * Builds an EpoxyController that adds one section model and one sprtr model, then runs the build
 * on the main looper. It then checks the models' classes, ids and layouts, and that a RecyclerView
 * using its adapter lays out both.
 */
package com.norvotia.msa.shoofstv

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.IdUtils
import com.norvotia.msa.sc.core.SectionBindingModel_
import com.norvotia.msa.sc.core.SprtrBindingModel_
import com.norvotia.msa.sc.core.section
import com.norvotia.msa.sc.core.sprtr
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J15: the `section {}` / `sprtr {}` builders add their models to an EpoxyController. */
@RunWith(AppTestRunner::class)
class EpoxyTest {
    @Test
    fun sectionAndSprtrAddOneModelEach() {
        val controller = object : EpoxyController() {
            override fun buildModels() {
                section { id("a") }
                sprtr { id("b") }
            }
        }
        controller.requestModelBuild()
        // requestModelBuild posts the build, so the main looper is idled before the models are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val models = controller.adapter.copyOfModels
        assertEquals(listOf(SectionBindingModel_::class.java, SprtrBindingModel_::class.java), models.map { it.javaClass })
        // String ids are hashed with the library's 64-bit string hash, so the expected ids are
        // computed the same way.
        assertEquals(listOf(IdUtils.hashString64Bit("a"), IdUtils.hashString64Bit("b")), models.map { it.id() })
        assertEquals(listOf(R.layout.section, R.layout.sprtr), models.map { it.layout })
        // Both models show in a list.
        val app = RuntimeEnvironment.getApplication()
        val list = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); adapter = controller.adapter }
        // An exact 800×800 measure and layout give the list room to attach both children; without
        // a layout pass childCount stays 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 800)
        assertEquals(2, list.childCount)
    }
}
