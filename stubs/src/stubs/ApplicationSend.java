/*
 * Stand-in for the application form's steps 6-9 look-ups, the photo upload and the sending of the application.
 */
package stubs;

import java.io.IOException;

final class ApplicationSend {
    private ApplicationSend() {
    }

    static void install() throws IOException {
    }
}
