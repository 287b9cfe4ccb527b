/*
 * Builds the app's main screen: it moves the activity's whole window content, action bar included,
 * into a DrawerLayout so the sliding menu opens above everything, then shows one of three
 * fragments in main_content. onCreate must call moveDrawerToTop after setContentView and before
 * the ActionBarDrawerToggle is built, because that call fills mDrawerLayout and slideMenu. Each
 * menu row acts only when Network.checkMobileInternet returns true; it then either calls
 * displayView with a position from 0 to 2, starts another activity, or opens a dialog. The tag
 * displayView gives a fragment is the one onBackPressed searches for to choose between the exit
 * dialog and going back to Naslovna.
 */
package com.QUAVORIO.hitra1ka;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.Libs.navigation;
import com.QUAVORIO.hitra1ka.System.Network;

//Glavno okno aplikacije, glavno plavajoče okno (sliding drawer)
public class glavnoOkno extends AppCompatActivity {
    /**
     * Not part of glavno_okno: moveDrawerToTop assigns it from the inflated drawer layout, so
     * every drawer call needs that method to have run first.
     */
    private DrawerLayout 				mDrawerLayout;
    private ActionBarDrawerToggle 		mDrawerToggle;
    /**
     * The last title passed to setTitle, starting from the activity title read in onCreate.
     */
    private CharSequence 				mTitle;

