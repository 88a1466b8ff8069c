package com.zalrerix.androidapp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dranelor.centralpush.utils.Constants;
import com.dranelor.centralpush.utils.Prefs;
import com.dranelor.centralpush.utils.Utils;
import com.google.android.c2dm.C2DMessaging;
import com.zalrerix.androidapp.Host;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.SettingsActivity;
import com.zalrerix.androidapp.WallActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.ShadowSchemeRegistryFactory;
import stubs.PushServerStandIn;

/** Push settings: the Settings checkbox and the first Wall run's question, through C2DM and the push server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSchemeRegistryFactory.class)
public class PushSettingsTest {

    @Rule
    public Host host = new Host();

    private final Context context = RuntimeEnvironment.getApplication();
    private PushServerStandIn pushServer;

    @Before
    public void pushServer() {
        // Created before each test on that test's Host server, so no subscription carries over
        // between tests.
        pushServer = new PushServerStandIn(host.server);
    }

    private String subscribedPns() {
        // Gives the registration stored for this device and package, or null when none is
        // subscribed, which the unsubscribe checks rely on.
        return pushServer.pns(Utils.retrieveId(context), context.getPackageName());
    }

    private void untilToast(int text) throws Exception {
        String expected = context.getString(text);
        host.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static CheckBox checkBox(SettingsActivity settings) {
        ListView list = settings.findViewById(R.id.list);
        // getChildAt counts rows that are laid out, so the list must already be laid out; row 1
        // holds the notification checkbox.
        return list.getChildAt(1).findViewById(R.id.settingsRowCheckBox);
    }

    @Test
    public void theSettingsCheckboxSubscribesAndUnsubscribes() throws Exception {
        // The flag is cleared so the Wall skips its first-run question, which would otherwise show
        // a dialog before the menu is used.
        Prefs.get(context).edit().putBoolean(Constants.SHOULD_ASK_USER_FOR_NOTIF, false).commit();
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        shadowOf(wall).clickMenuItem(R.id.settings);
        SettingsActivity settings = host.next(wall);
        CheckBox box = checkBox(settings);
        assertFalse(box.isChecked());

        box.performClick();
        untilToast(R.string.notif_register_ok);
        assertEquals(C2DMessaging.getRegistrationId(context), subscribedPns());
        // A newly built Settings screen also shows the box checked, so the subscription state
        // outlives the activity that made it.
        assertTrue(checkBox(Robolectric.buildActivity(SettingsActivity.class).setup().get()).isChecked());

        box.performClick();
        untilToast(R.string.notif_unregister_ok);
        assertNull(subscribedPns());
        // After unsubscribing, the stored registration id is the empty string, not null.
        assertEquals("", C2DMessaging.getRegistrationId(context));
    }

    @Test
    public void offlineTheBoxStaysUncheckedWithAnError() throws Exception {
        host.offline();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Toasts from setup are cleared so that the latest toast is the one caused by the click.
        ShadowToast.reset();

        checkBox(settings).performClick();

        // The error toast is there right after the click with no waiting, and the box is unchecked
        // again.
        assertEquals(context.getString(R.string.notif_error), ShadowToast.getTextOfLatestToast());
        assertFalse(checkBox(settings).isChecked());
        // The Host is settled before checking that no call reached the push server's host.
        host.settle();
        assertTrue(host.server.calls().stream().noneMatch(call -> call.host.equals(PushServerStandIn.HOST)));
    }

    @Test
    public void theServersErrorIsReported() throws Exception {
        // a registration the push server doesn't know: the box shows it, unsubscribing gets an error object
        Prefs.get(context).edit().putString(Constants.DEVICE_REGISTRATION_ID, "gone").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(checkBox(settings).isChecked());

        checkBox(settings).performClick();

        // The unsubscribe request is still sent, and the server's error reply produces the error
        // toast.
        untilToast(R.string.notif_error);
        assertTrue(host.server.calls().stream().anyMatch(call -> call.path.endsWith("device_unsubscribe.json")));
    }

    @Test
    public void theFirstWallRunAsksOnceAndYesSubscribes() throws Exception {
        // On a first run, the Wall shows the notification question as an AlertDialog.
        Robolectric.buildActivity(WallActivity.class).setup();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.notificationQuestion),
                shadowOf(question).getMessage().toString());

        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        untilToast(R.string.notif_register_ok);
        assertEquals(C2DMessaging.getRegistrationId(context), subscribedPns());
        // Once Robolectric's dialog record is cleared, a null latest dialog proves that the second
        // Wall run asked nothing.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(WallActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
