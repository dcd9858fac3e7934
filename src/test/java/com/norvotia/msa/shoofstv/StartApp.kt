/*
 * Starts MainActivity against the stub backend and prints one line per home row. Each item in the
 * line is shown by a label chosen by its type. It then draws the whole window into a bitmap and
 * writes it as home.png. There are no assertions, so the run fails only if waitUntil times out or
 * a step throws.
 */
package com.norvotia.msa.shoofstv

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.leanback.widget.ListRow
import com.norvotia.msa.sc.core.pojos.Category
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.shoofstv.utilis.pojos.MoreCardPojo
import com.norvotia.msa.shoofstv.utilis.pojos.SeeAllData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The README's start command: the launcher under Robolectric against the stub backend; prints the rows, writes a PNG. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
class StartApp {
    @Test
    fun start() {
        println("stub backend on http://127.0.0.1:${TestApp.backend.port}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().first()
        // The adapter may still be null at first. More than two rows are awaited so that rows
        // filled by network answers are there.
        waitUntil { (fragment.adapter?.size() ?: 0) > 2 }
        for (i in 0 until fragment.adapter.size()) {
            val row = fragment.adapter.get(i) as ListRow
            val items = (0 until row.adapter.size()).map {
                when (val item = row.adapter.get(it)) {
                    is Movie -> "${item.movie_title} (${item.movie_rate ?: "-"}, ${item.strYear ?: "-"}, ${item.watchedClean ?: "-"} views)"
                    is Category -> item.category_name
                    is SeeAllData -> "[see all]"
                    is MoreCardPojo -> item.userName ?: item.title
                    else -> item.toString()
                }
            }
            println("${row.headerItem.name}: ${items.joinToString(" | ")}")
        }
        val root = activity.window.decorView
        // GraphicsMode NATIVE is set on the class, so drawing gives real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The file is written relative to the working directory, and its absolute path is printed.
        val png = File("home.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("home screen written to $png")
    }
}
