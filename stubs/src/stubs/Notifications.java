/*
 * Stand-in for the e-campus notification call (R.string.url_api_notification) of the token's applicant.
 */
package stubs;

import java.io.IOException;

final class Notifications {
    private Notifications() {
    }

    static void install() throws IOException {
    }
}
