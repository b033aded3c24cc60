/*
 * Feeds a data list to a ListView, building each row from one layout via ListViewHolder and
 * handing the item and its position to a PositionBinder. getView runs for every row shown: it gets
 * a holder, makes the row visible, then binds. hideItem works beside this, hiding an on-screen row
 * without touching the data, and the next getView for that row shows it again.
 */
package app.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.ui.list.base.ListAdapterWrapper;
import app.ui.list.base.PositionBinder;
import app.ui.list.holder.ListViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PositionedListAdapter<T> extends BaseAdapter implements ListAdapterWrapper<BaseAdapter> {
    public Context context;
    public int layoutId;
    public List<? super T> data;
    public PositionBinder<? super T> itemBinder;

    /**
     * The forms without a list start with an empty ArrayList; the list-taking forms store the
     * given list as is.
     */
    public PositionedListAdapter(Context context) {
        this.context = context;
        this.layoutId = new LinearLayout(context).getId();
        this.data = new ArrayList<>();
    }

    public PositionedListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = new ArrayList<>();
    }

    public PositionedListAdapter(Context context, List data) {
        this.context = context;
        this.layoutId = new LinearLayout(context).getId();
        this.data = data;
    }

    public PositionedListAdapter(Context context, List data, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    /**
     * Replaces the list without notifyDataSetChanged, unlike setData.
     */
    public PositionedListAdapter<T> withData(List data) {
        this.data = data;
        return this;
    }

    public PositionedListAdapter<T> setItemLayoutId(int viewId) {
        layoutId = viewId;
        return this;
    }

    public PositionedListAdapter<T> setItemBinder(PositionBinder<? super T> itemBinder) {
        this.itemBinder = itemBinder;
        return this;
    }

    @Override
    public void notifyData() {
        notifyDataSetChanged();
    }

    @Override
    public List getData() {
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
    public int getCount() {
        return data.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getItem(int position) {
        return (T) data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder = createHolder(position, convertView, parent);
        // Reset on every call because hideItem sets GONE straight on a row's view, and that view
        // may come back here as convertView.
        holder.getItemView().setVisibility(View.VISIBLE);
        // itemBinder must be set before the ListView asks for rows.
        itemBinder.bind(holder, getItem(position), position);
        return holder.getItemView();
    }

    @Override
    public BaseAdapter asAdapter() {
        return this;
    }

    private ListViewHolder createHolder(int position, View convertView, ViewGroup parent) {
        return ListViewHolder.create(context, convertView, parent, layoutId, position);
    }

    /**
     * Maps the adapter position to a child index: with first visible 10, position 12 is child 2.
     * Rows off screen have no child and are skipped, and the row's tag must hold its
     * ListViewHolder.
     */
    public void hideItem(ListView listView, int position) {
        if (listView == null) return;
        int visiblePosition = position - listView.getFirstVisiblePosition();
        int childCount = listView.getChildCount();
        if (visiblePosition < 0 || visiblePosition >= childCount) return;
        View view = listView.getChildAt(visiblePosition);
        ListViewHolder holder = (ListViewHolder) view.getTag();
        holder.getItemView().setVisibility(View.GONE);
    }

}
