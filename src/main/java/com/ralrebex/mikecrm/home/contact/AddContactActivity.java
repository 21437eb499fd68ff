/*
 * Screen for adding a contact: fixed fields for name, gender, city, company, job, number and
 * email, plus extra rows the user picks from a bottom menu. Picked rows are inserted into
 * dynamicLayout in grouped order. The menu lives in two parallel lists, extraItems and
 * extraItemMaps, and each added row is recorded in selectedItems with its type and input view.
 * Labels are chosen in a separate dialog, kept in contactLabels and shown as one text row at the
 * end of the layout. submit reads everything back into a JSON request for handleAddContact.php,
 * and onSubmitResult closes the screen when the reply's flag is true.
 */
package com.ralrebex.mikecrm.home.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.home.EditLabelAdapter;
import com.ralrebex.mikecrm.home.SpinnerArraryAdapter;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.DateUtils;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.ToastUtils;
import com.ralrebex.mikecrm.view.BottomDialogFragment;
import com.ralrebex.mikecrm.view.CancelClickListener;
import com.ralrebex.mikecrm.view.DismissListener;
import com.ralrebex.mikecrm.view.NormalDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for its own buttons and rows, and as touch listener for the city field.
 */
public class AddContactActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {

    private EditText nameEdit = null;
    private Spinner sexSpinner = null;
    private EditText cityEdit = null;
    private EditText companyEdit = null;
    private EditText jobEdit = null;
    private EditText numberEdit = null;
    private EditText emailEdit = null;
    private LinearLayout extraLayout = null;
    LinearLayout dynamicLayout = null;
    ProgressBar progressBar = null;
    
    /**
     * Names of the extra menu entries, kept index for index with extraItemMaps; an entry is
     * removed from both at once.
     */
    List<String> extraItems = null;
    private TypedArray extraIcons = null;
    private TypedArray extraBigIcons = null;
    
    /**
     * Labels from the edit dialog. Null means no label row exists; non-null means the label row is
     * the last child of dynamicLayout.
     */
    List<Map<String, String>> contactLabels = null;
    /**
     * Menu entries with keys extra_type, extra_icon and extra_big_icon. The position passed to
     * addExtraView and showEditLabelDialog indexes this list.
     */
    List<HashMap<String, Object>> extraItemMaps = null;
    /**
     * One map per added row: extra_type plus view_object, the TextView or EditText that submit
     * reads. Created on the first added row.
     */
    List<HashMap<String, Object>> selectedItems = null;
    
    // Insertion positions in dynamicLayout for each group of extra fields
    private int phoneIndex = 1;
    /**
     * Together these keep the groups in order phone, email, IM, then the rest: phoneIndex <=
     * emailIndex <= otherIndex <= websiteIndex. Each insert raises its own index and every later
     * one. For example, adding a mobile phone on a fresh screen inserts at 1 and moves the four
     * indices to 2, 3, 3, 3. The label row is appended, not inserted, so it stays last.
     */
    private int otherIndex = 2;
    private int emailIndex = 2;
    private int websiteIndex = 2;
    
