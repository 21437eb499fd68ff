/*
 * Lets the user pick device contacts and upload them to the server. onCreate wires the views and
 * starts a ContactSyncManager load behind a progress dialog. The manager calls onContactsLoaded
 * with result 0 and the full list, which goes to ImportContactSortTask. After submitSelected asks
 * it for details of the checked rows, it calls back with 1 or -1 and the detailed contacts, which
 * are posted as MAPPING to handleImportMobileContact.php. handleSyncResponse then stores an upload
 * time per contact id under the contact_sync_time preference, which ImportContactAdapter reads to
 * show each row's last sync time.
 */
package com.ralrebex.mikecrm.home.contact;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.entities.ContactItem;
import com.ralrebex.mikecrm.model.upload.ContactSyncListener;
import com.ralrebex.mikecrm.model.upload.ContactSyncManager;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.DateUtils;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.PrefsUtils;
import com.ralrebex.mikecrm.util.ToastUtils;
import com.ralrebex.mikecrm.view.EmptyDataView;
import com.ralrebex.mikecrm.view.LetterChangeListener;
import com.ralrebex.mikecrm.view.ProgressDialogFragment;
import com.ralrebex.mikecrm.view.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportContactActivity extends FragmentActivity implements View.OnClickListener,
                AdapterView.OnItemClickListener, ContactSyncListener, LetterChangeListener  {

    ListView contactList = null;
    private EmptyDataView emptyDataView = null;

    ProgressDialogFragment progressDialog = null;

    SideBar sideBar = null;
    private TextView sortKeyText = null;

    /**
     * Its checkedStates array is the selection state shared between row clicks and submitSelected.
     */
    ImportContactAdapter adapter = null;

    /**
     * submitSelected maps checked position i to contactItems.get(i), so this list must be in the
     * same order as the adapter's rows.
     */
    List<ContactItem> contactItems = null;
    /**
     * Filled from the checked rows on submit, then replaced by the detailed list from the sync
     * manager; handleSyncResponse stamps the ids held here.
     */
    private List<ContactItem> selectedContacts = null;

    private ContactSyncManager contactUploader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_contact);

        initViews();
        loadContacts();
    }

    public void initViews() {
        selectedContacts = new ArrayList<ContactItem>();

        contactList = (ListView) findViewById(R.id.contact_list);
        contactList.setOnItemClickListener(this);

        sortKeyText = (TextView) findViewById(R.id.center_sort_key);
        sideBar = (SideBar) findViewById(R.id.side_bar);
        sideBar.setTextView(sortKeyText);
        sideBar.setOnTouchingLetterChangedListener(this);

        emptyDataView = (EmptyDataView) findViewById(R.id.empty_data_layout);

        initTopBar();
    }

    public void initTopBar() {
        ImageButton back = (ImageButton) findViewById(R.id.top_left_btn);
        back.setBackgroundResource(R.drawable.back_btn);
        back.setOnClickListener(this);

        ImageButton upload = (ImageButton) findViewById(R.id.top_right_btn);
        upload.setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.top_center_title);
        title.setText(R.string.sync_contact_mike);

        TextView description = (TextView) findViewById(R.id.top_right_btn_des);
        description.setVisibility(View.VISIBLE);
        description.setText(R.string.done);

        findViewById(R.id.top_right_layout).setOnClickListener(this);
    }

    public void loadContacts() {
        // The dialog stays referenced so that later steps can dismiss it or change its text.
        progressDialog = ProgressDialogFragment.showDialog(this, R.string.loading_contact_des);

        contactUploader = new ContactSyncManager(this);
        contactUploader.setListener(this);
        contactUploader.loadContacts();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position with no entry reads as false, so the first click on it checks it.
        adapter.getCheckedStates().put(position, !adapter.getCheckedStates().get(position));
        adapter.notifyDataSetChanged();
    }

    /**
     * A null or empty list has no sort step, so the empty view is shown and the dialog dismissed
     * right here.
     */
    @Override
    public void onContactsLoaded(List<ContactItem> contacts, int result) {
        // 0: the contact list was loaded; 1 or -1: the selected contacts are ready to upload
        if (result == 0) {
            if (contacts != null && !contacts.isEmpty()) {
                new ImportContactSortTask(this).execute(contacts);
            } else {
                emptyDataView.showNoResult();
                progressDialog.dismiss();
            }
        } else if (result == 1 || result == -1) {
            progressDialog.setDescription(R.string.loading_sync_contact);
            // Replacing the selection means handleSyncResponse stamps exactly the contacts that
            // were sent.
            selectedContacts = contacts;

            // The request body is the JSON of a one-key map, MAPPING holding the contact list.
            Map<String, List<ContactItem>> params = new HashMap<String, List<ContactItem>>();
            params.put("MAPPING", selectedContacts);
            FormRequest request = new FormRequest("handleImportMobileContact.php", JsonUtils.toJson(params),
                new ImportContactCallback(this), this);
            RequestManager.getInstance().addRequest(request);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
             // The whole right-hand area and the button both submit.
             case R.id.top_right_layout:
             case R.id.top_right_btn:
                submitSelected();
                break;
             default:
                 break;
        }
    }

    public void submitSelected() {
        // Reuses the loading dialog from loadContacts with a new description and creates one only
        // if none exists.
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance(R.string.loading_contact_detail);
        } else {
            progressDialog.setDescription(getString(R.string.loading_contact_detail));
        }

        // Nothing can be submitted before the contact list has been set.
        if (contactItems == null || contactItems.isEmpty()) {
            return;
        }

        selectedContacts.clear();
        // Because the adapter stored an entry for every position, the array's keys run 0 to
        // size-1, so index i is also row position i.
        for (int i = 0; i < adapter.getCheckedStates().size(); ++i) {
            if (adapter.getCheckedStates().get(i)) {
                selectedContacts.add(contactItems.get(i));
            }
        }
        if (!selectedContacts.isEmpty()) {
            progressDialog.show(getSupportFragmentManager(), "dialog");
            // The detailed contacts come back through onContactsLoaded with result 1 or -1.
            contactUploader.queryContactDetails(selectedContacts);
        } else {
            ToastUtils.showToast(R.string.no_contact_selected);
        }
    }

    /**
     * A null reply does nothing; a false flag only shows the failure toast and keeps the screen
     * open.
     */
    public void handleSyncResponse(JSONObject response) throws JSONException {
        if (response != null) {
            if (response.getBoolean("flag")) {
                ToastUtils.showToast(R.string.sync_contact_success_tips);

                // The stored map is read and merged, so contacts uploaded earlier keep their times
                // and a contact sent again gets its time overwritten.
                Map<String, Long> syncTimes = PrefsUtils.getMap("contact_sync_time",
                    null, new TypeToken<Map<String, Long>>() {});
                if (syncTimes == null) {
                    syncTimes = new HashMap<String, Long>();
                }

                for (int i = 0; i < selectedContacts.size(); ++i) {
                    syncTimes.put(selectedContacts.get(i).getContactId(), System.currentTimeMillis());
                }
                PrefsUtils.putMap("contact_sync_time", syncTimes);

                finish();
            } else {
                ToastUtils.showToast(R.string.sync_contact_failed_tips);
            }
        }
    }

    @Override
    public void onLetterChanged(String sortKey) {
        // The first character of the touched letter is matched against the first character of each
        // row's sort key; -1 means no row starts with it, so the list does not scroll.
        int position = adapter.getPositionForSection(sortKey.charAt(0));
        if (position != -1) {
            contactList.setSelection(position);
        }
    }

    /**
     * Takes the first character of the pinyin initials in upper case; anything outside A to Z, and
     * an empty name, gives "#", so initials starting with "z" give "Z" and ones starting with "3"
     * give "#".
     */
    public String getSortLetter(String name) {
        String letter = "#";
        if (!TextUtils.isEmpty(name)) {
            letter = DateUtils.getPinyinInitials(name).substring(0, 1).toUpperCase(Locale.ROOT);
            if (!letter.matches("[A-Z]")) {
                letter = "#";
            }
        }

        return letter;
    }

}
