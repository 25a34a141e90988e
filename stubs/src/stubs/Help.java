/*
 * Stand-in for the admission office's contacts by city.
 */
package stubs;

import java.io.IOException;

final class Help {
    private Help() {
    }

    static void install() throws IOException {
    }
}
