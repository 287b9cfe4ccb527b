package com.QUAVORIO.hitra1ka.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.QUAVORIO.hitra1ka.R;

import java.util.List;
import java.util.Map;

/**
 * Frequency list under a chart: a SimpleAdapter whose rows also get a colour box (rli_barva) in
 * the colour of their bar or slice, barve[row] (the chart uses the same list in the same order).
 */
public class RezultatiVprasanjeSimpleAdapter extends SimpleAdapter {

    private final List<Integer> barve;

    public RezultatiVprasanjeSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                           String[] from, int[] to, List<Integer> barve) {
        super(context, data, resource, from, to);
        this.barve = barve;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        View barva = row.findViewById(R.id.rli_barva);
        if (barva != null && barve != null && !barve.isEmpty()) {
            barva.setBackgroundColor(barve.get(position % barve.size()));
        }
        return row;
    }
}
