package com.QUAVORIO.hitra1ka.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.Libs.vprasanjaLib;
import com.QUAVORIO.hitra1ka.R;
import com.QUAVORIO.hitra1ka.System.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The survey editor's question rows (list_item_vprasanja) for DragNDropListView. Each row shows
 * the type icon from icones (type code "1" single choice: icones[0], "2" multiple choice:
 * icones[1], any other: icones[2]), the drag handle and, unless hideMenu, a menu to copy or delete
 * the question.
 *
 * The rows of the adapter in use are static, as the callers reach them through the class.
 * setmPosition moves a row but leaves idVprasanj as it was, so idVprasanj keeps the order the
 * server last agreed to: after a drop, idVprasanj.get(startPosition) is still the moved question
 * (anketa sends it to the server), and a refused move is undone with setmPosition(end, start).
 * idVprasanj is brought in line with the rows when the next drag starts and after a delete.
 */
public class DragNDropSimpleAdapter extends SimpleAdapter {

    private static final int MENU_KOPIRAJ = 1;
    private static final int MENU_IZBRISI = 2;

    /** Question ids by row. */
    public static ArrayList<String> idVprasanj = new ArrayList<String>();
    private static List<HashMap<String, String>> vrstice = new ArrayList<HashMap<String, String>>();

    private final Activity ctx;
    private final int handler;
    private final int[] icones;
    private final String id_ankete;
    private final boolean hideMenu;

    public DragNDropSimpleAdapter(Activity ctx, List<HashMap<String, String>> data, int resource, String[] from,
                                  int[] to, int handler, int[] icones, String id_ankete, boolean hideMenu) {
        super(ctx, data, resource, from, to);
        this.ctx = ctx;
        this.handler = handler;
        this.icones = icones;
        this.id_ankete = id_ankete;
        this.hideMenu = hideMenu;

        vrstice = data;
        osveziIdVprasanj();
    }

    /** The id of the drag handle view in each row. */
    public int getHandler() {
        return handler;
    }

    /** Moves the row at from to position to; the rows between shift by one. */
    public static void setmPosition(int from, int to) {
        if (from < 0 || to < 0 || from >= vrstice.size() || to >= vrstice.size()) {
            return;
        }
        vrstice.add(to, vrstice.remove(from));
    }

    /** Removes the row at pos. */
    public static void izbrisiVprasanjeAdapter(int pos) {
        if (pos >= 0 && pos < vrstice.size()) {
            vrstice.remove(pos);
        }
        osveziIdVprasanj();
    }

    /** Sets idVprasanj to the ids of the rows in their present order. */
    static void osveziIdVprasanj() {
        ArrayList<String> ids = new ArrayList<String>();
        for (HashMap<String, String> vrstica : vrstice) {
            ids.add(vrstica.get("id"));
        }
        idVprasanj = ids;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        @SuppressWarnings("unchecked")
        final HashMap<String, String> vrstica = (HashMap<String, String>) getItem(position);

        String tip = vrstica.get("tip");
        ImageView ikona = (ImageView) row.findViewById(R.id.litem_ikona);
        ikona.setImageResource("1".equals(tip) ? icones[0] : "2".equals(tip) ? icones[1] : icones[2]);

        View meni = row.findViewById(R.id.litem_meni);
        if (hideMenu) {
            meni.setVisibility(View.GONE);
        } else {
            meni.setVisibility(View.VISIBLE);
            // Not focusable, so a tap elsewhere on the row still reaches the list's item click.
            meni.setFocusable(false);
            meni.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pokaziMeni(v, vrstica.get("id"), position);
                }
            });
        }
        return row;
    }

    private void pokaziMeni(View anchor, final String queId, final int position) {
        PopupMenu popup = new PopupMenu(ctx, anchor);
        popup.getMenu().add(0, MENU_KOPIRAJ, 0, R.string.vprasanje_kopiraj);
        popup.getMenu().add(0, MENU_IZBRISI, 1, R.string.izbrisi);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == MENU_KOPIRAJ) {
                    if (Network.checkMobileInternet(ctx, true)) {
                        new vprasanjaLib.copyQuestion(ctx, id_ankete, queId, hideMenu).execute();
                    }
                } else if (item.getItemId() == MENU_IZBRISI) {
                    izbrisiDialog(queId, position);
                }
                return true;
            }
        });
        popup.show();
    }

    private void izbrisiDialog(final String queId, final int position) {
        AlertDialog myDialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.izbrisVprasanja)
                .setPositiveButton(R.string.izbrisi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Network.checkMobileInternet(ctx, true)) {
                            // On success the task removes the row at position from this adapter.
                            new vprasanjaLib.deleteQuestion(ctx, id_ankete, queId, DragNDropSimpleAdapter.this,
                                    position, hideMenu).execute();
                        }
                    }
                })
                .setNegativeButton(R.string.preklici, null)
                .create();
        myDialog.show();
        generalLib.brandAlertDialog(myDialog);
    }
}
