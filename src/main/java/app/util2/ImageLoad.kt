/*
 * Extension functions that start image loads from views. findLoad loads a URL into an ImageView
 * with Glide and shows one colour resource both while loading and on failure. When the result is
 * an animated GIF, it swaps in a GifTagDrawable wrapper and calls gifCallback, which runs only in
 * that case.
 */
package app.util2

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide as GlideApp
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import app.ui.widget.GifTagDrawable
import com.privetor.yourcar.R

private val TAG_KEY = R.id.image_tag_key

/**
 * Builds an ImageLoader from the view's own context and returns the ImageLoader produced by
 * setTarget(this), so calls can chain from any view.
 */
fun View.loader(): ImageLoader {
    return ImageLoader(context).setTarget(this)
}

fun ImageView.findLoad(url: String?, gifCallback: (() -> Unit)? = null) {
    GlideApp.with(this)
            .load(url)
            .placeholder(R.color.c_eee)
            .error(R.color.c_eee)

            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // When the decoded resource is a GifDrawable, it is shown wrapped in GifTagDrawable
                    // and true is returned so the default display is skipped.
                    if (resource is GifDrawable) {
                        (target as? ViewTarget<*, Drawable>)?.let { viewTarget ->
                            viewTarget.view?.context?.resources?.let {
                                viewTarget.onResourceReady(GifTagDrawable(it, resource), null)
                                gifCallback?.invoke()
                                // This return leaves onResourceReady itself, not just the let
                                // block, because let is inline. Returning true tells Glide the
                                // target has already been set.
                                return true
                            }
                        }
                    }
                    // Non-GIF results, and targets with no view, context or resources, fall
                    // through to false, so Glide displays the resource normally.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    return false
                }
            })
            .into(this)
}
