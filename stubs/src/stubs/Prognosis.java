/*
 * Stand-in for the prognosis calls: the subjects, and the chances computed from the marks sent.
 */
package stubs;

import java.io.IOException;

final class Prognosis {
    private Prognosis() {
    }

    static void install() throws IOException {
    }
}
