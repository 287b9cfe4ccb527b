/*
 * Tests rezultati, reached from Dashboard's Results action. One overload of results() uses the
 * seeded data; the other first makes the server return a given JSON body. Each question becomes a
 * card in rezultatiLayout whose child 1 is an MPAndroidChart chart, so the tests check the card
 * text, the chart labels and values, chart type switching, open answers, a refresh after a new web
 * response, and sharing a vote chart as a PNG. Survey 1 holds the three seed responses, survey 12
 * is a vote and survey 17 has no valid results.
 */
package com.QUAVORIO.hitra1ka;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The results, opened from the dashboard's Results action through RezultatiPoizvedba. */
public class ResultsTest extends AppTest {

    private rezultati results(int id) {
        Dashboard d = DashboardTest.open(id, 1);
        d.findViewById(R.id.layRezultati).performClick();
        settle();
        return follow(d, rezultati.class);
    }

    /** The results of survey id as the server replies them with body. */
    private rezultati results(int id, String body) throws Exception {
        Dashboard d = DashboardTest.open(id, 1);
        // The reply is set before the click so that the results request made by the click receives
        // this body.
        reply(body);
        d.findViewById(R.id.layRezultati).performClick();
        settle();
        return follow(d, rezultati.class);
    }

    private static ViewGroup card(rezultati r, int question) {
        return (ViewGroup) ((ViewGroup) r.findViewById(R.id.rezultatiLayout)).getChildAt(question);
    }

    /** Q1 single choice, Q2 multiple choice with an "other" answer, Q3 text, from the 3 seed responses. */
    @Test
    public void oneCardPerQuestionWithFrequenciesAndOpenAnswers() {
        rezultati r = results(1);
        // The percentages are count over answered: 2 of 3 gives 66.67% and 1 of 3 gives 33.33%,
        // while Q2's two answers split 1 and 1 for 50.00% each.
        assertEquals("Lunch at the office\nAll units: 3 \n"
                + "Q1: How often do you eat at the office?\nAnswered: 3, not answered: 0\n"
                + "Every day\n66.67%\n2\nSometimes\n33.33%\n1\nNever\n0.00%\n0\n"
                + "Q2: What would you like on the menu?\nAnswered: 2, not answered: 1\n"
                + "Soup\n50.00%\n1\nSalad\n50.00%\n1\n(Other) A1: Pasta\nAll answers\n"
                + "Q3: Any other remarks?\nAnswered: 2, not answered: 1\nA1: More fish, please.\nAll answers\n",
                texts(r.findViewById(R.id.textTitle)) + texts(r.findViewById(R.id.swiperefresh_rezultati)));
        // Child 1 of a card is its chart: the x values are the choice labels, and the y value at
        // index 0 is the Every day count, 2.
        Chart chart = (Chart) card(r, 0).getChildAt(1);
        assertEquals(Arrays.asList("Every day", "Sometimes", "Never"), chart.getData().getXVals());
        assertEquals(2f, chart.getData().getDataSetByIndex(0).getYValForXIndex(0), 0f);
    }

    /** A tap swaps the bar chart for a horizontal one, then a pie; the spinner picks a type directly. */
    @Test
    public void chartChangesTypeOnTapOrSpinner() {
        rezultati r = results(1);
        ViewGroup card = card(r, 0);
        Spinner spinner = card.findViewById(R.id.spinner);
        Chart bar = (Chart) card.getChildAt(1);
        assertSame(BarChart.class, bar.getClass());
        // A tap swaps in a new chart at child 1 and hides the old one, moving bar to horizontal to
        // pie; the spinner follows, with 1 for horizontal and 3 for pie.
        bar.performClick();
        settle();
        Chart horizontal = (Chart) card.getChildAt(1);
        assertSame(HorizontalBarChart.class, horizontal.getClass());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(Arrays.asList("Every day", "Sometimes", "Never"), horizontal.getData().getXVals());
        horizontal.performClick();
        settle();
        assertSame(PieChart.class, card.getChildAt(1).getClass());

        spinner.setSelection(1);
        settle();
        assertSame(HorizontalBarChart.class, card.getChildAt(1).getClass());
        assertEquals(View.VISIBLE, card.getChildAt(1).getVisibility());
        spinner.setSelection(3);
        settle();
        assertSame(PieChart.class, card.getChildAt(1).getClass());
        assertEquals(3, ((Chart) card.getChildAt(1)).getData().getXValCount());
    }

