package com.ralrebex.mikecrm.model.upload;

import android.content.Context;
import android.database.Cursor;

import com.ralrebex.mikecrm.util.PrefsUtils;

/**
 * Queues the SMS newer than latest_sms_date (received as type "14", sent as "11") and moves that
 * date on to the newest one read.
 */
public class SmsSyncManager {

    private final Context context;

    public SmsSyncManager(Context context) {
        this.context = context;
    }

    public void loadNewSms() {
        long latest = PrefsUtils.getLong("latest_sms_date", 0);
        Cursor cursor = context.getContentResolver().query(MonitorService.SMS_URI,
                new String[]{"_id", "address", "body", "date", "type"}, "date > ?",
                new String[]{String.valueOf(latest)}, "date ASC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                long date = cursor.getLong(3);
                int type = cursor.getInt(4);
                // 1 = inbox, 2 = sent; drafts, outbox and failed messages are not recorded
                if (type == 1 || type == 2) {
                    PendingUploadManager.getInstance().addPendingUpload(MonitorService.UPLOAD_URL,
                            MonitorService.buildRequest(cursor.getString(1), type == 1 ? "14" : "11",
                                    cursor.getString(2), date, cursor.getInt(0)));
                }
                latest = Math.max(latest, date);
            }
        } finally {
            cursor.close();
        }
        PrefsUtils.putLong("latest_sms_date", latest);
    }
}
