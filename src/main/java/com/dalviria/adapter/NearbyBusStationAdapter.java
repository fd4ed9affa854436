/*
 * Lists nearby bus stations, and inside each station row a nested list of the bus lines that stop
 * there. The outer adapter binds the station name and distance, then hands the station's lines to
 * the BusLineAdapter its row holder created. BusLineAdapter shows at most three lines plus an
 * expand/hide toggle row until expanded. It fills in a missing start-end name from the static
 * DalviRiaApplication cache and an asynchronous AMap line search, writing the results back into
 * the shared BusLine objects. A tap on a line stores its stops and times in BusQueryUtils statics,
 * opens the line query and reports an event.
 */
package com.dalviria.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.dalviria.DalviRiaApplication;
import com.dalviria.R;
import com.dalviria.base.ThreadUtils;
import com.dalviria.model.LineDir;
import com.dalviria.model.NearbyStation;
import com.dalviria.utils.BusQueryUtils;
import com.dalviria.utils.IntentUtils;
import com.dalviria.utils.NavigationUtils;
import com.dalviria.utils.ReportUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyBusStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<NearbyStation> mNearbyStations;

    /**
     * The list starts as null, so getItemCount reports 0 until setNearbyStation is called.
     */
    public NearbyBusStationAdapter(Context context) {
        mContext = context;
        mNearbyStations = null;
    }

    /**
     * Only the reference is kept and no change is notified, so rows update only after the caller
     * refreshes the adapter.
     */
    public void setNearbyStation(List<NearbyStation> nearbyStations) {
        mNearbyStations = nearbyStations;
    }

    /**
     * Holder for the toggle row that expands or hides the lines beyond the first three.
     */
    public static class NearbyExpandItem extends RecyclerView.ViewHolder {
        TextView expand;
        public NearbyExpandItem(@NonNull View itemView) {
            super(itemView);
            expand = itemView.findViewById(R.id.expand);
        }
    }

    /**
     * Holder for one bus line row: the line name, its start-end stations, and a divider under it.
     */
    public static class NearbyStationItem extends RecyclerView.ViewHolder {
        TextView busName;
        TextView busDirection;
        View divider;

        public NearbyStationItem(@NonNull View itemView) {
            super(itemView);
            busName = itemView.findViewById(R.id.busline_name);
            busDirection = itemView.findViewById(R.id.busline_direction);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Each station row gets its own nested list and BusLineAdapter, set up once when the holder is
     * created and refilled on every bind.
     */
    public class NearbyBusStationItem extends RecyclerView.ViewHolder {
        TextView stationName;
        RecyclerView busList;

        NearbyBusStationItem(View root, Context context) {
            super(root);
            stationName = root.findViewById(R.id.station_name);
            busList = root.findViewById(R.id.bus_list);
            busList.setLayoutManager(new LinearLayoutManager(context));
            busList.setAdapter(new BusLineAdapter(context));
        }
    }

    public static class BusLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private List<NearbyStation.BusLine> mBusLines;

        /**
         * Expand state belongs to one nested adapter, so it stays with the station row holder and
         * is not reset by setBusLines.
         */
        private boolean mExpand = false;

        private final static int BUS_LINE_VIEW_TYPE = 0;
        private final static int EXPAND_VIEW_TYPE = 1;

        public BusLineAdapter(Context context) {
            mContext = context;
        }

        public void setBusLines(List<NearbyStation.BusLine> busLines) {
            mBusLines = busLines;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Any view type other than BUS_LINE_VIEW_TYPE gets the toggle layout.
            if (viewType == BUS_LINE_VIEW_TYPE) {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.nearby_busline_item, parent, false);
                return new NearbyStationItem(itemView);
            } else {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.nearby_expand_item, parent, false);
                return new NearbyExpandItem(itemView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The view type decides whether the position is a line row or the toggle row; the
            // toggle never indexes mBusLines.
            int viewType = getItemViewType(position);

            if (viewType == BUS_LINE_VIEW_TYPE) {
                bindBusItem(holder, position);
            } else if (viewType == EXPAND_VIEW_TYPE) {
                bindExpandItem((NearbyExpandItem)holder);
            }
        }

        private void bindBusItem(RecyclerView.ViewHolder holder, int position) {
            NearbyStation.BusLine busline = mBusLines.get(position);

            NearbyStationItem busLineItem = (NearbyStationItem)holder;
            busLineItem.busName.setText(busline.busName);
            // A line without a start-end name is first filled from the shared terminal-station
            // cache. A line search is then issued either way, to also fetch times and stops,
            // unless a search has already brought its stops.
            if (TextUtils.isEmpty(busline.busStartEndStationName) && busline.stations.isEmpty()) {
                // A cached value that is empty is ignored, leaving the name for the search to
                // fill.
                if (DalviRiaApplication.sAllBusLineTerminalStation.containsKey(busline.busName)) {
                    String dir = DalviRiaApplication.sAllBusLineTerminalStation.get(busline.busName);
                    if (!TextUtils.isEmpty(dir)) {
                        busline.busStartEndStationName = dir;
                    }
                }

                BusLineQuery busLineQuery = new BusLineQuery(busline.busName, BusLineQuery.SearchType.BY_LINE_NAME, busline.cityCode);
                // Only the first page of up to ten results is requested.
                busLineQuery.setPageSize(10);
                busLineQuery.setPageNumber(0);
                BusLineSearch query = new BusLineSearch(mContext, busLineQuery);
                query.setOnBusLineSearchListener((result, rCode) -> {
                    // Only the first returned line is used. The refresh rebinds this row, and once
                    // a start-end name or the stops are set, no further search is made for it.
                    if (result != null && !result.getBusLines().isEmpty()) {
                        BusLineItem item = result.getBusLines().get(0);
                        if (!TextUtils.isEmpty(item.getOriginatingStation()) && !TextUtils.isEmpty(item.getTerminalStation())) {
                            busline.busStartEndStationName = item.getOriginatingStation() + "-" + item.getTerminalStation();
                        }

                        if (item.getFirstBusTime() != null && item.getLastBusTime() != null) {
                            busline.busStartEndTime = NavigationUtils.displayStartEndTime(item.getFirstBusTime(), item.getLastBusTime());
                        }

                        // A second search, started by a rebind before this one answered, replaces
                        // the stops rather than adding them again.
                        busline.stations.clear();
                        for (BusStationItem station : result.getBusLines().get(0).getBusStations()) {
                            busline.stations.add(station.getBusStationName());
                        }
                        notifyDataSetChanged();
                    }
                });
                query.searchBusLineAsyn();
            }
            // The text is cleared when there is no name, so a reused holder does not keep another
            // line's direction.
            if (!TextUtils.isEmpty(busline.busStartEndStationName)) {
                busLineItem.busDirection.setText(busline.busStartEndStationName);
            } else {
                busLineItem.busDirection.setText("");
            }

            // The divider is hidden only under the last line of a list of three or fewer lines.
            // With five lines, the third line keeps its divider because the toggle row follows it.
            if (mBusLines.size() <= 3 && position == mBusLines.size() - 1) {
                busLineItem.divider.setVisibility(View.GONE);
            } else {
                busLineItem.divider.setVisibility(View.VISIBLE);
            }

            // The line's stop list and start-end time are put in BusQueryUtils static fields
            // before the line query is opened.
            busLineItem.itemView.setOnClickListener(view -> {
                BusQueryUtils.sStations = busline.stations;
                BusQueryUtils.sStartEndTime = busline.busStartEndTime;

                String name = BusQueryUtils.removeLastLu(busline.busName);
                IntentUtils.queryLine(mContext, name, busline.currentStation);

                Map<String, String> params = new HashMap<>();
                params.put("station_name", busline.currentStation);
                params.put("bus_line", busline.busName);
                // A missing city code is reported as the text "empty" rather than as null.
                params.put("city_code", busline.cityCode == null ? "empty" : busline.cityCode);
                ReportUtils.report(ReportUtils.SEARCH_BUS_LINE_FROM_NEARBY_STATION, params);
            });
        }

        private void loadTerminalStation(NearbyStation.BusLine busline) {
            List<LineDir> lineDirs = BusQueryUtils.getLineDir(BusQueryUtils.removeLastLu(busline.busName));
            if (lineDirs != null && !lineDirs.isEmpty()) {
                String dir = lineDirs.get(0).text;
                ThreadUtils.postOnUiThread(() -> {
                    busline.busStartEndStationName = dir;
                    DalviRiaApplication.sAllBusLineTerminalStation.put(busline.busName, dir);
                    notifyDataSetChanged();
                });
            }
        }

        /**
         * The label shows the hide string while expanded and the expand string otherwise.
         */
        private void bindExpandItem(NearbyExpandItem item) {
            item.expand.setText(mExpand ? R.string.hide: R.string.expand);
            item.itemView.setOnClickListener(view -> {
                // Flipping the state changes the item count, so the whole nested list is rebound.
                mExpand = !mExpand;
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemViewType(int position) {
            // The toggle sits just after the shown lines. With five lines it is at position 3 when
            // collapsed and at position 5 when expanded.
            if ((mExpand && position == mBusLines.size()) || (!mExpand && position == 3)) {
                return EXPAND_VIEW_TYPE;
            } else {
                return BUS_LINE_VIEW_TYPE;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // A row whose lines were never set shows nothing.
            if (mBusLines == null) {
                return 0;
            }
            // Three or fewer lines are all shown, with no toggle row.
            if (mBusLines.size() <= 3) {
                return mBusLines.size();
            }
            // With five lines this gives 4 when collapsed (three lines and the toggle) and 6 when
            // expanded (five lines and the toggle).
            return mExpand ? mBusLines.size() + 1 : 4;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is ignored, and every station row uses the same layout.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.nearby_station_item, parent, false);
        return new NearbyBusStationItem(itemView, mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The list is non-null here, since getItemCount returns 0 while it is null.
        NearbyStation nearbyStation = mNearbyStations.get(position);
        NearbyBusStationItem stationItem = (NearbyBusStationItem)holder;
        String stationName = BusQueryUtils.removeGongjiaozhan(nearbyStation.stationName);
        // A distance of 0 or less adds no suffix; 120 gives a name ending in " (120m)".
        if (nearbyStation.distance > 0) {
            stationName += String.format(" (%dm)", nearbyStation.distance);
        }
        stationItem.stationName.setText(stationName);

        // The nested adapter was set when the holder was created; it gets this station's lines and
        // is fully rebound.
        BusLineAdapter adapter = (BusLineAdapter)stationItem.busList.getAdapter();
        if (adapter != null) {
            adapter.setBusLines(nearbyStation.busLines);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder is reused only for
        // the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return mNearbyStations == null ? 0 : mNearbyStations.size();
    }
}
