/* Stand-in for the AppUpdater library's Display enum: the one constant MainActivity uses. */
package com.github.javiersantos.appupdater.enums;

/**
 * Only DIALOG here; the library's enum also has SNACKBAR and NOTIFICATION.
 */
public enum Display {
    DIALOG
}
