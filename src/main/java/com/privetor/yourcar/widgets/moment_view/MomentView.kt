package com.privetor.yourcar.widgets.moment_view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * 发布/举报页的图片九宫格：list 里的图片依次排开，未满 max_num 张时最后一格是“+”
 */
class MomentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    interface MomentOnClickListener {
        fun onAddClick()
        fun onItemClick(position: Int)
        fun onDeleteClick(position: Int)
    }

    val list = ArrayList<String>()
    var max_num = 9
    private var listener: MomentOnClickListener? = null

    fun setListener(listener: MomentOnClickListener?) {
        this.listener = listener
    }

    /** Never null, so callers can notify it directly. */
    override fun getAdapter(): Adapter<*> = gridAdapter

    private val gridAdapter: Adapter<ViewHolder> = object : Adapter<ViewHolder>() {
            override fun getItemCount() = if (list.size < max_num) list.size + 1 else list.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val size = parent.width / 3
                val cell = FrameLayout(parent.context)
                cell.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, if (size > 0) size else LayoutParams.WRAP_CONTENT)
                val image = ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
                cell.addView(image, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                val delete = TextView(parent.context).apply {
                    text = "×"
                    setTextColor(Color.WHITE)
                    setBackgroundColor(0x99000000.toInt())
                    gravity = Gravity.CENTER
                }
                val d = (20 * resources.displayMetrics.density).toInt()
                cell.addView(delete, FrameLayout.LayoutParams(d, d, Gravity.END or Gravity.TOP))
                return object : ViewHolder(cell) {}
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val cell = holder.itemView as FrameLayout
                val image = cell.getChildAt(0) as ImageView
                val delete = cell.getChildAt(1)
                if (position >= list.size) {
                    image.setImageDrawable(null)
                    image.setBackgroundColor(0xfff5f5f5.toInt())
                    delete.visibility = GONE
                    cell.setOnClickListener { listener?.onAddClick() }
                } else {
                    Glide.with(image).load(list[position]).into(image)
                    delete.visibility = VISIBLE
                    cell.setOnClickListener { listener?.onItemClick(holder.adapterPosition) }
                    delete.setOnClickListener { listener?.onDeleteClick(holder.adapterPosition) }
                }
            }
        }

    init {
        layoutManager = GridLayoutManager(context, 3)
        setAdapter(gridAdapter)
    }
}
