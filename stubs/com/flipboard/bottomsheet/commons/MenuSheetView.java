// Stand-in for Flipboard's bottomsheet library in this build: a sheet that shows a menu as a grid or a list.
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Items are shown as updateMenu() last found them in getMenu(); a tap goes to the listener. */
public class MenuSheetView extends FrameLayout {

    public enum MenuType {
        LIST, GRID
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final MenuBuilder menu;
    private final List<MenuItemImpl> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();
    private final MenuType menuType;

    public MenuSheetView(Context context, MenuType menuType, CharSequence title, final OnMenuItemClickListener listener) {
        super(context);
        this.menuType = menuType;
        this.menu = new MenuBuilder(context);
        setBackgroundColor(Color.WHITE);
        int pad = dp(16);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.DKGRAY);
            titleView.setPadding(pad, pad, pad, pad / 2);
            column.addView(titleView);
        }
        AbsListView list;
        if (menuType == MenuType.GRID) {
            GridView grid = new GridView(context);
            grid.setNumColumns(3);
            list = grid;
        } else {
            list = new ListView(context);
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onMenuItemClick(items.get(position));
            }
        });
        column.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(column);
    }

    public Menu getMenu() {
        return menu;
    }

    /** Call after changing getMenu() to show its visible items. */
    public void updateMenu() {
        items.clear();
        items.addAll(menu.getVisibleItems());
        adapter.notifyDataSetChanged();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private final class ItemAdapter extends BaseAdapter {
        @Override public int getCount() { return items.size(); }
        @Override public Object getItem(int position) { return items.get(position); }
        @Override public long getItemId(int position) { return items.get(position).getItemId(); }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem item = items.get(position);
            // A new cell is built on every call and convertView is ignored, where the library
            // reuses it.
            LinearLayout cell = new LinearLayout(parent.getContext());
            boolean grid = menuType == MenuType.GRID;
            cell.setOrientation(grid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            cell.setGravity(grid ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
            cell.setPadding(dp(8), dp(12), dp(8), dp(12));
            ImageView icon = new ImageView(parent.getContext());
            icon.setImageDrawable(item.getIcon());
            cell.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
            TextView label = new TextView(parent.getContext());
            label.setText(item.getTitle());
            label.setTextColor(Color.BLACK);
            label.setGravity(Gravity.CENTER);
            cell.addView(label);
            return cell;
        }
    }
}
