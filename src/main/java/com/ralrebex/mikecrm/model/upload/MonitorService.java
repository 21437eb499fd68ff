package com.ralrebex.mikecrm.model.upload;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;

import com.ralrebex.mikecrm.entities.SmsAndCallLogRequest;
import com.ralrebex.mikecrm.util.PrefsUtils;

/**
 * Watches the phone's SMS and call log. On each change the records newer than latest_sms_date /
 * latest_call_date are queued (SmsSyncManager, CallLogLoader) and uploaded by PendingUploadManager.
 * On its first start the dates are set to now, so older records are never uploaded.
 */
public class MonitorService extends Service {

    /** Server endpoint that records a call or SMS against a contact. */
    static final String UPLOAD_URL = "handleAddContactCommunication.php";

    static final Uri SMS_URI = Uri.parse("content://sms");

    private ContentObserver observer = null;

    @Override
    public void onCreate() {
        super.onCreate();
        long now = System.currentTimeMillis();
        if (PrefsUtils.getLong("latest_sms_date", 0) == 0) {
            PrefsUtils.putLong("latest_sms_date", now);
        }
        if (PrefsUtils.getLong("latest_call_date", 0) == 0) {
            PrefsUtils.putLong("latest_call_date", now);
        }
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                PendingUploadManager.getInstance().startSync(null, null, MonitorService.this, true);
            }
        };
        getContentResolver().registerContentObserver(SMS_URI, true, observer);
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, observer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    /**
     * TYPE: "11" SMS sent, "12" outgoing call, "13" incoming call, "14" SMS received. CONTENT is the
     * SMS text or the call's duration in seconds, TIMESTAMP the record's date in ms, LOGID its _id.
     */
    static SmsAndCallLogRequest buildRequest(String phone, String type, String content, long date, int id) {
        SmsAndCallLogRequest request = new SmsAndCallLogRequest();
        request.setPHONE(phone);
        request.setTYPE(type);
        request.setCONTENT(content);
        request.setTIMESTAMP(String.valueOf(date));
        request.setLOGID(id);
        return request;
    }
}
