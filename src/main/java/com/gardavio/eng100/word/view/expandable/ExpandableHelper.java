/*
 * Stores expand or collapse state by list position rather than by view, so recycled item views
 * show the right state when rebound. bind records which position an item currently shows and
 * applies the stored state. toggle flips that position's state, sets the content visibility and
 * notifies the indicator listener. The item-to-position map has weak keys, so discarded items drop
 * out without an explicit unbind.
 */
package com.gardavio.eng100.word.view.expandable;

import android.view.View;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 列表条目的展开与收起：条目给出内容和指示控件，管理器按位置记住展开状态
 */
public class ExpandableHelper {

    public interface SwipeExpandableItem {
        /** 展开/收起时变化的指示控件 */
        View getIndicatorView();

        /** 展开时显示、收起时隐藏的内容 */
        View getContentView();
    }

    public static class ExpandableManager<T extends SwipeExpandableItem> {

        public interface ExpandIndicatorListener {
            void onExpanded(View indicatorView);

            void onCollapsed(View indicatorView);
        }

        /**
         * Positions that are currently expanded; every other position is collapsed, so a new
         * manager starts fully collapsed.
         */
        private final Set<Integer> expandedPositions = new HashSet<>();
        /**
         * Rebinding an item to a new position overwrites its old entry.
         */
        private final Map<T, Integer> positions = new WeakHashMap<>();
        private ExpandIndicatorListener listener;

        public void setOnExpandableListener(ExpandIndicatorListener listener) {
            this.listener = listener;
        }

        /** 绑定条目与位置，并按记住的状态显示 */
        public void bind(T item, int position) {
            positions.put(item, position);
            apply(item, expandedPositions.contains(position));
        }

        public void toggle(T item) {
            Integer position = positions.get(item);
            // An item that was never bound is ignored.
            if (position == null) {
                return;
            }
            // remove returns true when the position was expanded, so the negation is the new
            // state. Example: position 3 is absent, remove returns false, expanded becomes true,
            // and 3 is added.
            boolean expanded = !expandedPositions.remove(position);
            if (expanded) {
                expandedPositions.add(position);
            }
            apply(item, expanded);
        }

        private void apply(T item, boolean expanded) {
            // Collapsed content uses GONE so it takes no layout space.
            if (item.getContentView() != null) {
                item.getContentView().setVisibility(expanded ? View.VISIBLE : View.GONE);
            }
            if (listener != null && item.getIndicatorView() != null) {
                if (expanded) {
                    listener.onExpanded(item.getIndicatorView());
                } else {
                    listener.onCollapsed(item.getIndicatorView());
                }
            }
        }
    }
}
