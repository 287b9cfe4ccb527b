/*
 * Home fragment with four tiles and a list of recent surveys. The two survey tiles call
 * navigation.novVprasalnikDialog with false or true. The other two replace main_content with
 * MobilneAnkete or VsiVprasalniki, tagged with a string resource and using the naprej animations.
 * The recent list is loaded through getSurveyList with reporting -1 on every onResume and on swipe
 * refresh. Every action first passes Network.checkMobileInternet and does nothing without
 * connectivity.
 */
package com.QUAVORIO.hitra1ka;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.QUAVORIO.hitra1ka.Components.NonScrollListView;
import com.QUAVORIO.hitra1ka.Libs.navigation;
import com.QUAVORIO.hitra1ka.System.Network;

public class Naslovna extends Fragment {
    Activity ctx;
    NonScrollListView seznam;
    RelativeLayout zadnji;
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ctx = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Clears the host activity's title while this fragment is shown.
        getActivity().setTitle("");
        rootView = inflater.inflate(R.layout.naslovna_forma, container, false);

        LinearLayout layAnketa = rootView.findViewById(R.id.layAnketa);
        layAnketa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Network.checkMobileInternet(ctx, true)) {
                    // The flag passed is the only thing that separates this tile from
                    // layGlasovanje.
                    navigation.novVprasalnikDialog(ctx, false);
                }
            }
        });

        LinearLayout layGlasovanje = rootView.findViewById(R.id.layGlasovanje);
        layGlasovanje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Network.checkMobileInternet(ctx, true)) {
                    navigation.novVprasalnikDialog(ctx, true);
                }
            }
        });

        LinearLayout layMobilni = rootView.findViewById(R.id.layMobilni);
        layMobilni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Network.checkMobileInternet(ctx, true)) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // Animations must be set before replace() for them to apply to it.
                    transaction.setCustomAnimations(R.animator.naprej_enter_frag, R.animator.naprej_leave_frag);
                    // Replace whatever is in the main_content view with this fragment
                    MobilneAnkete fra = new MobilneAnkete();
                    // The tag comes from a string resource, so the fragment can be found again
                    // with the same resource.
                    transaction.replace(R.id.main_content, fra, getResources().getString(R.string.fragmentMobilni));

                    // Commit the transaction
                    transaction.commit();
                }
            }
        });

        LinearLayout layVsi = rootView.findViewById(R.id.layVsi);
        layVsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Network.checkMobileInternet(ctx, true)) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.animator.naprej_enter_frag, R.animator.naprej_leave_frag);
                    // Replace whatever is in the main_content view with this fragment
                    VsiVprasalniki fra = new VsiVprasalniki();
                    // Same pattern as the layMobilni tile, with its own fragment class and tag
                    // resource.
                    transaction.replace(R.id.main_content, fra, getResources().getString(R.string.fragmentVsi));

                    // Commit the transaction
                    transaction.commit();
                }
            }
        });

        // Kept as fields because onRefresh and onResume pass them to getSurveyList after
        // onCreateView returns.
        seznam = rootView.findViewById(R.id.zadnjiAktivniVprasalniki);
        zadnji = rootView.findViewById(R.id.zadnjiAktivniVprasalnikiLay);

        // Swipe Refresh Land SET
        final SwipeRefreshLayout swipeLayout = rootView.findViewById(R.id.swiperefresh_naslovna);
        swipeLayout.setColorSchemeResources(R.color.enkablue);

        // Set a listener to be invoked when the list should be refreshed
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Network.checkMobileInternet(ctx, true)) {
                    // reporting == -1 pri Zadnjih anketah
                    getSurveyList task = new getSurveyList(ctx, -1, 3, null, seznam, zadnji);
                    task.execute();
                }
                // The spinner stops right away, whether or not a task was started.
                swipeLayout.setRefreshing(false);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Network.checkMobileInternet(ctx, true)) {
            // reporting == -1 pri Zadnjih anketah
            getSurveyList task = new getSurveyList(ctx, -1, 3, null, seznam, zadnji);
            task.execute();
        }
    }
}
