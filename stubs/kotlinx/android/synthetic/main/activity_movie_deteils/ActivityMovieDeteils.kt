// Stand-in for Kotlin Android Extensions' synthetic view properties of activity_movie_deteils: the
// plugin is Gradle-only, so the properties SeriesDetailsActivity reads are written here by hand.
// No declared types, so each keeps the platform type findViewById returns.
package kotlinx.android.synthetic.main.activity_movie_deteils

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.norvotia.msa.shoofstv.R

val Activity.s_trailer get() = findViewById<Button>(R.id.s_trailer)
val Activity.s_title get() = findViewById<TextView>(R.id.s_title)
val Activity.s_rate get() = findViewById<TextView>(R.id.s_rate)
val Activity.s_watch get() = findViewById<TextView>(R.id.s_watch)
val Activity.s_year get() = findViewById<TextView>(R.id.s_year)
val Activity.s_duration get() = findViewById<TextView>(R.id.s_duration)
val Activity.s_desc get() = findViewById<TextView>(R.id.s_desc)
val Activity.s_desc_s get() = findViewById<TextView>(R.id.s_desc_s)
val Activity.s_favs get() = findViewById<Button>(R.id.s_favs)
val Activity.s_play get() = findViewById<Button>(R.id.s_play)
val Activity.s_poster get() = findViewById<ImageView>(R.id.s_poster)
val Activity.s_bg_poster get() = findViewById<ImageView>(R.id.s_bg_poster)
val Activity.s_genre get() = findViewById<TextView>(R.id.s_genre)
val Activity.progressBar get() = findViewById<ProgressBar>(R.id.progressBar)
val Activity.msinnerRv get() = findViewById<RecyclerView>(R.id.msinnerRv)
val Activity.guideline2 get() = findViewById<Guideline>(R.id.guideline2)
