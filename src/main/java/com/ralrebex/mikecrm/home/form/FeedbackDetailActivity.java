/*
 * Shows one collected feedback entry at a time in a pager and lets the user delete it, toggle its
 * star or pending state, and read or add notes. Entries arrive either as a list and position from
 * the intent, or as a single entry fetched by id, and the body is built only after one of these is
 * available. Each action sends a FormRequest tagged with a request code through
 * FeedbackDetailCallback. The reply handlers then update feedbackList at currentPosition and set
 * change flags. goBack returns those flags and the updated list as the result, or opens
 * HomeActivity when the screen was started from a notification.
 */
package com.ralrebex.mikecrm.home.form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.config.UrlConfig;
import com.ralrebex.mikecrm.entities.FeedbackNews;
import com.ralrebex.mikecrm.home.HomeActivity;
import com.ralrebex.mikecrm.model.PushMsgReceiver;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.LogUtils;
import com.ralrebex.mikecrm.util.ToastUtils;
import com.ralrebex.mikecrm.view.BottomDialogFragment;
import com.ralrebex.mikecrm.view.DialogFragmentClickListener;
import com.ralrebex.mikecrm.view.EmptyDataView;
import com.ralrebex.mikecrm.view.NormalDialogFragment;
import com.ralrebex.mikecrm.view.RefreshListView;
import com.ralrebex.mikecrm.view.ScrollStateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交的内容详情页
 **/
