package com.obvovik.plugin.advertising

import android.content.res.Resources

/**
 * Converts between dp and px with the screen's density.
 */
object DisplayUtils {
    fun dp2px(dp: Float): Float {
        return dp * Resources.getSystem().displayMetrics.density
    }

    fun px2dp(px: Float): Float {
        return px / Resources.getSystem().displayMetrics.density
    }
}

fun dpToPx(dp: Float): Float {
    return DisplayUtils.dp2px(dp)
}
