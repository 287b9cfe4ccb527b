/*
 * Shows the dialog for naming a new survey or, when glasovanje is true, a new vote. The name is
 * prefilled with a default title plus a random number. On confirm with a non-empty name and a
 * passing connectivity check, it starts the posljiVprasalnik or posljiGlasovanje task. As in
 * generalLib, the button handlers are attached in onShow so that an empty name keeps the dialog
 * open, and the dialog is branded after show().
 */
package com.QUAVORIO.hitra1ka.Libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.QUAVORIO.hitra1ka.R;
import com.QUAVORIO.hitra1ka.System.Network;
import com.QUAVORIO.hitra1ka.posljiGlasovanje;
import com.QUAVORIO.hitra1ka.posljiVprasalnik;

import java.util.Random;

public class navigation {

    public static void novVprasalnikDialog(final Activity ctx, final boolean glasovanje)
    {
        View dialog = View.inflate(ctx, R.layout.novaanketadialog, null);
        final EditText naslov = (EditText) dialog.findViewById(R.id.nvnaslov);

        Random r = new Random();
        // nextInt(898) yields 0 to 897, so stevilka runs from 101 to 998.
        int stevilka = r.nextInt(898) + 101;

        naslov.setText(ctx.getText(glasovanje ? R.string.privzetNaslovGlasovanja : R.string.privzetNaslovAnkete).toString() + " " + stevilka);
        naslov.requestFocus();

        final InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced up before the dialog is shown; both buttons toggle it back off.
        if(imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        final AlertDialog myDialog = new AlertDialog.Builder(ctx)
                .setTitle(ctx.getText(glasovanje ? R.string.novoGlasovanje : R.string.novVprasalnik).toString())
                .setPositiveButton(R.string.ustvari, null)
                .setNegativeButton(R.string.preklici, null)
                .setView(dialog)
                .create();

        myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                myDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        myDialog.dismiss();
                    }
                });

                // With an empty name, only a toast is shown. Otherwise the dialog closes even when
                // the connectivity check fails and no task is started.
                myDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(naslov.getText().toString().length() < 1)
                        {
                            Toast.makeText(ctx, ctx.getText(R.string.vpisiteNaslovAnkete).toString(), Toast.LENGTH_LONG).show();
                        }  else {

                            if(!glasovanje)
                            {
                                if(Network.checkMobileInternet(ctx, true)) new posljiVprasalnik(ctx, naslov.getText().toString()).execute();
                            } else {
                                // A vote starts with the default question text, and 0 is passed as
                                // the task's fourth argument.
                                String besedilo = ctx.getText(R.string.privzetBesediloVprasanjaGlasovanja).toString();
                                if(Network.checkMobileInternet(ctx, true)) new posljiGlasovanje(ctx, naslov.getText().toString(), besedilo, 0).execute();
                            }

                            if(imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            myDialog.dismiss();
                        }
                    }
                });

            }
        });

        myDialog.show();
        generalLib.brandAlertDialog(myDialog);
    }
}
