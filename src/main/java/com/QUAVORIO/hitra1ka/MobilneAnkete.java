/*
 * Fragment that shows the survey list fetched by getSurveyList with reporting 1, filling seznam or
 * showing textNiVpr. The fetch runs on every onResume and on each swipe refresh, and only when
 * Network.checkMobileInternet passes. ctx is taken in onCreate, which runs before onCreateView and
 * onResume use it.
 */
package com.QUAVORIO.hitra1ka;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.QUAVORIO.hitra1ka.System.Network;

public class MobilneAnkete extends Fragment {
    /**
     * True until the first onCreateView; after that the views and title are not looked up again.
     */
    boolean posodobiSeznam = true;
    String id_vprasalnika;
    Activity ctx;

    ListView seznam;
    TextView textNiVpr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(Network.checkMobileInternet(ctx, true)) {
            // reporting == 1 pri Mobilnih anketah
            getSurveyList task = new getSurveyList(ctx, 1, 0, textNiVpr, seznam, null);
            task.execute();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.vsi_vprasalniki, container, false);

        // The fields keep the views from the first inflation, since later calls skip this block.
        if(posodobiSeznam) {
            textNiVpr = rootView.findViewById(R.id.ni_podatkov_vprasalniki);

            seznam = rootView.findViewById(R.id.vsiVprasalnikiList);

            TextView title = rootView.findViewById(R.id.textTitle);
            title.setText(getString(R.string.mobilniVprasalniki));

            posodobiSeznam = false;
        }

        // Swipe Refresh Land SET
        SwipeRefreshLayout swipeLayout = rootView.findViewById(R.id.swiperefresh_vsivprasalniki);
        // The refresh spinner takes the enkablue colour.
        swipeLayout.setColorSchemeResources(R.color.enkablue);

        // Set a listener to be invoked when the list should be refreshed
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Network.checkMobileInternet(ctx, true)) {
                    // reporting == 1 pri Mobilnih anketah
                    getSurveyList task = new getSurveyList(ctx, 1, 0, textNiVpr, seznam, null);
                    task.execute();
                }
                // Stops the spinner right after the task starts rather than when it finishes. It
                // also stops when there is no connectivity and nothing was started.
                swipeLayout.setRefreshing(false);
            }
        });

        return rootView;
    }
}