    /**
     * Sent as CITY; it stays "0" until a city is returned from SearchCityActivity.
     */
    private String cityId = "0";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_contact);
        
        initViews();
    }

    /**
     * Builds the menu data first, then looks up the views. It needs setContentView to have run.
     */
    protected void initViews() {
        // The three arrays are read by the same index, so entry i of each describes the same extra
        // type.
        String[] extras = getResources().getStringArray(R.array.add_contact_extra_item);
        extraItems = new ArrayList<String>(Arrays.asList(extras));
        extraIcons = getResources().obtainTypedArray(R.array.add_contact_extra_icon);
        extraBigIcons = getResources().obtainTypedArray(R.array.add_contact_extra_big_icon);
        
        initExtraItems();
        
        ImageButton topLeftBtn = (ImageButton) findViewById(R.id.top_left_btn);
        topLeftBtn.setOnClickListener(this);
        topLeftBtn.setBackgroundResource(R.drawable.back_btn);
        
        // The right-hand action is the "done" text rather than the image button, and taps go to
        // the whole top_right_layout.
        ImageButton topRightBtn = (ImageButton) findViewById(R.id.top_right_btn);
        topRightBtn.setVisibility(View.GONE);
        
        TextView topRightTv = (TextView) findViewById(R.id.top_right_btn_des);
        topRightTv.setVisibility(View.VISIBLE);
        topRightTv.setText(R.string.done);
        findViewById(R.id.top_right_layout).setOnClickListener(this);
        
        progressBar = (ProgressBar) findViewById(R.id.center_progress); 

        dynamicLayout = (LinearLayout) findViewById(R.id.add_dynamic_layout);
        extraLayout = (LinearLayout) findViewById(R.id.add_extra_layout);
        extraLayout.setOnClickListener(this);
        
        nameEdit = (EditText) findViewById(R.id.add_contact_name);
        sexSpinner = (Spinner) findViewById(R.id.add_contact_sex);
        cityEdit = (EditText) findViewById(R.id.add_contact_city);
        // The city cannot be typed; a touch opens the city search instead (see onTouch).
        AndroidUtils.disableInput(cityEdit);
        cityEdit.setOnTouchListener(this);
        companyEdit = (EditText) findViewById(R.id.add_contact_company);
        jobEdit = (EditText) findViewById(R.id.add_contact_job);
        numberEdit = (EditText) findViewById(R.id.add_contact_number);
        emailEdit = (EditText) findViewById(R.id.add_contact_email);
        
        initSexSpinner();
    }

    /**
     * Copies each icon's resource id into the map now, so the TypedArrays are no longer read
     * afterwards. A missing id becomes -1.
     */
    public void initExtraItems() {
        extraItemMaps = new ArrayList<HashMap<String, Object>>();
        for(int i = 0; i < extraItems.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            
            map.put("extra_type", extraItems.get(i));
            map.put("extra_icon", extraIcons.getResourceId(i, -1));
            map.put("extra_big_icon", extraBigIcons.getResourceId(i, -1));
            
            extraItemMaps.add(map);
        }
    }
    
    /**
     * The blank third choice stands for no gender: submit turns anything other than male or female
     * into an empty string.
     */
    public void initSexSpinner() {
        String[] sexes = { getString(R.string.male), getString(R.string.female), "" };
        
        SpinnerArraryAdapter adapter = new SpinnerArraryAdapter(this, android.R.layout.simple_spinner_item, Arrays.asList(sexes));
        adapter.setUseHighlight(false);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(adapter);
        sexSpinner.setSelection(adapter.getCount());
    }
    
    /**
     * Request code 1 is the city search started from onTouch. A cancelled search leaves both the
     * city text and cityId unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);  
        
        switch (requestCode) {
        case 1:
            if(resultCode == RESULT_OK) {
                // data is read only on RESULT_OK.
                cityEdit.setText(data.getStringExtra("city_name"));
                cityId = data.getStringExtra("city_id");
            }
            break;

        default:
            break;
        }
    }
    
    @Override
    public void onClick(View v) {
        // The label row is a LinearLayout with no id assigned here, so its clicks reach the
        // default branch.
        switch(v.getId()) {
        case R.id.top_left_btn:
            finish();
            break;
        case R.id.add_extra_layout:
            showExtraDialog();
            break;
        case R.id.top_right_layout:
            // The progress bar also works as a busy flag: submit makes it visible, and taps on
            // "done" do nothing while it shows.
            if(progressBar.getVisibility() == View.INVISIBLE) {
                submit();
            }
            break;
        default:
            // Position -1 never adds a row: the label row exists only once contactLabels is set,
            // so the dialog takes the branch that updates the existing row.
            showEditLabelDialog(-1);
            break;
        }        
    }
    
    /**
     * Rebuilds the bottom menu from extraItemMaps on every call, so single-use entries removed by
     * addExtraView no longer appear. which is an index into extraItemMaps.
     */
    public void showExtraDialog() {
        BottomDialogFragment dialog = BottomDialogFragment.newInstance(null);
        dialog.populateTable(this, extraItemMaps);
        dialog.setClickListener(new CancelClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A label entry opens the label editor first; its row is added only after labels
                // are chosen.
                if(extraItemMaps.get(which).get("extra_type").equals(getString(R.string.label))) {
                    showEditLabelDialog(which);
                }else {
                    addExtraView(which, null);
                }
            }
            
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    
    /**
     * Shows the labels in a list dialog. The adapter starts from contactLabels when present, and
     * the screen changes only when the dialog is dismissed.
     */
    public void showEditLabelDialog(final int position) {
        ListView labelListView = new ListView(this);
        final NormalDialogFragment dialog = NormalDialogFragment.newInstance(getString(R.string.edit_info));
        labelListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A cache colour hint of 0 keeps the list background transparent while it scrolls.
        labelListView.setCacheColorHint(0);
        labelListView.setDivider(new ColorDrawable(getResources().getColor(R.color.horizontal_separator_line_color)));
        labelListView.setDividerHeight(1);
        
        final EditLabelAdapter adapter = new EditLabelAdapter(this, R.layout.edit_label_dialog_item, 3);
        if(contactLabels != null) {
            adapter.setLabels(contactLabels);
        }
        labelListView.setAdapter(adapter);
        adapter.setDialogFragment(dialog);
        // Starts at the last row and keeps scrolling to the end as rows are added.
        labelListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        labelListView.setSelection(adapter.getCount() - 1);
        // Above five rows, the height is fixed at two thirds of the screen with integer division.
        // For example, 1280 px gives 1280 / 3 * 2 = 852.
        if(adapter.getCount() > 5) {
            dialog.setDialogHeight(AndroidUtils.getScreenHeight() / 3 * 2);
        }
        // getDimension returns pixels, and setDialogWidthMargin takes the value after pxToDp.
        dialog.setDialogWidthMargin(AndroidUtils.pxToDp((int) getResources().getDimension(R.dimen.custom_dialog_min_margin)));
        dialog.setContentView(labelListView);
        
        dialog.setDismissListener(new DismissListener() {

            @Override
            public void onDismiss(DialogInterface dInterface) {
                // With one adapter row and earlier labels present, the label row is undone. The
                // last child is removed, the label entry returns to the menu with the tag icons,
                // and its selectedItems record is deleted.
                if(adapter.getCount() == 1 && contactLabels != null) {
                    View layout = dynamicLayout.getChildAt(dynamicLayout.getChildCount() - 1);
                    dynamicLayout.removeView(layout);
                    // The restored entry is appended to both lists, so it moves to the end of the
                    // menu.
                    extraItems.add(getString(R.string.label));
                    
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("extra_type", getString(R.string.label));
                    map.put("extra_icon", R.drawable.tag_icon);
                    map.put("extra_big_icon", R.drawable.tag_big_icon);
                    extraItemMaps.add(map);
                    
                    // There is at most one label record, because the label entry leaves the menu
                    // once used. Breaking right after the removal stops iteration over the changed
                    // list.
                    for(HashMap<String, Object> item : selectedItems) {
                        if(item.get("extra_type").equals(getString(R.string.label))) {
                            selectedItems.remove(item);
                            break;
                        }
                    }
                    
                    // Back to null, so choosing labels later adds a new row through addExtraView.
                    contactLabels = null;
                    return;
                }
                // A null label list leaves the screen as it was. Otherwise the existing row's
                // second child, after the icon, gets the joined text, or a first choice adds the
                // row.
                if(adapter.getLabels() != null) {
                    if(contactLabels != null) {
                        ViewGroup layout = (ViewGroup) dynamicLayout.getChildAt(dynamicLayout.getChildCount() - 1);
                        TextView textView = (TextView) layout.getChildAt(1);
                        textView.setText(adapter.joinLabels());
                    }else {
                        addExtraView(position, adapter.joinLabels());
                    }
                    // From here on, a non-null contactLabels marks that the label row exists.
                    contactLabels = adapter.getLabels();
                }
            }
            
        });
       
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    
    /**
     * Adds one row for extraItemMaps[position]: an icon, then a text view for labels or an edit
     * field for other types. Label, website, address and remark are removed from both menu lists
     * after use, so each can be added once. Phone, email, IM and any other type stay in the menu
     * and can be added again. Every row ends up in selectedItems with its input view.
     */
    public void addExtraView(int position, String text) {
        if(selectedItems == null) {
            selectedItems = new ArrayList<HashMap<String, Object>>();
        }
        String type = (String) extraItemMaps.get(position).get("extra_type");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("extra_type", type);
        
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = AndroidUtils.dpToPx(10);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        
        ImageView iconView = new ImageView(this);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        // The icon is read before any removal of this entry below.
        iconView.setImageResource((Integer)extraItemMaps.get(position).get("extra_icon"));
        layout.addView(iconView, iconParams);
        
        // Labels get a read-only text that is appended at the end of dynamicLayout, after all
        // indexed rows.
        if(type.equals(getString(R.string.label))) {
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.leftMargin = AndroidUtils.dpToPx(10);
            textParams.gravity = Gravity.CENTER_VERTICAL;
            textView.setTextSize(15);
            textView.setSingleLine(true);
            textView.setTextColor(getResources().getColor(R.color.text_highlight_color));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(text);
            
            layout.addView(textView, textParams);
            
            // Clicking this row reaches the default branch of onClick and reopens the label
            // editor.
            layout.setOnClickListener(this);
            
            map.put("view_object", textView);
            
            lp.topMargin = AndroidUtils.dpToPx(5);
            dynamicLayout.addView(layout, lp);
            // Removed from both lists at the same index, so they stay aligned.
            extraItemMaps.remove(position);
            extraItems.remove(position);
        }else {
            // Every non-label type gets a single-line edit field; the branches below choose its
            // hint and insert position.
            EditText editText = new EditText(this);
            editText.setTextColor(getResources().getColor(R.color.text_highlight_color));
            editText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if(type.equals(getString(R.string.mobile_phone))
                    || type.equals(getString(R.string.telephone))
                    || type.equals(getString(R.string.fax))) {
                editText.setHint(R.string.add_phone_number);
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                // Phone rows go at phoneIndex. The email and IM indices rise by one so they stay
                // behind phones, and websiteIndex rises at the end of the branch.
                dynamicLayout.addView(layout, phoneIndex, lp);
               
                phoneIndex++;
                emailIndex++;
                otherIndex++;
            }else if(type.equals(getString(R.string.email))) {
                dynamicLayout.addView(layout, emailIndex, lp);
                
                emailIndex++;
                otherIndex++;
                // The hint is the "add" text followed by the type name, read from the entry, which
                // is kept.
                editText.setHint(getString(R.string.add) + extraItemMaps.get(position).get("extra_type"));
            }else if(type.equals(getString(R.string.qq))
                    || type.equals(getString(R.string.weibo))
                    || type.equals(getString(R.string.weixin))
                    || type.equals(getString(R.string.msn))) {
                // IM rows go after every email row and before the website group.
                dynamicLayout.addView(layout, otherIndex, lp);
                otherIndex++;
                editText.setHint(getString(R.string.add) + extraItemMaps.get(position).get("extra_type"));
            }else {
                // Website, address and remark set their hint before the entry is removed, because
                // the hint reads the entry at position. Other types get no hint and stay in the
                // menu.
                if(type.equals(getString(R.string.website))
                        || type.equals(getString(R.string.address))
                        || type.equals(getString(R.string.remark))) {
                    editText.setHint(getString(R.string.add) + extraItemMaps.get(position).get("extra_type"));
                    extraItemMaps.remove(position);
                    extraItems.remove(position);
                }
                
                // All remaining types share websiteIndex, after every phone, email and IM row but
                // before the label row.
                dynamicLayout.addView(layout, websiteIndex, lp);
            }
            
            editText.setTextSize(15);
            editText.setSingleLine(true);
            editText.setEllipsize(TextUtils.TruncateAt.END);
            layout.addView(editText);
           
            map.put("view_object", editText);
            
            // Raised for every non-label row, because each inserted row sits at or before
            // websiteIndex.
            websiteIndex++;
            
            editText.requestFocus();
        }
        
        selectedItems.add(map);
    }
    
    /**
     * Checks the name, then turns the fixed fields and every selectedItems row into the request
     * map. Website, address and remark take the row's trimmed text even when it is empty. Empty
     * phone, email and IM rows are skipped; the others become maps with a type code T and value V.
     * The fixed number and email fields are appended after the extra rows.
     */
    public void submit() {
        String name = nameEdit.getText().toString().trim();
        // An empty or blank name stops here with a toast, and nothing is sent.
        if(name.equals("")) {
            ToastUtils.showToast(getString(R.string.name_not_empty));
            return;
        }
        
        String website = "";
        String address = "";
        String remark = "";
        List<Map<String, String>> flags = new ArrayList<Map<String, String>>();
        List<Map<String, String>> ims = new ArrayList<Map<String, String>>();
        List<Map<String, String>> others = new ArrayList<Map<String, String>>();
        
        if(selectedItems != null) {
            for(int i = 0; i < selectedItems.size(); i++) {
                String selectedType = (String) selectedItems.get(i).get("extra_type");
                // Label rows hold a TextView and the rest an EditText; both are read through
                // TextView.
                String value = ((TextView)selectedItems.get(i).get("view_object")).getText().toString().trim();
                
                if(selectedType.equals(getString(R.string.website))) {
                    website = value;
                }else if(selectedType.equals(getString(R.string.address))) {
                    address = value;
                }else if(selectedType.equals(getString(R.string.remark))) {
                    remark = value;
                }else if(selectedType.equals(getString(R.string.label))) {
                    // The label text is split on commas, and each part becomes a flag with its
                    // name N and its lower-case pinyin initials L. For example, "a,b" gives two
                    // flags.
                    String[] labels = value.split(",");
                    for(int j = 0; j < labels.length; j++) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("N", labels[j]);
                        map.put("L", DateUtils.getPinyinInitialsLower(labels[j]));
                        flags.add(map);
                    }
                }else if(selectedType.equals(getString(R.string.email))
                    || selectedType.equals(getString(R.string.mobile_phone))
                    || selectedType.equals(getString(R.string.telephone))
                    || selectedType.equals(getString(R.string.fax))){
                    // Contact codes: mobile 1, telephone 2, fax 3, email 4.
                    if(!value.equals("")) {
                        Map<String, String> map = new HashMap<String, String>();
                        if(selectedType.equals(getString(R.string.email))) {
                            map.put("T", "4");
                        }else if(selectedType.equals(getString(R.string.mobile_phone))) {
                            map.put("T", "1");    
                        }else if(selectedType.equals(getString(R.string.telephone))) {
                            map.put("T", "2");     
                        }else if(selectedType.equals(getString(R.string.fax))) {
                            map.put("T", "3");     
                        }
                        map.put("V", value);
                        others.add(map);
                    }
                }else if(selectedType.equals(getString(R.string.qq))
                    || selectedType.equals(getString(R.string.msn))
                    || selectedType.equals(getString(R.string.weibo))
                    || selectedType.equals(getString(R.string.weixin))) {
                    // IM codes: qq 1, msn 2, weibo 3, weixin 4. These reuse the contact numbers
                    // but go in the separate IMS list.
                    if(!value.equals("")) {
                        Map<String, String> map = new HashMap<String, String>();
                        if(selectedType.equals(getString(R.string.qq))) {
                            map.put("T", "1");
                        }else if(selectedType.equals(getString(R.string.msn))) {
                            map.put("T", "2");    
                        }else if(selectedType.equals(getString(R.string.weibo))) {
                            map.put("T", "3");     
                        }else if(selectedType.equals(getString(R.string.weixin))) {
                            map.put("T", "4");     
                        }
                        map.put("V", value);
                        ims.add(map);
                    }
                }
            }
        }
        
        Map<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("NAME", name);
        // LEGEND joins the lower-case pinyin of the name and its initials with a semicolon.
        requestMap.put("LEGEND", DateUtils.getPinyinLower(name) + ";" + DateUtils.getPinyinInitialsLower(name));
        
        String sex = "";
        // Any other spinner value, including the blank choice, leaves the gender empty.
        if(sexSpinner.getSelectedItem().equals(getString(R.string.male))) {
            sex = "M";
        }else if(sexSpinner.getSelectedItem().equals(getString(R.string.female))) {
            sex = "F";
        }
        
        // The fixed number field uses code 1, like an extra mobile row, and is added after the
        // extra rows; the email field below uses code 4.
        if(!numberEdit.getText().toString().trim().equals("")) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("T", "1");
            map.put("V", numberEdit.getText().toString().trim());
            others.add(map);
        }
        
        if(!emailEdit.getText().toString().trim().equals("")) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("T", "4");
            map.put("V", emailEdit.getText().toString().trim());
            others.add(map);
        }
        
        requestMap.put("GENDER", sex);
        requestMap.put("CITY", cityId);
        // BIRTHDAY is always sent empty from this screen.
        requestMap.put("BIRTHDAY", "");
        requestMap.put("COMPANY", companyEdit.getText().toString().trim());
        requestMap.put("JOB", jobEdit.getText().toString().trim());
        requestMap.put("WEBSITE", website);
        requestMap.put("ADDRESS", address);
        requestMap.put("NOTE", remark);
        requestMap.put("CONTACTS", others);
        requestMap.put("IMS", ims);
        requestMap.put("FLAGS", flags);
        
        // Marks the request as in flight for the busy check in onClick.
        progressBar.setVisibility(View.VISIBLE);
        
        // JsonUtils serialises the map to JSON, which is posted to handleAddContact.php, and
        // AddContactCallback receives the reply.
        FormRequest request = new FormRequest("handleAddContact.php", 
                JsonUtils.toJson(requestMap), 
                new AddContactCallback(this),
                this);
        RequestManager.getInstance().addRequest(request);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover a destroy before initViews assigned the arrays. Only the copied
        // resource ids are used after initExtraItems, so the arrays can be recycled.
        if(extraIcons != null) {
            extraIcons.recycle();
        }
        if(extraBigIcons != null) {
            extraBigIcons.recycle();
        }
    }

    /**
     * Closes the screen only for a non-null reply whose flag is true. A false flag leaves the form
     * open, and a missing flag makes getBoolean throw JSONException.
     */
    public void onSubmitResult(JSONObject result) throws JSONException {
        if(result != null && result.getBoolean("flag")) {
            ToastUtils.showToast(getString(R.string.add_contact_success_tips));
            finish();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger-up event opens the city search, so one tap starts one search. Returning
        // false lets the field handle the touch as usual.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            Intent intent = new Intent(this, SearchCityActivity.class);
            
            startActivityForResult(intent, 1);
        }
        return false;
    }
}
