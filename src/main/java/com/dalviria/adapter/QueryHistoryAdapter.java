/*
 * Lists the bus lines the user has queried, read from preferences under
 * BusQueryUtils.QUERY_HISTORY_KEY as one ';'-separated string whose entries are "name,direction".
 * updateHistory rereads that string; it runs in the constructor and again whenever the owner asks
 * for a refresh. Each row shows the name and direction, and a tap queries that line again and
 * reports the search.
 */
package com.dalviria.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.R;
import com.dalviria.utils.BusQueryUtils;
import com.dalviria.utils.IntentUtils;
import com.dalviria.utils.PreferenceHelper;
import com.dalviria.utils.ReportUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private List<String> mQueryHistory = new ArrayList<>();
    private FrameLayout mHistoryLayout;

    public QueryHistoryAdapter(Context context, FrameLayout historyLayout) {
        mContext = context;
        mHistoryLayout = historyLayout;
        updateHistory();
    }

    /**
     * An empty or missing string leaves the current list and the view visibility as they are. For
     * example "300,A;12,B" gives the entries "300,A" and "12,B".
     */
    public void updateHistory() {
        String queryHistory = PreferenceHelper.getInstance().getString(BusQueryUtils.QUERY_HISTORY_KEY, "");
        if (!TextUtils.isEmpty(queryHistory)) {
            String[] history = queryHistory.split(";");
            // The list is cleared before the new entries are added, so each refresh replaces the
            // history rather than appending to it.
            mQueryHistory.clear();
            mQueryHistory.addAll(Arrays.asList(history));
            notifyDataSetChanged();
            // Once there is at least one entry, the empty-state view is hidden and the list is
            // shown.
            mHistoryLayout.findViewById(R.id.no_record).setVisibility(View.INVISIBLE);
            mHistoryLayout.findViewById(R.id.recyclerview).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.history_busline_item, parent, false);
        return new QueryHistoryStationItem(popView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String entry = mQueryHistory.get(position);
        // Only an entry containing a comma is bound; the part before the first comma is the bus
        // name and the part after it is the direction.
        if (!entry.contains(",")) {
            return;
        }
        final String[] fields = entry.split(",");
        QueryHistoryStationItem item = (QueryHistoryStationItem) holder;
        String busName = fields[0];
        // The suffix is for display only: "300" shows as "300路", and "300路" stays as is. The click
        // queries the raw fields[0].
        if (!busName.endsWith("路")) {
            busName += "路";
        }
        item.busName.setText(busName);
        item.busDirection.setText(fields[1]);

        // The divider is hidden only under the last row, so the list does not end with a stray
        // line.
        if (position == mQueryHistory.size() - 1) {
            item.divider.setVisibility(View.GONE);
        } else {
            item.divider.setVisibility(View.VISIBLE);
        }

        // The tap uses the raw stored name, without the display suffix, passes an empty second
        // argument, and reports the same name as the "query" property.
        item.itemView.setOnClickListener((view) -> {
            IntentUtils.queryLine(mContext, fields[0], "");

            Map<String, String> customProperty = new HashMap<>();
            customProperty.put("query", fields[0]);
            ReportUtils.report(ReportUtils.SEARCH_BUS_LINE_FROM_HISTORY, customProperty);
        });
    }

    @Override
    public int getItemCount() {
        return mQueryHistory.size();
    }

    /**
     * Looks up the name, direction and divider views once per inflated row.
     */
    public class QueryHistoryStationItem extends RecyclerView.ViewHolder {

        TextView busName;
        TextView busDirection;
        View divider;

        public QueryHistoryStationItem(View itemView) {
            super(itemView);
            busName = itemView.findViewById(R.id.busline_name);
            busDirection = itemView.findViewById(R.id.busline_direction);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
