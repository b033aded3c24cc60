package app.util2

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import app.router.GlideApp

class GlideImageLoader : f.f.b.e.a {

    override fun a(context: Context?, resizeX: Int, resizeY: Int, imageView: ImageView?, uri: Uri?) {
        // Both the context and the view must be non-null, or !! throws.
        f.d.a.f_2.f(context!!).a(uri).a(resizeX, resizeY).a(f.d.a.l_2.HIGH).a(imageView!!)
    }

    override fun b(context: Context?, resizeX: Int, resizeY: Int, imageView: ImageView?, uri: Uri?) {
        GlideApp.with(context!!).g().a(uri).a(resizeX, resizeY).a(f.d.a.l_2.HIGH).a(imageView!!)
    }

    override fun a(context: Context?, resizeX: Int, placeholderDrawable: Drawable?, imageView: ImageView?, uri: Uri?) {
        // The same resizeX is used for width and height, so the result is square.
        f.d.a.f_2.f(context!!).c().a(uri).c(placeholderDrawable).a(resizeX, resizeX).b().a(imageView!!)
    }

    override fun b(context: Context?, resizeX: Int, placeholderDrawable: Drawable?, imageView: ImageView?, uri: Uri?) {
        // Identical to the other b overload's body except it uses the same chain as a.
        f.d.a.f_2.f(context!!).c().a(uri).c(placeholderDrawable).a(resizeX, resizeX).b().a(imageView!!)
    }

    /**
     * Always reports true.
     */
    override fun a(): Boolean = true
}
