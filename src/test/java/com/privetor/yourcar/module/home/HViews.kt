package com.privetor.yourcar.module.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privetor.yourcar.backend.ApiServer
import org.json.JSONObject

/** H's test support: rows of a list laid out on a tall screen, views found by their text, backend answers. */
fun RecyclerView.row(position: Int): View {
    // An 8000-pixel-tall layout gives every row of a short list a holder. A row that is not laid
    // out has none, and the !! would throw.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 8000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun View.withText(text: String): View? {
    if (this is TextView && this.text.toString() == text) return this
    // Depth-first search that returns the first view whose text matches exactly.
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
    return null
}

fun answer(token: String?, path: String, vararg params: Pair<String, String>): JSONObject =
    JSONObject(ApiServer.call(token, path, mapOf(*params)))