    /** "Other" choices listed first leave the choices after them their own counts. */
    @Test
    public void choicesAfterAnOtherChoiceKeepTheirCounts() throws Exception {
        // Q1 is single choice and Q2 multiple choice, and in both the other entry comes first. For
        // Q2 the charted value is each choice's second valid count: Soup gives 2 and Salad gives
        // 1, while Q1's Soup and Salad give 2 and 0, so index 1 equals the question number.
        rezultati r = results(1, "[{\"besedilo_vprasanja\":\"Lunch?\",\"vrsta_vprasanja\":\"0\",\"odgovori\":{\"allCnt\":3,"
                + "\"validCnt\":3,\"valid\":[{\"text\":\"Pasta\",\"cnt\":1,\"other\":\"Other\"},{\"text\":\"Soup\",\"cnt\":2},"
                + "{\"text\":\"Salad\",\"cnt\":0}]}},{\"besedilo_vprasanja\":\"Menu?\",\"vrsta_vprasanja\":\"1\",\"odgovori\":["
                + "{\"other\":\"Other\",\"valid\":[{\"text\":\"Fish\",\"cnt\":1}]},"
                + "{\"naslov\":\"Soup\",\"allCnt\":3,\"validCnt\":3,\"valid\":[{\"cnt\":1},{\"cnt\":2}]},"
                + "{\"naslov\":\"Salad\",\"allCnt\":3,\"validCnt\":3,\"valid\":[{\"cnt\":2},{\"cnt\":1}]}]}]");
        for (int question = 0; question < 2; question++) {
            Chart chart = (Chart) card(r, question).getChildAt(1);
            assertEquals(Arrays.asList("Soup", "Salad"), chart.getData().getXVals());
            assertEquals(2f, chart.getData().getDataSetByIndex(0).getYValForXIndex(0), 0f);
            assertEquals(question, chart.getData().getDataSetByIndex(0).getYValForXIndex(1), 0f);
        }
    }

    @Test
    public void emptyReplyToResultsSaysTheServerFailed() throws Exception {
        Dashboard d = DashboardTest.open(1, 1);
        reply("");
        d.findViewById(R.id.layRezultati).performClick();
        settle();
        // An empty reply raises a server-error toast, closes the dialog and starts no activity.
        assertEquals(d.getString(R.string.general_remote_server_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void openAnswersFlipAndShowAll() {
        rezultati r = results(1);
        ViewGroup card = card(r, 2);
        // next flips to the second open answer; showAll opens OdprtiOdgovori, which lists every
        // answer under the question.
        card.findViewById(R.id.next).performClick();
        assertTrue(texts(card).contains("A2: Fine as it is.\n"));
        card.findViewById(R.id.showAll).performClick();
        OdprtiOdgovori all = follow(r, OdprtiOdgovori.class);
        assertEquals("Q3: Any other remarks?\nA1: More fish, please.\nA2: Fine as it is.\n",
                texts(all.findViewById(R.id.naslovVprasanja)) + texts(all.findViewById(R.id.seznamOdprtih)));
    }

    /** A response sent through the survey's web form shows after a pull to refresh. */
    @Test
    public void refreshShowsANewlySubmittedResponse() throws Exception {
        rezultati r = results(1);
        // The submission adds a fourth unit: Sometimes rises to 2 of 4, so both Q1 choices show
        // 50.00%, and Q2 now has three answers, with Soup at 1 of 3 (33.33%) and Salad at 2 of 3
        // (66.67%).
        DashboardTest.submit(1, "q3=5&q7=9&q7=10&q7_other=Fish&q11=Soup+again");

        SwipeRefreshLayout swipe = r.findViewById(R.id.swiperefresh_rezultati);
        pullToRefresh(swipe);
        String shown = texts(swipe);
        assertTrue(shown, shown.startsWith("All units: 4 \nQ1: How often do you eat at the office?\nAnswered: 4, not answered: 0\n"
                + "Every day\n50.00%\n2\nSometimes\n50.00%\n2\n"));
        assertTrue(shown, shown.contains("Soup\n33.33%\n1\nSalad\n66.67%\n2\n"));
        // After the refresh there are still three cards, so a refresh replaces the cards instead
        // of adding to them.
        assertEquals(3, ((ViewGroup) r.findViewById(R.id.rezultatiLayout)).getChildCount());
    }

    /** A vote's chart and frequency list are saved as one PNG and shared through the FileProvider. */
    @Test
    public void voteChartIsSharedAsAnImage() {
        rezultati r = results(12);
        // Share starts a chooser that wraps an ACTION_SEND of image/png. The content URI points to
        // images/results.png in the cache dir, and that file must decode as a bitmap.
        shadowOf(r).clickMenuItem(R.id.deli);
        Intent chooser = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.QUAVORIO.hitra1ka.fileprovider/images/results.png", image.toString());
        assertEquals("image/png", send.getType());
        File png = new File(new File(r.getCacheDir(), "images"), "results.png");
        assertNotNull(BitmapFactory.decodeFile(png.getPath()));
    }

    /** A vote whose respondents all skipped its question has no chart to share. */
    @Test
    public void voteWithoutValidAnswersOffersNoShare() throws Exception {
        rezultati r = results(12, "[{\"besedilo_vprasanja\":\"Shall we go bowling?\",\"vrsta_vprasanja\":\"0\",\"odgovori\":"
                + "{\"allCnt\":2,\"validCnt\":0,\"valid\":[{\"text\":\"Yes\",\"cnt\":0},{\"text\":\"No\",\"cnt\":0}]}}]");
        // validCnt 0 means nothing can be charted, so the share item is built hidden.
        RoboMenu menu = new RoboMenu(r);
        r.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.deli).isVisible());
    }

    @Test
    public void noResultsIsSaidWhenNoneAreValid() {
        // Survey 17 has no valid results: an alert says so and no results activity starts.
        Dashboard d = DashboardTest.open(17, 1);
        d.findViewById(R.id.layRezultati).performClick();
        settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There are no results yet.", shadowOf(alert).getTitle().toString());
        assertNull(shadowOf(d).getNextStartedActivity());
    }
}
