package com.ralrebex.mikecrm.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.net.ResponseCallback;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.DateUtils;
import com.ralrebex.mikecrm.util.PrefsUtils;
import com.ralrebex.mikecrm.util.ToastUtils;
import com.ralrebex.mikecrm.view.ProgressDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback screen. It prefills the stored name, account and phone, requires name and content to be
 * non-blank, then posts the filled template to handleAddFormFeedback.php.
 */
public class FeedbackActivity extends FragmentActivity implements
		TextWatcher, View.OnClickListener {
	private TextView nameRequiredText = null;
	private TextView contentRequiredText = null;
	private EditText nameEdit = null;
	private EditText emailEdit = null;
	private EditText phoneEdit = null;
	private EditText contentEdit = null;
	private Button submitButton = null;
	ProgressDialogFragment progressDialog = null;

	private ImageButton backButton = null;
	private TextView titleText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initViews();
		fillUserInfo();
	}

	protected void initViews() {
		nameRequiredText = (TextView) findViewById(R.id.name_required_tv);
		contentRequiredText = (TextView) findViewById(R.id.content_required_tv);
		nameEdit = (EditText) findViewById(R.id.feedback_name);
		nameEdit.addTextChangedListener(this);
		emailEdit = (EditText) findViewById(R.id.feedback_email);
		phoneEdit = (EditText) findViewById(R.id.feedback_phone);
		contentEdit = (EditText) findViewById(R.id.feedback_content);
		contentEdit.addTextChangedListener(this);
		submitButton = (Button) findViewById(R.id.submit_feedback);
		submitButton.setOnClickListener(this);
		// This light blue marks submit as not ready; afterTextChanged switches it to white once
		// both required fields have text.
		submitButton.setTextColor(Color.rgb(154, 192, 228));

		backButton = (ImageButton) findViewById(R.id.top_left_btn);
		backButton.setBackgroundResource(R.drawable.back_btn);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.top_center_title);
		titleText.setText(R.string.submit_feedback);

	}

	public void fillUserInfo() {
		// A missing pref yields null, which setText shows as an empty field.
		String name = PrefsUtils.getString("user_name", null);
		String email = PrefsUtils.getString("account", null);
		String phone = AndroidUtils.getPhoneNumber(this);
		nameEdit.setText(name);
		emailEdit.setText(email);
		phoneEdit.setText(phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_feedback:
			submitFeedback();
			break;
		case R.id.top_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Both fields are always checked, so each required marker reflects its own field.
	 */
	protected void submitFeedback() {
		boolean empty = false;
		// The text is trimmed first, so whitespace-only input counts as empty.
		if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
			nameRequiredText.setVisibility(View.VISIBLE);
			empty = true;
		} else
			nameRequiredText.setVisibility(View.INVISIBLE);
		if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
			contentRequiredText.setVisibility(View.VISIBLE);
			empty = true;
		} else
			contentRequiredText.setVisibility(View.INVISIBLE);

		if (empty) {
			ToastUtils.showToast(R.string.mandatory_fields_no_empty);
		} else {
			JSONObject body = null;
			try {
				// A new JSONObject is parsed from formTemplate on every submit, so the EMAIL and
				// MOBILE appends never pile up across attempts.
				body = new JSONObject(formTemplate);
				// Components "0" to "3" are name, email, phone and content, in that order; these
				// keys must match the template.
				body.getJSONObject("TEMPLATE").getJSONObject("component")
						.getJSONObject("0").put("value",
								nameEdit.getText().toString().trim());
				body.getJSONObject("TEMPLATE").getJSONObject("component")
						.getJSONObject("1").put("value",
								emailEdit.getText().toString().trim());
				body.getJSONObject("TEMPLATE").getJSONObject("component")
						.getJSONObject("2").put("value",
								phoneEdit.getText().toString().trim());
				body.getJSONObject("TEMPLATE").getJSONObject("component")
						.getJSONObject("3").put("value",
								contentEdit.getText().toString().trim());
				// LEGEND is the full lowercase pinyin and the lowercase initials of the name,
				// joined by ";".
				body.getJSONObject("TEMPLATE").getJSONObject("contact")
						.put("LEGEND",
								DateUtils.getPinyinLower(nameEdit.getText()
										.toString().trim())
										+ ";"
										+ DateUtils
												.getPinyinInitialsLower(nameEdit
														.getText().toString()
														.trim()));
				body.getJSONObject("TEMPLATE").getJSONObject("contact")
						.put("NAME",
								nameEdit.getText().toString().trim());
				// Email and phone are appended even when empty, which gives arrays like [""].
				body.getJSONObject("TEMPLATE")
						.getJSONObject("contact").getJSONArray("EMAIL")
						.put(emailEdit.getText().toString().trim());
				body.getJSONObject("TEMPLATE").getJSONObject("contact")
						.getJSONArray("MOBILE")
						.put(phoneEdit.getText().toString().trim());
			} catch (JSONException e) {
				e.printStackTrace();
				// Any missing key leaves body null, so nothing is sent apart from the printed stack
				// trace.
				body = null;
			}
			if (body != null) {
				// Shown before the request is queued; onFinish dismisses it.
				progressDialog = ProgressDialogFragment.showDialog(this,
						R.string.submit_feedback);
				FormRequest submitFeedBack = new FormRequest(
						"handleAddFormFeedback.php", body.toString(),
						new ResponseCallback() {
							// Stays null if onSuccess is never called; onSubmitResult then does
							// nothing and the form stays open.
							JSONObject result = null;

							@Override
							public void onSuccess(JSONObject obj) {
								result = obj;
							}

							@Override
							public void onFinish() throws JSONException {
								onSubmitResult(result);
								// Runs after onSubmitResult, whether or not the submit succeeded.
								progressDialog.dismiss();
							}
						}, FeedbackActivity.this);
				RequestManager.getInstance().addRequest(submitFeedBack);
			}
		}
	}

	/**
	 * Only a reply with flag true shows the success toast and closes the screen. A null or failed
	 * reply leaves the form open for another try.
	 */
	public void onSubmitResult(JSONObject obj) throws JSONException {
		if (obj != null && obj.getBoolean("flag")) {
			ToastUtils.showToast(R.string.submit_feedback_success_tips);
			finish();
		}
	}

	/**
	 * Request body template. submitFeedback overwrites the four component values and the contact
	 * NAME and LEGEND, and appends to EMAIL and MOBILE. Everything else is sent as written here.
	 */
	private String formTemplate = "{\"FORMTOKEN\":\"YOUR_FORM_TOKEN\",\"TEMPLATE\":{\"form\":{\"title\":\"\","
			+ "\"logo\":\"\",\"subtitle\":\"\",\"sn\":\"\",\"order\":\"\",\"paymenttype\":\"\"},"
			+ "\"component\":{\"0\":{\"name\":\"basic_name\",\"id\":\"com2\",\"title\":\"怎么称呼：\","
			+ "\"required\":true,\"instruct\":\"\",\"value\":\"张三\",\"size\":\"input medium\",\"need\":true}"
			+ ",\"1\":{\"name\":\"basic_email\",\"id\":\"com3\",\"title\":\"Email地址：\""
			+ ",\"required\":false,\"instruct\":\"\",\"value\":\"user@mail.example\","
			+ "\"size\":\"input medium\",\"need\":true},\"2\":{\"name\":\"basic_mobile\",\"id\":\"com4\""
			+ ",\"title\":\"联系电话（更快地解决问题）：\",\"required\":false,\"instruct\":\"\",\"value\":\"00000000000\","
			+ "\"size\":\"input medium\",\"need\":true},\"3\":{\"name\":\"id_multiple\",\"id\":\"com5\","
			+ "\"title\":\"写下你的反馈或建议：\",\"required\":true,\"instruct\":\"\",\"value\":\"Test\","
			+ "\"size\":\"textarea medium\",\"need\":true}},\"sendMail\":true,\"sendToEmail\":"
			+ "\"dev@feedback.example;service@feedback.example;support@feedback.example\",\"sendToName\":\"反馈中心\","
			+ "\"contact\":{\"NAME\":\"张三\",\"LEGEND\":\"zhangsan;zs\",\"GENDER\":\"\",\"BIRTHDAY\":\"\","
			+ "\"EMAIL\":[],\"COMPANY\":\"\",\"CITY\":\"\",\"JOB\":\"\",\"WEBSITE\":\"\",\"ADDRESS\":\"\","
			+ "\"FAX\":[],\"MOBILE\":[],\"PHONE\":[],\"WEIXIN\":[],\"QQ\":[],\"FLAGS\":[],\"GROUPS\":\"12451\"}},\"INFO\":\"\"}";

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shared by the name and content fields; s is whichever one changed. Clearing either field
		// restores the light blue, and white needs both fields non-blank.
		if (!TextUtils.isEmpty(s.toString().trim())) {
			if (!TextUtils.isEmpty(nameEdit.getText().toString().trim())
					&& !TextUtils.isEmpty(contentEdit.getText().toString()
							.trim()))
				submitButton.setTextColor(getResources().getColor(R.color.white));
		} else
			submitButton.setTextColor(Color.rgb(154, 192, 228));
	}
}
