package app.util2

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import app.router.GlideApp
import app.ui.widget.GifTagDrawable
import com.privetor.yourcar.R

private val TAG_KEY = R.id.image_tag_key

fun View.loader(): Loader {
    return app.util2.Loader(context).setTarget(this)
}

fun ImageView.findLoad(url: String?, gifCallback: (() -> Unit)? = null) {
    GlideApp.with(this)
            .a(url)
            .e(R.color.c_eee)
            .b(R.color.c_eee)

            .a(object : f.d.a.x.g_2<Drawable> {
                override fun a(resource: Drawable?, model: Any?, target: f.d.a.x.l.p_2<Drawable>?, dataSource: f.d.a.t.a?, isFirstResource: Boolean): Boolean {
                    // When the decoded resource is a c_2, it is shown wrapped in GifTagDrawable
                    // and true is returned so the default display is skipped.
                    if (resource is f.d.a.t.q.g.c_2) {
                        (target as? f.d.a.x.l.j_2<Drawable>)?.let { viewTarget ->
                            viewTarget.c()?.context?.resources?.let {
                                viewTarget.a(GifTagDrawable(it, resource), null)
                                gifCallback?.invoke()
                                return true
                            }
                        }
                    }
                    return false
                }

                // Returning false on failure leaves the error placeholder handling in place.
                override fun a(e: f.d.a.t.o.q_2?, model: Any?, target: f.d.a.x.l.p_2<Drawable>?, isFirstResource: Boolean): Boolean {
                    return false
                }
            })
            .a(this)
}
