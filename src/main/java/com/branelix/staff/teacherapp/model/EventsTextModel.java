/*
 * Mutable holder for one event's title, description and date, all private Strings with a getter
 * and a setter each. The date is kept as text with no parsing, and unset fields read as null.
 */
package com.branelix.staff.teacherapp.model;

public class EventsTextModel {
    private String EventTitle,EventDescription,EventDate;

    public String getEventTitle() {
        return EventTitle;
    }

    public void setEventTitle(String eventTitle) {
        EventTitle = eventTitle;
    }

    public String getEventDescription() {
        return EventDescription;
    }

    public void setEventDescription(String eventDescription) {
        EventDescription = eventDescription;
    }

    public String getEventDate() {
        return EventDate;
    }

    public void setEventDate(String eventDate) {
        EventDate = eventDate;
    }
}
