// Stand-in for Kotlin Android Extensions' synthetic views of activity_setting (the compiler plugin
// does not run here): each view that SettingActivity uses, found by its id.
package kotlinx.android.synthetic.main.activity_setting

import android.app.Activity
import android.view.View
import android.widget.Switch
import com.app.nasheedradio.R

val Activity.toolbar_menu: View get() = findViewById(R.id.toolbar_menu)
val Activity.toolbar_refresh: View get() = findViewById(R.id.toolbar_refresh)
val Activity.toolbar_back: View get() = findViewById(R.id.toolbar_back)
val Activity.show_visualizer_switch: Switch get() = findViewById(R.id.show_visualizer_switch)
