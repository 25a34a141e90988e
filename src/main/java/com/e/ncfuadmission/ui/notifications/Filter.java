/*
 * The two notification list states, New and Read.
 */
package com.e.ncfuadmission.ui.notifications;

enum Filter {
    New,
    Read
}
