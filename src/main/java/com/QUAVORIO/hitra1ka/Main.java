/*
 * Launch screen that logs the saved user in again and decides where the app goes next. onResume
 * calls checkInternet, which runs a new Work task: in the background it deletes any leftover
 * update file, reads the stored login from Database and posts it to the server. Then onPostExecute
 * reads the reply on the UI thread. With no saved user it opens vpis. A successful login with a
 * newer version shows the update dialog, and otherwise opens glavnoOkno. Other server errors fall
 * back to vpis, while a null or unparseable reply brings back the button. The update path
 * downloads the package with DownloadManager, checks that its signature matches the installed app,
 * and only then starts the installer.
 */
package com.QUAVORIO.hitra1ka;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.System.Database;
import com.QUAVORIO.hitra1ka.System.Network;
import com.QUAVORIO.hitra1ka.System.ServerCommunication;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends AppCompatActivity {

    /**
     * poskusiZnovaB and progressBar are always toggled as a pair: one is VISIBLE while the other
     * is GONE, so exactly one shows whenever a request is not running.
     */
    Button poskusiZnovaB;
    ProgressBar progressBar;
    /**
     * Swaps the button for the progress bar before retrying, so the user sees the request running
     * again.
     */
    View.OnClickListener poskusiZnovaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            poskusiZnovaB.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            checkInternet();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        }

        poskusiZnovaB = findViewById(R.id.button_poskusi_znova);

        poskusiZnovaB.setOnClickListener(poskusiZnovaClick);

        progressBar = findViewById(R.id.main_progressBar);

        // The SDK is initialised before app events are activated, because activateApp relies on
        // it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplication());

        // Runs before any request is made, so Work's HTTPS login can use the provider that was
        // installed or updated.
        installSecurityProvider();

        // Opens a writable handle and closes it at once; nothing is read or written here.
        Database db = new Database(Main.this);
        db.getWritableDatabase();
        db.close();
    }

    /**
     * Both failure cases are reported and the method returns normally, so startup goes on either
     * way. Only the repairable case also shows the Play services error notification.
     */
    void installSecurityProvider() {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed, up-to-date, or enabled
            // Show a notification to allow users to install, update, or otherwise enable Google Play services.
            GoogleApiAvailability.getInstance().showErrorNotification(this, e.getConnectionStatusCode());
            generalLib.reportCrash(e, null);
        } catch (GooglePlayServicesNotAvailableException e) {
            generalLib.reportCrash(e, null);
        }
    }

    /**
     * A fresh Work is built on each call because an AsyncTask instance can be executed only once.
     * Without connectivity the button comes back, so the user can try again.
     */
    private void checkInternet() {
        if(Network.checkMobileInternet(this, true)) {
            Work w = new Work();
            w.execute();
        } else {
            poskusiZnovaB.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * True only for exactly "20.03.06" or "0". For example, "20.04.01" gives false, and so does
     * any other string, older ones included, which makes onPostExecute show the update dialog.
     */
    private boolean isLastVersion(String newVer) {
        return newVer.equals("20.03.06") || newVer.equals("0") ? true : false;
    }

    /**
     * The boolean result of delete() is ignored.
     */
    private void deleteUpdateFileIfExists(String updateDest) {
        File updateApk = new File(updateDest);
        if (updateApk.exists()) {
            updateApk.delete();
        }
    }

    /**
     * The steps run in order: any old file is deleted so the download can write to the fixed path,
     * the request is enqueued, and a receiver is registered for completion broadcasts.
     */
    public void UpdateApp() {
        final String updateDest = getUpdateFileDestination();
        // Built from the same path that is deleted and later checked by hasMatchingSignature, so
        // all three refer to one file.
        final Uri uri = Uri.parse("file://" + updateDest);

        deleteUpdateFileIfExists(updateDest);

        String urlStr = getString(R.string.update_app_url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlStr));

        request.setDescription(getString(R.string.notification_description));
        request.setTitle(getString(R.string.app_name));
        request.setDestinationUri(uri);

        // get download service and enqueue file
        final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The id is kept so the receiver can ask DownloadManager for the file's MIME type.
        final long downloadId = manager.enqueue(request);

        //set BroadcastReceiver to install app when .apk is downloaded
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            // Checks the signature before anything is installed. On a mismatch it unregisters
            // itself, removes the file, brings the button back and shows the server-error toast.
            public void onReceive(Context ctxt, Intent intent) {
                if (!hasMatchingSignature(updateDest)) {
                    unregisterReceiver(this);
                    deleteUpdateFileIfExists(updateDest);
                    poskusiZnovaB.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(Main.this, getString(R.string.general_remote_server_error), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                // The intent's data and type come from the downloaded file, so the package
                // installer opens it.
                install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                install.setDataAndType(uri, manager.getMimeTypeForDownloadedFile(downloadId));
                startActivity(install);
                // Unregistering here, and in the mismatch branch, keeps the receiver from handling
                // a second broadcast.
                unregisterReceiver(this);

                generalLib.finishNazaj(Main.this);
            }
        };
        //register receiver for when .apk download is complete
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Returns false when the file can't be parsed, has no signatures, declares another package, or
     * the installed package can't be looked up. Returns true only when both signature arrays are
     * equal element by element and in the same order.
     */
    private boolean hasMatchingSignature(String apkPath) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds the public Downloads directory plus "/hitra1KA-update.apk". Work and UpdateApp both
     * use this path, so a download left over from an earlier run is removed on the next launch.
     */
    private String getUpdateFileDestination() {
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        return destination + "hitra1KA-update.apk";
    }

    /**
     * The dialog can't be cancelled, so only the two buttons close it. Listeners set directly on
     * the buttons replace the dialog's automatic dismissal, which is why each handler calls
     * dismiss() itself. The buttons exist only once the dialog is shown, which is why the
     * listeners are attached in onShow.
     */
    private void updateVersionAlert() {
        final AlertDialog myDialog =
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(getText(R.string.general_dialog_new_version_avalible_title).toString())
                        .setPositiveButton(getText(R.string.general_dialog_new_version_avalible_button_confirm).toString(), null)
                        .setNegativeButton(getText(R.string.general_dialog_new_version_avalible_button_cancel).toString(), null)
                        .create();

        // button listeners are set once the dialog is shown
        myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button okB = myDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                        if (Network.checkMobileInternet(Main.this, true)) {
                            try {
                                // A value of 1 means installs from unknown sources are allowed.
                                // Otherwise security settings open; when the user comes back,
                                // onResume logs in again and the dialog shows again.
                                int UnknownSources = Settings.Secure.getInt(getContentResolver(),
                                        Settings.Secure.INSTALL_NON_MARKET_APPS);

                                // If unknown sources not allowed
                                if (UnknownSources != 1) {
                                    startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                                    Toast.makeText(Main.this, getString(R.string.unknown_sources), Toast.LENGTH_LONG).show();
                                } else {
                                    UpdateApp();
                                }
                            } catch (Settings.SettingNotFoundException e) {
                                generalLib.reportCrash(e, null);
                            }
                        } else {
                            poskusiZnovaB.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });

                // Declining the update goes on to glavnoOkno with the current version, but only
                // when there is connectivity.
                Button noB = myDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                noB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                        Intent i = new Intent(Main.this, glavnoOkno.class);
                        if (Network.checkMobileInternet(Main.this, true)) {
                            startActivity(i);
                            generalLib.finishNaprej(Main.this, true);
                        } else {
                            poskusiZnovaB.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        myDialog.show();

        generalLib.brandAlertDialog(myDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate never starts the login itself, so this is the one entry point: it runs on first
        // start and every time the activity returns to the front.
        checkInternet();
    }

    /**
     * doInBackground runs off the main thread and returns a String. That string is either the
     * server reply, null, or the "no data" marker, which onPostExecute routes on the UI thread.
     */
    public class Work extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... args) {
            String updateDest = getUpdateFileDestination();
            // if .apk exists in Downloads folder delete it
            deleteUpdateFileIfExists(updateDest);

            // saved login data
            String[] user = Database.getData(Main.this, "uporabnik", new String[]{"uporabnisko_ime", "geslo"}, null);
            // getData gives null when no user is stored. Otherwise the entries follow the
            // requested column order: index 0 is the username and index 1 the stored password
            // value.
            if(user != null) {
                JSONObject loginRequest = new JSONObject();
                try {
                    JSONObject login = new JSONObject();
                    login.put("username", user[0]);
                    // The body sent is {"Login":{"username":...,"password":...}}. When the stored
                    // value equals the special_login_key string resource, it goes under
                    // "special_login" instead of "password".
                    if(user[1].equals(getString(R.string.special_login_key))) {
                        login.put("special_login", user[1]);
                    } else {
                        login.put("password", user[1]);
                    }

                    loginRequest.put("Login", login);
                } catch (JSONException je) {
                    // The error is only logged, and whatever loginRequest holds is still posted.
                    Log.e("hitra1ka", "Or could not parse malformed JSON: \"" + loginRequest.toString() + "\"");
                }

                // A null return is treated by onPostExecute as a server error.
                return ServerCommunication.PostLogin(Main.this, loginRequest);
            } else {
                // no user data
                return "no data";
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null) {
                if(result.equals("no data")) {
                    Intent i = new Intent(Main.this, vpis.class);
                    startActivity(i);
                    generalLib.finishNazaj(Main.this);
                } else {
                    try {
                        JSONObject jRezultat = new JSONObject(result);
                        // Only a note equal to "login OK" leads on to the version check and
                        // navigation.
                        if(jRezultat.has("note")) {
                            if(jRezultat.getString("note").equals("login OK")) {
                                // A missing "version" counts as current. An outdated one shows the
                                // dialog, and the return skips opening glavnoOkno.
                                if(jRezultat.has("version") && !isLastVersion(jRezultat.getString("version"))) {
                                    updateVersionAlert();
                                    return;
                                }
                                Intent i = new Intent(Main.this, glavnoOkno.class);
                                startActivity(i);
                                generalLib.finishNaprej(Main.this, true);
                            }
                        } else {
                            if(jRezultat.has("error")) {
                                // otherErrors returning false means the error was not handled, so
                                // it is reported. In every case of this branch, vpis opens
                                // afterwards.
                                if(!generalLib.otherErrors(Main.this, jRezultat.getString("error"))) {
                                    // unhandled error report
                                    String errorTitle = "Main.class onPostExecute() has error: " + jRezultat.getString("error");
                                    generalLib.reportCrash(new Exception(errorTitle), null);
                                }
                            } else {
                                // unknown response report
                                String errorTitle = "Main.class onPostExecute() has unknown response: " + result;
                                generalLib.reportCrash(new Exception(errorTitle), null);
                            }

                            Intent i = new Intent(Main.this, vpis.class);
                            startActivity(i);

                            generalLib.finishNazaj(Main.this);
                        }
                    } catch (JSONException e) {
                        Log.e("hitra1ka", "Main.class onPostExecute(): " + e);
                        // An unparseable reply is logged and reported, and the retry button shows.
                        generalLib.reportCrash(e, result);
                        poskusiZnovaB.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(Main.this, getString(R.string.general_remote_server_error), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // A null reply restores the button and shows the same toast as an unparseable one.
                poskusiZnovaB.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(Main.this, getString(R.string.general_remote_server_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
