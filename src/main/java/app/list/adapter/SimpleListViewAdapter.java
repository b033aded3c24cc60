/*
 * Supplies rows to a ListView from a data list, building each from one layout through
 * ListViewHolder and binding only the item through a ViewBinder. refreshItem reuses getView to
 * rebind a single on-screen row in place, so a changed item can show without notifying for the
 * whole list.
 */
package app.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.ui.list.base.ListAdapterWrapper;
import app.ui.list.base.ViewBinder;
import app.ui.list.holder.ListViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SimpleListViewAdapter<T> extends BaseAdapter implements ListAdapterWrapper<BaseAdapter> {
    public Context context;
    public int layoutId;
    public List<? super T> data;
    public ViewBinder<? super T> itemBinder;

    /**
     * Constructors without a list start empty; the ones with a list keep it as given.
     */
    public SimpleListViewAdapter(Context context) {
        this.context = context;
        this.layoutId = new LinearLayout(context).getId();
        this.data = new ArrayList<>();
    }

    public SimpleListViewAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = new ArrayList<>();
    }

    public SimpleListViewAdapter(Context context, List data) {
        this.context = context;
        this.layoutId = new LinearLayout(context).getId();
        this.data = data;
    }

    public SimpleListViewAdapter(Context context, List data, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    /**
     * Does not call notifyDataSetChanged; setData does.
     */
    public SimpleListViewAdapter<T> withData(List data) {
        this.data = data;
        return this;
    }

    public SimpleListViewAdapter<T> setItemLayoutId(int viewId) {
        layoutId = viewId;
        return this;
    }

    public SimpleListViewAdapter<T> setItemBinder(ViewBinder<? super T> itemBinder) {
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
        // Adds to the list already held, which is the caller's list if one was passed in.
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
        // itemBinder has to be set before the list first asks for a row.
        itemBinder.bind(holder, getItem(position));
        return holder.getItemView();
    }

    @Override
    public BaseAdapter asAdapter() {
        return this;
    }

    public ListViewHolder createHolder(int position, View convertView, ViewGroup parent) {
        return ListViewHolder.create(context, convertView, parent, layoutId, position);
    }

    /**
     * Passes the on-screen child as convertView so that row is bound again with the current item.
     * The child index is position minus the first visible position, so with rows 4 to 9 shown,
     * position 6 is child 2.
     */
    public void refreshItem(ListView listView, int position) {
        int visibleFirst = listView.getFirstVisiblePosition();
        int visibleLast = listView.getLastVisiblePosition();
        // 视图中已经不存在此行，无需刷新
        if (position < visibleFirst || position > visibleLast) return;
        getView(position, listView.getChildAt(position - visibleFirst), listView);
    }
}
