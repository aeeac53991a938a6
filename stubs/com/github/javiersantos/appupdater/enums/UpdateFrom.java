/* Stand-in for the AppUpdater library's UpdateFrom enum: the one constant MainActivity uses. */
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    /**
     * Only JSON here; the library's enum also has GITHUB and XML.
     */
    JSON
}
