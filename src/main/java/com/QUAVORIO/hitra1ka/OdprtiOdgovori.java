/*
 * Screen that shows one question and a list of answers, both taken from the launching intent's
 * extras "besediloVprasanja" and "seznam". Each text is rendered as HTML through
 * generalLib.fromHtml. The caller must supply the extras bundle, since b is dereferenced without a
 * check. When "seznam" is missing, no adapter is set and the list stays empty.
 */
package com.QUAVORIO.hitra1ka;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.QUAVORIO.hitra1ka.Components.NonScrollListView;
import com.QUAVORIO.hitra1ka.Libs.generalLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OdprtiOdgovori extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vsi_odprti_odovori);

        getSupportActionBar();

        TextView text = (TextView) findViewById(R.id.naslovVprasanja);

        NonScrollListView lv = (NonScrollListView) findViewById(R.id.seznamOdprtih);


        Bundle b = getIntent().getExtras();
        String name;
        ArrayList<String> seznam;

        name = b.getString("besediloVprasanja");
        seznam = b.getStringArrayList("seznam");
        text.setText(generalLib.fromHtml(name));

        if (seznam != null) {
            StableArrayAdapter adapter = new StableArrayAdapter(this, R.layout.list_item_rezultati_odprti_odgovori, seznam);
            lv.setAdapter(adapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                nazaj();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        nazaj();
    }

    private void nazaj() {
        // Unlike OAplikaciji, leaving does not depend on a connectivity check.
        generalLib.finishNazaj(this);
    }

    /**
     * Copies the list into mIdMap once, at construction. getView reads text from that map by
     * position, so rows show the list exactly as it was passed in.
     */
    private class StableArrayAdapter extends ArrayAdapter<String> {

        HashMap<Integer, String> mIdMap = new HashMap<Integer, String>();

        StableArrayAdapter(Context context, int textViewResourceId,
                           List<String> objects) {
            super(context, textViewResourceId, objects);
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(i, objects.get(i));
            }
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            TextView textView = view.findViewById(R.id.besedilo);

            textView.setText(generalLib.fromHtml(mIdMap.get(position)));
            // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size without
            // scaling it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.li_spodaj_text_size));
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
