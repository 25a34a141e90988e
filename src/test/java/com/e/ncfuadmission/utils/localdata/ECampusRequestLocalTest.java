/*
 * Checks that ECampusRequestLocal keeps the requests from an earlier reply when a later reply is
 * not JSON at all, such as an HTML error page.
 */
package com.e.ncfuadmission.utils.localdata;

import static org.junit.Assert.assertEquals;

import com.e.ncfuadmission.utils.datamodels.ECampusRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ECampusRequestLocalTest {

    @Test
    public void aReplyThatIsNotARequestListKeepsTheCachedRequests() {
        ECampusRequestLocal local = new ECampusRequestLocal(RuntimeEnvironment.getApplication());
        local.savePreferences("{\"Data\":[{\"Id\":3,\"Number\":\"R-3\",\"CreateDate\":\"2021-07-01\",\"NMotion\":\"1\","
                + "\"Date\":\"2021-07-02\",\"RequestTypeId\":1,\"MotionTypeId\":2}]}");
        // Not JSON, so the cache must still hold request R-3 afterwards.
        local.savePreferences("<html>Service Unavailable</html>");

        List<ECampusRequest> loaded = local.loadECampusRequestLocal();
        assertEquals(1, loaded.size());
        assertEquals("R-3", loaded.get(0).number);
    }
}
