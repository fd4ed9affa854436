/*
 * Lays out the step-by-step detail of the route stored in NavigationUtils.sSelectedNavigationBean.
 * The constructor flattens that route into one list: the start station, then for each walk/bus
 * step its walk text and bus segment when present, then the end station. Row type comes from
 * position and element class: first is the start, last is the end, strings in between are walks
 * and anything else is a bus segment. Each bus row holds its own nested RecyclerView driven by
 * MiddleStationAdapter, which shows the line description, its service hours and, when expanded,
 * the intermediate stations.
 */
package com.dalviria.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.R;
import com.dalviria.navigation.NavigationBean;
import com.dalviria.utils.NavigationUtils;

import java.util.ArrayList;
import java.util.List;

public class NavDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int START_STATION = 0;
    private static final int WALK_ITEM = 1;
    private static final int BUS_ITEM = 2;
    private static final int END_STATION = 3;
    /**
     * Bus segments whose buslineType equals this value are drawn with the subway icon and
     * background.
     */
    private static final String SUBWAY_TYPE_NAME = "地铁线路";

    /**
     * Mixed list of Strings and NavigationBean.BusItem objects; each element's class, together
     * with its position, decides its row kind.
     */
    private List<Object> mItems = new ArrayList<>();

    public NavDetailAdapter(Context context) {
        mContext = context;
        // With no selected route the list stays empty and nothing is shown. The route is read once
        // here, so later changes to the static field do not reach this adapter.
        if (NavigationUtils.sSelectedNavigationBean != null) {
            mItems.add(NavigationUtils.sSelectedNavigationBean.startStation);
            for (NavigationBean.WalkBusItem walkBusItem : NavigationUtils.sSelectedNavigationBean.walkBusItems) {
                // A step adds zero, one or two rows, since empty walk text and a null bus segment
                // are skipped. Steps (walk A, bus 1) and (no walk, bus 2) give rows start, A, bus
                // 1, bus 2, end.
                if (!TextUtils.isEmpty(walkBusItem.walkDescription)) {
                    mItems.add(walkBusItem.walkDescription);
                }
                if (walkBusItem.busItem != null) {
                    mItems.add(walkBusItem.busItem);
                }
            }
            mItems.add(NavigationUtils.sSelectedNavigationBean.endStation);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case START_STATION:
                View startStationView = LayoutInflater.from(mContext).inflate(R.layout.nav_start_station_item, parent, false);
                return new StartStationItem(startStationView);
            case END_STATION:
                View endStationView = LayoutInflater.from(mContext).inflate(R.layout.nav_end_station_item, parent, false);
                return new EndStationItem(endStationView);
            case WALK_ITEM:
                View walkView = LayoutInflater.from(mContext).inflate(R.layout.nav_walk_item, parent, false);
                return new WalkItem(walkView);
            case BUS_ITEM:
                View busView = LayoutInflater.from(mContext).inflate(R.layout.nav_bus_item, parent, false);
                return new BusItem(busView);
        }
        // Reached only for a view type outside the four constants above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind helper checks the element's class again and leaves the row untouched when it
        // does not match.
        switch (getItemViewType(position)) {
            case START_STATION:
                bindStartStationItem((StartStationItem)holder, mItems.get(position));
                break;
            case END_STATION:
                bindEndStationItem((EndStationItem)holder, mItems.get(position));
                break;
            case WALK_ITEM:
                bindWalkItem((WalkItem)holder, mItems.get(position));
                break;
            case BUS_ITEM:
                bindBusItem((BusItem)holder, mItems.get(position));
                break;
        }
    }

    private void bindStartStationItem(StartStationItem startStationItem, Object item) {
        if (!(item instanceof String)) {
            return;
        }
        startStationItem.stationName.setText((String) item);
    }

    private void bindWalkItem(WalkItem walkItem, Object item) {
        if (!(item instanceof String)) {
            return;
        }
        walkItem.walkDesc.setText((String) item);
    }

    private void bindBusItem(BusItem busItem, Object item) {
        if (!(item instanceof NavigationBean.BusItem)) {
            return;
        }
        NavigationBean.BusItem busItemStation = (NavigationBean.BusItem)item;
        busItem.startStationName.setText(busItemStation.startStation);
        busItem.endStationName.setText(busItemStation.endStation);
        // The nested adapter is created once per holder in BusItem, so rebinding a recycled bus
        // row only swaps the segment it shows; its expanded flag is not changed by setBusItem.
        MiddleStationAdapter middleStationAdapter = (MiddleStationAdapter)busItem.middleStation.getAdapter();
        if (middleStationAdapter != null) {
            middleStationAdapter.setBusItem(busItemStation);
        }
        // Icon and background are both set in each branch because a recycled row may have shown
        // the other kind.
        if (SUBWAY_TYPE_NAME.equals(busItemStation.buslineType)) {
            busItem.icon.setImageResource(R.drawable.subway);
            busItem.itemView.setBackgroundResource(R.drawable.route_subway_item_background);
        } else {
            busItem.icon.setImageResource(R.drawable.bus_static);
            busItem.itemView.setBackgroundResource(R.drawable.route_bus_item_background);
        }
    }

    private void bindEndStationItem(EndStationItem endStationItem, Object item) {
        if (!(item instanceof String)) {
            return;
        }
        endStationItem.stationName.setText((String) item);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position rules come before element class: a one-element list gives only a START_STATION
        // row, and in a two-element list the second is END_STATION.
        if (position == 0) {
            return START_STATION;
        } else if (position == getItemCount() - 1) {
            return END_STATION;
        } else {
            // Between the ends, a String element is walk text and any other element is a bus
            // segment.
            if (mItems.get(position) instanceof String) {
                return WALK_ITEM;
            }
            return BUS_ITEM;
        }
    }

    public static class StartStationItem extends RecyclerView.ViewHolder {
        ImageView divider;
        TextView stationName;
        StartStationItem(View view) {
            super(view);
            divider = view.findViewById(R.id.divider);
            stationName = view.findViewById(R.id.station_name);
        }
    }

    public static class WalkItem extends RecyclerView.ViewHolder {
        ImageView divider;
        TextView walkDesc;
        WalkItem(View view) {
            super(view);
            divider = view.findViewById(R.id.divider);
            walkDesc = view.findViewById(R.id.walk_desc);
        }
    }

    public static class EndStationItem extends RecyclerView.ViewHolder {
        ImageView divider;
        TextView stationName;
        EndStationItem(View view) {
            super(view);
            divider = view.findViewById(R.id.divider);
            stationName = view.findViewById(R.id.station_name);
        }
    }

    /**
     * Not static because it uses the outer mContext to build its nested list.
     */
    public class BusItem extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView startStationName;
        TextView endStationName;
        RecyclerView middleStation;
        BusItem(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            startStationName = view.findViewById(R.id.start_station_name);
            endStationName = view.findViewById(R.id.end_station_name);
            middleStation = view.findViewById(R.id.middle_station);
            // The nested list gets its layout manager and MiddleStationAdapter once, at holder
            // creation; bindBusItem later feeds it data.
            middleStation.setLayoutManager(new LinearLayoutManager(mContext));
            middleStation.setAdapter(new MiddleStationAdapter(mContext));
        }
    }

    /**
     * Rows are laid out as: position 0 the line description, position 1 the start/end time when
     * busStartEndTime is non-empty, then the pass stations only while expanded. setBusItem must be
     * called before the adapter is asked for rows, since every count and bind reads mBusItem.
     */
    public static class MiddleStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private NavigationBean.BusItem mBusItem;
        private static final int BUS_DESCRIPTION_TYPE = 0;
        private static final int START_END_TIME_TYPE = 1;
        private static final int MIDDLE_STATION_TYPE = 2;
        /**
         * Expanded state, toggled by tapping the description row; collapsed by default.
         */
        private boolean mDisplayMiddleStations;

        MiddleStationAdapter(Context context) {
            mContext = context;
        }

        void setBusItem(NavigationBean.BusItem busItem) {
            mBusItem = busItem;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case BUS_DESCRIPTION_TYPE:
                    View busDescriptionView = LayoutInflater.from(mContext).inflate(R.layout.bus_description_item, parent, false);
                    return new BusDescriptionItem(busDescriptionView);
                case START_END_TIME_TYPE:
                    View startEndTimeView =  LayoutInflater.from(mContext).inflate(R.layout.start_end_item, parent, false);
                    return new StartEndTimeItem(startEndTimeView);
                case MIDDLE_STATION_TYPE:
                    View middleStation =  LayoutInflater.from(mContext).inflate(R.layout.middle_station_item, parent, false);
                    return new MiddleStationItem(middleStation);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case BUS_DESCRIPTION_TYPE:
                    bindBusDescription((BusDescriptionItem) holder);
                    break;
                case START_END_TIME_TYPE:
                    bindStartEndTime((StartEndTimeItem) holder);
                    break;
                case MIDDLE_STATION_TYPE:
                    // Station rows follow the description row and the optional time row, so the
                    // offset is 2 or 1; with a time row, position 2 maps to passStations[0].
                    String station = mBusItem.passStations.get(position - (hasStartEndTime() ? 2 : 1));
                    bindMiddleStation((MiddleStationItem) holder, station);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One description row, plus a time row when present, plus every pass station while
            // expanded. For 3 pass stations with a time string, collapsed gives 2 rows and
            // expanded gives 5.
            return (hasStartEndTime() ? 2 : 1) + ((mDisplayMiddleStations) ? mBusItem.passStations.size() : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return BUS_DESCRIPTION_TYPE;
            } else if (position == 1 && hasStartEndTime()) {
                return START_END_TIME_TYPE;
            } else {
                return MIDDLE_STATION_TYPE;
            }
        }

        private void bindBusDescription(BusDescriptionItem busDescriptionItem) {
            busDescriptionItem.busDesc.setText(mBusItem.busDescription);
            // The value passed to number_of_station is passStations.size() + 1, e.g. 4 for three
            // pass stations.
            busDescriptionItem.numberOfStations.setText(mContext.getResources().getString(R.string.number_of_station, (mBusItem.passStations.size() + 1)));
            busDescriptionItem.expand.setText((mDisplayMiddleStations)?R.string.hide:R.string.expand);
            // With no pass stations the expand label is hidden but keeps its space; tapping the
            // row still toggles the flag, which then adds no rows.
            if (mBusItem.passStations.isEmpty()) {
                busDescriptionItem.expand.setVisibility(View.INVISIBLE);
            } else {
                busDescriptionItem.expand.setVisibility(View.VISIBLE);
            }
            busDescriptionItem.itemView.setOnClickListener(v -> {
                mDisplayMiddleStations = !mDisplayMiddleStations;
                // Refreshes the whole nested list so the row count, the label text and the station
                // rows follow the new flag.
                MiddleStationAdapter.this.notifyDataSetChanged();});
        }

        private void bindStartEndTime(StartEndTimeItem startEndTimeItem) {
            // The time string must contain " - "; "A - B" splits into two parts that fill the
            // start_end_string format. Without the separator the text is not set.
            if (!TextUtils.isEmpty(mBusItem.busStartEndTime) && mBusItem.busStartEndTime.contains(" - ")) {
                String[] startEndTime = mBusItem.busStartEndTime.split(" - ");
                startEndTimeItem.startEndTime.setText(mContext.getResources().getString(R.string.start_end_string, startEndTime[0], startEndTime[1]));
            }
        }

        private void bindMiddleStation(MiddleStationItem middleStationItem, String station) {
            middleStationItem.middleStationName.setText(station);
        }

        private boolean hasStartEndTime() {
            return !TextUtils.isEmpty(mBusItem.busStartEndTime);
        }

        static class BusDescriptionItem extends RecyclerView.ViewHolder {
            TextView busDesc;
            TextView numberOfStations;
            TextView expand;
            BusDescriptionItem(View view) {
                super(view);
                busDesc = view.findViewById(R.id.bus_desc);
                numberOfStations = view.findViewById(R.id.number_of_station);
                expand = view.findViewById(R.id.expand);
            }
        }

        static class StartEndTimeItem extends RecyclerView.ViewHolder {
            TextView startEndTime;
            StartEndTimeItem(View view) {
                super(view);
                startEndTime = view.findViewById(R.id.start_end_time);
            }
        }

        static class MiddleStationItem extends RecyclerView.ViewHolder {
            TextView middleStationName;
            MiddleStationItem(View view) {
                super(view);
                middleStationName = view.findViewById(R.id.middle_station_name);
            }
        }
    }
}
