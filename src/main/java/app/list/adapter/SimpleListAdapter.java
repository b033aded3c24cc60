/*
 * Shows a data list in a RecyclerView between fixed header and footer views, binding each item
 * through a ViewBinder that receives only the item. Positions are laid out as headers, then data,
 * then footers, and every method that classifies a position uses the bounds headerViews.size() and
 * headerViews.size() + data.size(). Headers and footers each get a view type that encodes their
 * position, and onCreateViewHolder decodes it to pick the View to wrap. Set itemBinder before
 * binding, and notify after adding headers or footers.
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
import app.ui.list.base.ViewBinder;
import app.ui.list.holder.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SimpleListAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder>
        implements DataAdapterWrapper<RecyclerView.Adapter<RecyclerViewHolder>> {
    /**
     * Negative base values, scaled by 1000 when encoded, keep header and footer types apart from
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
    public ViewBinder<? super T> itemBinder;

    public SimpleListAdapter(Context context) {
        this(context, null);
    }

    public SimpleListAdapter(Context context, List data) {
        this(context, data, 0);
    }

    /**
     * Zero means no layout was given, so the id of a new LinearLayout is used instead, and a null
     * list becomes an empty ArrayList.
     */
    public SimpleListAdapter(Context context, List data, int layoutResId) {
        this.context = context;
        if (layoutResId == 0) layoutResId = new LinearLayout(context).getId();
        this.itemLayoutId = layoutResId;
        this.data = data != null ? data : new ArrayList<>();
    }

    /**
     * Unlike setData, this sends no change notice.
     */
    public SimpleListAdapter<T> withData(List data) {
        this.data = data;
        return this;
    }

    public SimpleListAdapter<T> setItemLayoutId(int viewId) {
        this.itemLayoutId = viewId;
        return this;
    }

    public SimpleListAdapter<T> setItemBinder(ViewBinder<? super T> itemBinder) {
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
        // Appends into the current list object, so the list first passed in grows too.
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public SimpleListAdapter<T> addHeader(View view) {
        this.headerViews.add(view);
        return this;
    }

    @Override
    public SimpleListAdapter<T> addFooter(View view) {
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
            // Full-row spans for headers and footers; data rows defer to the lookup that was
            // installed before, else 1.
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
        // For instance, header 0 is -2000 and a footer at position 6 is -3006.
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
        // One shared type for data rows lets their holders be recycled across items.
        return ITEM_TYPE;
    }

    public int viewTypeOf(int viewType) {
        // Anything at or below -3000 is a footer; values between -3000 and 0, such as -2003, are
        // headers.
        if (viewType >= ITEM_TYPE) return ITEM_TYPE;
        if (viewType <= FOOTER_TYPE * 1000) return FOOTER_TYPE;
        return HEADER_TYPE;
    }

    public int getDataPosition(int encodedViewType) {
        // Gives the index into footerViews or headerViews, assuming the header and data counts are
        // unchanged since the type was encoded. Example: 1 header, 4 items, a footer at position 6
        // is -3006, giving 6 - 1 - 4 = 1.
        if (encodedViewType <= FOOTER_TYPE * 1000) {
            return -(encodedViewType - FOOTER_TYPE * 1000) - headerViews.size() - data.size();
        }
        return -(encodedViewType - HEADER_TYPE * 1000);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewTypeOf(viewType)) {
            case FOOTER_TYPE:
                return new RecyclerViewHolder(footerViews.get(getDataPosition(viewType)));
            case HEADER_TYPE:
                return new RecyclerViewHolder(headerViews.get(getDataPosition(viewType)));
            default:
                return RecyclerViewHolder.create(context, parent, itemLayoutId, -1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        if (position < headerViews.size()) return;
        if (position >= headerViews.size() + data.size()) return;
        // Only data rows reach the binder, and the index drops the header count, so with 3 headers
        // position 5 binds item 2.
        itemBinder.bind(holder, (T) data.get(position - headerViews.size()));
    }

    @Override
    public void onViewAttachedToWindow(RecyclerViewHolder holder) {
        int position = holder.getLayoutPosition();
        // Headers and footers take the full width under StaggeredGridLayoutManager; data rows are
        // left as laid out.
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
        // Ids are based on position, so they move when rows are inserted before them.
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
