/*
 * Fills a popup list of cities and, when a row or its radio button is tapped, switches the
 * app-wide current city. A selection closes the popup, writes the chosen city into
 * DalviRiaApplication.sCurrentCity, updates the city name label, saves the name through
 * PreferenceHelper and reports the switch with the old and new names. The popup and label are held
 * weakly, so the adapter does not keep them alive and skips them once they are gone.
 */
package com.dalviria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalviria.DalviRiaApplication;
import com.dalviria.R;
import com.dalviria.utils.CityUtils;
import com.dalviria.utils.ContextUtils;
import com.dalviria.utils.PreferenceHelper;
import com.dalviria.utils.ReportUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityAdapter extends ArrayAdapter<CityUtils.City> {
	List<CityUtils.City> mCityList;
	private WeakReference<PopupWindow> mPopupWindow;
	private WeakReference<TextView> mCityNameView;

	public CityAdapter(Context context, List<CityUtils.City> cityList,
			PopupWindow popupWindow, TextView textView) {
		super(context, 0, cityList);
		mCityList = cityList;
		mPopupWindow = new WeakReference<PopupWindow>(popupWindow);
		mCityNameView = new WeakReference<TextView>(textView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given; the text and both listeners are
		// reset on every call so a reused row acts for its new position.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater
					.from(ContextUtils.getApplicationContext());
			convertView = inflater.inflate(R.layout.change_city_item, null);
		}
		((TextView) convertView.findViewById(R.id.city_item)).setText(mCityList
				.get(position).cityName);
		convertView.findViewById(R.id.radio).setOnClickListener(v -> onSelectedItem(position));
		convertView.setOnClickListener(v -> onSelectedItem(position));
		return convertView;
	}

	private void onSelectedItem(int position) {
		if (mPopupWindow.get() != null){
			mPopupWindow.get().dismiss();
		}
		// Read before sCurrentCity is overwritten, with "unknown" when no city was set yet. For a
		// switch from A to B the reported from_to value is "A - B".
		String fromCityName = (DalviRiaApplication.sCurrentCity != null)
				? DalviRiaApplication.sCurrentCity.cityName
				: "unknown";
		DalviRiaApplication.sCurrentCity = mCityList
				.get(position);
		if (mCityNameView.get() != null) {
			mCityNameView.get().setText(
					DalviRiaApplication.sCurrentCity.cityName);
		}
		PreferenceHelper.getInstance().setSelectedCity(
				DalviRiaApplication.sCurrentCity.cityName);
		String toCityName = DalviRiaApplication.sCurrentCity.cityName;
		Map<String, String> params = new HashMap<>();
		params.put("from_to", fromCityName + " - " + toCityName);
		ReportUtils.report(ReportUtils.SWITCH_CITY, params);
	}

}
