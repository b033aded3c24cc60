/*
 * Adapts a data list for RecyclerView, placing it between fixed lists of header and footer views
 * and passing each item with its data index to a PositionBinder. Adapter positions run headers
 * first, then data, then footers, and getItemCount, getItemViewType, the span lookup,
 * onBindViewHolder and onViewAttachedToWindow all split positions on the same bounds,
 * headerViews.size() and headerViews.size() + data.size(). Each header and footer gets a view type
 * of its own that encodes its position, and onCreateViewHolder decodes it back into an index of
 * headerViews or footerViews. The binder must be set before items are bound, and added headers or
 * footers need a notify call to appear.
 */
package app.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.ui.list.base.DataAdapterWrapper;
import app.ui.list.base.PositionBinder;
import app.ui.list.holder.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PositionedHeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder>
        implements DataAdapterWrapper<RecyclerView.Adapter<RecyclerViewHolder>> {
    /**
     * Header and footer types are negative and scaled by 1000 when encoded, so they never equal
     * ITEM_TYPE.
     */
    public static final int HEADER_TYPE = -2;
    public static final int FOOTER_TYPE = -3;
    public static final int ITEM_TYPE = 1;
    public Context context;
    public int itemLayoutId;
    public List<? super T> data;
    public List<View> headerViews = new ArrayList<>();
    public List<View> footerViews = new ArrayList<>();
    public PositionBinder<? super T> itemBinder;

    public PositionedHeaderFooterAdapter(Context context) {
        this(context, null);
    }

    public PositionedHeaderFooterAdapter(Context context, List data) {
        this(context, data, 0);
    }

    /**
     * A zero layout id is swapped for the id of a new LinearLayout, and a null list for an empty
     * ArrayList so size() can be called at once.
     */
    public PositionedHeaderFooterAdapter(Context context, List data, int layoutResId) {
        this.context = context;
        if (layoutResId == 0) layoutResId = new LinearLayout(context).getId();
        this.itemLayoutId = layoutResId;
        this.data = data != null ? data : new ArrayList<>();
    }

    /**
     * Swaps the list without notifying, unlike setData, so it suits setup before the adapter is
     * attached.
     */
    public PositionedHeaderFooterAdapter<T> withData(List data) {
        this.data = data;
        return this;
    }

    public PositionedHeaderFooterAdapter<T> setItemLayoutId(int viewId) {
        this.itemLayoutId = viewId;
        return this;
    }

    public PositionedHeaderFooterAdapter<T> setItemBinder(PositionBinder<? super T> itemBinder) {
        this.itemBinder = itemBinder;
        return this;
    }

    @Override
    public List<? super T> getData() {
        return this.data;
    }

    @Override
    public void setData(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void addData(List data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public PositionedHeaderFooterAdapter<T> addHeader(View view) {
        this.headerViews.add(view);
        return this;
    }

    @Override
    public PositionedHeaderFooterAdapter<T> addFooter(View view) {
        this.footerViews.add(view);
        return this;
    }

    public List<View> getFooterViews() {
        return footerViews;
    }

    public List<View> getHeaderViews() {
        return headerViews;
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + data.size() + footerViews.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager mgr = recyclerView.getLayoutManager();
        if (mgr instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) mgr;
            final GridLayoutManager.SpanSizeLookup existLookup = gridLayoutManager.getSpanSizeLookup();
            // Headers and footers fill a whole row; items keep whatever span the earlier lookup
            // gave, or 1 if there was none.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position < headerViews.size()) return gridLayoutManager.getSpanCount();
                    if (position >= headerViews.size() + data.size()) return gridLayoutManager.getSpanCount();
                    return existLookup != null ? existLookup.getSpanSize(position) : 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        } else {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

    // Header and footer view types carry their position: type * 1000 - position
    public int encodeViewType(int position, int viewType) {
        return viewType * 1000 - position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return encodeViewType(position, HEADER_TYPE);
        }
        if (position >= headerViews.size() + data.size()) {
            return encodeViewType(position, FOOTER_TYPE);
        }
        // All data items share one type so their holders are recycled among each other, while each
        // header or footer view gets its own type.
        return ITEM_TYPE;
    }

    public int viewTypeOf(int viewType) {
        // Encoded footers are at most -3000 and encoded headers lie between that and zero, so
        // -2001 is read as a header.
        if (viewType >= ITEM_TYPE) return ITEM_TYPE;
        if (viewType <= FOOTER_TYPE * 1000) return FOOTER_TYPE;
        return HEADER_TYPE;
    }

    /**
     * Undoes encodeViewType into a list index, relying on header and data counts matching those
     * when the type was made. Example: 2 headers, 5 items, a footer at position 8 is -3008, and
     * -(-3008 + 3000) - 2 - 5 = 1, the second footer.
     */
    public int getDataPosition(int encodedViewType) {
        if (encodedViewType <= FOOTER_TYPE * 1000) {
            return -(encodedViewType - FOOTER_TYPE * 1000) - headerViews.size() - data.size();
        }
        return -(encodedViewType - HEADER_TYPE * 1000);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewTypeOf(viewType)) {
            case FOOTER_TYPE:
                // Wraps the stored View itself rather than inflating a new one.
                return new RecyclerViewHolder(footerViews.get(getDataPosition(viewType)));
            case HEADER_TYPE:
                return new RecyclerViewHolder(headerViews.get(getDataPosition(viewType)));
            default:
                return RecyclerViewHolder.create(context, parent, itemLayoutId, -1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Header and footer views are shown as given and never bound.
        if (position < headerViews.size()) return;
        if (position >= headerViews.size() + data.size()) return;
        // Adapter position minus header count gives the data index, so with 2 headers position 3
        // binds data item 1; itemBinder must be set by now.
        itemBinder.bind(holder, (T) data.get(position - headerViews.size()),
                position - headerViews.size());
    }

    @Override
    public void onViewAttachedToWindow(RecyclerViewHolder holder) {
        int position = holder.getLayoutPosition();
        // Outside the item range, a StaggeredGridLayoutManager row is set to full span, matching
        // what the span lookup does for grids.
        if ((position >= headerViews.size()) && (position < headerViews.size() + data.size())) {
            super.onViewAttachedToWindow(holder);
        } else {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just adapter positions, so they change whenever headers or data shift.
        return position;
    }

    @Override
    public void notifyData() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.Adapter<RecyclerViewHolder> asAdapter() {
        return this;
    }
}
