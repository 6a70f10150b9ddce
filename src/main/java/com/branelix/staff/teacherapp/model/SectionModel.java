/*
 * Mutable section entry with a name, an id and a selection flag, all private and each with a
 * setter, so a selection list can flip the flag in place. The flag's getter is named getSelected.
 */
package com.branelix.staff.teacherapp.model;

public class SectionModel {
    private String secName,secId;
    private boolean isSelected;
    public SectionModel(String secName, String secId, boolean isSelected) {
        this.secName = secName;
        this.secId = secId;
        this.isSelected=isSelected;
    }

    public boolean getSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSecName(String secName) {
        this.secName = secName;
    }

    public void setSecId(String secId) {
        this.secId = secId;
    }

    public String getSecName() {
        return secName;
    }

    public String getSecId() {
        return secId;
    }
}
