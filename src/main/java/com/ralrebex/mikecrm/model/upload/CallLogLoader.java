package com.ralrebex.mikecrm.model.upload;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.ralrebex.mikecrm.util.PrefsUtils;

/**
 * Queues the calls newer than latest_call_date (incoming as type "13", outgoing as "12", with the
 * duration in seconds) and moves that date on to the newest one read. Missed calls are not recorded.
 */
public class CallLogLoader {

    private final Context context;

    public CallLogLoader(Context context) {
        this.context = context;
    }

    public void queryLatestCall() {
        long latest = PrefsUtils.getLong("latest_call_date", 0);
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                        CallLog.Calls.DURATION, CallLog.Calls.DATE}, CallLog.Calls.DATE + " > ?",
                new String[]{String.valueOf(latest)}, CallLog.Calls.DATE + " ASC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                long date = cursor.getLong(4);
                int type = cursor.getInt(2);
                if (type == CallLog.Calls.INCOMING_TYPE || type == CallLog.Calls.OUTGOING_TYPE) {
                    PendingUploadManager.getInstance().addPendingUpload(MonitorService.UPLOAD_URL,
                            MonitorService.buildRequest(cursor.getString(1),
                                    type == CallLog.Calls.INCOMING_TYPE ? "13" : "12",
                                    String.valueOf(cursor.getInt(3)), date, cursor.getInt(0)));
                }
                latest = Math.max(latest, date);
            }
        } finally {
            cursor.close();
        }
        PrefsUtils.putLong("latest_call_date", latest);
    }
}
