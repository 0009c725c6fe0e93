/*
 * Opens the push notification settings from the drawer and compares the drawn rows with the PUTs
 * the CMS recorded for this device. rows renders the list as text, item picks one switch, and kept
 * extracts every recorded settings PUT for this device. The tests cover enable-all and single
 * switches, refusals shown in a dialog, categories left out, switches greyed when notifications
 * are disabled, toggles sent before the first answer, and a foreground return after leaving the
 * screen.
 */
package com.peldano.fragment.drawerfragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.peldano.AppRun;
import com.peldano.CmsStandInProcess;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.PushNotificationsToolbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Drawer, "Push notification settings": this device's categories from the CMS, and the changes PUT back. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationSettingsTest {
    /**
     * Robolectric's application context, used to read the stored registration and to reach system
     * services.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens the settings from the drawer once this device's registration is stored, and waits for the list. */
    private Fragment open(MainMenuActivity activity) throws Exception {
        // Waits until the stored registration id equals the current Firebase token, so the
        // settings are requested for a registered device.
        AppRun.waitFor(() -> PushNotificationsToolbox.getStoredRegistrationId(context).equals(FirebaseInstanceId.getInstance().getToken()));
        activity.findViewById(R.id.hamburgerBtn).performClick();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.notification_icon, 0);
        // Returns only once the settings screen is visible, has a view and its list holds at least
        // one row.
        return AppRun.waitFor(() -> {
            Fragment visible = FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager());
            return visible instanceof PushNotificationSettings && visible.getView() != null
                    && ((ListView) visible.getView().findViewById(R.id.push_list)).getChildCount() > 0 ? visible : null;
        });
    }

    /**
     * Renders each drawn row as its name, then "on" or "off" from its switch, then "greyed" when
     * the switch is not clickable, joined with commas; for example "Intramural Sports off greyed".
     */
    private static String rows(Fragment settings) {
        ListView list = settings.getView().findViewById(R.id.push_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            Switch state = list.getChildAt(i).findViewById(R.id.item_switch);
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.setting_name)).getText() + (state.isChecked() ? " on" : " off")
                    + (state.isClickable() ? "" : " greyed"));
        }
        return String.join(", ", rows);
    }

    /**
     * The position counts drawn children, not adapter items, so only laid-out rows can be reached.
     */
    private static Switch item(Fragment settings, int position) {
        return ((ListView) settings.getView().findViewById(R.id.push_list)).getChildAt(position).findViewById(R.id.item_switch);
    }

    /** The settings the stand-in kept from this device, one PUT a line: "code=accept,...;". */
    private static String kept() throws Exception {
        String received = CmsStandInProcess.received();
        // Only the part of the recorded log between the notificationSettings and deviceSettings
        // keys is searched.
        received = received.substring(received.indexOf("\"notificationSettings\""), received.indexOf("\"deviceSettings\""));
        // Matches each settings object sent for this device, lazily so each match stops at its own
        // closing "]}". Quoting the token keeps any regex characters in it literal.
        Matcher put = Pattern.compile("\\{\"device\":\"" + Pattern.quote(FirebaseInstanceId.getInstance().getToken())
                + "\",\"settings\":\\[(.*?)\\]\\}").matcher(received);
        StringBuilder kept = new StringBuilder();
        while (put.find()) {
            // Rewrites each category object as code=value and ends each PUT with a semicolon. An
            // object with code 2 and false becomes 2=false, so a PUT of three gives
            // "1=true,2=false,3=true;".
            kept.append(put.group(1).replaceAll("\\{\"notification_category_code\":\"(\\w+)\",\"accept_notifications\":(\\w+)\\}", "$1=$2")).append(';');
        }
        return kept.toString();
    }

    @Test
    public void oneSwitchOrEnableAllPutsTheNewStates() throws Exception {
        Fragment settings = open(AppRun.startToMainMenu());
        Switch enableAll = settings.getView().findViewById(R.id.enable_All_switch);
        // Enable all starts unchecked while one category is off.
        assertEquals("Facility Closures on, Group Fitness on, Intramural Sports off", rows(settings));
        assertFalse(enableAll.isChecked());

        ListView list = settings.getView().findViewById(R.id.push_list);
        View before = list.getChildAt(1);
        enableAll.performClick();
        // The second row must be a new View, so rows reads the list after it is redrawn, not the
        // old rows.
        AppRun.waitFor(() -> kept().equals("1=true,2=true,3=true;") && list.getChildAt(1) != null && list.getChildAt(1) != before); // the list redrawn
        assertEquals("Facility Closures on, Group Fitness on, Intramural Sports on", rows(settings));
        assertTrue(enableAll.isChecked());

        item(settings, 1).performClick();
        // Each PUT sends every category, so the second record lists all three with only Group
        // Fitness changed, and enable all unchecks because one is now off.
        AppRun.waitFor(() -> kept().equals("1=true,2=true,3=true;1=true,2=false,3=true;") && !enableAll.isChecked());
        assertEquals("Facility Closures on, Group Fitness off, Intramural Sports on", rows(settings));
    }

    @Test
    public void aRefusalShowsTheCmsMessage() throws Exception {
        Fragment settings = open(AppRun.startToMainMenu());
        Switch enableAll = settings.getView().findViewById(R.id.enable_All_switch);

        // Turning Facility Closures off is refused by the CMS, whose message the dialog shows.
        item(settings, 0).performClick();
        AlertDialog refusal = AppRun.waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("Unable to Save Data", shadowOf(refusal).getTitle().toString());
        assertEquals("Facility Closures notifications cannot be turned off.", shadowOf(refusal).getMessage().toString());
        refusal.dismiss();

        // Enabling all succeeds, so its PUT is the only one recorded; turning all off afterwards
        // is refused with the same message.
        enableAll.performClick();
        AppRun.waitFor(() -> kept().equals("1=true,2=true,3=true;"));
        AppRun.waitFor(() -> enableAll.isChecked());
        enableAll.performClick();
        // The latest dialog must differ from the first refusal, which was already dismissed.
        AlertDialog allRefused = AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refusal ? ShadowAlertDialog.getLatestAlertDialog() : null);
        assertEquals("Facility Closures notifications cannot be turned off.", shadowOf(allRefused).getMessage().toString());
        assertEquals("nothing of a refused PUT is kept", "1=true,2=true,3=true;", kept());
    }

    @Test
    public void theGeneralCategoryAndOtherSchoolsAreLeftOutAndNotificationsOffGreysTheSwitches() throws Exception {
        // Sets up categories for school 118 under CmsStandInProcess.DATA. The finally block
        // deletes the file before its directory, since a directory must be empty to be deleted.
        File otherSchool = new File(CmsStandInProcess.DATA, "118");
        otherSchool.mkdirs();
        File categories = new File(otherSchool, "notification-categories.json");
        Files.write(categories.toPath(), ("[{\"notification_category_name\": \"North Campus\", \"notification_category_code\": \"1\", "
                + "\"accept_notifications\": true, \"can_opt_out_yesno\": true}]").getBytes("UTF-8"));
        try {
            MainMenuActivity activity = AppRun.startToMainMenu();
            // this device registered with another school's app too
            try (InputStream in = new URL(CmsStandInProcess.URL + "/api/push/register-android?schoolid=118&devicetoken="
                    + FirebaseInstanceId.getInstance().getToken()).openStream()) {
                // Reading the whole body completes the registration request before the settings
                // open.
                in.readAllBytes();
            }
            Fragment settings = open(activity);
            // Only this school's three categories are listed, none from the general category or
            // the other school.
            assertEquals("Facility Closures on, Group Fitness on, Intramural Sports off", rows(settings));

            // With notifications disabled for the app, reopening the screen draws every switch off
            // and unclickable, including the general and enable-all switches.
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
            activity.onBackPressed();
            AppRun.waitFor(() -> !(FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()) instanceof PushNotificationSettings));
            Fragment off = open(activity);
            assertEquals("Facility Closures off greyed, Group Fitness off greyed, Intramural Sports off greyed", rows(off));
            assertFalse(((Switch) off.getView().findViewById(R.id.general_switch)).isChecked());
            Switch enableAll = off.getView().findViewById(R.id.enable_All_switch);
            assertFalse(enableAll.isChecked() || enableAll.isClickable());
        } finally {
            categories.delete();
            otherSchool.delete();
        }
    }

    @Test
    public void twoSwitchesToggledBeforeTheFirstAnswerAreBothSent() throws Exception {
        Fragment settings = open(AppRun.startToMainMenu());
        // Both toggles happen before the first PUT is answered; the recorded PUTs must include one
        // carrying both changes.
        item(settings, 1).performClick();
        item(settings, 2).performClick();
        AppRun.waitFor(() -> kept().contains("1=true,2=false,3=true;"));
        assertEquals("Facility Closures on, Group Fitness off, Intramural Sports on", rows(settings));
    }

    @Test
    public void theAppReturningToTheForegroundAfterTheScreenIsLeftDoesNotReachIt() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        open(activity);
        activity.onBackPressed();
        AppRun.waitFor(() -> !(FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()) instanceof PushNotificationSettings));
        // Drives the process lifecycle by hand; the test passes if the stop and start reach
        // nothing that fails now that the settings screen is gone.
        LifecycleRegistry app = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        app.handleLifecycleEvent(Lifecycle.Event.ON_STOP);      // the app goes to the background
        app.handleLifecycleEvent(Lifecycle.Event.ON_START);     // and comes back
    }
}
