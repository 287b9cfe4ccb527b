/*
 * Creates a new empty survey on the server in the background and then opens it for editing.
 * onPreExecute shows a progress dialog. doInBackground builds the JSON request: type, title,
 * language, default intro and closing texts, an empty question list and the stored user's login.
 * It sends the request through ServerCommunication. onPostExecute dismisses that same dialog, kept
 * in loader, and acts on the reply.
 */
package com.QUAVORIO.hitra1ka;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.System.Database;
import com.QUAVORIO.hitra1ka.System.ServerCommunication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class posljiVprasalnik extends AsyncTask<String, String, String> {
	Activity ctx;
	ProgressDialog loader;
	String naslov;
	
	/**
	 * ctx supplies resources, the database, the dialog and the next screen; naslov becomes the
	 * survey title.
	 */
	public  posljiVprasalnik(Activity ctx, String naslov){
		this.ctx = ctx;
		this.naslov = naslov;
	}
	
	@Override
	protected String doInBackground(String... params) {
		JSONObject postVprasalnik = new JSONObject();
		try {
			postVprasalnik.put("survey_type", 3);
			postVprasalnik.put("naslov_vprasalnika", naslov);
			postVprasalnik.put("mobile_created", "1");
			// Language 1 is sent only when the locale text is exactly sl_SI; any other value,
			// including a null locale that concatenates to "null", gives 2.
			int lang = 1;
			if (!(generalLib.getLocale(ctx) + "").equals("sl_SI"))
				lang = 2;
			postVprasalnik.put("lang_resp", lang);
			postVprasalnik.put("lang_admin", lang);
			
			JSONObject uvod = new JSONObject();
			uvod.put("hide_uvod", 0);
			uvod.put("besedilo", ctx.getResources().getString(R.string.privzetUvod));
			postVprasalnik.put("uvod", uvod);
			
			JSONObject zakljucek = new JSONObject();
			zakljucek.put("hide_zakljucek", 0);
			zakljucek.put("besedilo", ctx.getResources().getString(R.string.privzetZakljucek));
			postVprasalnik.put("zakljucek", zakljucek);
			
			postVprasalnik.put("vprasanja", new JSONArray());
			
			// Without a stored user row the task returns null before contacting the server, and
			// onPostExecute then shows the general server error.
			String[] data = Database.getData(ctx, "uporabnik", new String[] {"uporabnisko_ime", "geslo"},  null);
			if(data == null) return null;
			
			JSONObject loginObj = new JSONObject();
			loginObj.put("username", data[0]);
			// A stored password equal to the special_login_key resource is sent under
			// special_login instead of password.
			String key = data[1].equals(ctx.getString(R.string.special_login_key)) ? "special_login" : "password";
			loginObj.put(key, data[1]);
			postVprasalnik.put("Login", loginObj);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// If a JSONException was thrown above, the partly built object is still posted.
		return ServerCommunication.PostVprasalnik(ctx, postVprasalnik);
	}
	
	@Override
    protected void onPostExecute(final String res) {
		generalLib.dismissDialog(ctx, loader);
		
    if(res == null){
    	Toast.makeText(ctx, ctx.getText(R.string.general_remote_server_error).toString() , Toast.LENGTH_LONG).show();
    } else{
        try {
			JSONObject response = new JSONObject(res);
			//In case of success
			if(response.has("id")){
				// A reply with an id means the survey exists; the id goes to anketa and this
				// screen is finished forward.
				Intent NarediAnketo = new Intent(ctx, anketa.class);
	    		NarediAnketo.putExtra("id_vprasalnika", response.getString("id"));
	    		ctx.startActivity(NarediAnketo);
	    		generalLib.finishNaprej(ctx, false);
			} else if(response.has("error")){
				// Errors that otherErrors does not handle are reported as crashes.
				if(!generalLib.otherErrors(ctx, response.getString("error")))
					generalLib.reportCrash(new Exception("posljiVprasalnik onPreExecute() has error: " + response.getString("error")), null);
			} else {
				generalLib.reportCrash(new Exception("posljiVprasalnik onPreExecute() has unknown response: " + res), null);
			}
    	 } catch (JSONException e) {
  		  Log.e("hitra1ka", "Main.class onPreExecute(): " + e );
  		  generalLib.reportCrash(e, res);
		}
    }
    }
	
	@Override
    protected void onPreExecute() {
		//show progressBar
		loader = ProgressDialog.show(ctx, "" , ctx.getText(R.string.progressObjava).toString(), true);
	}


	
}