public class FeedbackDetailActivity extends FragmentActivity implements OnPageChangeListener, OnClickListener,
        ScrollStateListener {

    /**
     * Request codes are passed to FeedbackDetailCallback to tell replies apart; deleteCode and
     * markStarCode also equal the operation dialog positions of delete and star.
     */
    private final int deleteCode = 0;
    private final int markStarCode = 1;
    private final int unmarkStarCode = 2;
    private final int markPendingCode = 3;
    private final int cancelPendingCode = 4;
    private final int loadNotesCode = 5;
    private final int sendNoteCode = 6;
    private final int loadFeedbackCode = 7;

    private TextView titleView = null;
    private ViewPager viewPager = null;
    private ImageButton operationButton = null;
    private TextView idView = null;
    private TextView timeView = null;
    private ImageButton addNoteButton = null;
    private EditText noteEditText = null;
    private EmptyDataView emptyView = null;
    private RefreshListView noteListView = null;
    private List<Map<String, String>> noteList = null;
    private SimpleAdapter noteAdapter = null;
    private ProgressBar progressBar = null;

    /**
     * onPageSelected looks up the selected page's WebView in webViews by position and keeps it in
     * currentWebView.
     */
    WebView currentWebView = null;
    SparseArray<WebView> webViews = null;

    /**
     * Stays true until the first onPageSelected call, which therefore loads no URL.
     */
    private boolean firstPageSelect = true;
    CookieManager cookieManager = null;
    private FeedbackPagerAdapter pagerAdapter = null;

    private String formName = null;
    /**
     * When the entry is fetched by id, handleFeedbackLoaded replaces formId, currentPosition and
     * feedbackList with the fetched data.
     */
    String formId = null;
    int currentPosition = 0;
    List<FeedbackNews> feedbackList = null;
    /**
     * deleted, unreadChanged and markChanged are sent back by goBack so the caller learns what
     * changed; fromNotification chooses goBack's path instead.
     */
    private boolean deleted = false;
    private boolean unreadChanged = false;
    private boolean markChanged = false;
    private boolean fromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_detail);

        // readExtras must run first because initTopBar shows formName as the title.
        readExtras();
        initTopBar();

        // With get_feedback set, the body is built later in handleFeedbackLoaded. Otherwise the
        // list and position from the intent are used right away.
        if (getIntent().getBooleanExtra("get_feedback", false)) {
            String id = getIntent().getStringExtra("feedback_id");
            loadFeedback(id);
        } else {
            initFeedbackViews();
        }
    }

    /**
     * 加载顶部区域
     **/
    public void initTopBar() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.top_left_btn);
        backBtn.setBackgroundResource(R.drawable.back_btn);
        backBtn.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.top_center_title);
        titleView.setText(formName);
    }

    /**
     * 读取intent意图存储的extras数据
     **/
    public void readExtras() {
        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        if (fromNotification) {
            // 如果来自消息提醒，则需要将全体表单id清空，并将通知序号重置为1
            PushMsgReceiver.pendingFormIds.clear();
            // These are static fields of PushMsgReceiver, so the reset is seen wherever they are
            // read.
            PushMsgReceiver.notifyIndex = 1;
        }

        formName = getIntent().getStringExtra("form_name");
        formId = getIntent().getStringExtra("form_id");
        currentPosition = getIntent().getIntExtra("feedback_position", 0);
        // This may be null when the screen is opened with get_feedback; handleFeedbackLoaded then
        // supplies a one-item list.
        feedbackList = getIntent().getParcelableArrayListExtra("feedback_data");

    }

    /**
     * 从服务器拉取指定的数据
     **/
    public void loadFeedback(String id) {
        // A null or empty id sends nothing, so only the top bar is set up.
        if (!TextUtils.isEmpty(id)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("FRFBID", id);

            FormRequest request = new FormRequest("handleGetFormFeedback.php", JsonUtils.toJson(map),
                    new FeedbackDetailCallback(this, loadFeedbackCode, -1), this);
            RequestManager.getInstance().addRequest(request);
        }
    }

    /**
     * 加载正文区域
     **/
    protected void initFeedbackViews() {
        // The same noteList object is handed to the notes adapter in showNotesDialog; later loads
        // clear and refill it rather than replace it.
        noteList = new ArrayList<Map<String, String>>();

        // idView and timeView must be found before the pager is wired, because onPageSelected
        // writes to them.
        idView = (TextView) findViewById(R.id.feedback_id);
        idView.setText(String.format(getString(R.string.feedback_id), feedbackList.get(currentPosition).getNo()));

        timeView = (TextView) findViewById(R.id.feedback_time);
        timeView.setText(feedbackList.get(currentPosition).getTime());

        viewPager = (ViewPager) findViewById(R.id.feedback_viewpager);
        pagerAdapter = new FeedbackPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // ViewPager fires onPageSelected only when the item changes, so position 0 needs the
        // explicit call below to mark the entry read and set the header.
        viewPager.setCurrentItem(currentPosition);
        if (currentPosition == 0) {
            onPageSelected(0);
        }

        operationButton = (ImageButton) findViewById(R.id.feedback_opreation);
        operationButton.setOnClickListener(this);

        addNoteButton = (ImageButton) findViewById(R.id.add_note);
        addNoteButton.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.center_progress);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                goBack();
                break;
            case R.id.feedback_opreation:
                showOperationDialog();
                break;
            case R.id.add_note:
                // A second notes request is skipped while the progress bar from an earlier button
                // tap is still showing.
                if (progressBar.getVisibility() != View.VISIBLE)
                    loadNotes(true);
                break;
            case R.id.send_note_btn:
                sendNote();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first key-down of a back press calls goBack; auto-repeat events are ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            goBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回收集列表
     **/
    public void goBack() {
        Intent intent = new Intent();

        // When opened from a notification and AndroidUtils.getTopActivityCount reports 1, back
        // leads to HomeActivity instead of returning a result.
        if (fromNotification
                && AndroidUtils.getTopActivityCount(FeedbackDetailActivity.this) == 1) {
            intent.setClass(FeedbackDetailActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            // After the last entry is deleted the list is empty, so is_mark is left out rather
            // than read at currentPosition.
            if (feedbackList != null && !feedbackList.isEmpty()) {
                intent.putExtra("is_mark", feedbackList.get(currentPosition).isMark());
            }
            intent.putExtra("is_unRead_delete", unreadChanged);
            intent.putExtra("is_delete", deleted);
            intent.putExtra("is_mark_process", markChanged);
            // The whole list is returned, including the read, star and pending changes and the
            // removals made on this screen.
            intent.putParcelableArrayListExtra("feedback_data", (ArrayList<FeedbackNews>) feedbackList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 显示操作选择窗口
     **/
    public void showOperationDialog() {
        NormalDialogFragment dialog = NormalDialogFragment.newInstance(null);

        // Item indices 0, 1 and 2 are the positions the click listener receives: delete, star
        // toggle and pending toggle.
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        Map<String, Object> item0 = new HashMap<String, Object>();
        item0.put("data", getString(R.string.delete));
        item0.put("icon", R.drawable.feedback_delete_icon);
        items.add(item0);

        Map<String, Object> item1 = new HashMap<String, Object>();
        // Labels and icons follow the current entry's state, so each item offers the opposite of
        // what is set now.
        if (feedbackList.get(currentPosition).isMark()) {
            item1.put("data", getString(R.string.cancel_star));
            item1.put("icon", R.drawable.feedback_star_cancel_icon);
        } else {
            item1.put("data", getString(R.string.add_star));
            item1.put("icon", R.drawable.feedback_star_icon);
        }
        items.add(item1);

        Map<String, Object> item2 = new HashMap<String, Object>();
        if (feedbackList.get(currentPosition).isPending()) {
            item2.put("data", getString(R.string.mark_processed));
            item2.put("icon", R.drawable.feedback_done_icon);
        } else {
            item2.put("data", getString(R.string.mark_cancel_process));
            item2.put("icon", R.drawable.feedback_done_cancel_icon);
        }
        items.add(item2);

        dialog.showMapList(this, items, new DialogFragmentClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(NormalDialogFragment dialog, int position) {
                Map<String, String> map = new HashMap<String, String>();
                // Delete is not sent at once; showConfirmDialog asks for confirmation first.
                if (position == deleteCode) {
                    // 删除
                    showConfirmDialog(getString(R.string.delete_feedback));
                } else if (position == markStarCode) {
                    // 加星/去星
                    map.put("FRFBID", feedbackList.get(currentPosition).getId());
                    // VALUE is the new star state, 0 to remove and 1 to add. The request code
                    // tells handleMarkResult which way to update the local entry.
                    int requestCode;
                    if (feedbackList.get(currentPosition).isMark()) {
                        // 去星
                        map.put("VALUE", "0");
                        requestCode = unmarkStarCode;
                    } else {
                        // 加星
                        map.put("VALUE", "1");
                        requestCode = markStarCode;
                    }

                    FormRequest request = new FormRequest("handleMarkFormFeedback.php", JsonUtils.toJson(map),
                            new FeedbackDetailCallback(FeedbackDetailActivity.this, requestCode, -1),
                            FeedbackDetailActivity.this);
                    RequestManager.getInstance().addRequest(request);
                } else if (position == 2) {
                    // 标记待处理/已处理
                    map.put("FRID", formId);
                    // The current entry is sent as the only id in FRFBIDS with EXCLUSION false.
                    // VALUE 0 clears pending and VALUE 1 sets it, based on the entry's current
                    // state.
                    map.put("FRFBIDS", feedbackList.get(currentPosition).getId());
                    map.put("EXCLUSION", "false");
                    int requestCode;
                    if (feedbackList.get(currentPosition).isPending()) {
                        map.put("VALUE", "0");
                        requestCode = cancelPendingCode;
                    } else {
                        map.put("VALUE", "1");
                        requestCode = markPendingCode;
                    }

                    FormRequest request = new FormRequest("handleAlterFormFeedbacksIsPending.php", JsonUtils.toJson(map),
                            new FeedbackDetailCallback(FeedbackDetailActivity.this, requestCode, -1),
                            FeedbackDetailActivity.this);
                    RequestManager.getInstance().addRequest(request);
                }
            }
        });
        dialog.setTitleInfo(formName, getResources().getColor(R.color.text_highlight_color), 0);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * 显示确认对话框
     **/
    public void showConfirmDialog(String title) {
        NormalDialogFragment dialog = NormalDialogFragment.newInstance(null);
        dialog.showDeleteDialog(this, title, 0, R.string.confirm_delete_feedback_tips);
        dialog.setButtons(getString(R.string.ok), new DialogFragmentClickListener() {

            @Override
            public void onClick(NormalDialogFragment dialog, int position) {
                // 删除操作
                Map<String, String> map = new HashMap<String, String>();
                // The id is read when OK is tapped, so it is the entry that is current at that
                // moment.
                map.put("FRFBID", feedbackList.get(currentPosition).getId());
                FormRequest request = new FormRequest("handleRemoveFormFeedback.php", JsonUtils.toJson(map),
                        new FeedbackDetailCallback(FeedbackDetailActivity.this, deleteCode, -1),
                        FeedbackDetailActivity.this);
                RequestManager.getInstance().addRequest(request);
            }
        }, getString(R.string.cancel), null);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * 处理数据加载完成
     **/
    @SuppressWarnings("rawtypes")
    public void handleFeedbackLoaded(JSONObject json) throws JSONException {
        // A null reply or a false flag leaves the screen without its body, because
        // initFeedbackViews runs only on success.
        if (json != null && json.getBoolean("flag")) {

            // Only the entry under the data key "0" is read.
            JSONObject feedback = json.getJSONObject("data").getJSONObject("0");

            // A JSON null read through getString comes back as the text "null", which is turned
            // into an empty title.
            formName = feedback.getString("formName").equals("null") ? "" : feedback.getString("formName");
            titleView.setText(formName);
            formId = feedback.getString("formId");
            // The fetched entry becomes a one-item list at position 0, so the pager shows only
            // this entry.
            currentPosition = 0;
            feedbackList = new ArrayList<FeedbackNews>();
            FeedbackNews n = new FeedbackNews();
            n.setContactId(feedback.getString("contactId"));
            n.setId(feedback.getString("id"));
            n.setInfo(feedback.getString("info"));
            n.setMark(feedback.getBoolean("isMark"));
            n.setPending(feedback.getBoolean("isPending"));
            n.setRead(feedback.getBoolean("isRead"));
            n.setNo(feedback.getString("no"));
            n.setTime(feedback.getString("time"));
            feedbackList.add(n);

            // The body is built only now because it indexes feedbackList, which may have been null
            // before this reply.
            initFeedbackViews();
        }
    }

    /**
     * 处理收藏或取消收藏的数据
     **/
    @SuppressWarnings("rawtypes")
    public void handleMarkResult(JSONObject json, int requestCode) throws JSONException {
        if (json != null && json.getBoolean("flag")) {
            // markChanged is shared by star and pending results and tells the caller through
            // goBack that states changed.
            markChanged = true;
            // markStarCode sets the star; any other code, unmarkStarCode here, clears it.
            if (requestCode == markStarCode) {
                feedbackList.get(currentPosition).setMark(true);
                ToastUtils.showToast(getString(R.string.mark_feedback));
            } else {
                feedbackList.get(currentPosition).setMark(false);
                ToastUtils.showToast(getString(R.string.cancel_mark_feedback));
            }

        }
    }

    /**
     * 处理设置处理中或处理完成的数据
     **/
    @SuppressWarnings("rawtypes")
    public void handlePendingResult(JSONObject json, int requestCode) throws JSONException {
        if (json != null && json.getBoolean("flag")) {
            markChanged = true;
            // cancelPendingCode clears pending; any other code, markPendingCode here, sets it.
            if (requestCode == cancelPendingCode) {
                feedbackList.get(currentPosition).setPending(false);
                ToastUtils.showToast(getString(R.string.pending_feedback));
            } else {
                feedbackList.get(currentPosition).setPending(true);
                ToastUtils.showToast(getString(R.string.cancel_pending_feedback));
            }

        }
    }

    /**
     * 处理删除数据完成
     **/
    @SuppressWarnings("rawtypes")
    public void handleRemoveResult(JSONObject json) throws JSONException {

        if (json != null && json.getBoolean("flag")) {
            // A deletion sets both flags so the caller refreshes its list and its unread state.
            unreadChanged = true;
            deleted = true;
            // deletePos keeps the original index because currentPosition may be decremented before
            // the removal.
            int deletePos = currentPosition;
            // A one-item list is emptied and the screen closes, since nothing is left to show.
            if (currentPosition == 0 && currentPosition == (feedbackList.size() - 1)) {
                feedbackList.remove(deletePos);
                goBack();
            } else {
                // With 3 entries and currentPosition 2, the position drops to 1 and index 2 is
                // removed, leaving the previous entry current. With currentPosition 0, index 0 is
                // removed and the old index 1 slides into position 0.
                if (currentPosition > 0 && currentPosition == (feedbackList.size() - 1)) {
                    currentPosition--;
                }
                feedbackList.remove(deletePos);
                // The entry now at currentPosition is marked read, as onPageSelected does, and the
                // header is redrawn for it.
                feedbackList.get(currentPosition).setRead(true);
                pagerAdapter.notifyDataSetChanged();
                idView.setText(String.format(getString(R.string.feedback_id), feedbackList.get(currentPosition).getNo()));
                timeView.setText(feedbackList.get(currentPosition).getTime());
                ToastUtils.showToast(getString(R.string.remove_tips));
            }
        }
    }

    /**
     * 显示小记列表
     **/
    public void loadNotes(boolean showProgress) {
        // true comes from the add-note button and false from pull-to-refresh. It is passed on as 1
        // or 0 so the reply either opens the dialog or updates the open one.
        if (showProgress)
            progressBar.setVisibility(View.VISIBLE);

        Map<String, String> map = new HashMap<String, String>();
        map.put("FRFBID", feedbackList.get(currentPosition).getId());

        // Notes are requested from the same endpoint as loadFeedback and come inside the entry's
        // data.
        FormRequest request = new FormRequest("handleGetFormFeedback.php", JsonUtils.toJson(map),
                new FeedbackDetailCallback(FeedbackDetailActivity.this, loadNotesCode, showProgress ? 1 : 0),
                this);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * 添加小记完成或者加载完成全部小记
     **/
    @SuppressWarnings("rawtypes")
    public void handleNotesLoaded(JSONObject json, int showProgress) throws JSONException {
        // The progress bar is hidden on every reply, including failures.
        progressBar.setVisibility(View.INVISIBLE);
        if (json != null && json.getBoolean("flag")) {
            // noteList is cleared only on success, so a failed reload keeps the notes already
            // shown.
            noteList.clear();
            JSONObject feedback = json.getJSONObject("data").getJSONObject("0");
            // A noteNum of "0" leaves the list empty; otherwise the note field fills noteList with
            // string maps.
            if (!feedback.get("noteNum").equals("0")) {
                // 获取小记信息
                JsonUtils.fillList(noteList, feedback.get("note"),
                        new TypeToken<Map<String, String>>() {
                        });
            }
        }

        // showProgress 1 is the manual tap from the add note button, which opens the dialog. Other
        // values come from pull-to-refresh and reuse the views the dialog already created.
        if (showProgress == 1) {
            // 手动点击触发事件
            showNotesDialog(noteList, json);
        } else {
            // These views exist only after showNotesDialog has run. noteAdapter wraps this same
            // noteList, so notifying it shows the refilled contents.
            emptyView.setVisibility(noteList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            noteAdapter.notifyDataSetChanged();
            noteListView.stopRefresh();
        }

    }

    /**
     * 显示小记列表对话框
     **/
    public void showNotesDialog(List<Map<String, String>> list, JSONObject json) {
        View v = LayoutInflater.from(this).inflate(R.layout.feedback_note, null);
        // The notes view is half the screen height.
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtils.getScreenHeight() / 2));
        noteListView = (RefreshListView) v.findViewById(R.id.note_list);
        noteListView.setPullLoadEnable(false);
        noteListView.setPullRefreshEnable(true);
        // Pull-to-refresh on this list reaches onRefresh, which reloads notes without the progress
        // bar.
        noteListView.setRefreshListViewListener(this);

        final ImageButton sendButton = (ImageButton) v.findViewById(R.id.send_note_btn);
        // The send button's click goes to this activity's onClick, which calls sendNote.
        sendButton.setOnClickListener(this);
        noteEditText = (EditText) v.findViewById(R.id.note_content);
        noteEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, which matches the trim check in sendNote.
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(s.toString().trim()))
                    sendButton.setBackgroundResource(R.drawable.send_btn_normal);
                else
                    sendButton.setBackgroundResource(R.drawable.send_btn_focus);
            }
        });

        emptyView = (EmptyDataView) v.findViewById(R.id.empty_data_layout);
        if (list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setEmptyVisibility(json);
        }

        // Each note map's name, time and text values fill the matching views of a row.
        noteAdapter = new SimpleAdapter(this, list,
                R.layout.feedback_note_list_item, new String[]{"name", "time", "text"},
                new int[]{R.id.note_name, R.id.note_time, R.id.note_content});
        noteListView.setAdapter(noteAdapter);
        noteListView.setPadding(AndroidUtils.dpToPx(5), 0, AndroidUtils.dpToPx(5), AndroidUtils.dpToPx(5));

        BottomDialogFragment dialog = BottomDialogFragment.newInstance(getString(R.string.feedback_note));
        // Each call builds new views and replaces the note fields, so later refreshes update the
        // newest dialog.
        dialog.setCustomView(v);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * 添加小记
     **/
    public void sendNote() {
        Map<String, String> map = new HashMap<String, String>();
        // Text is trimmed both for the empty check and for sending, so spaces alone are refused
        // with a toast.
        if (TextUtils.isEmpty(noteEditText.getText().toString().trim()))
            ToastUtils.showToast(R.string.no_content_tips);
        else {
            AndroidUtils.hideKeyboard(noteEditText);
            map.put("FRFBID", feedbackList.get(currentPosition).getId());
            map.put("VALUE", noteEditText.getText().toString().trim());

            FormRequest request = new FormRequest("handleNoteFormFeedback.php", JsonUtils.toJson(map),
                    new FeedbackDetailCallback(FeedbackDetailActivity.this, sendNoteCode, -1),
                    this);
            RequestManager.getInstance().addRequest(request);
        }

    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        // A refresh skips the progress bar and updates the open dialog in place.
        loadNotes(false);
    }

    /**
     * 提交小记结果返回
     **/
    public void handleNoteAdded(JSONObject json) throws JSONException {
        // A null reply shows nothing, and a false flag shows the failure toast.
        if (json != null) {
            if (json.getBoolean("flag")) {
                noteEditText.setText("");
                ToastUtils.showToast(R.string.add_note_success_tips);
                // This triggers the note list's refresh, which reaches onRefresh through the
                // listener set in showNotesDialog.
                noteListView.smoothRefresh();
            } else {
                ToastUtils.showToast(R.string.add_note_failed_tips);
            }

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Runs on every page change, and once by hand for position 0 from initFeedbackViews.
     */
    @Override
    public void onPageSelected(int position) {
        LogUtils.debug("selected :" + position);
        // Opening an unread entry marks it read locally and flags the change for goBack.
        if (!feedbackList.get(position).isRead()) {
            // 未读反馈数据则设置为已读
            unreadChanged = true;
            feedbackList.get(position).setRead(true);
        }
        idView.setText(String.format(getString(R.string.feedback_id), feedbackList.get(position).getNo()));
        timeView.setText(feedbackList.get(position).getTime());
        // Stored so the operation, note and delete handlers act on the entry on screen.
        currentPosition = position;

        // The first selection loads no URL. Every later one loads UrlConfig.vfUrl plus the entry
        // id into that page's WebView.
        if (firstPageSelect) {
            firstPageSelect = false;
        } else {
            currentWebView = webViews.get(position);
            String url = UrlConfig.vfUrl + feedbackList.get(position).getId();
            currentWebView.loadUrl(url);
        }
    }
}
