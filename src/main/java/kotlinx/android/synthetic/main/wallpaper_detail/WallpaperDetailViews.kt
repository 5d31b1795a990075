/**
 * The view properties that the Gradle-only kotlin-android-extensions plugin gave for layout
 * wallpaper_detail: one per view id, typed as the view (no Maven build has that plugin).
 */
package kotlinx.android.synthetic.main.wallpaper_detail

import android.app.Activity
import android.view.SurfaceView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.velretia.tonio.photoeditor.R

val Activity.titletxt: TextView get() = findViewById(R.id.titletxt)
val Activity.exitbtn: Button get() = findViewById(R.id.exitbtn)
val Activity.setwallpaper: Button get() = findViewById(R.id.setwallpaper)
val Activity.download: Button get() = findViewById(R.id.download)
val Activity.sheareimage: Button get() = findViewById(R.id.sheareimage)
val Activity.edits: Button get() = findViewById(R.id.edits)
val Activity.wallpaper_image: ImageView get() = findViewById(R.id.wallpaper_image)
val Activity.dywallpaper_surface: SurfaceView get() = findViewById(R.id.dywallpaper_surface)
val Activity.downprogressbar: ProgressBar get() = findViewById(R.id.downprogressbar)
