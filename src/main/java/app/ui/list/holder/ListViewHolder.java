package app.ui.list.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldevia.adapterlibrary.interfaces.Holder;

/**
 * ListView row holder, kept as the row view's tag so a recycled row reuses it.
 */
public class ListViewHolder implements Holder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View itemView;
    public int position;

    public ListViewHolder(View itemView, int position) {
        this.itemView = itemView;
        this.position = position;
        itemView.setTag(this);
    }

    public static ListViewHolder create(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ListViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false), position);
        }
        ListViewHolder holder = (ListViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    @Override
    public View getItemView() {
        return itemView;
    }
}
