/*
 * Fragment that shows a list of questionnaires and reloads it through getSurveyList on each resume
 * and on swipe-to-refresh, each time only when Network.checkMobileInternet passes. The list view
 * and the empty-state text are looked up only on the first onCreateView, and both reload paths
 * share those references.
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

public class VsiVprasalniki extends Fragment {

    Activity ctx;
    /**
     * True until the first onCreateView stores the view references; later calls keep the first
     * ones.
     */
    boolean posodobiSeznam = true;
    ListView seznam;
    TextView text_ni_vprasalnikov;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.vsi_vprasalniki, container, false);

        if (posodobiSeznam) {
            seznam = (ListView) rootView.findViewById(R.id.vsiVprasalnikiList);
            text_ni_vprasalnikov = (TextView) rootView.findViewById(R.id.ni_podatkov_vprasalniki);
            ((TextView) rootView.findViewById(R.id.textTitle)).setText(getString(R.string.vsiVprasalniki));
            posodobiSeznam = false;
        }

        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_vsivprasalniki);
        swipeLayout.setColorSchemeResources(R.color.enkablue);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Network.checkMobileInternet(ctx, true)) {
                    new getSurveyList(ctx, -1, 0, text_ni_vprasalnikov, seznam, null).execute();
                }
                // The refresh spinner is stopped right away, not when getSurveyList finishes.
                swipeLayout.setRefreshing(false);
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx is set in onCreate, which runs before onCreateView and onResume use it.
        ctx = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(Network.checkMobileInternet(ctx, true)) {
            new getSurveyList(ctx, -1, 0, text_ni_vprasalnikov, seznam, null).execute();
        }
    }
}
