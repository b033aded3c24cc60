/*
 * Adapts Glide to the matisse ImageEngine interface, so the picker's images are loaded by Glide.
 * Full images load at high priority and are sized to resizeX by resizeY, and GIFs are decoded as
 * animations. Thumbnails are decoded as still bitmaps, center-cropped into a resizeX by resizeX
 * square, with the given placeholder shown until they load. Every method needs a non-null context
 * and imageView, because !! throws otherwise.
 */
package app.util2

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Glide as GlideApp
import com.bumptech.glide.Priority
import com.zhihu.matisse.engine.ImageEngine

class GlideImageLoader : ImageEngine {

    override fun loadImage(context: Context?, resizeX: Int, resizeY: Int, imageView: ImageView?, uri: Uri?) {
        Glide.with(context!!).load(uri).override(resizeX, resizeY).priority(Priority.HIGH).into(imageView!!)
    }

    override fun loadGifImage(context: Context?, resizeX: Int, resizeY: Int, imageView: ImageView?, uri: Uri?) {
        GlideApp.with(context!!).asGif().load(uri).override(resizeX, resizeY).priority(Priority.HIGH).into(imageView!!)
    }

    override fun loadThumbnail(context: Context?, resizeX: Int, placeholderDrawable: Drawable?, imageView: ImageView?, uri: Uri?) {
        Glide.with(context!!).asBitmap().load(uri).placeholder(placeholderDrawable).override(resizeX, resizeX).centerCrop().into(imageView!!)
    }

    override fun loadGifThumbnail(context: Context?, resizeX: Int, placeholderDrawable: Drawable?, imageView: ImageView?, uri: Uri?) {
        // Identical to loadThumbnail's body: a GIF thumbnail is shown as a still bitmap.
        Glide.with(context!!).asBitmap().load(uri).placeholder(placeholderDrawable).override(resizeX, resizeX).centerCrop().into(imageView!!)
    }

    /**
     * Returns true because loadGifImage plays GIFs through asGif.
     */
    override fun supportAnimatedGif(): Boolean = true
}
