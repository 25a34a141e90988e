/*
 * Stand-in for the ranking-list calls (R.string.url_api_filters, url_api_listtypes, url_api_lists).
 */
package stubs;

import java.io.IOException;

final class Lists {
    private Lists() {
    }

    static void install() throws IOException {
    }
}
