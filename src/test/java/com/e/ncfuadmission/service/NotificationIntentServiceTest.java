/*
 * Checks that NotificationIntentService, given the message action and a token from Accounts.login,
 * asks the StubServer for notifications once.
 */
package com.e.ncfuadmission.service;

import static com.e.ncfuadmission.TestSupport.waitForAsyncTasks;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Accounts;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationIntentServiceTest {

    @Test
    public void aMessageRequestsTheNotificationsAfterTheWait() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        NotificationIntentService.startActionMessage(app, Accounts.login("ivanov"));
        // Robolectric records the started service's intent rather than running the service. The
        // test therefore builds the service and calls onHandleIntent with that intent itself, on
        // the test thread.
        Intent started = shadowOf(app).getNextStartedService();

        Robolectric.buildService(NotificationIntentService.class, started).create().get().onHandleIntent(started);
        // AsyncTasks started by the handler are waited for before the request count is read.
        waitForAsyncTasks();

        assertEquals(1, StubServer.requestsTo("/api/notifications").size());
    }
}
