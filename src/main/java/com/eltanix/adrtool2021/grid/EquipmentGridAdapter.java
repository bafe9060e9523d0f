/*
 * Binds equipment items to grid cells that hold a name, a main picture and up to two optional
 * icons, reusing a recycled cell's cached views. Each call sets every view from the item at that
 * position, so nothing of a previous item stays visible.
 */
package com.eltanix.adrtool2021.grid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltanix.adrtool2021.R;
import com.eltanix.adrtool2021.models.Equipment;

import java.util.List;

public class EquipmentGridAdapter extends ArrayAdapter<Equipment> {

    private final Activity context;
    private final List<Equipment> list;

    public EquipmentGridAdapter(Activity context, List<Equipment> list) {
        super(context, R.layout.equipment_grid_item, list);
        this.context = context;
        this.list = list;
    }

    /**
     * Caches the four views, which are looked up once per inflated cell.
     */
    static class ViewHolder {
        protected TextView name;
        private ImageView equipment;
        private ImageView icon1;
        private ImageView icon2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        // Inflation and the four lookups happen only for a new cell; a recycled cell already
        // carries its holder as tag.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.equipment_grid_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = rowView.findViewById(R.id.tv_country_grid_item_name);
            viewHolder.equipment = rowView.findViewById(R.id.iv_country_grid_item);
            viewHolder.icon1 = rowView.findViewById(R.id.eq_grid_item_icon_1);
            viewHolder.icon2 = rowView.findViewById(R.id.eq_grid_item_icon_2);
            rowView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();

        // Name and main picture are rewritten on every call, since the cell may have shown another
        // item.
        holder.name.setText(list.get(position).getEquipmentName());
        holder.equipment.setImageDrawable(list.get(position).getEquipmentDrawable());

        // An optional icon is made visible only when the item has a drawable for it, and hidden
        // otherwise, as a recycled cell may still show the icons of another item.
        if (list.get(position).getEquipmentIcon1Drawable() != null) {
            holder.icon1.setImageDrawable(list.get(position).getEquipmentIcon1Drawable());
            holder.icon1.setVisibility(View.VISIBLE);
        } else {
            holder.icon1.setVisibility(View.GONE);
        }

        if (list.get(position).getEquipmentIcon2Drawable() != null) {
            holder.icon2.setImageDrawable(list.get(position).getEquipmentIcon2Drawable());
            holder.icon2.setVisibility(View.VISIBLE);
        } else {
            holder.icon2.setVisibility(View.GONE);
        }
        return rowView;
    }
}
