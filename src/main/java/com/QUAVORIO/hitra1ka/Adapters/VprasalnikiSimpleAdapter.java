package com.QUAVORIO.hitra1ka.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.QUAVORIO.hitra1ka.R;

import java.util.List;
import java.util.Map;

/**
 * Survey list rows (list_item_vsi_vprasalniki). Besides the bound texts, a row shows its kind from
 * "tip" and whether it is active, and in the list of all surveys (mobile false) it marks the ones
 * made on the phone.
 */
public class VprasalnikiSimpleAdapter extends SimpleAdapter {

    private final Context ctx;
    private final boolean mobile;

    public VprasalnikiSimpleAdapter(Context ctx, List<? extends Map<String, ?>> data, int resource,
                                    String[] from, int[] to, boolean mobile) {
        super(ctx, data, resource, from, to);
        this.ctx = ctx;
        this.mobile = mobile;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        Map<?, ?> item = (Map<?, ?>) getItem(position);

        TextView vrsta = (TextView) row.findViewById(R.id.litem_vrsta);
        // The survey_type codes as the dashboard reads them: 0 vote, 1 form, 2 and 3 survey.
        String tip = String.valueOf(item.get("tip"));
        int tipText = tip.equals("0") ? R.string.tipGlasovanje : tip.equals("1") ? R.string.tipForma
                : (tip.equals("2") || tip.equals("3")) ? R.string.tipAnketa : R.string.tipDrugo;
        String besedilo = ctx.getString(tipText);
        if (!mobile && "1".equals(String.valueOf(item.get("mobile_created")))) {
            besedilo += " · " + ctx.getString(R.string.vrstica_na_telefonu);
        }
        vrsta.setText(besedilo);

        // "active" is "1" for an active survey; "0" and "-1" (inactive, no answers) are inactive.
        TextView stanje = (TextView) row.findViewById(R.id.litem_stanje);
        boolean aktivna = "1".equals(String.valueOf(item.get("active")));
        stanje.setText(aktivna ? R.string.vrstica_aktivna : R.string.vrstica_neaktivna);
        stanje.setTextColor(aktivna ? ContextCompat.getColor(ctx, R.color.enkablue) : Color.GRAY);

        return row;
    }
}
