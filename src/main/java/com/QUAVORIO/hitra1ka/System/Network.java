/*
 * Checks whether the device has a connected mobile or Wi-Fi network, and sends a JSON object as
 * the body of an HTTP POST, returning the response text. checkMobileInternet can also show a toast
 * on the main thread when no such connection is found. postData does the POST with
 * HttpURLConnection, while postDataOkHttp builds a new OkHttp client on each call. Both POST
 * helpers log an IOException, pass it to generalLib.reportCrash and return null, so callers must
 * treat null as a failed request.
 */
package com.QUAVORIO.hitra1ka.System;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class Network extends Application {
    /**
     * Returns true only when there is an active network that is connected and whose type is mobile
     * or Wi-Fi. Every other case returns false: another network type, no active network, no
     * ConnectivityManager, or an exception. The toast is posted only when report is set and a
     * ConnectivityManager was found, not when the service is null or an exception is caught.
     */
    public static boolean checkMobileInternet(final Context appContext, boolean report) {
        boolean result = false;

        try {
            ConnectivityManager cm=(ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm!=null) {
                NetworkInfo netInfo=cm.getActiveNetworkInfo();
                if ((netInfo!=null) && ((netInfo.getType()==ConnectivityManager.TYPE_MOBILE) || (netInfo.getType()==ConnectivityManager.TYPE_WIFI)) && (netInfo.isConnected())) {
                    result = true;
                } else {
                    result = false;
                }
                if (!result && report) {
                    // Toasts need a looper, so the toast is shown on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, appContext.getText(R.string.general_mobile_network_error).toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                    return result;
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            Log.e("hitra1ka", "Network.checkMobileInternet() - Error: "+e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Timeouts are 7 s to connect and 30 s to read. The body is written as UTF-8 before the
     * response is read, because a request body has to be sent before any response can be read.
     */
    public static String postData(String url, JSONObject jsonObjSend) {
        String result="";
        try {
            URL urlObj=new URL(url);
            HttpURLConnection conn=(HttpURLConnection) urlObj.openConnection();
            conn.setConnectTimeout(7000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type","");
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();

            BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(),"UTF-8"));
            writer.write(jsonObjSend.toString());
            writer.flush();
            writer.close();

            String line;
            // HttpURLConnection throws an IOException here for error status codes, so server
            // errors reach the catch block and give null rather than the error body.
            InputStream inputStream=conn.getInputStream();
            BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream));
            while ((line=bufferedReader.readLine())!=null) {
                // Line breaks are dropped when the lines are joined, so a response of "a\nb" comes
                // back as "ab".
                result+=line;
            }
            bufferedReader.close();
            conn.disconnect();
        } catch (java.io.IOException e) {
            Log.e("hitra1ka", "Network.postData() - Error: "+e.getMessage());
            generalLib.reportCrash(e, null);
            return null;
        }

        return result;
    }

    /**
     * Unlike postData, this method does not throw on HTTP error statuses, so the body of a 4xx or
     * 5xx response is returned as normal text. It returns null only on an IOException or when the
     * response has no body. Timeouts are 10 s connect, 10 s write and 30 s read.
     */
    public static String postDataOkHttp(String url, JSONObject jsonObjSend) {
        Response response=null;
        String result;

        try {
            MediaType JSON=MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client=new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            RequestBody body=RequestBody.create(JSON, jsonObjSend.toString());
            Request request=new Request.Builder().url(url).post(body).build();
            response=client.newCall(request).execute();
            result=response!=null && response.body()!=null ? response.body().string() : null;
        } catch (IOException e) {
            Log.e("hitra1ka", "Network.postDataOkHttp() - Error: "+e.getMessage());
            generalLib.reportCrash(e, null);
            result=null;
        }
        return result;
    }
}
