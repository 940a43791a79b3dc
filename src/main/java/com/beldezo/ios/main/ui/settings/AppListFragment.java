/*
 * Shows one list of apps in a scrolling list, reports its scrolling to the host picker activity,
 * and can reload the list in the background. newInstance hands over the list, and onViewCreated
 * wraps it in an ApplicationsAdapter. reloadApps runs an AsyncTask. Its main-thread steps show and
 * close a progress dialog, and its worker step fills the adapter. The recycler view and the dialog
 * field are state that the fragment and the task share. reloadApps must therefore run only after
 * onViewCreated, while the fragment is still attached.
 */
package com.beldezo.ios.main.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.emoji.lock.screen.lomo.R;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.beldezo.ios.main.ui.view.AppEntry;

import java.util.List;

public class AppListFragment extends Fragment {

    /**
     * Set only through newInstance and never saved to the arguments bundle. The adapter receives
     * it as is.
     */
    private List<AppEntry> apps;
    /**
     * The dialog of this fragment's latest load. A new load closes the one still showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by the cast in onAttach, so a host of any other class throws ClassCastException there.
     * The recycler view sends its scroll events to this activity.
     */
    private ApplicationPickerActivity hostActivity;
    private ObservableRecyclerView recyclerView;

    public static AppListFragment newInstance(List<AppEntry> apps) {
        AppListFragment fragment = new AppListFragment();
        fragment.setApps(apps);
        return fragment;
    }

    private void setApps(List<AppEntry> apps) {
        this.apps = apps;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (ApplicationPickerActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_installed_applications, container, false);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.applications_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter is made once here. The load task later reaches it only through
        // recyclerView.getAdapter(), both to fill it and to refresh it.
        recyclerView.setAdapter(new ApplicationsAdapter(apps, getActivity()));
        recyclerView.setScrollViewCallbacks(hostActivity);

        // The "scroll" argument comes from SettingsPagerAdapter. The scroll waits for the next
        // global layout, so the list has been laid out before it moves.
        final Bundle args = getArguments();
        if (args != null && args.containsKey("scroll")) {
            final int scrollPosition = args.getInt("scroll", 0);
            ScrollUtils
                    .addOnGlobalLayoutListener(recyclerView, new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.scrollToPosition(scrollPosition);
                                }
                            }
                    );
        }
    }

    @Override
    public void onDestroy() {
        // Closes a dialog left showing by a load that has not finished.
        dismissProgress();
        super.onDestroy();
    }

    /**
     * Each call starts a new task. Its dialog replaces one that an earlier load still shows, and
     * the first load to finish closes it.
     */
    public void reloadApps(boolean includeSystemApps) {
        new AppsLoadTask(includeSystemApps).execute();
    }

    /**
     * The field is cleared only when the dialog is showing. A dialog that was closed some other
     * way keeps its reference until the next load replaces it.
     */
    private synchronized void dismissProgress(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    class AppsLoadTask extends AsyncTask<Void, Void, Void> {

        private final boolean includeSystemApps;
        /**
         * Set in onPreExecute on the main thread and read later by doInBackground.
         */
        private Context context;

        AppsLoadTask(boolean includeSystem) {
            includeSystemApps = includeSystem;
        }

        @Override
        protected void onPreExecute() {
            // The fragment must be attached here, because getActivity() is dereferenced both here
            // and in the dialog call below.
            context = getActivity().getApplicationContext();
            // Closes the earlier dialog before its reference is overwritten. Otherwise that dialog
            // could no longer be dismissed.
            dismissProgress();
            progressDialog = ProgressDialog.show(AppListFragment.this
                            .getActivity(),
                    "Loading...", "Please wait a little while");
        }

        /**
         * Runs on a worker thread. It needs the adapter set in onViewCreated; the application
         * context was taken in onPreExecute, so the fragment may be detached by now.
         */
        @Override
        protected Void doInBackground(final Void... arg0) {
            ((ApplicationsAdapter)recyclerView.getAdapter()).loadApplications(context, includeSystemApps);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadFinished(aVoid);
        }

        protected void onLoadFinished(Void aVoid) {
            // The worker thread has filled the adapter's data by this point, so the list is
            // redrawn first and the dialog is closed after.
            recyclerView.getAdapter().notifyDataSetChanged();
            dismissProgress();
        }
    }
}
