/*
 * Drives the Programs tile end to end. open() starts the app and opens the tile. listed() waits
 * for the loaded list and turns every expanded category and its programs into newline-separated
 * text. filter() and reloaded() change a filter and wait for the list to be rebuilt before it is
 * read again. Tests compare that text as the type, semester and search filters combine, then tap a
 * program to check its details and where Register leads, which depends on the stored fusion token
 * and on whether the program has a link.
 */
package com.peldano.fragment.programs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.SearchView;

import androidx.fragment.app.DialogFragment;

import com.peldano.AppRun;
import com.peldano.CmsStandInProcess;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.barcode.TokenFragment;
import com.peldano.fragment.webpage.WebviewFragment;
import com.peldano.mutable_shell.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProgramsTest {
    /**
     * Set by open() or directly by a test; every helper below reads these fields, so one of them
     * must run first.
     */
    private MainMenuActivity activity;
    private ProgramsFragment programs;

    private void open() throws Exception {
        activity = AppRun.startToMainMenu();
        programs = (ProgramsFragment) AppRun.openTile(activity, "Programs");
    }

    private ExpandableListView list() {
        return programs.getView().findViewById(R.id.programs_list_view);
    }

    /** The categories and programs listed, every category opened. */
    private String listed() throws Exception {
        // A non-null adapter alone is not enough; the progress view going GONE marks the load as
        // finished, so the list is not read mid-load.
        AppRun.waitFor(() -> list().getExpandableListAdapter() != null
                && programs.getView().findViewById(R.id.custom_progress).getVisibility() == View.GONE);
        // Groups start collapsed, so each is expanded to put its programs into the shown text;
        // with no groups left, listed() returns "".
        for (int i = 0; i < list().getExpandableListAdapter().getGroupCount(); i++) {
            list().expandGroup(i);
        }
        // Expanding only requests a layout, so the text is read after that layout has run and the
        // child rows exist.
        AppRun.waitFor(() -> !list().isLayoutRequested());
        return AppRun.shownText(list());
    }

    /** Lets the list load again after a change of filter. */
    private void reloaded(Runnable change) throws Exception {
        // listed() only waits for a non-null adapter, which the old adapter already is, so waiting
        // for a different instance makes the next read see the filtered list.
        Object before = list().getExpandableListAdapter();
        change.run();
        AppRun.waitFor(() -> list().getExpandableListAdapter() != before);
    }

    /** Picks the value in the filter dialog that this button opens, and returns the values it offered. */
    private String filter(int button, String value) throws Exception {
        programs.getView().findViewById(button).performClick();
        // The dialog is looked up by its "dialog" tag, and its view exists only once it has been
        // created, hence the second wait.
        DialogFragment dialog = AppRun.waitFor(() -> (DialogFragment) programs.getParentFragmentManager().findFragmentByTag("dialog"));
        AppRun.waitFor(() -> dialog.getView() != null);
        NumberPicker picker = dialog.getView().findViewById(R.id.filterPicker);
        // The picker's value is an index into its displayed labels, so the label is turned into
        // that index; e.g. "Lessons" in [All, Classes, Lessons, Training] becomes 2.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
        reloaded(() -> dialog.getView().findViewById(R.id.okFilter).performClick());
        // The picker is still held after OK closes the dialog, so the offered labels can be read
        // afterwards.
        return Arrays.toString(picker.getDisplayedValues());
    }

    private ProgramsDetailsFragment tapProgram(int group, int child) throws Exception {
        // The flat position counts group headers and expanded children; with group 0 expanded, its
        // child 0 is flat position 1, right below the header.
        int position = list().getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // getChildAt indexes only the rows on screen, so the first visible position is subtracted
        // to get the row view at that flat position.
        list().performItemClick(list().getChildAt(position - list().getFirstVisiblePosition()), position, 0);
        ProgramsDetailsFragment details = AppRun.waitForScreen(activity, ProgramsDetailsFragment.class);
        AppRun.waitFor(() -> !details.getView().isLayoutRequested());
        return details;
    }

    private void register(ProgramsDetailsFragment details) {
        details.getView().findViewById(R.id.program_register_button).performClick();
    }

    private boolean signInShown(ProgramsDetailsFragment details) {
        return details.getParentFragmentManager().findFragmentByTag("TokenFragment") instanceof TokenFragment;
    }

    @Test
    public void theProgramsTileListsTheCmsProgramsFiltersThemAndOpensTheirDetailsAndSignIn() throws Exception {
        open();
        assertEquals("Aquatics\nAdult Learn to Swim\nFitness\nPersonal Training Package\nSummer Bootcamp\n", listed());

        assertEquals("[All, Classes, Lessons, Training]", filter(R.id.clubs_filter_type, "Lessons"));
        assertEquals("Aquatics\nAdult Learn to Swim\n", listed());
        assertEquals("Program Type: Lessons", ((Button) programs.getView().findViewById(R.id.clubs_filter_type)).getText().toString());

        // With the type filter at Lessons, group 0 child 0 is the only program left.
        ProgramsDetailsFragment details = tapProgram(0, 0);
        String shown = AppRun.shownText(details.getView());
        assertTrue(shown, shown.startsWith("Adult Learn to Swim\nFour lessons for adults new to swimming.\nTimes and Places\n"));
        assertTrue(shown, shown.contains("\n06:00 PM - 07:00 PM\nAFC Pool\n6 spot(s) available.\n"));
        assertTrue(shown, shown.endsWith("\nRegister\n"));

        register(details);
        AppRun.waitFor(() -> signInShown(details));
    }

    @Test
    public void typeSemesterAndSearchNarrowTogetherAndAllUndoesOne() throws Exception {
        open();
        listed();
        assertEquals("[All, Spring, Summer]", filter(R.id.clubs_filter_semester, "Spring"));
        assertEquals("Aquatics\nAdult Learn to Swim\nFitness\nPersonal Training Package\n", listed());
        filter(R.id.clubs_filter_type, "Training");
        assertEquals("Fitness\nPersonal Training Package\n", listed());
        filter(R.id.clubs_filter_semester, "Summer");
        assertEquals("", listed());
        filter(R.id.clubs_filter_type, "All");
        assertEquals("Fitness\nSummer Bootcamp\n", listed());

        filter(R.id.clubs_filter_semester, "All");
        SearchView search = programs.getView().findViewById(R.id.filter_search);
        reloaded(() -> search.setQuery("TRAINER", false));
        assertEquals("Fitness\nPersonal Training Package\n", listed());
        reloaded(() -> search.setQuery("swim", false));
        assertEquals("Aquatics\nAdult Learn to Swim\n", listed());
    }

    @Test
    public void aTileNamedAfterAProgramTypeKeepsThatTypeWhenASemesterIsChosen() throws Exception {
        // The menu file is edited so the tile is titled like a program type, and the finally block
        // restores it as soon as the tile is open, so no other test reads the edited file.
        File menu = new File(CmsStandInProcess.DATA, "117/app-menu-android.json");
        byte[] original = Files.readAllBytes(menu.toPath());
        try {
            Files.write(menu.toPath(), new String(original, StandardCharsets.UTF_8)
                    .replace("\"title\": \"Programs\"", "\"title\": \"Lessons\"").getBytes(StandardCharsets.UTF_8));
            activity = AppRun.startToMainMenu();
            programs = (ProgramsFragment) AppRun.openTile(activity, "Lessons");
        } finally {
            Files.write(menu.toPath(), original);
        }
        // Only the Lessons program is listed although no type was picked, because the tile's title
        // chose it.
        assertEquals("Aquatics\nAdult Learn to Swim\n", listed());
        filter(R.id.clubs_filter_semester, "Spring");
        assertEquals("Aquatics\nAdult Learn to Swim\n", listed());
        assertEquals("Program Type: Lessons", ((Button) programs.getView().findViewById(R.id.clubs_filter_type)).getText().toString());
    }

    @Test
    public void registerOpensTheFusionPageWithAValidStoredTokenElseSignInAndIsHiddenWithoutALink() throws Exception {
        // A token the CMS refuses, so Register must fall back to the sign-in dialog.
        GlobalData.setUserFusionToken("tok-117-expired");
        open();
        listed();
        ProgramsDetailsFragment details = tapProgram(1, 0);
        register(details);
        AppRun.waitFor(() -> signInShown(details));
        ((DialogFragment) details.getParentFragmentManager().findFragmentByTag("TokenFragment")).dismiss();

        // With an accepted token, Register opens the web page directly, carrying the program's
        // path as redirectURL and the token as t.
        GlobalData.setUserFusionToken("tok-117-sam-8f3a2c");
        register(details);
        WebviewFragment page = AppRun.waitForScreen(activity, WebviewFragment.class);
        WebView web = page.getView().findViewById(R.id.online_reg);
        String url = AppRun.waitFor(() -> shadowOf(web).getLastLoadedUrl());
        assertTrue(url, url.startsWith("https://fusion.localhost"));
        assertEquals("/Program/GetProgramDetails?courseId=3201", Uri.parse(url).getQueryParameter("redirectURL"));
        assertEquals("tok-117-sam-8f3a2c", Uri.parse(url).getQueryParameter("t"));

        // Two pops leave the web page and then the details screen, back to the list.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();
        programs = AppRun.waitForScreen(activity, ProgramsFragment.class);
        listed();
        // The second program of the second group has no link, so its Register button is hidden
        // while still taking its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, tapProgram(1, 1).getView().findViewById(R.id.program_register_button).getVisibility());
    }
}
