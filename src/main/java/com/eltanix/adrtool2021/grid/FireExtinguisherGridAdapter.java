/*
 * Shows each integer as a fixed-size cell whose layout is chosen by that number, with values 1 to
 * 5 each mapped to their own truck layout. The value is kept as the view's tag, which the
 * recycling check compares against.
 */
package com.eltanix.adrtool2021.grid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.eltanix.adrtool2021.R;
import com.eltanix.adrtool2021.commons.Utils;

import java.util.List;

public class FireExtinguisherGridAdapter extends ArrayAdapter<Integer> {

    private final Activity context;
    private final List<Integer> list;

    public FireExtinguisherGridAdapter(Activity context, List<Integer> list) {
        super(context, R.layout.equipment_grid_item, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        // A recycled view is reused only when it was built for the same value, as each value has
        // its own layout.
        if (rowView == null || !list.get(position).equals(rowView.getTag())) {
            LayoutInflater inflater = context.getLayoutInflater();
            int truckNo = list.get(position);

            // Any value outside 1 to 5, such as 7, falls back to the truck_1 layout but is tagged
            // 7, so that view is not reused for a real 1.
            switch (truckNo) {
                case 5:
                    rowView = inflater.inflate(R.layout.truck_5, null);
                    break;
                case 1:
                    rowView = inflater.inflate(R.layout.truck_1, null);
                    break;
                case 2:
                    rowView = inflater.inflate(R.layout.truck_2, null);
                    break;
                case 3:
                    rowView = inflater.inflate(R.layout.truck_3, null);
                    break;
                case 4:
                    rowView = inflater.inflate(R.layout.truck_4, null);
                    break;
                default:
                    rowView = inflater.inflate(R.layout.truck_1, null);
            }
            rowView.setTag(truckNo);
        }
        // The size is 170 by 240 dp, converted to pixels and applied on every call to new and
        // recycled views alike. Inflating with a null root leaves the layout root's own size
        // parameters unused.
        int height = Utils.convertDpToPixel(240);
        int width = Utils.convertDpToPixel(170);
        rowView.setLayoutParams(new AbsListView.LayoutParams(width, height));
        return rowView;
    }
}
