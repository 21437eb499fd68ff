/*
 * Keeps a persisted queue of SMS and call-log upload requests and works through it one item at a
 * time, asynchronously. A pass starts in startSync, and uploadNext sends a contact check for the
 * item at currentIndex. UploadCallback routes the reply to onContactCheckResponse, which leads to
 * processItem. There the stored preference decides whether the item is uploaded, confirmed through
 * a dialog, skipped or dropped. Each completed step calls uploadNext again until the list runs
 * out. The pendingItems, currentIndex and syncing fields are shared by the whole chain, and each
 * removal is written back under pending_upload_items so an interrupted pass can resume from the
 * saved list.
 */
package com.ralrebex.mikecrm.model.upload;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.entities.ContactItem;
import com.ralrebex.mikecrm.entities.PendingUploadItem;
import com.ralrebex.mikecrm.entities.SmsAndCallLogRequest;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.DateUtils;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.PrefsUtils;
import com.ralrebex.mikecrm.view.SystemAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingUploadManager {
    private static PendingUploadManager instance = null;
    /**
     * These values are passed to UploadCallback, which branches on 0 to reach
     * onContactCheckResponse and on 1 to reach onUploadResponse.
     */
    private final int checkMode = 0;
    private final int uploadMode = 1;

    /**
     * Working copy of the persisted queue; each removal is followed by putList so the stored list
     * matches it.
     */
    List<PendingUploadItem> pendingItems = null;
    private boolean syncing = false;    // 是否在同步，全局只有一个通道
    private int currentIndex = 0;       // 当前处理的记录在 pendingItems 中的下标

    private PendingUploadManager() {
    }

    /**
     * Lazily creates the single shared manager so every caller sees the same queue, index and
     * syncing flag.
     */
    public static PendingUploadManager getInstance() {
        if (instance == null) {
            synchronized (PendingUploadManager.class) {
                if (instance == null) {
                    instance = new PendingUploadManager();
                }
            }
        }

        return instance;
    }

    // 把这条记录备份到未上传列表中
    // serviceUrl和request不能为空
    public List<PendingUploadItem> addPendingUpload(String serviceUrl, SmsAndCallLogRequest request) {
        // A null list means nothing has been stored yet.
        List<PendingUploadItem> list = PrefsUtils.getList("pending_upload_items", null, new TypeToken<ArrayList<PendingUploadItem>>() {
        });
        if (list == null) {
            list = new ArrayList<PendingUploadItem>();
        }

        final PendingUploadItem newItem = new PendingUploadItem();
        newItem.setRequest(request);
        newItem.setServiceUrl(serviceUrl);
        // The request is also kept as JSON because uploadItem rebuilds a fresh object from it
        // before setting CTID.
        newItem.setRequestJson(JsonUtils.toJson(request));

        list.add(newItem);

        // The whole list is rewritten each time, and the returned list becomes the queue when
        // startSync calls this.
        PrefsUtils.putList("pending_upload_items", list);

        return list;
    }

    /**
     * 开始同步
     * <p/>
     * 尝试触发时，需要做的事情如下
     * 1. 如果本地保存过最新短信、通话记录的时间，则尝试读取新的短信和通话记录
     * 2. 尝试读取本地未处理的记录，如果其中有数据，则尝试上传，并把已处理的数据从列表中删除
     * <p/>
     * 由于联系人系统采用的是逐条上传，异步的方式，所以本函数需要进行一次全局缓存，不能重复执行上传任务，只需等待逐个调用 uploadNext
     * 把列表消化完即可。
     * 当上传函数出现异常时，解除全局缓存，并停止后续的上传工作。外界可以通过增加一条未上传记录来触发
     */
    public void startSync(String serviceUrl, SmsAndCallLogRequest request, Context context, boolean findLatest) {
        // 尝试获取最新的短信
        if (findLatest && 0 != PrefsUtils.getLong("latest_sms_date", 0)) {
            // Only runs once a latest SMS date has been saved, i.e. the stored value is non-zero.
            SmsSyncManager mng = new SmsSyncManager(context);
            mng.loadNewSms();
        }

        // 尝试获取最新的通话记录
        if (findLatest && 0 != PrefsUtils.getLong("latest_call_date", 0)) {
            CallLogLoader loader = new CallLogLoader(context);
            loader.queryLatestCall();
        }

        List<PendingUploadItem> result = null;

        // 尝试组装未上传的记录
        if (serviceUrl != null && request != null) {
            result = addPendingUpload(serviceUrl, request);
        }

        // With a new request the list just written is used; otherwise the queue is reloaded and
        // may be null, which uploadNext treats as nothing to do.
        if (result != null) {
            pendingItems = result;
        } else {
            pendingItems = PrefsUtils.getList("pending_upload_items", null, new TypeToken<ArrayList<PendingUploadItem>>() {
            });
        }

        // While a pass is running no second one starts; the running chain reads pendingItems on
        // its next uploadNext call and so picks up the replaced list.
        if (!syncing) {
            currentIndex = 0;
            uploadNext(context);
        }
    }

    /**
     * Each call sends one contact check and returns; the next call comes from a callback. Example:
     * with 3 items all uploaded, each success removes index 0, so the size goes 3, 2, 1, 0 while
     * currentIndex stays 0, and the pass ends on the empty check. If one item is skipped,
     * currentIndex becomes 1 and the pass ends when it reaches the size.
     */
    public void uploadNext(Context context) {
        // 没有待上传的记录，结束同步
        if (pendingItems == null || pendingItems.isEmpty()) {
            syncing = false;

            return;
        }

        // 如果已经到尾部，则同步完成
        if (currentIndex >= pendingItems.size()) {
            currentIndex = 0;
            syncing = false;
            return;
        }

        // 获取未上传记录
        syncing = true;
        // Raw map holding only PHONE, serialized as the check request body.
        Map params = new HashMap();
        final int index = currentIndex;
        final PendingUploadItem item = pendingItems.get(index);

        // 检查联系人会获得cid，有了cid才能上传记录
        params.put("PHONE", item.getRequest().getPHONE());
        // The callback captures this position and later removes the item by it.
        FormRequest request = new FormRequest(
                "handleCheckContactExisit.php", JsonUtils.toJson(params),
                new UploadCallback(this, checkMode, context, item,
                        currentIndex), false, null);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * ctid comes from the contact check and is attached to the upload, and contact is the name
     * shown in the dialog. Types 12 and 13 follow call_log_key and types 11 and 14 follow sms_key.
     * auto_sync uploads, alert_every_time asks, and any other value drops the item. Any other TYPE
     * matches neither branch, and nothing further is called here.
     */
    public void processItem(Context context, PendingUploadItem item, String ctid, String contact, int index) {
        String callLogPreference = PrefsUtils.getString(
                "call_log_key",
                context.getString(R.string.alert_every_time));

        String smsPreference = PrefsUtils.getString(
                "sms_key",
                context.getString(R.string.alert_every_time));

        if (item.getRequest().getTYPE().equals("12")
                || item.getRequest().getTYPE().equals("13")) {
            if (callLogPreference.equals(context.getString(R.string.auto_sync))) {
                uploadItem(context, item, ctid, index);
            } else if (callLogPreference.equals(context
                    .getString(R.string.alert_every_time))) {

                if (AndroidUtils.isAppInForeground(context)) {
                    showRecordDialog(context, item, contact, ctid, index);
                } else {
                    // 如果处于后台，跳过此条数据处理下一条
                    currentIndex++;
                    uploadNext(context);
                }

            } else {
                // currentIndex is not advanced because removal shifts the next item into the same
                // index.
                pendingItems.remove(index);
                PrefsUtils.putList("pending_upload_items", pendingItems);
                uploadNext(context);
            }
        } else if (item.getRequest().getTYPE().equals("11")
                || item.getRequest().getTYPE().equals("14")) {
            if (smsPreference
                    .equals(context.getString(R.string.auto_sync))) {
                uploadItem(context, item, ctid, index);
            } else if (smsPreference.equals(context
                    .getString(R.string.alert_every_time))) {
                // 如果 App 在后台则不弹出框
                if (AndroidUtils.isAppInForeground(context)) {
                    showRecordDialog(context, item, contact, ctid, index);
                } else {
                    // 如果处于后台，跳过此条数据处理下一条
                    currentIndex++;
                    uploadNext(context);
                }

            } else {
                pendingItems.remove(index);
                PrefsUtils.putList("pending_upload_items", pendingItems);
                uploadNext(context);
            }
        }
    }

    /**
     * Set by either dialog button so the cancel listener can tell a button press from a plain
     * dismissal.
     */
    boolean dialogHandled = false;

    public void showRecordDialog(final Context context,
                                 final PendingUploadItem item, final String contact,
                                 final String ctid, final int index) {

        dialogHandled = false;
        View view = LayoutInflater.from(context).inflate(
                R.layout.sync_call_sms_dialog, null);
        final TextView desc = (TextView) view.findViewById(R.id.des);
        final TextView time = (TextView) view.findViewById(R.id.time);
        final TextView content = (TextView) view.findViewById(R.id.content);
        final CheckBox checkBox = (CheckBox) view
                .findViewById(R.id.check_box);
        final TextView checkBoxTips = (TextView) view
                .findViewById(R.id.check_box_tips);
        // TIMESTAMP must parse as a long and CONTENT, for call types, as an int; Long.parseLong
        // and Integer.parseInt throw NumberFormatException otherwise.
        time.setText(DateUtils.formatDate(Long.parseLong(item.getRequest().getTIMESTAMP())));
        // The tip text is visible only while the box is ticked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    checkBoxTips.setVisibility(View.VISIBLE);
                } else {
                    checkBoxTips.setVisibility(View.GONE);
                }
            }
        });

        String title = "";

        if (item.getRequest().getTYPE().equals("12")
                || item.getRequest().getTYPE().equals("13")) {
            title = "青禾联系人通话记录";
            desc.setText("是否在联系人中记录此次通话");
            // Falls back to the phone number when the contact name is empty.
            content.setText("与"+
                    (TextUtils.isEmpty(contact)?item.getRequest().getPHONE():contact)+"通话"+DateUtils.formatDuration(Integer.parseInt(item.getRequest().getCONTENT())));
        } else if (item.getRequest().getTYPE().equals("11")
                || item.getRequest().getTYPE().equals("14")) {
            title = "青禾联系人短信记录";
            desc.setText("是否在联系人中记录此次短信联络");
            content.setText("与"+
                    (TextUtils.isEmpty(contact)?item.getRequest().getPHONE():contact)+"短信联络");
        }

        SystemAlertDialog dlg = new SystemAlertDialog(context, title);

        dlg.setDialogWidthMargin(AndroidUtils.pxToDp((int) context.getResources().getDimension(R.dimen.custom_dialog_min_margin)));

        dlg.addCustomView(view);

        // With the box ticked, auto_sync is saved for this item's type, so later items of that
        // type upload without a dialog.
        dlg.setButtons("记    录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogHandled = true;
                if (checkBox.isChecked()) {
                    if (item.getRequest().getTYPE().equals("12")
                            || item.getRequest().getTYPE().equals("13")) {
                        PrefsUtils.putString(
                                "call_log_key",
                                context.getString(R.string.auto_sync));
                    } else if (item.getRequest().getTYPE().equals("11")
                            || item.getRequest().getTYPE().equals("14")) {
                        PrefsUtils.putString(
                                "sms_key",
                                context.getString(R.string.auto_sync));
                    }
                }
                uploadItem(context, item, ctid, index);
            }
        }, "不记录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With the box ticked, never_sync is saved for this type; the item is then
                        // removed and the pass continues.
                        dialogHandled = true;
                        if (checkBox.isChecked()) {
                            if (item.getRequest().getTYPE().equals("12")
                                    || item.getRequest().getTYPE().equals("13")) {
                                PrefsUtils.putString(
                                        "call_log_key",
                                        context.getString(R.string.never_sync));
                            } else if (item.getRequest().getTYPE().equals("11")
                                    || item.getRequest().getTYPE().equals("14")) {
                                PrefsUtils.putString(
                                        "sms_key",
                                        context.getString(R.string.never_sync));
                            }
                        }
                        pendingItems.remove(index);
                        PrefsUtils.putList("pending_upload_items", pendingItems);
                        uploadNext(context);
                    }
                });

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Acts only when neither button ran, so the item is removed and uploadNext called
                // just once.
                if(!dialogHandled) {
                    pendingItems.remove(index);
                    PrefsUtils.putList("pending_upload_items", pendingItems);
                    uploadNext(context);
                }
            }
        });

        dlg.show();
    }

    /**
     * Sends the rebuilt request with CTID to the item's own serviceUrl; the reply reaches
     * onUploadResponse through UploadCallback in upload mode.
     */
    public void uploadItem(Context context, PendingUploadItem item, String ctid, int index) {

        SmsAndCallLogRequest request = JsonUtils.fromJson(item
                .getRequestJson(), SmsAndCallLogRequest.class);
        request.setCTID(ctid);

        // 这里是异步的，不会等到服务器返回后再继续
        FormRequest formRequest = new FormRequest(
                item.getServiceUrl(), JsonUtils.toJson(request),
                new UploadCallback(this, uploadMode, context, item,
                        index), false, null);
        RequestManager.getInstance().addRequest(formRequest);
    }

    /**
     * Success is judged only by the presence of a flag key, and its value is not read. On failure
     * the item stays stored and syncing is cleared, so the next startSync begins a new pass from
     * index 0.
     */
    public void onUploadResponse(JSONObject response, Context context, PendingUploadItem item, final int index) {
        if (response != null && response.has("flag")) {
            // 记录上传成功，尝试上传下一条
            pendingItems.remove(index);
            PrefsUtils.putList("pending_upload_items", pendingItems);

            uploadNext(context);
        } else {
            // 不知什么原因，发生了异常，停止后续动作
            syncing = false;
        }
        return;
    }

    /**
     * flag must be present, since getBoolean throws JSONException, which passes up to the
     * callback's onFinish. data.id becomes the ctid and data.name the contact shown in the dialog.
     */
    public void onContactCheckResponse(JSONObject response, Context context, PendingUploadItem item, final int index) throws JSONException {
        if (response != null) {
            if (response.getBoolean("flag")) {
                // 如果有联系人，就上传这条记录
                processItem(context, item, response.getJSONObject("data").getString("id"), response.getJSONObject("data").getString("name"),
                        index);
            } else {
                // 如果无这个联系人，就不上传这条记录
                pendingItems.remove(index);
                PrefsUtils.putList("pending_upload_items", pendingItems);
                uploadNext(context);
            }
        } else {
            // 不知什么原因，发生了异常，停止后续动作
            syncing = false;
        }
        return;
    }

    public void handleContacts(List<ContactItem> contacts) {

    }

}
