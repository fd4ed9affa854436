/*
 * Lists candidate routes, one summary row per NavigationBean with description, duration, bus
 * distance, walking distance and cost. Tapping a row stores that bean in
 * NavigationUtils.sSelectedNavigationBean, opens the detail screen and reports the view;
 * NavDetailAdapter builds its rows from that static field. The list shows nothing until
 * setNavigationBeans supplies data.
 */
package com.dalviria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.R;
import com.dalviria.navigation.NavigationBean;
import com.dalviria.utils.DeviceUtils;
import com.dalviria.utils.IntentUtils;
import com.dalviria.utils.NavigationUtils;
import com.dalviria.utils.ReportUtils;

import java.util.List;

public class NavResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<NavigationBean> mNavigationBeans;

    public NavResultAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the list reference and rebinds every row; passing null makes getItemCount return 0.
     */
    public void setNavigationBeans(List<NavigationBean> navigationBeans) {
        mNavigationBeans = navigationBeans;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.nav_result_item, parent, false);
        return new NavItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NavigationBean bean = mNavigationBeans.get(position);
        NavItem navItem = (NavItem)holder;
        navItem.navDesc.setText(bean.description);
        // Duration is passed as seconds to createTimeStrInSeconds; the walk text is the walk
        // string resource followed by the formatted distance.
        navItem.duration.setText(NavigationUtils.createTimeStrInSeconds(bean.duration, false));
        navItem.distance.setText(DeviceUtils.displayDistance(bean.busDistance));
        navItem.walkDistance.setText(mContext.getResources().getString(R.string.walk) + DeviceUtils.displayDistance(bean.walkDistance));
        navItem.cost.setText(mContext.getResources().getString(R.string.yuan, bean.cost));
        navItem.itemView.setOnClickListener(v -> {
            // The bean must be stored before the detail screen starts, since NavDetailAdapter
            // reads this static field in its constructor.
            NavigationUtils.sSelectedNavigationBean = bean;
            IntentUtils.gotoNavDetailActivity(mContext);
            ReportUtils.report(ReportUtils.VIEW_BUS_ROUTE_DETAIL);
        });
    }

    @Override
    public int getItemCount() {
        if (mNavigationBeans == null) {
            return 0;
        }
        return mNavigationBeans.size();
    }

    public class NavItem extends RecyclerView.ViewHolder {
        TextView navDesc;
        TextView duration;
        TextView distance;
        TextView walkDistance;
        TextView cost;

        NavItem(View view) {
            super(view);
            navDesc = view.findViewById(R.id.nav_desc);
            duration = view.findViewById(R.id.duration);
            distance = view.findViewById(R.id.distance);
            walkDistance = view.findViewById(R.id.walk_distance);
            cost = view.findViewById(R.id.cost);
        }
    }
}
