/*
 * Shows the stations of one bus line as RecyclerView rows, each with a station title, an optional
 * vehicle label and an icon picked from the entry's bus type. One selected index is kept in
 * mSelected: the row at that index is drawn bold and green, and tapping a row with a non-empty
 * title makes it the selection and passes its index to SearchActivity.onStationClick. setBusTimes
 * replaces the station list and rebinds every row.
 */
package com.dalviria.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.R;
import com.dalviria.SearchActivity;
import com.dalviria.model.BusTime;
import com.dalviria.utils.DisplayUtil;

import java.util.List;

public class BusStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context mContext;
	private List<BusTime> mBusTimes;
	private SearchActivity mSearchActivity;
	/**
	 * Index into mBusTimes of the highlighted station, compared with each bound position in
	 * onBindViewHolder.
	 */
	private int mSelected;

	public BusStationAdapter(Context context, SearchActivity searchActivity,
			List<BusTime> busTimes, int selected) {
		mContext = context;
		mSearchActivity = searchActivity;
		mBusTimes = busTimes;
		mSelected = selected;
		// A starting selection of 0 is not reported to the activity here, though row 0 is still
		// highlighted when bound.
		if (mSelected != 0) {
			mSearchActivity.onStationClick(mSelected);
		}
	}

	public void setBusTimes(List<BusTime> busTimes) {
		mBusTimes = busTimes;
		notifyDataSetChanged();
	}

	/**
	 * Only stores the index and does not redraw; rows show the new highlight when they are next
	 * bound.
	 */
	public void setSelected(int selected) {
		mSelected = selected;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.bus_station_item_layout, parent, false);
		return new BusStationItem(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		BusStationItem busStationItem = (BusStationItem) holder;
		BusTime busTime = mBusTimes.get(position);
		busStationItem.stationName.setText(busTime.title);
		// Rows with an empty title get the divider_middle image instead of the plain divider.
		busStationItem.divider
				.setImageResource(TextUtils.isEmpty(busTime.title) ? R.drawable.divider_middle
						: R.drawable.divider);
		// Without vehicle text the vehicle label and second divider are GONE and the divider area
		// is 31dp; with it both show and the area grows to 50dp. Both branches set the height
		// because holders are recycled between the two cases.
		if (TextUtils.isEmpty(busTime.vehicle)) {
			busStationItem.vehicle.setVisibility(View.GONE);
			busStationItem.divider1.setVisibility(View.GONE);
			int height = (int) DisplayUtil.dp2px(31);
			busStationItem.dividerContainer.getLayoutParams().height = height;
		} else {
			busStationItem.vehicle.setText(busTime.vehicle);
			busStationItem.vehicle.setVisibility(View.VISIBLE);
			busStationItem.divider1.setVisibility(View.VISIBLE);
			int height = (int) DisplayUtil.dp2px(50);
			busStationItem.dividerContainer.getLayoutParams().height = height;
		}
		// The generic bus image, unless the bus type has its own icon below.
		busStationItem.busIcon.setImageResource(R.drawable.bus);
		// INVISIBLE rather than GONE keeps the icon's space in the layout when the entry has no
		// bus type.
		if (busTime.busType == null) {
			busStationItem.busIcon.setVisibility(View.INVISIBLE);
		} else {
			if (TextUtils.equals(busTime.busType, "buss")) {
				busStationItem.busIcon.setVisibility(View.VISIBLE);
				busStationItem.busIcon.setImageResource(R.drawable.bus_static);
			} else if (TextUtils.equals(busTime.busType, "busc")) {
				busStationItem.busIcon.setVisibility(View.VISIBLE);
				busStationItem.busIcon.setImageResource(R.drawable.busc);
			}
		}
		busStationItem.stationName.getPaint().setFakeBoldText(
				(mSelected == position));
		busStationItem.stationName.setTextColor(mContext.getResources()
				.getColor(
						((mSelected == position) ? R.color.green : R.color.black)));
		// The listener captures the position from this bind; entries with an empty title ignore
		// taps, and a null activity leaves the selection unchanged.
		busStationItem.itemView.setOnClickListener(v -> {
			if (TextUtils.isEmpty(busTime.title)) {
				return;
			}
			if (mSearchActivity != null) {
				mSelected = position;
				mSearchActivity.onStationClick(position);
			}
		});
	}

	@Override
	public int getItemCount() {
		return mBusTimes.size();
	}

	public class BusStationItem extends RecyclerView.ViewHolder {
		TextView vehicle;
		ImageView busIcon;
		LinearLayout dividerContainer;
		ImageView divider1;
		ImageView divider;
		TextView stationName;

		public BusStationItem(View itemView) {
			super(itemView);
			vehicle = itemView.findViewById(R.id.vehicle);
			busIcon = itemView.findViewById(R.id.busIcon);
			dividerContainer = itemView.findViewById(R.id.divider_container);
			divider1 = itemView.findViewById(R.id.divider1);
			divider = itemView.findViewById(R.id.divider);
			stationName = itemView.findViewById(R.id.stationName);
		}
	}
}
