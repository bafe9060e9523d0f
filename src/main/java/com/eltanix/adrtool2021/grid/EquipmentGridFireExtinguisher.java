/*
 * Adapter that turns a list of integers into grid cells. The values 2 to 5 each pick their own
 * truck layout, and any other value falls back to truck_1. getView reuses a recycled view only
 * when its tag matches the current value and inflates a new one otherwise. It then sets every cell
 * to 170 by 240 dp, converted to pixels through Utils.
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

public class EquipmentGridFireExtinguisher extends ArrayAdapter<Integer>
{

    /**
     * The same list given to the superclass, read by position in getView.
     */
    private final List<Integer> list;

    private final Activity context;

    public EquipmentGridFireExtinguisher(Activity context, List<Integer> list)
    {
        super(context, R.layout.equipment_grid_item, list );
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;

        // A recycled view is reused only when it was built for the same value, as each value has
        // its own layout.
        if (rowView == null || !list.get(position).equals(rowView.getTag()))
        {
            LayoutInflater inflater = context.getLayoutInflater();

            // For example, the value 3 inflates truck_3, while 0 or 7 both inflate truck_1.
            switch (list.get(position))
            {
                case 2:
                    rowView = inflater.inflate(R.layout.truck_2, null);
                    break;
                case 3:
                    rowView = inflater.inflate(R.layout.truck_3, null);
                    break;
                case 4:
                    rowView = inflater.inflate(R.layout.truck_4, null);
                    break;
                case 5:
                    rowView = inflater.inflate(R.layout.truck_5, null);
                    break;
                default:
                    rowView = inflater.inflate(R.layout.truck_1, null);
                    break;
            }
            // The tag records the value this view was built for, so the reuse check above can
            // compare it later.
            rowView.setTag(list.get(position));

        }

        int pxHeight = Utils.convertDpToPixel(240);
        int pxWith = Utils.convertDpToPixel(170);
        // Because the layouts are inflated without a parent, their root layout parameters are not
        // applied. The cell size is therefore set here on every call, including for reused views.
        rowView.setLayoutParams(new AbsListView.LayoutParams(pxWith, pxHeight));
        return rowView;
    }
}
