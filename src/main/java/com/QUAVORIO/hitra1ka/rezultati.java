/*
 * Shows survey results as one card per question, built from a JSON array. The array is either
 * already waiting in DataHolder or fetched by RezultatiPoizvedba, which swipe-to-refresh runs
 * again. createRezultatiLayout branches on vrsta_vprasanja. Multiple choice (1) and single choice
 * (0) questions get a chart, an answered/unanswered line and a frequency list. Open answers (2)
 * and "other" texts get a flipper from kreirajOdptreVpogled. validUnits, the total unit count, is
 * shared by odgovoriNeodgovori and showNumberOfAnswers. When tip is 0, a single choice card and
 * its frequency list are kept so the share item can render them into one cached PNG sent through
 * FileProvider.
 */
package com.QUAVORIO.hitra1ka;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.QUAVORIO.hitra1ka.Adapters.SimpleImageArrayAdapter;
import com.QUAVORIO.hitra1ka.Components.DataHolder;
import com.QUAVORIO.hitra1ka.Components.MyViewFlipper;
import com.QUAVORIO.hitra1ka.Grafi.grafiLib;
import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.System.Network;
import com.github.mikephil.charting.charts.Chart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class rezultati extends AppCompatActivity{
	LinearLayout rezultatiLayout;
	String naslov_vprasalnika;
	int tip;
	/**
	 * Loaded from assets in onCreate; it is public and static, so it is reachable without an
	 * instance of this screen.
	 */
	public static Typeface typeface;
	/**
	 * Separate copy of a single choice frequency list, built only when tip is 0, used as the lower
	 * half of the shared image.
	 */
	LinearLayout freqImg;
	/**
	 * Card of a single choice question with answers, kept when tip is 0; its child 1 is the chart
	 * used for sharing.
	 */
	LinearLayout chartImg;
	/**
	 * Only the first this many open answers become flipper pages; all of them still go to the full
	 * list opened by the showAll button.
	 */
	int MAX_OPEN_ANSWERS_IN_FLIPPER = 20;
	/**
	 * Total number of units, taken from the first nonzero allCnt read while building the cards;
	 * reset to 0 at the start of each build.
	 */
	int validUnits = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rezultati);
        
        getSupportActionBar();
        
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        
        Bundle getIn = getIntent().getExtras();
        String rezultati = DataHolder.getInstance().getData(); //If excecuted straight after response has arrived.
        if(getIn != null){
        	naslov_vprasalnika = getIn.getString("naslov");
        	tip = getIn.getInt("tip");
        }
        rezultatiLayout = (LinearLayout) findViewById(R.id.rezultatiLayout);
        
        TextView TitleText = (TextView) findViewById(R.id.textTitle);
        TitleText.setText(naslov_vprasalnika);
        
        
        // Data waiting in DataHolder is drawn at once; otherwise results are fetched by idServer,
        // only when the network check passes and extras exist.
        if(rezultati != null){
        	createRezultatiLayout(rezultati);
        }else if(Network.checkMobileInternet(rezultati.this, true)){
        	if(getIn != null)
        		new RezultatiPoizvedba(rezultati.this, getIn.getString("idServer"), naslov_vprasalnika, tip).execute();
        }
        
        // The extras are held in a final local so the refresh listener can read idServer again.
        final Bundle bundle = getIn;
        // Lookup the swipe to refresh layout
        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_rezultati);

        // Setup refresh listener which triggers new data loading
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(Network.checkMobileInternet(rezultati.this, true)){
		        	if(bundle != null)
		        		new RezultatiPoizvedba(rezultati.this, bundle.getString("idServer"), naslov_vprasalnika, tip).execute();
		        }
				// The refresh indicator is stopped at once, without waiting for the fetch to
				// finish.
				swipeLayout.setRefreshing(false);
			}
		});

        // Configure the refreshing colors
        swipeLayout.setColorSchemeResources(R.color.enkablue);
        
        
    }
	
	/**
	 * Parses res as an array of question objects and appends one card per question to
	 * rezultatiLayout. A JSONException stops the loop, and the card being built is not added. The
	 * total unit text is still shown afterwards.
	 */
	public void createRezultatiLayout(String res){
		validUnits = 0;
		try {
			JSONArray jsonOdgovori = new JSONArray(res);
			for (int stVpr = 0; stVpr < jsonOdgovori.length(); stVpr++) {
				//CARD
				LinearLayout card = new LinearLayout(this);
				card.setBackgroundResource(R.drawable.card_box);
				card.setOrientation(LinearLayout.VERTICAL);
				card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				card.setPadding(generalLib.getDP(this, 16), generalLib.getDP(this, 16), generalLib.getDP(this, 16), generalLib.getDP(this, 16));
				//.
				View rezultatiVpr = View.inflate(this, R.layout.rezultati_question, null);
				ImageView rezTipVpr = (ImageView) rezultatiVpr.findViewById(R.id.rezTipVpr);
				TextView rezBeseVpr = (TextView) rezultatiVpr.findViewById(R.id.rezBeseVpr);
				TextView tv_rezNiOdg = (TextView) rezultatiVpr.findViewById(R.id.rezNiOdg);
				//Spinner and adapter to it
				Spinner sp = (Spinner) rezultatiVpr.findViewById(R.id.spinner);
				// Icon order is vertical bar, horizontal bar, hole pie, full pie; grafiLib's
				// spinner listener switches the chart by this choice.
				sp.setAdapter(new SimpleImageArrayAdapter(this, new Integer[]{R.drawable.bar_vertical_blue, R.drawable.bar_horizontal_blue, R.drawable.hole_pie_blue, R.drawable.full_pie_blue}));
				//.
				card.addView(rezultatiVpr);

				JSONObject jsStVpr = jsonOdgovori.getJSONObject(stVpr);
				// For example, the third question gets the bold prefix "Q3: ".
				String st_vpr = "<b>Q" + (stVpr + 1) + ": </b> ";
				String htmlToSpannedText =	st_vpr + jsStVpr.getString("besedilo_vprasanja");
				rezBeseVpr.setText(generalLib.fromHtml(htmlToSpannedText));
				int validCnt = 0;
				//----------------------vrsta_vprasanja 1----------------------
				if(jsStVpr.get("vrsta_vprasanja").equals("1")){//Multiple choice
					rezTipVpr.setImageResource(R.drawable.checkbox);
					
					// Here each element of odgovori is one choice with its own allCnt, validCnt,
					// naslov and valid array.
					JSONArray seznamChoices = jsStVpr.getJSONArray("odgovori");
					int length = seznamChoices.length();
					int frekvenca[] = new int[length];
					validCnt = 0;
					int N_zaN = 0;
					
					ArrayList<String> seznamStolpcev = new ArrayList<String>();
					//Seznam s frekvencami odgovorov
					List<HashMap<String, String>> seznam = new ArrayList<HashMap<String, String>>();
					
					String beseddaVpr;
					View odprtiOdgovori = null;
					for (int is = 0; is < seznamChoices.length(); is++) {
						JSONObject choice = seznamChoices.getJSONObject(is);
						//Printamo druge odgovore ker ne vemo kako bi z vpraNasBesM vplival pie chart...
						if(choice.has("other")){
							// An "other" choice with answers builds a flipper; a later "other"
							// choice replaces the earlier view, so only the last one is shown.
							if(choice.has("valid")){
								beseddaVpr = htmlToSpannedText + " <i>" + String.format(getText(R.string.opcijaDrugoVsi).toString(), choice.getString("other")) + "</i>";
								String nalVpr = "<i>(" + choice.getString("other") + ")</i> ";
								odprtiOdgovori = kreirajOdptreVpogled(choice.getJSONArray("valid"),beseddaVpr, nalVpr);
								if(odprtiOdgovori != null){
									int margins = generalLib.getDP(this, 10);
									LinearLayout.LayoutParams center = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									center.gravity = Gravity.CENTER_HORIZONTAL;
									center.setMargins(0, margins, 0, 0);
									odprtiOdgovori.setLayoutParams(center);
								}
							}
							//We don't know what 'other' option is, don't add to graph
							length -= 1; //Because we didn't fill all places in arrays
							frekvenca = Arrays.copyOf(frekvenca, length); // Smaller by one
						} else{
							if(validUnits == 0)//0 est izda le enkrat nastavljen
								validUnits = choice.getInt("allCnt"); //<--Sum of all units
							
							// validCnt is overwritten per choice, so the card's answered count and
							// the check below use the last plain choice's value.
							if(choice.has("validCnt"))
								validCnt = choice.getInt("validCnt");
							else
								validCnt = 0;
							
							HashMap<String, String> frekODG = new HashMap<String, String>();
							frekODG.put("rli_naslov", choice.getString("naslov"));
							seznamStolpcev.add(choice.getString("naslov"));
							//STOTI DEL RESPONSES 
							JSONArray vprasanjeValid = choice.getJSONArray("valid");
							//three scopes/entities for semantics(samo za jasnost)
							JSONObject objectValidChoices = vprasanjeValid.getJSONObject(1);
							// The count is read from the second element of "valid". Choices fill
							// frekvenca in order, without the "other" ones.
							int st = seznam.size();
							frekvenca[st] = objectValidChoices.getInt("cnt");
							N_zaN += frekvenca[st];
							//-------------------------------------
							frekODG.put("rli_rfrekvenca", new DecimalFormat("###,###,###,##0.00").format((float) (frekvenca[st] * 100) / validCnt)+"%");
							frekODG.put("rli_frekvenca", frekvenca[st] + "");
							seznam.add(frekODG);
						}
					}
					// With validCnt 0 no chart or list is added and the card only shows the
					// no-answers text.
					if(validCnt != 0){
						//Graf of all the data
						Chart img = grafiLib.vrniChart(this, length, frekvenca, seznamStolpcev, N_zaN, sp);
						card.addView(img);
						//Odgovora: 63/276 in Neodgovori: 213/276
						card.addView(odgovoriNeodgovori(validCnt));
						card.addView(grafiLib.createSeznamVprasanja(this, seznam));
						if(odprtiOdgovori != null)
							card.addView(odprtiOdgovori);
					}else{
						tv_rezNiOdg.setVisibility(View.VISIBLE);
					}
					
				}else if(jsStVpr.get("vrsta_vprasanja").equals("0")){//Single choice
					rezTipVpr.setImageResource(R.drawable.radiobutton);
					
					// For single choice, odgovori is one object whose valid array lists the
					// choices and whose allCnt and validCnt cover the whole question.
					JSONObject jsOdg = jsStVpr.getJSONObject("odgovori");
					
					int frekvenca[];
					ArrayList<String> seznamStolpcev = new ArrayList<String>();
					//Seznam s frekvencami odgovorov
					List<HashMap<String, String>> seznam = new ArrayList<HashMap<String, String>>();
					
					//---------------------------------------------------
					if(validUnits == 0)//0 est izda le enkrat nastavljen
						validUnits = jsOdg.getInt("allCnt"); //<--Sum of all units
					//Get valid answers
					validCnt = 0;
					int N_zaN = 0;
					if(jsOdg.has("validCnt"))
						validCnt = jsOdg.getInt("validCnt");
					
					JSONArray seznamChoices = jsOdg.getJSONArray("valid");
					
					String beseddaVpr = htmlToSpannedText;
					String nalVpr = "";
					
					int lengthTot = seznamChoices.length();
					frekvenca = new int[lengthTot];
					// All "other" entries are gathered into one array for a single flipper;
					// otherTxt keeps the label of the last one seen.
					JSONArray other = new JSONArray(); //Holds all other together
					String otherTxt = null;
					for (int i = 0; i < lengthTot; i++) {
						JSONObject choice = seznamChoices.getJSONObject(i);
						if(choice.has("other")){
							otherTxt = choice.getString("other");
							other.put(choice);
							//We don't know what 'other' option is, don't add to graph
							frekvenca = Arrays.copyOf(frekvenca, frekvenca.length-1); // Smaller by one
						} else{
							HashMap<String, String> frekODG = new HashMap<String, String>();
							frekODG.put("rli_naslov", choice.getString("text"));
							seznamStolpcev.add(choice.getString("text"));
							int st = seznam.size();
							frekvenca[st] = choice.getInt("cnt");
							N_zaN += frekvenca[st];
							
							//-------------------------------------
							frekODG.put("rli_rfrekvenca", new DecimalFormat("###,###,###,##0.00").format((float) (frekvenca[st] * 100) / validCnt)+"%");
							frekODG.put("rli_frekvenca", frekvenca[st]+"");
							seznam.add(frekODG);
						}
					}
					View odprtiOdgovori = null;
					if(other.length() > 0){
						beseddaVpr += " <i>" + String.format(getText(R.string.opcijaDrugoVsi).toString(), otherTxt) + "</i>";
						nalVpr = "<i>(" + otherTxt + ")</i> ";
						odprtiOdgovori = kreirajOdptreVpogled(other, beseddaVpr, nalVpr);
						if(odprtiOdgovori != null){
							int margins = generalLib.getDP(this, 10);
							LinearLayout.LayoutParams center = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							center.gravity = Gravity.CENTER_HORIZONTAL;
							center.setMargins(0, margins, 0, 0);
							odprtiOdgovori.setLayoutParams(center);
						}
					}
					
					if(validCnt != 0){
						Chart img = grafiLib.vrniChart(this, lengthTot, frekvenca, seznamStolpcev, N_zaN, sp);
						card.addView(img);
						card.addView(odgovoriNeodgovori(validCnt));
						card.addView(grafiLib.createSeznamVprasanja(this, seznam));
						if(odprtiOdgovori != null)
							card.addView(odprtiOdgovori);
						
						// Each single choice question with answers overwrites these, so sharing
						// uses the last one; freqImg gets a fresh list because the card's own list
						// already has a parent.
						if(tip == 0){
							//We will only need one of any tipVpra
							chartImg = card;
							freqImg = new LinearLayout(this);
							freqImg.addView(grafiLib.createSeznamVprasanja(this, seznam));
						}
						
					} else{
						tv_rezNiOdg.setVisibility(View.VISIBLE);
					}
					
				}else if(jsStVpr.get("vrsta_vprasanja").equals("2")){//Prosti odgovor
					rezTipVpr.setImageResource(R.drawable.textfield);
					
					// Only the first element of odgovori is read for an open question.
					JSONObject jsTDG = jsStVpr.getJSONArray("odgovori").getJSONObject(0);
					
					if(validUnits == 0)//0 est izda le enkrat nastavljen
						validUnits = jsTDG.getInt("allCnt"); //<--Sum of all units
					
					validCnt = 0;
					if(jsTDG.has("validCnt"))
						validCnt = jsTDG.getInt("validCnt");
					
					JSONArray seznamChoices = jsTDG.getJSONArray("valid");
						
					// An empty valid array shows the no-answers text even when validCnt is above
					// zero.
					if(seznamChoices.length() > 0 ){
						
						View odprtiOdgovori = kreirajOdptreVpogled(seznamChoices, htmlToSpannedText, "");
						card.addView(odgovoriNeodgovori(validCnt));
						if(odprtiOdgovori != null)
							card.addView(odprtiOdgovori);
					}
					else
						tv_rezNiOdg.setVisibility(View.VISIBLE);
				}
				// For choice questions with answers, the chart is card child 1, after the inflated
				// header at 0, and the spinner switches it; otherwise the spinner is hidden.
				if(jsStVpr.get("vrsta_vprasanja").equals("0") || jsStVpr.get("vrsta_vprasanja").equals("1")) {
					if(validCnt > 0)
						grafiLib.setSpinnerGrafListener(this, sp, (Chart) card.getChildAt(1));
					else
						sp.setVisibility(View.GONE);
				} else
					sp.setVisibility(View.GONE);
				rezultatiLayout.addView(card);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showNumberOfAnswers();
	}
	/**
	 * Shows the vsehEnot text followed by validUnits in bold; it runs after every build, including
	 * one cut short by a JSON error.
	 */
	private void showNumberOfAnswers( ){
		String endOfString =  getResources().getString(R.string.vsehEnot) ;
		String htmlToSpannedNAText =	endOfString + "<b>" + validUnits + " </b> ";
		
		TextView rezultatiResponses = (TextView) findViewById(R.id.rezultatiResponses);
		rezultatiResponses.setText(generalLib.fromHtml(htmlToSpannedNAText));
	}
	
	/**
	 * Kreira vpogled za odgovore na Drugo ali ProstiOdgovor
	 * @param vprasanjeValid odgovori
	 * @param besediloVprasanja besedilo vprasanja za seznam vseh odgovorov
	 * @param nalVpr predpona pred vsakim odgovorom v flipperju
	 * @return vpogled z odgovori
	 */
	private View kreirajOdptreVpogled(JSONArray vprasanjeValid, final String besediloVprasanja, String nalVpr){
		// Each answer gives text and cnt, and is numbered from A1 in array order.
		int stRespondentov = vprasanjeValid.length();
		View prOg = View.inflate(this, R.layout.rezultati_odprti, null);
		
		final MyViewFlipper flipperProstiOdgovor = (MyViewFlipper) prOg.findViewById(R.id.rezFlipper);
		final ArrayList<String> zaseznam = new ArrayList<String>();
		for (int is = 0; is < stRespondentov; is++) {
			try {
				String odgovorVpr;
				JSONObject answer = vprasanjeValid.getJSONObject(is);
				int cnt = answer.getInt("cnt");
				// An answer given more than once shows its count, e.g. the third answer with cnt 4
				// reads "A3 (4): " before its text.
				if(cnt == 1)
					odgovorVpr = "<b>A"+ (is+1) + ": </b>" + answer.getString("text");
				else
					odgovorVpr = "<b>A"+ (is+1) + " (" + cnt + "): </b>" + answer.getString("text");
				
				zaseznam.add(odgovorVpr);
				if(is < MAX_OPEN_ANSWERS_IN_FLIPPER){
					TextView odgovori = new TextView(this);
					odgovori.setText(generalLib.fromHtml(nalVpr + odgovorVpr));
					flipperProstiOdgovor.addView(odgovori);
				}
			} catch (JSONException e) {
				Log.e("hitra1ka", "rezultati.class - kreirajOdptreVpogled " + e);
			}
		}
		ImageButton previous = (ImageButton) prOg.findViewById(R.id.previous);
		// previous and next move the flipper as a left-to-right and a right-to-left swipe would.
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipperProstiOdgovor.onLeftToRightSwipe();
			}
		});
		
		ImageButton next = (ImageButton) prOg.findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipperProstiOdgovor.onRightToLeftSwipe();
			}
		});
		
		Button showAll = (Button) prOg.findViewById(R.id.showAll);
		// Opens OdprtiOdgovori with the question text and every formatted answer, without the
		// nalVpr prefix, then finishes this screen forward.
		showAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent OdprtiOdgovoriIntent = new Intent(rezultati.this, OdprtiOdgovori.class);
				OdprtiOdgovoriIntent.putExtra("besediloVprasanja", besediloVprasanja);
				OdprtiOdgovoriIntent.putExtra("seznam", zaseznam);
				startActivity(OdprtiOdgovoriIntent);
				generalLib.finishNaprej(rezultati.this, false);
			}
		});
		return prOg;
	}
	
	/**
	 * Vrne nove odgovore in neodgovore za graf
	 * @param responses stevilo veljavnih odgovorov
	 * @return besedilo z odgovori in neodgovori
	 */
	private TextView odgovoriNeodgovori(int responses){
		TextView tv = new TextView(this);
		// Non-responses are validUnits minus responses; for example 40 answers out of 100 units
		// gives 60, so validUnits must already be set when a card is built.
		tv.setText(String.format(getText(R.string.odgovoriInNeodgovori).toString(), responses, validUnits-responses));
		int margins = generalLib.getDP(this, 10);
		LinearLayout.LayoutParams center = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		center.gravity = Gravity.CENTER_HORIZONTAL;
		center.setMargins(0, margins, 0, margins);
		tv.setLayoutParams(center);
		return tv;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.rezultati_menu, menu);
        
        // The first menu item is forced into the action bar.
        MenuItem delaj = menu.getItem(0);
        delaj.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        //We can't make graphs of prox answers
        if(tip != 0 || validUnits == 0 || chartImg == null)
        	menu.findItem(R.id.deli).setVisible(false);
        
        return true;
    }
	
	@Override
	protected boolean onPrepareOptionsPanel(View view, final Menu menu) {
		generalLib.OnPrepareOptionsPanel(menu);
		return super.onPrepareOptionsPanel(view, menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
        case R.id.deli:
        	if(Network.checkMobileInternet(rezultati.this, true)){
	        	// Child 1 of the kept card is the chart, added right after the inflated header.
	        	Chart chart = (Chart) chartImg.getChildAt(1);
	        	chart.setBackgroundColor(Color.WHITE);
	        	// The chart is laid out off-screen at exactly 1500 by 1000 pixels on white, so the
	        	// bitmap has a fixed size; freqImg gets the same width and the height its rows
	        	// need.
	        	chart.measure(MeasureSpec.makeMeasureSpec(1500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
						1000, MeasureSpec.EXACTLY));
				chart.layout(0, 0, chart.getMeasuredWidth(), chart.getMeasuredHeight());
				
				freqImg.setBackgroundColor(Color.WHITE);
				freqImg.measure(MeasureSpec.makeMeasureSpec(1500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				freqImg.layout(0, 0, freqImg.getMeasuredWidth(), freqImg.getMeasuredHeight());
				
				// The chart goes on top and the frequency list below it in one bitmap, which is
				// saved before the share intent reads the file.
				Bitmap chartsJointBitmap = combineImages(chart.getChartBitmap(), viewToBitmap(freqImg));
				saveResultsImageToCache(chartsJointBitmap);
				//Restore
				chart.setBackgroundColor(Color.TRANSPARENT);
				chart.setLayoutParams(grafiLib.LayParChart(this));
				
				ShareResultImage();
        	}
            return true;
        case android.R.id.home:
            // app icon in action bar clicked; go home
            nazaj();
            return true;
        default:
            // Any other item is consumed without action.
            return true;
        }
    }
    //Save the image to cache
    private void saveResultsImageToCache(Bitmap image) {
    	try {
			File cachePath = new File(getCacheDir(), "images");
			cachePath.mkdirs();
			FileOutputStream stream = new FileOutputStream(cachePath + "/" + getResources().getString(R.string.nameOfResultImage)); // overwrites this image every time
			image.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
		}catch (IOException e){
			Log.e("hitra1ka", "rezultati.java saveResultsImageToCache(Bitmap) Error: " + e);
		}
    }
    
    private void ShareResultImage(){
	    	File imagePath = new File(getCacheDir(), "images");
			File newFile = new File(imagePath, getResources().getString(R.string.nameOfResultImage));
			// FileProvider.getUriForFile needs this authority to match a provider the app
			// registers, with the images folder among its shared paths.
			Uri uri = FileProvider.getUriForFile(this, "com.QUAVORIO.hitra1ka.fileprovider", newFile);
			
			if (uri != null) {
	    	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    	    // Grants the receiving app read access to the content URI.
	    	    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	    shareIntent.setType(getContentResolver().getType(uri)); 
	    	    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	    	    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.deliPreko)));
	    	}
    }
    
    /**
     * Stacks s under c on a new ARGB canvas as wide as the wider bitmap; for example 1500x1000 and
     * 1500x400 give 1500x1400.
     */
    private Bitmap combineImages(Bitmap c, Bitmap s) {
	    Bitmap cs = null;
	    int width, height = 0;
	    
	    height = c.getHeight() + s.getHeight();
	    if(c.getWidth() > s.getWidth()) {
	      width = c.getWidth();
	    } else {
	      width = s.getWidth();
	    }
	    
	    cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas comboImage = new Canvas(cs);
	    
	    
	    comboImage.drawBitmap(c, 0f, 0f, null);
	    comboImage.drawBitmap(s, 0f, c.getHeight(), null);
	    
	    return cs;
 	}
    
    private Bitmap viewToBitmap(View view){
		// Uses the view's current size, so the view must already be laid out; Bitmap.createBitmap
		// throws when the width or height is 0.
		int screenOldWidth = view.getWidth();
		int screenAllHeight = view.getHeight();
		
		Bitmap bitmapScreen = Bitmap.createBitmap (screenOldWidth, screenAllHeight, Bitmap.Config.ARGB_8888);
		
		Canvas bitmapHolder = new Canvas(bitmapScreen);
		view.draw(bitmapHolder);
		
		return bitmapScreen;
	}
    
    //BUTTON
    @Override
    public void onBackPressed() {
    	// Back goes through nazaj, the same path as the home button.
    	nazaj();
    }

    /**
     * Finishes this screen and goes back, if the internet connection check passes
     */
    private void nazaj() {
    	if(Network.checkMobileInternet(rezultati.this, true)){
	    	generalLib.finishNazaj(rezultati.this);
	    }
	}
}
