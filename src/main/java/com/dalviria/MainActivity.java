/*
 * Hosts bottom navigation between the home and dashboard screens once any privacy guide has been
 * handled. On API 23 and later it asks for location permissions at startup and passes the result
 * to the home screen when that screen is showing. Back presses go to the dashboard screen first,
 * so it can consume them. Analytics sessions are started and stopped along with the activity's
 * resume and pause.
 */
package com.dalviria;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.dalviria.privacy.PrivacyHelper;
import com.dalviria.ui.dashboard.DashboardFragment;
import com.dalviria.ui.home.HomeFragment;
import com.dalviria.utils.PermissionUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the guide must be shown, the activity finishes before any layout or navigation is
        // set up.
        if (PrivacyHelper.checkNeedShowGuide(this, getIntent())) {
            this.finish();
            return;
        }
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
        // Runtime permission prompts exist only from API 23; older versions grant them at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtil.checkGetLocationPermission(this)) {
                requestLocationPermission();
            }
        }
    }

    public void requestLocationPermission() {
        // Request code 100 must match the check in onRequestPermissionsResult, or the result is
        // ignored.
        requestPermissions(PermissionUtil.RUNTIME_PERMISSIONS, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // One granted entry is enough: a denied fine location with a granted coarse location
            // counts as granted, while an empty result array counts as denied.
            boolean grant = false;
            for (int code : grantResults) {
                if (code == PackageManager.PERMISSION_GRANTED) {
                    grant = true;
                    break;
                }
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The nav host's child manager tracks the visible destination as its primary
            // navigation fragment.
            Fragment fragment = fragmentManager.findFragmentById(R.id.nav_host_fragment);
            if (fragment != null) {
                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                Fragment currentFragment = childFragmentManager.getPrimaryNavigationFragment();
                // If the user has left the home screen by the time the result arrives, it is
                // dropped.
                if (currentFragment instanceof HomeFragment) {
                    if (grant) {
                        ((HomeFragment) currentFragment).onPermissionGrant();
                    } else {
                        ((HomeFragment) currentFragment).onPermissionDeny();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.nav_host_fragment);
        if (fragment != null) {
            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
            Fragment primaryNavigationFragment = childFragmentManager.getPrimaryNavigationFragment();
            // A true return from the dashboard consumes the press; otherwise default back handling
            // runs.
            if (primaryNavigationFragment instanceof DashboardFragment) {
                if (((DashboardFragment) primaryNavigationFragment).onBackPressed()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume is paired with the pause calls below so analytics sessions are timed per
        // visit.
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
