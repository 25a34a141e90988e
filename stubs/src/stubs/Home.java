/*
 * Stand-in for the news, admission calendar and documents calls, and the news images.
 */
package stubs;

import java.io.IOException;

final class Home {
    private Home() {
    }

    static void install() throws IOException {
    }
}
