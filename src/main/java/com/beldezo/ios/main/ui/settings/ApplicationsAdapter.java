/*
 * Lists apps with one check box each. The list is filled by loadApplications from the package
 * manager, with either user-installed apps or system apps. A row's check shows whether its package
 * name is in the package set LockSettings stores. A click copies that set, adds or removes the
 * package according to the box's new state, and saves the whole set back. The list object is the
 * caller's, filled in place.
 */
package com.beldezo.ios.main.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.emoji.lock.screen.lomo.R;
import com.hexati.lockscreentemplate.util.LockSettings;
import com.beldezo.ios.main.ui.view.AppEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of apps, each with a check that is on when the package is in LockSettings' installed
 * package set. Toggling it adds or removes the package and saves the set.
 */
public class ApplicationsAdapter extends RecyclerView.Adapter<ApplicationsAdapter.ViewHolder> {

    /**
     * Owned by the caller and refilled in place, so the list object stays shared with whoever
     * built the adapter.
     */
    private final List<AppEntry> apps;
    private final Activity activity;

    public ApplicationsAdapter(List<AppEntry> apps, Activity activity) {
        this.apps = apps;
        this.activity = activity;
    }

    /**
     * Refills the list (run off the main thread; the caller notifies the adapter). false lists the
     * user-installed apps, true the system apps.
     */
    public void loadApplications(Context context, boolean includeSystemApps) {
        PackageManager packageManager = context.getPackageManager();
        List<AppEntry> loadedApps = new ArrayList<>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // Keeps only apps whose system flag matches the request: false keeps apps without
            // FLAG_SYSTEM, true keeps those with it.
            if (system == includeSystemApps) {
                // Label and icon are loaded once here, so binding never calls the package manager
                // for them.
                loadedApps.add(new AppEntry(info.packageName, info.loadLabel(packageManager),
                        info.loadIcon(packageManager)));
            }
        }
        // The shared list is touched only after the full scan, so it is cleared and refilled in
        // two quick steps rather than during the loop.
        apps.clear();
        apps.addAll(loadedApps);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.screens_app_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppEntry app = apps.get(position);
        holder.icon.setImageDrawable(app.getIcon());
        holder.name.setText(app.getLabel());
        // The stored set is read on every bind, so a recycled row shows the current state for its
        // own package.
        holder.check.setChecked(LockSettings.getInstalledPackages(activity).contains(app.getPackageName()));
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new HashSet copy is edited rather than the returned set, and then saved whole.
                Set<String> packages = new HashSet<>(LockSettings.getInstalledPackages(activity));
                // A click listener on a CheckBox runs after the box has toggled, so isChecked is
                // already the new state.
                if (((CheckBox) v).isChecked()) {
                    packages.add(app.getPackageName());
                } else {
                    packages.remove(app.getPackageName());
                }
                LockSettings.saveInstalledPackages(activity, packages);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.screens_app_icon);
            name = itemView.findViewById(R.id.screens_app_name);
            check = itemView.findViewById(R.id.screens_app_check);
        }
    }
}
