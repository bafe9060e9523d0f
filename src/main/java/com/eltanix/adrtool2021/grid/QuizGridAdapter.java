/*
 * Binds quiz levels to grid cells showing each level's formatted first and last index, and dims
 * levels that start after the last correctly answered index.
 */
package com.eltanix.adrtool2021.grid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eltanix.adrtool2021.R;
import com.eltanix.adrtool2021.models.QuizLevel;

import java.util.List;

/**
 *  Grid for quiz levels
 */
public class QuizGridAdapter extends ArrayAdapter<QuizLevel> {

    private final Activity context;
    private final List<QuizLevel> list;
    /**
     * Index of the last correct answer, compared with each level's start index to decide dimming.
     */
    private final int lastCorrectAnswer;

    public QuizGridAdapter(Activity context, List<QuizLevel> list, int lastCorrectAnswer) {
        super(context, R.layout.grid_quiz, list);
        this.context = context;
        this.list = list;
        this.lastCorrectAnswer = lastCorrectAnswer;
    }

    private static class ViewHolder {
        private TextView textTop;
        private TextView textBottom;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.grid_quiz, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textTop = rowView.findViewById(R.id.tv_quiz_grid_text_top);
            viewHolder.textBottom = rowView.findViewById(R.id.tv_quiz_grid_text_bottom);
            rowView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        // Both texts are set on every call, as a recycled cell may still show another level.
        holder.textTop.setText(list.get(position).getQuizLevelNo().getLevelStartIndexFormatted());
        holder.textBottom.setText(list.get(position).getQuizLevelNo().getLevelEndIndexFormatted());

        // A level whose start index is greater than this value is dimmed to 45% opacity. With
        // lastCorrectAnswer 19, a level starting at 20 is dimmed; with 20, it is shown in full.
        if (this.lastCorrectAnswer < list.get(position).getQuizLevelNo().getLevelStartIndex()) {
            rowView.setAlpha(0.45F);
        } else {
            // A recycled cell of a locked level is shown in full again.
            rowView.setAlpha(1F);
        }
        return rowView;
    }
}
