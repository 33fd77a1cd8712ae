/*
 * ListView adapter that lays out optional header rows, then the list items, then an optional
 * footer row whose text and bottom padding come from the subclass. Subclasses supply item views,
 * the header count, item types and whatever lives at header positions, and this class maps each
 * position onto those pieces. The activity is held weakly and, like the presenters map, is dropped
 * by release.
 */
package com.gardavio.eng100.base.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.mvp.presenter.Presenter;
import com.gardavio.eng100.base.mvp.view.MvpView;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * description: 加载更多的Adatper
 */
public abstract class LoadMoreAdapter<T> extends BaseAdapter {

    private WeakReference<AppCompatActivity> activityRef;
    private List<T> items;
    private Map<Presenter, MvpView> presenters;

    /**
     * getItemViewType returns this for the footer position, so a subclass item type must not equal
     * it.
     */
    private int footerType = -20;

    public LoadMoreAdapter(AppCompatActivity activity, List<T> items) {
        this.activityRef = new WeakReference<>(activity);
        presenters = new LinkedHashMap<>();
        this.items = items;
        // Runs from this constructor, before a subclass's own field initializers, so an override
        // can rely only on the activity, items and map set up above.
        initPresenters();
    }

    public AppCompatActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    @Override
    public int getCount() {
        // Example: 2 headers, 5 items and a footer give 8 rows, and the footer is always the last
        // position.
        return hasFooter() ? getHeaderCount() + items.size() + 1 : getHeaderCount() + items.size();
    }

    @Override
    public Object getItem(int position) {
        // The footer row returns a fixed placeholder string. Header rows and other positions
        // outside the list go to getItemAt.
        int index = position - getHeaderCount();
        // With 2 headers, 5 items and a footer: position 1 goes to getItemAt, position 4 maps to
        // items.get(2), and position 7 is the footer.
        return index >= 0 && index < items.size() ? items.get(index) : hasFooter() && getCount() - 1 == position ? "last item" : getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return hasFooter() && getCount() - 1 == position ? footerType : getItemType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // The footer is inflated anew on every call; convertView is not reused for it.
        if (getItemViewType(position) == footerType) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            ((TextView) view.findViewById(R.id.tvNoMore)).setText(getFooterText());
            //footerText 为空的时候, 隐藏底部两条灰线
            if (TextUtils.isEmpty(getFooterText().trim())) {
                view.findViewById(R.id.lineLeft).setVisibility(View.GONE);
                view.findViewById(R.id.lineRight).setVisibility(View.GONE);
            }

            ((ConstraintLayout)view.findViewById(R.id.consLoadMore)).setPadding(0, 0, 0, getFooterPadding());
        } else {
            // Every non-footer row, headers included, is built entirely by the subclass.
            view = getItemView(position, convertView, parent);
        }
        return view;
    }

    protected abstract void initPresenters();

    public List<T> getItems() {
        return items;
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    public abstract String getFooterText();

    public int getFooterPadding() {
        return 0;
    }

    public abstract boolean hasFooter();

    public int getHeaderCount() {
        return 0;
    }

    public int getItemType(int position) {
        return 0;
    }

    public abstract Object getItemAt(int position);

    /**
     * Detaches every presenter in insertion order, then drops the map and the activity reference;
     * afterwards getActivity returns null, and a second release finds both null and does nothing.
     */
    public void release() {
        if (presenters != null) {
            for (Presenter presenter : presenters.keySet()) {
                presenter.detachView();
            }
        }
        presenters = null;

        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

}
