/*
 * Shows a dialog with five tappable rows. Each row reports a fixed type and attribute pair to the
 * listener given at construction, then closes the dialog. The data row reports type "data" with an
 * empty attribute. The descriptor, frequency, sumarnik and charts rows report type "analysis" with
 * their own attribute string. Handlers are attached in onCreate after the layout is inflated. A
 * row whose id is missing from that layout simply gets no handler.
 */
package com.QUAVORIO.hitra1ka;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.LinearLayout;

/**
 * sl: razlicne move možnosti za podvezjavanje anket<br>
 */
class DialogAddPovezave extends AppCompatDialog {

    /**
     * Callback that tells the caller which row was picked: type is "data" or "analysis", and
     * attribute names the analysis choice or is empty.
     */
    public interface OnClickListener{
        void Click(String type, String attribute);
    }

    /**
     * Set only by the constructor and called without a null check by every row handler, so it must
     * be non-null before any tap.
     */
    private OnClickListener onClickListener;

    private View.OnClickListener dataClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener runs before dismiss, so the caller gets the choice while the dialog is
            // still showing.
            onClickListener.Click("data", "");
            dismiss();
        }
    };

    private View.OnClickListener descriptorClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickListener.Click("analysis", "descriptor");
            dismiss();
        }
    };
    private View.OnClickListener frequencyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickListener.Click("analysis", "frequency");
            dismiss();
        }
    };

    private View.OnClickListener sumarnikClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickListener.Click("analysis", "sumarnik");
            dismiss();
        }
    };
    private View.OnClickListener chartsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickListener.Click("analysis", "charts");
            dismiss();
        }
    };

    /**
     * Only stores the listener; views are looked up later in onCreate.
     */
    DialogAddPovezave(Context context, OnClickListener onClickListener) {
        super(context);
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first: the findViewById calls below search this inflated layout and would
        // return null without it.
        setContentView(R.layout.dialog_tip_povezave);
        LinearLayout layout = findViewById(R.id.dataLayout);
        if(layout != null)
            layout.setOnClickListener(dataClick);

        layout = findViewById(R.id.descriptorLayout);
        if(layout != null)
            layout.setOnClickListener(descriptorClick);

        layout = findViewById(R.id.frequencyLayout);
        if(layout != null)
            layout.setOnClickListener(frequencyClick);

        layout = findViewById(R.id.sumarnikLayout);
        if(layout != null)
            layout.setOnClickListener(sumarnikClick);

        layout = findViewById(R.id.chartsLayout);
        if(layout != null)
            layout.setOnClickListener(chartsClick);
    }
}
