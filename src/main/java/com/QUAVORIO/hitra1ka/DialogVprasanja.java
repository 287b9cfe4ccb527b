/*
 * Offers three question types in a dialog and hands the choice to the caller as an integer code.
 * The codes are 0 for the radio row, 1 for the check row and 2 for the text row. Each row's
 * handler reports its code to the listener passed at construction, then dismisses the dialog. Rows
 * whose id is absent from the inflated layout get no handler.
 */
package com.QUAVORIO.hitra1ka;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.LinearLayout;

/**
 * sl: dialog, ki ponudi možnosti vprašanj
 */
class DialogVprasanja extends AppCompatDialog {
    public interface OnClickListener{
        void Click(int id_questionType);
    }

    /**
     * Must be non-null, since each of the three handlers calls it without a check.
     */
    private OnClickListener onClickListener;

    DialogVprasanja(Context context, OnClickListener onClickListener) {
        super(context);
        this.onClickListener = onClickListener;
    }

    private View.OnClickListener radioClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The codes are fixed here, so reordering or adding question types means changing
            // these constants and whatever the caller maps them to.
            onClickListener.Click(0);
            dismiss();
        }
    };

    private View.OnClickListener checkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickListener.Click(1);
            dismiss();
        }
    };

    private View.OnClickListener textClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickListener.Click(2);
            dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflating first lets the three lookups below find their rows.
        setContentView(R.layout.dialog_tip_vprasanja);
        LinearLayout linearLayout = findViewById(R.id.radioLayout);
        if(linearLayout != null){
            linearLayout.setOnClickListener(radioClick);
        }

        linearLayout = findViewById(R.id.checkLayout);
        if(linearLayout != null){
            linearLayout.setOnClickListener(checkClick);
        }

        linearLayout = findViewById(R.id.textLayout);
        if(linearLayout != null){
            linearLayout.setOnClickListener(textClick);
        }
    }
}
