/*
 * Helpers that resolve a theme attribute to a drawable and tint a drawable.
 */
@file:JvmName("ResourceUtils")

package com.allaza.AGEphone.Helper

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

fun Context.getDrawableFromTheme(attrId: Int): Drawable?
{
    val typedValue = TypedValue()

    theme.resolveAttribute(attrId, typedValue, true)

    // With references resolved, an attribute that holds an inline color comes back as a color
    // type, so it is wrapped in a ColorDrawable; any other value is loaded as a drawable resource
    // by its id.
    return if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
               typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT)
    {
        ColorDrawable(typedValue.data)
    }
    else
    {
        ContextCompat.getDrawable(this, typedValue.resourceId)
    }
}

fun Drawable.getTintedDrawable(tintColor: Int): Drawable
{
    val drawableWrapper = DrawableCompat.wrap(this)
    // Mutating gives the wrapper its own state, so tinting it does not recolor other drawables
    // loaded from the same resource.
    val drawable = drawableWrapper.mutate()
    DrawableCompat.setTint(drawable, tintColor)
    return drawable
}
