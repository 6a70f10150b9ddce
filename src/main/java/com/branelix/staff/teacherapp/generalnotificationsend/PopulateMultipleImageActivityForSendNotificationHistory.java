package com.branelix.staff.teacherapp.generalnotificationsend;

import android.database.Cursor;

import com.branelix.staff.teacherapp.classworkhomework.PopulateMultipleImageActivityForHomeworkHistory;

import java.util.ArrayList;

/**
 * The images of one sent notification (extra "postactivitydetails" =
 * "MsgType~MsgTo~Description~MsgDate", from HistoryAdapter), shown like the homework history's.
 * Close and Back return to the sent history.
 */
public class PopulateMultipleImageActivityForSendNotificationHistory extends PopulateMultipleImageActivityForHomeworkHistory {

    /** The URLs stored by GeneralNotificationSentHistoryActivity: one row per image. */
    @Override
    protected String[] loadUrls(String details) {
        ArrayList<String> urls = new ArrayList<>();
        try {
            String[] parts = details.split("~");
            Cursor c = sql.rawQuery("SELECT DownloadUrl FROM TableHistoryMasterNew where MsgType=? and MsgTo=? and Description=? and MsgDate=? group by DownloadUrl",
                    new String[]{parts[0], parts[1], parts[2], parts[3]});
            while (c.moveToNext()) {
                urls.add(c.getString(0));
            }
            c.close();
        } catch (Exception e) {
        }
        return urls.toArray(new String[0]);
    }
}
