/*
 * Generic RecyclerView adapter base that keeps a backing list, a selected index and an optional
 * selection listener, and also acts as the HTTP callback for its own BaseHttpHandler. Subclasses
 * create and bind view holders. The list helpers here edit tList directly, and only delItem and
 * activeIndex send change notifications, so callers of add, remove, clear and the others must
 * notify the adapter themselves. Failed requests show the response as a message; successful ones
 * do nothing unless a subclass overrides httpSuccess.
 */
package shop.ganyou.member.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import shop.ganyou.http.BaseHttpHandler;
import shop.ganyou.http.HttpHandler;
import shop.ganyou.http.HttpResponseModel;
import shop.ganyou.utils.AppUtils;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements HttpHandler, View.OnClickListener {

    /**
     * Created with this adapter as its handler, so request results come back through httpErr and
     * httpSuccess below.
     */
    protected BaseHttpHandler baseHttpHandler;
    protected Context context;
    // 选中下标
    protected int checkIdx;

    protected List<T> tList;
    protected LayoutInflater inflater;
    public static final int GROUP = 0;
    public static final int CHILD = 1;

    public BaseRecyclerAdapter(Context context, List<T> tList) {
        this.baseHttpHandler = new BaseHttpHandler(this);
        this.context = context;
        // tList may be null here; getItemCount then reports 0.
        this.tList = tList;
        inflater = LayoutInflater.from(context);
    }

    public BaseRecyclerAdapter(Context context) {
        baseHttpHandler = new BaseHttpHandler(this);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Starts empty, so getItemCount is 0 until items are added.
        tList = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public long getItemId(int position) {
        // Ids come from each item's hashCode, so two equal items yield the same id.
        setHasStableIds(true);
        return getPosition(position).hashCode();
    }

    public int getCheckIdx() {
        return checkIdx;
    }

    public void setCheckIdx(int checkIdx) {
        this.checkIdx = checkIdx;
    }

    public interface OnItemSelectedListener {
        void itemSelecter(RecyclerView.Adapter<?> adapter, int position);
    }

    protected OnItemSelectedListener onItemSelectedListener;

    public OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void delItem(int position){
        // Indices at or past the end are ignored, and a removal refreshes the whole list.
        if(position<tList.size()){
            tList.remove(position);
            notifyDataSetChanged();
        }
    }

    public List<T> gettList() {
        return tList;
    }

    public boolean add(T t) {
        return tList.add(t);
    }

    public boolean addAll(List<T> ts) {
        return tList.addAll(ts);
    }

    public boolean remove(T t) {
        return tList.remove(t);
    }

    public T remove(int position) {
        return tList.remove(position);
    }

    public boolean contains(T t) {
        return tList.contains(t);
    }

    public T setPosition(int position, T t) {
        return tList.set(position, t);
    }

    public void clear() {
        tList.clear();
    }

    /**
     * Only the upper bound is checked: a position at or past the end yields null instead of
     * throwing.
     */
    public T getPosition(int position) {
        return position < getItemCount() ? tList.get(position) : null;
    }

    /**
     * 选中的数据
     *
     * @return 数据
     */
    public T getCheckedPosition() {
        // Returns null when the selection is not a valid row, for example checkIdx -1, or 5 after
        // the list shrank to 3 items.
        return (checkIdx >= 0 && checkIdx < getItemCount()) ? getPosition(checkIdx) : null;
    }

    @Override
    public int getItemCount() {
        return tList == null ? 0 : tList.size();
    }


    /**
     * 请求错误
     *
     * @param message 请求包model
     * @throws Exception 异常
     */
    @Override
    public void httpErr(HttpResponseModel message) throws Exception {
        // Shows the response body as text to the user.
        AppUtils.showMessage(context, new String(message.getResponse()));
    }

    /**
     * 请求成功
     *
     * @param message 请求成功数据包
     * @throws Exception 异常
     */
    @Override
    public void httpSuccess(HttpResponseModel message) throws Exception {
    }

    public void activeIndex(int position) {
        // Reselecting the current row does nothing and does not call the listener.
        if (checkIdx == position) {
            return;
        }
        // The old row is repainted only if it is still in range, so a stale index past a shrunk
        // list is skipped.
        if (checkIdx >= 0 && checkIdx < getItemCount()) {
            notifyItemChanged(checkIdx);
        }
        checkIdx = position;
        notifyItemChanged(checkIdx);
        // A full refresh follows the per-row updates, so every row rebinds.
        notifyDataSetChanged();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.itemSelecter(this, position);
        }
    }
}
