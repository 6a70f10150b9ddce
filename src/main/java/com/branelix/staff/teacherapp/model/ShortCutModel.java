/*
 * Holds three package-private strings with getters only; no constructor or setter in this class
 * assigns them.
 */
package com.branelix.staff.teacherapp.model;

public class ShortCutModel {
    String ApplicationName,IconURL,ShortcutFlag;

    public String getApplicationName() {
        return ApplicationName;
    }

    public String getIconURL() {
        return IconURL;
    }

    public String getShortcutFlag() {
        return ShortcutFlag;
    }
}
