package app.ui.list.base;

import java.util.List;

/**
 * A list adapter seen through its data: the refresh layouts fill and page it through these calls.
 */
public interface ListAdapterWrapper<A> {
    List getData();

    void setData(List data);

    void addData(List data);

    void notifyData();

    A asAdapter();
}
