package com.eltanix.adrtool2021.commons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A grid view that expands to the full height of its content.
 */
public class ExpandableGridView  extends GridView {

    public ExpandableGridView(Context context) {
        super(context);
    }

    public ExpandableGridView(Context context, AttributeSet attrs,int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    public ExpandableGridView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Measures with an effectively unbounded height so that all rows are laid out.
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    public void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
        // The top two bits of a MeasureSpec hold the mode, so the largest size must fit in the
        // remaining 30 bits.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec,expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Stores the full measured height in the layout params. The view must already have layout
        // params when it is measured.
        params.height= getMeasuredHeight();
    }
}
