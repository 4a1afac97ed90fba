@file:JvmName("ViewUtils")

package app.download.util

import android.content.Context
import android.util.TypedValue
import android.view.View

/** The view helpers that the screens share: Java calls them as ViewUtils.show(view). */
fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun Float.dpToPx(context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics).toInt()
