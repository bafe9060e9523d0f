/*
 * Fills a grid with menu items, each cell showing only the item's icon; titles are not bound.
 */
package com.eltanix.adrtool2021.grid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltanix.adrtool2021.R;

import java.util.List;

public class MenuGridAdapter extends ArrayAdapter<MenuItem> {

    private final Activity context;
    private final List<MenuItem> menuItems;

    public MenuGridAdapter(Activity context, List<MenuItem> menuItems) {
        super(context, R.layout.gridview_menu_layout, menuItems);
        this.context = context;
        this.menuItems = menuItems;
    }

    static class ViewHolder {
        protected TextView name;
        private ImageView menuIcon;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        // The cell is inflated against the parent without attaching to it, so the layout's size
        // parameters apply. A recycled cell reuses the holder stored in its tag.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.gridview_menu_layout, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.menuIcon = rowView.findViewById(R.id.iv_menu_item_icon);
            rowView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        // The icon is reset on every call, since a recycled cell may still show another item's
        // icon.
        holder.menuIcon.setImageDrawable(menuItems.get(position).getIcon());
        return rowView;
    }
}
