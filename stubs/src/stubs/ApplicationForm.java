/*
 * Stand-in for the application form's steps 1-5 look-ups (addresses, citizenships, document types, admission table, conditions, disciplines).
 */
package stubs;

import java.io.IOException;

final class ApplicationForm {
    private ApplicationForm() {
    }

    static void install() throws IOException {
    }
}