    /**
     * The menu panel inside the drawer that every closeDrawer and isDrawerVisible call targets; it
     * is also assigned in moveDrawerToTop.
     */
    private RelativeLayout  			slideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glavno_okno);

        mTitle = getTitle();

        // Must come after setContentView, whose view it moves into the drawer, and before the
        // toggle below, which needs mDrawerLayout.
        moveDrawerToTop();

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Shows the home button that the drawer toggle turns into the menu icon;
            // getSupportActionBar returns null when the theme has no action bar, hence the check.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // The app_name string serves as both the open and the close description; every open or
        // close invalidates the options menu so it is rebuilt for the new drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);


        // After a recreation the FragmentManager restores the last fragment itself, so a fragment
        // is placed only on a fresh start. The "fragment" extra chooses it, e.g. 2 shows
        // VsiVprasalniki, and getInt gives 0 when extras exist but that key does not.
        if (savedInstanceState == null) {
            if (getIntent().getExtras() != null)
                displayView(getIntent().getExtras().getInt("fragment"));
            else
                displayView(0);
        }

        // The drawer header shows the text returned by generalLib.pozdrav for this activity.
        TextView text = (TextView)findViewById(R.id.textMail);
        text.setText(generalLib.pozdrav(this));


        //klik na anketo
        final LinearLayout layAnketa = (LinearLayout)findViewById(R.id.layAnketa);
        // Opens the new-questionnaire dialog with false, where the vote row below passes true. The
        // drawer closes only when the network check passes, so when offline it stays open.
        layAnketa.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if (Network.checkMobileInternet(glavnoOkno.this, true)) {
                    navigation.novVprasalnikDialog(glavnoOkno.this, false); //glasovanje false
                    mDrawerLayout.closeDrawer(slideMenu);
                }
            }
        });


        //klik na nov glasovanje
        final LinearLayout layGlasovanje = (LinearLayout)findViewById(R.id.layGlasovanje);
        layGlasovanje.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if (Network.checkMobileInternet(glavnoOkno.this, true)) {
                    navigation.novVprasalnikDialog(glavnoOkno.this, true); //glasovanje true
                    mDrawerLayout.closeDrawer(slideMenu);
                }
            }
        });


        //klik na meni domov
        final LinearLayout layDomov = (LinearLayout)findViewById(R.id.layDomov);
        layDomov.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // The navigation event is reported before the network check, so it is logged even
                // when the fragment is not switched.
                generalLib.createAndReportEvent(glavnoOkno.this, getString(R.string.fe_type_navigate_home), getString(R.string.fe_name_navigate_home_menu_home_button), null);
                if (Network.checkMobileInternet(glavnoOkno.this, true))
                    displayView(0);
            }
        });


        //klik na meni moje ankete
        final LinearLayout layMobilni = (LinearLayout)findViewById(R.id.layMobilni);
        layMobilni.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Positions 1 and 2 select MobilneAnkete and VsiVprasalniki in displayView, which
                // also closes the drawer, so this row does not close it itself.
                if (Network.checkMobileInternet(glavnoOkno.this, true))
                    displayView(1);
            }
        });


        //klik na meni vsi vprasalniki
        final LinearLayout layVsi = (LinearLayout)findViewById(R.id.layVsi);
        layVsi.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                if (Network.checkMobileInternet(glavnoOkno.this, true))
                    displayView(2);
            }
        });


        //klik na nastavitve v aplikaciji
        LinearLayout laySettings = (LinearLayout)findViewById(R.id.laySettings);
        laySettings.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // The intent is built before the check but started only when the check passes;
                // finishNaprej runs right after startActivity, here with true, while the about and
                // help rows pass false.
                Intent intent = new Intent(glavnoOkno.this, Settings.class);

                if (Network.checkMobileInternet(glavnoOkno.this, true)) {
                    startActivity(intent);
                    generalLib.finishNaprej(glavnoOkno.this, true); //superfinishNaprej true
                    mDrawerLayout.closeDrawer(slideMenu);
                }
            }
        });


        //klik na meni o aplikaciji
        LinearLayout layOaplikaciji = (LinearLayout)findViewById(R.id.layOaplikaciji);
        // Follows the same steps as the settings row, with OAplikaciji as the target and false for
        // finishNaprej.
        layOaplikaciji.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(glavnoOkno.this, OAplikaciji.class);

                if (Network.checkMobileInternet(glavnoOkno.this, true)) {
                    startActivity(intent);
                    generalLib.finishNaprej(glavnoOkno.this, false); //superfinishNaprej false
                    mDrawerLayout.closeDrawer(slideMenu);
                }
            }
        });


        //klik na meni pomoc
        LinearLayout layHelp = (LinearLayout)findViewById(R.id.layHelp);
        layHelp.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(glavnoOkno.this, Help.class);

                if (Network.checkMobileInternet(glavnoOkno.this, true)) {
                    startActivity(intent);
                    generalLib.finishNaprej(glavnoOkno.this, false); //superfinishNaprej false
                    mDrawerLayout.closeDrawer(slideMenu);
                }
            }
        });


        //klik na meni feedback
        LinearLayout layFeedback = (LinearLayout)findViewById(R.id.layFeedback);
        layFeedback.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // feedback() runs its own network check before it starts WebResevanje; the drawer
                // is closed after it returns.
                if (Network.checkMobileInternet(glavnoOkno.this, true)) {
                    feedback();
                    mDrawerLayout.closeDrawer(slideMenu);
                }
            }
        });


        //klik na logo v meniju
        ImageView logo = (ImageView)findViewById(R.id.imageViewLogo);
        logo.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Takes the same path as the home row but reports the event with the logo's event
                // name.
                generalLib.createAndReportEvent(glavnoOkno.this, getString(R.string.fe_type_navigate_home), getString(R.string.fe_name_navigate_home_menu_logo), null);
                if (Network.checkMobileInternet(glavnoOkno.this, true))
                    displayView(0);
            }
        });

    }


    //metoda ki se sproži ob kliku na "feedback"
    private void feedback () {
        // Starts WebResevanje with the feedbackLink string as "link" and a title made by joining
        // the resevanjeAnkete and feedback strings. The network is checked again here, so nothing
        // starts while offline.
        Intent feedback = new Intent(this, WebResevanje.class);
        feedback.putExtra("link", getString(R.string.feedbackLink));
        feedback.putExtra("naslov", getResources().getString(R.string.resevanjeAnkete) + getResources().getString(R.string.feedback));

        if (Network.checkMobileInternet(this, true)) {
            startActivity(feedback);
            generalLib.finishNaprej(this, false); //superfinishNaprej false
        }
    }


    //premik sliding menu-ja nad vse ostale elemente (tudi top panel)
    private void moveDrawerToTop() {
        // Takes the decor view's first child, which holds the activity content and the action bar,
        // puts it into drawer_content of a newly inflated drawer layout, and adds that layout back
        // to the decor view. The drawer is then drawn above the action bar as well. The child must
        // be removed from the decor view before it is added to the container, because a view can
        // have only one parent.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        DrawerLayout drawerLayout = (DrawerLayout) inflater.inflate(R.layout.drawer, null);
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        View childs = decorView.getChildAt(0);

        decorView.removeView(childs);
        LinearLayout container = (LinearLayout) drawerLayout.findViewById(R.id.drawer_content);
        container.addView(childs);
        // Padding the drawer and the menu by the status bar height keeps both below the status bar.
        int statusBarHeight = getStatusBarHeight();
        drawerLayout.setPadding(0, statusBarHeight, 0, 0);
        slideMenu = (RelativeLayout) drawerLayout.findViewById(R.id.sliding_menu);
        slideMenu.setPadding(0, statusBarHeight, 0, 0);
        decorView.addView(drawerLayout);

        mDrawerLayout = (DrawerLayout)drawerLayout.findViewById(R.id.drawer_layout);
    }


    //pridobivanje višine notifikacijskega menija (da kreiramo prazen prostor nad menijem)
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is missing, and then 0 is returned so no padding is added.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (mDrawerToggle.onOptionsItemSelected(item)) {

        }
        return true;
    }




    //metoda, ki se sproži ob kliku na item v sliding menu-ju
    private void displayView(int position) {
        // update the main content by replacing fragments
        Fragment fragment = null;
        // Positions 0, 1 and 2 select Naslovna, MobilneAnkete and VsiVprasalniki, each tagged with
        // its fragment-name string. Any other value leaves fragment null, so nothing is replaced
        // and the drawer is left as it is.
        String fragmentName = "";
        switch (position) {
            case 0:
                fragment = new Naslovna();
                fragmentName = getResources().getString(R.string.fragmentNaslovna);
                break;
            case 1:
                fragment = new MobilneAnkete();
                fragmentName = getResources().getString(R.string.fragmentMobilni);
                break;
            case 2:
                fragment = new VsiVprasalniki();
                fragmentName = getResources().getString(R.string.fragmentVsi);
                break;
            default:
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            // replace is not added to the back stack, so Back is handled entirely by
            // onBackPressed; the tag set here is what that method looks up.
            fragmentManager.beginTransaction()
                    .replace(R.id.main_content, fragment, fragmentName)
                    .commit();

            // ob izbiri elementa v slide menuju, se ta zapre
            mDrawerLayout.closeDrawer(slideMenu);
        }
    }


    @Override
    public void setTitle(CharSequence title) {
        // Keeps the title in mTitle and shows it on the support action bar, skipping the bar when
        // there is none.
        mTitle = title;

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(mTitle);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's restored open or closed state; onCreate is too
        // early for this because restoration has not happened yet.
        mDrawerToggle.syncState();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    public void onBackPressed() {
        //pred zapiranjem sliding menu, ta v skrit
        if (mDrawerLayout.isDrawerVisible(slideMenu)) {
            // While the drawer is open, Back only closes it; the next press reaches the fragment
            // logic below.
            mDrawerLayout.closeDrawer(slideMenu);
            return;
        }

        //pogledamo preden pritisnemo back, če je bil the focus fragment domov (naslovna) ali kateri drug (mobilni ali vsi)
        Fragment naslovna = getFragmentManager().findFragmentByTag(getResources().getString(R.string.fragmentNaslovna));
        // Finds the home fragment by the tag displayView gave it. When it is visible, Back shows
        // generalLib.exitDialog and the superclass is never called, so Back does not finish the
        // activity directly.
        if (naslovna != null && naslovna.isVisible()) {
            generalLib.exitDialog(this);
        }
        else {
            // From any other fragment, Back puts a new Naslovna in place with the back animations
            // and the same tag, so the next Back press reaches the exit dialog.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.nazaj_enter_frag, R.animator.nazaj_leave_frag);
            ft.replace(R.id.main_content, new Naslovna(), getResources().getString(R.string.fragmentNaslovna));
            ft.commit();
        }
    }

}
