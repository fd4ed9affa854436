/*
 * Shows route details as a vertical list in a RecyclerView filled by NavDetailAdapter. The action
 * bar is hidden, and the back button closes the screen.
 */
package com.dalviria;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.adapter.NavDetailAdapter;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

public class NavDetailActivity extends AppCompatActivity {

    private ImageView mBackView;
    private RecyclerView mNavDetailRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_route_detail);
        this.getSupportActionBar().hide();
        mBackView = this.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mNavDetailRecyclerView = this.findViewById(R.id.nav_detail);
        mNavDetailRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        NavDetailAdapter navDetailAdapter = new NavDetailAdapter(this);
        mNavDetailRecyclerView.setAdapter(navDetailAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume is reported to both analytics services and paired with the pause calls
        // below.
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }
}
