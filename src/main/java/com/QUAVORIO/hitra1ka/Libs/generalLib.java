/*
 * Static helpers shared by the app's activities: a greeting lookup in the local database, branded
 * AlertDialogs for editing text or confirming exit, sharing links through the send chooser or
 * Facebook, clipboard copy, transition animations, mapping server error texts to toasts, and crash
 * and analytics reporting. Each dialog helper creates its AlertDialog with null button listeners
 * and then attaches the real click handlers in an OnShowListener, so a click can leave the dialog
 * open. It then calls brandAlertDialog after show(), once the window's title views exist.
 * Navigation helpers pair startActivity with finishNaprej or finishNazaj, which set the transition
 * animation.
 */
package com.QUAVORIO.hitra1ka.Libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.QUAVORIO.hitra1ka.R;
import com.QUAVORIO.hitra1ka.System.Database;
import com.QUAVORIO.hitra1ka.System.Network;
import com.QUAVORIO.hitra1ka.WebResevanje;
import com.QUAVORIO.hitra1ka.vpis;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class generalLib {

    /**
     * Reads uporabnisko_ime from the uporabnik table and returns the first value. When getData
     * returns null, it shows a toast, opens vpis, finishes c with the back animation and returns
     * the empty string, so callers must accept "" in that case.
     */
    public static String pozdrav(Activity c)
    {
        String ime = "";
        String[] imeUporabnika = Database.getData(c, "uporabnik", new String[]{"uporabnisko_ime"}, null);

        if(imeUporabnika != null)
        {
            ime = imeUporabnika[0];
        } else
        {
            Toast.makeText(c, c.getText(R.string.uporabnikNeObstaja).toString(), Toast.LENGTH_LONG).show();
            c.startActivity(new Intent(c, vpis.class));
            finishNazaj(c);
        }

        return ime;
    }

    /**
     * Builds day.month.year hours:minutes from the device's local time. Calendar.MONTH is
     * zero-based, hence the +1. Day and month are not padded, while hour and minute are padded to
     * two digits: day 5, month index 2, hour 9 and minute 7 give "5.3.<year> 09:07".
     */
    public static String DateTimeNow() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR) + " " + String.format("%02d", cal.get(Calendar.HOUR_OF_DAY))
                + ":" + String.format("%02d", cal.get(Calendar.MINUTE));
    }

    /**
     * Opens a dialog whose field is prefilled with besedilo's text. On OK with text that is
     * non-empty and changed, it writes the text back into besedilo and executes work if it is
     * given; unchanged text just closes the dialog. An AsyncTask can be executed only once, so one
     * work instance supports a single changed edit.
     */
    public static void layoutClickDialog(final Context ctx, String naslov, final TextView besedilo, boolean dovoliEnoVrstico, final AsyncTask<String, String, String> work) {
        final InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        View dialog = View.inflate(ctx, R.layout.dialog_spremembabesedila, null);
        final EditText text = (EditText) dialog.findViewById(R.id.sbesedilo);

        text.setText(besedilo.getText().toString());
        // Puts the cursor after the existing text so typing appends to it.
        text.setSelection(text.getText().length());

        // When dovoliEnoVrstico is true, input is capped at 40 characters; otherwise no length
        // limit is set here.
        if(dovoliEnoVrstico) text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });

        // Null listeners stand in for the default auto-dismiss. getButton returns the buttons only
        // after the dialog is shown, so the handlers are attached in onShow.
        final AlertDialog myDialog = new AlertDialog.Builder(ctx)
                .setTitle(naslov)
                .setPositiveButton(R.string.vredu, null)
                .setNegativeButton(R.string.preklici, null)
                .setView(dialog)
                .create();


        myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                myDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles off the keyboard that was forced open after show(), so it does
                        // not stay up once the dialog is gone.
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        myDialog.dismiss();
                    }
                });

                myDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty input keeps the dialog open and only shows a toast.
                        if (text.getText().toString().length() < 1) {
                            Toast.makeText(ctx, ctx.getText(R.string.poljePrazno).toString(), Toast.LENGTH_LONG).show();
                        } else {
                            if (!text.getText().toString().equals(besedilo.getText().toString())) {
                                besedilo.setText(text.getText().toString());
                                if(work != null) work.execute();
                            }

                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            myDialog.dismiss();
                        }
                    }
                });

            }
        });

        myDialog.show();
        // Styling must follow show(), because the framework title and divider views are looked up
        // in the shown window.
        brandAlertDialog(myDialog);

        text.requestFocus();
        // Forces the keyboard up for the focused field; both buttons toggle it back off.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Looks up the framework view ids "alertTitle", "title", "titleDividerTop" and "titleDivider"
     * by name and colors the views found with R.color.enkablue; ids or views that are not found
     * are skipped. On Lollipop and later the window background is replaced with
     * R.drawable.background_dialog. Any exception is printed and swallowed, so a styling failure
     * never stops the dialog from showing.
     */
    public static void brandAlertDialog(Dialog dialog)
    {
        try {
            Resources resources = dialog.getContext().getResources();
            int alertTitleId = resources.getIdentifier("alertTitle", "id", "android");

            int dialogColor = resources.getColor(R.color.enkablue);

            if(dialog.getWindow() != null) {
                TextView alertTitle = dialog.getWindow().getDecorView().findViewById(alertTitleId);
                if (alertTitle != null) alertTitle.setTextColor(dialogColor); // change title text color
            }

            int titleId = resources.getIdentifier("title", "id", "android");
            TextView title = dialog.getWindow().getDecorView().findViewById(titleId);
            if(title != null) title.setTextColor(dialogColor);

            int topPanelId = resources.getIdentifier("titleDividerTop", "id", "android");
            View topPanel = dialog.getWindow().getDecorView().findViewById(topPanelId);
            if(topPanel != null) topPanel.setBackgroundColor(dialogColor);

            int titlePanelid = resources.getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.getWindow().getDecorView().findViewById(titlePanelid);
            if(titleDivider != null) titleDivider.setBackgroundColor(dialogColor);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.background_dialog);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Asks for confirmation before closing. Yes dismisses the dialog, sets a fade transition and
     * finishes act; No only dismisses.
     */
    public static void exitDialog(final Activity act)
    {
        final AlertDialog myDialog = new AlertDialog.Builder(act)
                .setTitle(R.string.zeliteZapreti)
                .setPositiveButton(R.string.da, null)
                .setNegativeButton(R.string.ne, null)
                .create();

        myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                myDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                    }
                });

                myDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                        act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        act.finish();
                    }
                });

            }
        });

        myDialog.show();
        brandAlertDialog(myDialog);
    }

    /**
     * Puts vsebina on the primary clipboard as plain text labelled "1KASurvey", then confirms with
     * a toast.
     */
    public static void kopirajVOdlozisce(Context c, String vsebina)
    {
        ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("1KASurvey", vsebina));

        Toast.makeText(c, c.getText(R.string.prilepiteOdlozisce).toString(), Toast.LENGTH_LONG).show();
    }


    /**
     * Opens WebResevanje with the link, naslov and preview extras only when the connectivity check
     * passes. finishNaprej is called with false, so c stays open and only the forward animation is
     * applied.
     */
    public static void resevanjeVprasalnika(Activity c, String link, String naslov, boolean preview)
    {
        Intent i = new Intent(c, com.QUAVORIO.hitra1ka.WebResevanje.class);
        i.putExtra("link", link);
        i.putExtra("naslov", naslov);
        i.putExtra("preview", preview);

        if(Network.checkMobileInternet(c, true)){
            c.startActivity(i);
            generalLib.finishNaprej(c, false);
        }
    }

    /**
     * tip selects the text. 2 and 3 use the survey template, 0 the voting template, and any other value
     * uses naslovAnkete as the subject and navaden, a newline and the link as the body.
     */
    public static void deliPreko(final Context c, String link, String naslovAnkete, int tip, String navaden)
    {
        // When the connectivity check fails, nothing is shared.
        if(Network.checkMobileInternet(c, true))
        {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");

            String subject;
            String msg;

            if(tip == 2 || tip == 3)
            {
                subject = c.getText(R.string.objaviAnketoSubject).toString();
                // The survey template receives the title and then the link as format arguments;
                // the voting template below receives only the link.
                msg = String.format(c.getText(R.string.objaviAnketoBesedilo).toString(), naslovAnkete, link);
            } else if(tip == 0)
            {
                subject = c.getText(R.string.objaviGlasovanjeSubject).toString();
                msg = String.format(c.getText(R.string.objaviGlasovanjeBesedilo).toString(), link);
            } else
            {
                subject = naslovAnkete;
                msg = navaden + "\n" + link;
            }

            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);

            c.startActivity(Intent.createChooser(intent, c.getResources().getString(R.string.deliPreko)));
        }
    }

    /**
     * Looks through the activities that accept a plain-text send and targets the first one whose
     * package name starts with "com.facebook", sending the link as the only text. If there is
     * none, it opens Facebook's web sharer inside WebResevanje with the link as the u parameter.
     */
    public static void shareOnFacebook(Activity c, String link)
    {
        if(Network.checkMobileInternet(c, true)){
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);

            PackageManager pm = c.getPackageManager();
            List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
            boolean facebookFound = false;

            for (final ResolveInfo app : activityList) {
                if ((app.activityInfo.packageName).toLowerCase().startsWith("com.facebook")) {
                    facebookFound = true;

                    shareIntent.setPackage(app.activityInfo.packageName);
                    c.startActivity(shareIntent);

                    break;
                }
            }

            if (!facebookFound) {
                String fb = "https://www.facebook.com/sharer/sharer.php?u=" + link;
                Intent i = new Intent(c, com.QUAVORIO.hitra1ka.WebResevanje.class);
                i.putExtra("link", fb);
                i.putExtra("naslov", c.getResources().getString(R.string.facebookObjavi));
                c.startActivity(i);

                generalLib.finishNaprej(c, false);
            }
        }
    }

    /**
     * Sets the forward transition animation and finishes c only when koncaj is true.
     */
    public static void finishNaprej(Activity c, boolean koncaj)
    {
        c.overridePendingTransition(R.anim.naprej_enter, R.anim.naprej_leave);
        if(koncaj) c.finish();
    }

    /**
     * Finishes c and sets the backward transition animation.
     */
    public static void finishNazaj(Activity c)
    {
        c.finish();
        c.overridePendingTransition(R.anim.nazaj_enter, R.anim.nazaj_leave);
    }

    /**
     * Through reflection, calls the menu's private setOptionalIconsVisible(true) so that overflow
     * items show their icons. This applies only when the menu class's simple name is exactly
     * MenuBuilder. A failure is logged, not thrown.
     */
    public static void OnPrepareOptionsPanel(Menu menu)
    {
        if (menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    Log.e(menu.getClass().getSimpleName(),
                            "onMenuOpened...unable to set icons for overflow menu", e);
                }
            }
        }
    }

    /**
     * Dismiss dialog
     * @param activity Activity that called dismiss
     * @param dialog The dialog
     */
    public static void dismissDialog(Activity activity, Dialog dialog)
    {
        try {
            // Dismisses only when the dialog exists and is showing and the activity is not
            // finishing. An IllegalArgumentException from dismiss is ignored.
            if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException iae) {}
    }

    /**
     * Compares result with three localized error strings. A match shows the matching toast, and
     * allowed_error also opens vpis; the method then returns true. Null or any other text returns
     * false, leaving the handling to the caller.
     */
    public static boolean otherErrors(Context c, String result)
    {
        if(result != null && result.equals(c.getText(R.string.login_error).toString()))
        {
            Toast.makeText(c, c.getText(R.string.uporabnikNeObstaja).toString(), Toast.LENGTH_LONG).show();
            return true;
        } else if(result != null && result.equals(c.getText(R.string.access_error).toString()))
        {
            Toast.makeText(c, c.getText(R.string.no_survey_access).toString(), Toast.LENGTH_LONG).show();
            return true;
        } else if(result != null && result.equals(c.getText(R.string.allowed_error).toString()))
        {
            c.startActivity(new Intent(c, vpis.class));
            Toast.makeText(c, c.getText(R.string.user_not_allowed).toString(), Toast.LENGTH_LONG).show();
            return true;
        }

        return false;
    }

    /**
     * The value is read as dp and the result is in pixels, truncated.
     * For example, 10 at density 2.0 gives 20.
     */
    public static int getDP(Context context,int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Sends Crashlytics a new Exception whose message is e's toString. A null comment adds
     * nothing, an empty comment appends the marker "[empty string]", and any other comment is
     * appended after a blank line.
     */
    public static void reportCrash(Exception e, String comment)
    {
        String additionalComment = "";

        if(comment != null)
        {
            if(!comment.equals(""))
            {
                additionalComment = "\n\nADDITIONAL FROM DEV: " + comment;
            } else additionalComment = "\n\nADDITIONAL FROM DEV: " + "[empty string]";
        }

        Crashlytics.logException(new Exception(e + additionalComment));
    }

    /**
     * Logs a SELECT_CONTENT event with eventName as CONTENT_TYPE and id as ITEM_ID when id is not
     * null. A caller's bundle is filled in place; null gets a fresh bundle.
     */
    public static void createAndReportEvent(Context ctx, String eventName, String id, Bundle b)
    {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);

        if(b == null) b = new Bundle();
        if(id != null) b.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventName);

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
    }

    /**
     * On N and later, FROM_HTML_MODE_LEGACY is used to match the behavior of the older
     * one-argument call used below N.
     */
    public static Spanned fromHtml(String html){
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N){
            return Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * On N and later, returns the first entry of the configuration's locale list; earlier versions
     * have only the single locale field.
     */
    public static Locale getLocale(Context ctx) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return ctx.getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            return ctx.getResources().getConfiguration().locale;
        }
    }

}
