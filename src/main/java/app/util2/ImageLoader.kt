/*
 * Builds and runs a Glide image request from fluent settings collected on one instance. The
 * setters record the URL, the placeholder and error drawables, the size, the thumbnail flag, the
 * callbacks and at most one shape transformation. display() then assembles the request from that
 * state and sends it to the target view. An ImageView receives the image directly; any other view
 * gets it as its background. setTarget must be called before display or load, or nothing happens.
 */
package app.util2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.FloatRange
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide as GlideApp
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition
import com.privetor.yourcar.R
import java.security.MessageDigest

class ImageLoader(val context: Context, private var url: String?) {

    /**
     * The URL can be given later through setUrl or load.
     */
    constructor(context: Context) : this(context, null)

    private var errorDrawable: Drawable? = null
    private var placeholderDrawable: Drawable? = null
    private var target: View? = null
    private var transformer: BitmapTransform? = null

    private var roundImage = false
    private var thumbnail = false
    private var cornerRadius = 0F

    private var onFailure: (() -> Unit)? = null
    private var onSuccess: (() -> Unit)? = null
    /**
     * A value of -1 means no size override. display only applies a size when both width and height
     * are positive.
     */
    private var width = -1
    private var height = -1

    fun setError(error: Drawable?): ImageLoader {
        errorDrawable = error
        return this
    }

    fun setErrorResource(@DrawableRes resId: Int): ImageLoader {
        // An id of -1 leaves the current error drawable unchanged; any other id is resolved
        // through the context.
        if (resId == -1) return this
        val drawable = ContextCompat.getDrawable(context, resId)
        return setError(drawable)
    }

    fun setPlaceholder(placeholder: Drawable?): ImageLoader {
        placeholderDrawable = placeholder
        return this
    }

    fun placeholder(@DrawableRes resId: Int): ImageLoader {
        // Uses the same -1 rule as setErrorResource.
        if (resId == -1) return this
        val drawable = ContextCompat.getDrawable(context, resId)
        return setPlaceholder(drawable)
    }

    fun setUrl(url: String?): ImageLoader {
        this.url = url
        return this
    }

    /**
     * Sets the URL and starts the request at once, so every other option must be set before this
     * call.
     */
    fun load(url: String?) {
        this.url = url
        display()
    }

    fun transform(transformer: BitmapTransform?): ImageLoader {
        if (transformer != null) {
            // transform, roundImage and cornerRadius exclude each other. Passing null always
            // succeeds and clears the transformer.
            if (cornerRadius > 0 || roundImage) throw ConflictException()
        }
        this.transformer = transformer
        return this
    }

    fun roundImage(): ImageLoader {
        // A transformer or a positive cornerRadius already set conflicts with the circle crop.
        if (this.transformer != null
            || cornerRadius > 0
        ) {
            throw ConflictException()
        }
        roundImage = true
        return this
    }

    fun cornerRadius(@FloatRange(from = 0.0) cornerRadius: Float): ImageLoader {
        // A zero radius is always accepted, so cornerRadius(0f) after roundImage() keeps the
        // circle crop. Only a positive radius conflicts with the other two.
        if (cornerRadius > 0 && (transformer != null || roundImage)) {
            throw ConflictException()
        }
        this.cornerRadius = cornerRadius
        return this
    }

    fun onFailure(callback: () -> Unit): ImageLoader {
        onFailure = callback
        return this
    }

    fun onSuccess(callback: () -> Unit): ImageLoader {
        onSuccess = callback
        return this
    }

    fun setTarget(target: View): ImageLoader {
        this.target = target
        return this
    }

    fun resize(width: Int, height: Int): ImageLoader {
        this.width = width
        this.height = height
        return this
    }

    fun resizeDp(width: Float, height: Float): ImageLoader {
        // Sizes are density-scaled and truncated, so 50.3dp at density 3.0 becomes 150px.
        this.width = dipToPx(width).toInt()
        this.height = dipToPx(height).toInt()
        return this
    }

    /** Shows a tenth-size version first while the full image loads. */
    fun thumbnail(): ImageLoader {
        thumbnail = true
        return this
    }

    /**
     * Sets the failure callback and starts the request in one call.
     */
    fun loadWithFailure(callback: () -> Unit) {
        onFailure(callback).display()
    }

    fun display() {
        val target = target ?: return
        // An empty URL is loaded as null, the same as having no URL.
        if (url?.isEmpty() == true) {
            url = null
        }
        val requestCreator = GlideApp.with(target)
            .load(url)
            .placeholder(placeholderDrawable)

        if (width > 0 && height > 0) {
            requestCreator.override(width, height)
        }
        if (thumbnail) {
            requestCreator.thumbnail(0.1f)
        }

        errorDrawable?.let {
            requestCreator.error(it)
        }

        // Both callbacks return false, so Glide still applies the resource or the error drawable
        // to the target as usual.
        if (onFailure != null || onSuccess != null) {
            requestCreator.listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    onFailure?.invoke()
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    onSuccess?.invoke()
                    return false
                }
            })
        }

        val transformation = createTransformation()
        if (transformation != null) {
            requestCreator.transform(transformation)
        }

        if (target is ImageView) {
            requestCreator.into(target)
        } else {
            // The view's image_tag_key tag holds the target, which keeps it reachable from the
            // view until the load ends.
            val tagTarget = ViewTagTarget(target, target)
            target.setTag(R.id.image_tag_key, tagTarget)
            requestCreator.into(tagTarget)
        }
    }

    /**
     * Checks roundImage first, then cornerRadius, then transformer. The setters' conflict checks
     * keep at most one of them active.
     */
    private fun createTransformation(): Transformation<Bitmap>? = when {
        roundImage -> CircleCrop()
        // The radius is in dp, so 8f at density 2.0 gives RoundedCorners(16).
        cornerRadius > 0 -> RoundedCorners(dipToPx(cornerRadius).toInt())
        transformer != null -> object : BitmapTransformation() {
            override fun updateDiskCacheKey(messageDigest: MessageDigest) {
                val key = javaClass.name
                messageDigest.update(key.toByteArray())
            }

            // The output width and height are ignored, so the caller's BitmapTransform decides the
            // size of the result.
            override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap = transformer!!.transformBitmap(toTransform)
        }
        else -> null
    }

    private fun dipToPx(dip: Float): Float = dip * context.resources.displayMetrics.density

    class ConflictException : IllegalArgumentException("transform、roundImage、cornerRadius 只能同时调用一个")

    interface BitmapTransform {
        fun transformBitmap(bitmap: Bitmap): Bitmap
    }

    /**
     * Shows the placeholder, error and result drawables as the view's background. It clears the
     * view's image_tag_key tag once the load finishes, fails or is destroyed.
     */
    private class ViewTagTarget(private val target: View, view: View) : ViewTarget<View, Drawable>(view) {
        override fun onLoadStarted(placeholder: Drawable?) {
            // A null placeholder leaves the current background as it is.
            placeholder?.let { ViewCompat.setBackground(target, it) }
        }

        override fun onDestroy() {
            target.setTag(R.id.image_tag_key, null)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            errorDrawable?.let { ViewCompat.setBackground(target, it) }
            target.setTag(R.id.image_tag_key, null)
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            ViewCompat.setBackground(target, resource)
            target.setTag(R.id.image_tag_key, null)
        }
    }
}
