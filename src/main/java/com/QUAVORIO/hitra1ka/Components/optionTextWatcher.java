/*
 * Keeps one empty answer row at the end of an answer list: typing into the last row's text field
 * appends a fresh row below it. Each new row gets its own watcher of this class plus focus and
 * delete handlers from vprasanjaLib, so the same behaviour repeats down the list.
 */
package com.QUAVORIO.hitra1ka.Components;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.QUAVORIO.hitra1ka.Libs.vprasanjaLib;
import com.QUAVORIO.hitra1ka.R;

public class optionTextWatcher implements TextWatcher {

    private EditText mEditText;
    private LinearLayout odgovoriGroup;
    private Activity ctx;
    private int tip_vpr;
    private String id_ankete, id_vprasanja;

    public optionTextWatcher(Activity ctx, EditText et, LinearLayout odgovoriGroup,
                             int tip_vpr, String id_ankete, String id_vprasanja){
        this.mEditText = et;
        this.odgovoriGroup = odgovoriGroup;
        this.ctx = ctx;
        this.tip_vpr = tip_vpr;
        this.id_ankete = id_ankete;
        this.id_vprasanja = id_vprasanja;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Only the row that is currently the last child of odgovoriGroup reacts. Once the new row
        // is appended below it, this row is no longer last, so further typing in it adds nothing
        // and each trailing row spawns at most one new row.
        if( mEditText.getParent() == odgovoriGroup.getChildAt(odgovoriGroup.getChildCount() - 1) ) {
            // if this EditText belongs to the last option item, add a new empty option item
            View novaVrstica = View.inflate(ctx, R.layout.dodaj_odgovor_item, null);
            //editText
            EditText mEdit = ((EditText)novaVrstica.findViewById(R.id.novOdgovor));
            // The new row carries its own watcher, so typing into it later appends the next row.
            mEdit.addTextChangedListener(new optionTextWatcher(ctx, mEdit, odgovoriGroup, tip_vpr, id_ankete, id_vprasanja));
            vprasanjaLib.setOptionFocusListener(ctx, id_ankete, mEdit, "", "", id_vprasanja);
            //slika
            if(tip_vpr == 1) {
                ((ImageView) novaVrstica.findViewById(R.id.imageTip)).setImageResource(R.drawable.checkbox_empty);
            }
            //gumb za brisanje
            ImageButton mButton = ((ImageButton)novaVrstica.findViewById(R.id.brisiOdgovor));
            vprasanjaLib.brisiOdgovor(ctx, mButton, id_ankete, "");
            mButton.setVisibility(View.INVISIBLE);

            // The edited row is no longer the trailing empty one, so its RelativeLayout's child at
            // index 1 is shown and the field gets the shared touch listener from vprasanjaLib.
            RelativeLayout mParent = (RelativeLayout) mEditText.getParent();
            mParent.getChildAt(1).setVisibility(View.VISIBLE);
            mEditText.setOnTouchListener(vprasanjaLib.mOnTouchListener);

            odgovoriGroup.addView(novaVrstica);
        }
    }

    @Override
    public void afterTextChanged(Editable s) { }
}
