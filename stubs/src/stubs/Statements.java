/*
 * Stand-in for the applicant's application, requests, send_request, login_mobile and the admission web page.
 */
package stubs;

import java.io.IOException;

final class Statements {
    private Statements() {
    }

    static void install() throws IOException {
    }
}
