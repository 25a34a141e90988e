/*
 * Tests ECampusNotificationService against the StubServer, with an account and token that signIn
 * places in AccountManager. A start with the message action, and a restart with a null intent,
 * each make the service fetch the notifications. The tests wait for AsyncTasks, advance the main
 * looper by one second and wait again, then count requests and posted notifications. A third test
 * checks that the boot broadcast starts the service.
 */
package com.e.ncfuadmission.service;

import static com.e.ncfuadmission.TestSupport.waitForAsyncTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import stubs.Accounts;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ECampusNotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @Test
    public void postsOneNotificationPerUnreadMessageOfTheSignedInApplicant() throws Exception {
        signIn();

        Intent intent = new Intent(app, ECampusNotificationService.class)
                .setAction("com.e.ncfuadmission.service.action.MESSAGE");
        // startCommand(0, 1) passes flags 0 and start id 1 with the message-action intent.
        Robolectric.buildService(ECampusNotificationService.class, intent).create().startCommand(0, 1);
        // Wait, advance, wait. The first wait finishes the fetch's AsyncTasks. The one-second step
        // runs what they posted, and the second wait covers any tasks that this started.
        waitForAsyncTasks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForAsyncTasks();

        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        assertEquals(1, StubServer.requestsTo("/api/notifications").size());
        // One request to the notifications endpoint yields two notifications, with ids 101 and
        // 102.
        assertEquals(2, notifications.size());
        assertNotNull(notifications.getNotification(101));
        assertNotNull(notifications.getNotification(102));
    }

    @Test
    public void aRestartBySystemWithNoIntentFetchesAndStops() throws Exception {
        signIn();

        ECampusNotificationService service = Robolectric.buildService(ECampusNotificationService.class).create().get();
        // onStartCommand is called directly so that the intent is really null, as on a system
        // restart.
        service.onStartCommand(null, 0, 1);
        waitForAsyncTasks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForAsyncTasks();

        assertEquals(1, StubServer.requestsTo("/api/notifications").size());
        // isStoppedBySelf is set once the service calls stopSelf, so here the service ends after
        // its one fetch.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The applicant's account, with the token that the stand-in issued at its login. */
    private void signIn() throws Exception {
        AccountManager accountManager = AccountManager.get(app);
        // The account type and token type are literals here. They must match what the service
        // reads, or it finds no token.
        Account account = new Account("ivanov", "ncfu.ecampus");
        accountManager.addAccountExplicitly(account, "secret1", null);
        accountManager.setAuthToken(account, "user", Accounts.login("ivanov"));
    }

    @Test
    public void theBootBroadcastStartsTheService() {
        // Idling the main looper delivers the broadcast to its receiver before the started service
        // is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ECampusNotificationService.class.getName(), started.getComponent().getClassName());
    }

}
