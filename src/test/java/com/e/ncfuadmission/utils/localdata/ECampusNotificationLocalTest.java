/*
 * Checks that ECampusNotificationLocal keeps its cached notifications when a later reply carries
 * an empty Data array. It also checks that an entry written by saveJsonPreferences makes
 * loadECampusNotificationLocal return null instead of a list.
 */
package com.e.ncfuadmission.utils.localdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.e.ncfuadmission.utils.datamodels.ECampusNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ECampusNotificationLocalTest {

    @Test
    public void serializedListComesBackAndAnEmptyReplyKeepsIt() {
        ECampusNotificationLocal local = new ECampusNotificationLocal(RuntimeEnvironment.getApplication());
        local.savePreferences("{\"Data\":[{\"MessageId\":7,\"Title\":\"Exam\",\"Message\":\"Tomorrow\","
                + "\"DateOfCreation\":\"2021-09-18 09:27:00\",\"DateOfReading\":null,\"ActionData\":null,\"ActionType\":null,"
                + "\"ActivityKindColor\":\"#FF0000\",\"ActivityKindIcon\":\"i\",\"CategoryId\":5,\"NotificationImportanceId\":1}]}");
        // This second save holds an empty Data array, and the assertions below expect the single
        // notification from the first save to remain, so an empty reply must not replace the
        // cache.
        local.savePreferences("{\"Data\":[]}");

        List<ECampusNotification> loaded = local.loadECampusNotificationLocal();
        assertEquals(1, loaded.size());
        assertEquals(Integer.valueOf(7), loaded.get(0).messageId);
        assertEquals("Tomorrow", loaded.get(0).message);
        // DateOfReading was null in the saved JSON, so the loaded notification is expected to
        // count as unread.
        assertFalse(loaded.get(0).isRead());
    }

    @Test
    public void anEntryThatIsNotBase64LoadsAsNull() {
        ECampusNotificationLocal local = new ECampusNotificationLocal(RuntimeEnvironment.getApplication());
        local.saveJsonPreferences("{\"Data\":[{\"MessageId\":7,\"Title\":\"Exam\",\"Message\":\"Tomorrow\","
                + "\"DateOfCreation\":\"2021-09-18 09:27:00\",\"DateOfReading\":null,\"ActionData\":null,\"ActionType\":null,"
                + "\"ActivityKindColor\":\"#FF0000\",\"ActivityKindIcon\":\"i\",\"CategoryId\":5,\"NotificationImportanceId\":1}]}");

        // The same JSON that savePreferences accepted in the test above, stored through this
        // method, must load as null.
        assertNull(local.loadECampusNotificationLocal());
    }
}
