/*
 * Read-only record of one sent message, holding its type, send date-time, recipient text and
 * description as private Strings fixed by the constructor; getters return them unchanged.
 */
package com.branelix.staff.teacherapp.model;

public class HistoryModel {
    private String msg_type,send_date_time, to, description;

    public HistoryModel(String msg_type, String send_date_time, String to, String description) {
        this.msg_type = msg_type;
        this.send_date_time = send_date_time;
        this.to = to;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public String getSend_date_time() {
        return send_date_time;
    }

    public String getTo() {
        return to;
    }
}
