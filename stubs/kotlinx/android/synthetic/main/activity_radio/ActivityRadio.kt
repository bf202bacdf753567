// Stand-in for Kotlin Android Extensions' synthetic views of activity_radio (the compiler plugin
// does not run here): each view that RadioActivity uses, found by its id.
package kotlinx.android.synthetic.main.activity_radio

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.app.nasheedradio.R
import com.gauravk.audiovisualizer.visualizer.BlastVisualizer

val Activity.imageView3: ImageView get() = findViewById(R.id.imageView3)
val Activity.mainContainer: FrameLayout get() = findViewById(R.id.mainContainer)
val Activity.play: ImageView get() = findViewById(R.id.play)
val Activity.layout: LinearLayout get() = findViewById(R.id.layout)
val Activity.textView2: TextView get() = findViewById(R.id.textView2)
val Activity.blast: BlastVisualizer? get() = findViewById(R.id.blast)
val Activity.progressContainer: FrameLayout get() = findViewById(R.id.progressContainer)
val Activity.cmdShare: View get() = findViewById(R.id.cmdShare)
val Activity.toolbar_refresh: View get() = findViewById(R.id.toolbar_refresh)
val Activity.toolbar_menu: View get() = findViewById(R.id.toolbar_menu)
