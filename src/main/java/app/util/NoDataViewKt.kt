/*
 * Inflates an empty-state layout, fills in its image and text, and installs it as the
 * RefreshLayout's empty view. It returns the same layout so calls can be chained.
 */
package app.util

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.privetor.yourcar.R
import com.branerio.library.RefreshLayout

// 功能:为 RefreshLayout 设置无数据视图(默认 layout_no_data.xml)的拓展方法
@JvmOverloads
fun RefreshLayout.noDataView(@DrawableRes imageRes: Int, text: String? = null, @LayoutRes layoutRes: Int = R.layout.layout_no_data): RefreshLayout {
    // The layout is inflated with a null parent, so its root layout params are not applied. Any
    // custom layoutRes must contain the ids iv_no_data and tv_text, or the lookups return null and
    // the following calls throw.
    val root = LayoutInflater.from(context).inflate(layoutRes, null)
    val imageView = root.findViewById<ImageView>(R.id.iv_no_data)
    imageView.setImageResource(imageRes)
    val tv_text = root.findViewById<TextView>(R.id.tv_text)
    // A null text leaves the label blank.
    tv_text.text = text
    setEmptyView(root)
    return this
}
