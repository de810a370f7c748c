package common

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/** Fades pages out as they scroll away from the centre. */
class PageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.alpha = 1f - abs(position).coerceAtMost(1f)
    }
}
