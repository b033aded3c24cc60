/*
 * A FrameLayout around a three-column grid RecyclerView that shows the strings in list as images.
 * While the count is below max_num, one add cell follows them. The adapter builds each cell in
 * code: an add cell with a plus sign, or an image cell with a centre-cropped ImageView as child 0
 * and a round delete button as child 1 in the top-end corner. Taps go to the MomentOnClickListener
 * with an adapter position. Nothing here edits list, so the caller changes list or max_num and
 * then notifies adapter.
 */
package com.privetor.yourcar.widgets.moment_view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * 图片九宫格：每张图可点开、可删除，未满 max_num 张时末尾有一个“+”格
 */
class MomentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface MomentOnClickListener {
        fun onAddClick()
        fun onDeleteClick(position: Int)
        fun onItemClick(position: Int)
    }

    /**
     * Each string is passed to Glide's load and shown in grid order.
     */
    val list = ArrayList<String>()
    /**
     * getItemCount reads this on each call, so a change only shows after a notify.
     */
    var max_num = 9
    private var listener: MomentOnClickListener? = null
    private val recyclerView = RecyclerView(context)

    val adapter: RecyclerView.Adapter<*> = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // For example, with max_num 9, four images give five cells and nine images give nine
        // cells.
        override fun getItemCount() = if (list.size < max_num) list.size + 1 else list.size

        // Positions past the images are the add cell; getItemCount adds at most one such cell.
        override fun getItemViewType(position: Int) = if (position < list.size) TYPE_IMAGE else TYPE_ADD

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Cells are a third of the grid's measured width high, e.g. width 1080 gives 360 px;
            // before measuring, height is wrap content.
            val size = parent.measuredWidth.takeIf { it > 0 }?.div(SPAN) ?: ViewGroup.LayoutParams.WRAP_CONTENT
            val cell = FrameLayout(parent.context)
            cell.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
            // Keeps every cell at least 100 dp high, including the unmeasured wrap-content case.
            cell.minimumHeight = (100 * resources.displayMetrics.density).toInt()
            if (viewType == TYPE_ADD) {
                cell.addView(TextView(parent.context).apply {
                    text = "+"
                    textSize = 32f
                    gravity = Gravity.CENTER
                    setTextColor(Color.parseColor("#999999"))
                    background = GradientDrawable().apply { setColor(Color.parseColor("#F5F5F5")) }
                }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            } else {
                // Child order matters, because onBindViewHolder reads the image at 0 and the
                // delete button at 1.
                cell.addView(ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP },
                        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                // The delete button is 20 dp square, converted with the screen density.
                val dp = resources.displayMetrics.density
                cell.addView(TextView(parent.context).apply {
                    text = "×"
                    gravity = Gravity.CENTER
                    setTextColor(Color.WHITE)
                    background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(Color.parseColor("#99000000")) }
                }, LayoutParams((20 * dp).toInt(), (20 * dp).toInt(), Gravity.TOP or Gravity.END))
            }
            return object : RecyclerView.ViewHolder(cell) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = holder.itemView as FrameLayout
            // The add cell needs only its click; it has nothing to load.
            if (getItemViewType(position) == TYPE_ADD) {
                cell.setOnClickListener { listener?.onAddClick() }
                return
            }
            val image = cell.getChildAt(0) as ImageView
            Glide.with(image).load(list[position]).into(image)
            // adapterPosition is read at tap time, so it reflects removals made since binding; it
            // can be RecyclerView.NO_POSITION while an update is pending.
            cell.setOnClickListener { listener?.onItemClick(holder.adapterPosition) }
            cell.getChildAt(1).setOnClickListener { listener?.onDeleteClick(holder.adapterPosition) }
        }
    }

    init {
        // SPAN sets both the column count and the divisor for cell height, keeping the cells near
        // square.
        recyclerView.layoutManager = GridLayoutManager(context, SPAN)
        recyclerView.adapter = adapter
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setListener(l: MomentOnClickListener?) {
        listener = l
    }

    /** 第 position 格（含“+”格）的视图，未布局时为 null */
    fun cellAt(position: Int): View? = recyclerView.findViewHolderForAdapterPosition(position)?.itemView

    companion object {
        private const val SPAN = 3
        private const val TYPE_IMAGE = 0
        private const val TYPE_ADD = 1
    }
}
