/*
 * Lists news items from the database and opens one when tapped. Each time the fragment starts,
 * UpdateDisplay rebuilds the list: every News becomes a string map of id, title and formatted
 * date, and a SimpleAdapter shows title and date on two lines. A tap reads the id back from the
 * clicked map and marks NEWS as the back view in MainActivity. It then replaces the container with
 * a FragmentNews for that id, on the back stack, so going back returns here.
 */
package com.eltanix.adrtool2021;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eltanix.adrtool2021.commons.DateUtils;
import com.eltanix.adrtool2021.database.DatabaseHelper;
import com.eltanix.adrtool2021.enums.BackViewEnum;
import com.eltanix.adrtool2021.models.News;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentNewsList extends Fragment implements AdapterView.OnItemClickListener {
    private static final Logger log = LoggerFactory.getLogger(FragmentNewsList.class);

    public static FragmentNewsList newInstance() {
        return new FragmentNewsList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing in onStart rather than onCreateView also reloads the list when returning from
        // a single item through the back stack.
        UpdateDisplay();
    }

    private void UpdateDisplay() {
        try {
            List<News> newsList = DatabaseHelper.queryNewsList();
            List<Map<String, String>> adapterData = new ArrayList<>();
            Map<String, String> listItem;

            for (News news : newsList) {
                listItem = new HashMap<>();
                // The id is kept as text only because adapter rows are string maps; it is bound to
                // no view, and onItemClick parses it back with Long.parseLong.
                listItem.put("id", news.getId().toString());
                listItem.put("title", news.getTitle());
                listItem.put("date", DateUtils.getDateStringFromEpoch(news.getStartDate()));
                adapterData.add(listItem);
            }

            // The keys title and date map in order to text1 and text2 of the platform two-line row
            // layout.
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), adapterData, android.R.layout.simple_list_item_2, new String[] {"title", "date"}, new int[] {android.R.id.text1, android.R.id.text2}) {

                @Override
                public View getView(int index, View convertView, ViewGroup parent) {
                    View view = super.getView(index, convertView, parent);
                    TextView title = view.findViewById(android.R.id.text1);
                    TextView date = view.findViewById(android.R.id.text2);

                    // The platform layout has its own text colours, so they are overridden each
                    // time a row is bound, recycled rows included.
                    title.setTextColor(getResources().getColor(R.color.white));
                    date.setTextColor(getResources().getColor(android.R.color.darker_gray));

                    return view;
                }
            };

            // The root view can be null here; the adapter is then built but never attached.
            if (getView() != null) {
                ListView listView = getView().findViewById(R.id.lv_news);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
                listView.setSelection(0);
            }
        } catch (Exception ex) {
            // Any failure, database errors included, is printed and logged, and the list keeps
            // whatever it showed before.
            ex.printStackTrace();
            log.error("Error updating news list", ex);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        Map<String, String> listItem;

        // The instanceof check guards the unchecked cast; with this adapter every item is a
        // Map<String, String>.
        if (parent.getItemAtPosition(index) instanceof Map) {
            listItem = (Map<String, String>) parent.getItemAtPosition(index);

            if (listItem != null) {
                MainActivity mainActivity = (MainActivity)getActivity();

                if (mainActivity != null) {
                    mainActivity.setBackView(BackViewEnum.NEWS);
                    // Using replace with addToBackStack(null) lets back, including FragmentNews's
                    // close button, pop back to this list.
                    mainActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, FragmentNews.newInstance(Long.parseLong(listItem.get("id"))))
                            .addToBackStack(null)
                            .commit();
                }
            }
        }
    }
}
