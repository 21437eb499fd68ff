/*
 * Shows a three-page introduction: a swipeable image pager, a caption and a dot indicator that
 * follow the selected page, and a start button shown only on the last page. initData fills the
 * image, caption and dot arrays before initViews builds the pager. onPageSelected indexes all
 * three arrays by the same position, so they must keep the same length. Pressing start either just
 * closes the screen when it was opened from the sliding menu, or records the guide as seen for
 * this app version and moves on to login or home.
 */
package com.ralrebex.mikecrm.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.PrefsUtils;
import com.ralrebex.mikecrm.home.HomeActivity;

public class GuideActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private boolean fromSlidingMenu = false;

	// 用于显示引导页的viewPager
	private ViewPager viewPager = null;
	// 引导页广告词
	private TextView descriptionView = null;
	// 底部圆点指示控件
	private ImageView radioView = null;
	// 引导页开始按钮
	private Button startButton = null;
	// 引导页图片集合
	int[] guideImages = null;
	// 引导页广告词集合
	private int[] descriptionTexts = null;
	// 底部圆点指示资源数组
	private int[] radioImages = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		initData();
		initViews();
	}

	public void initData() {
		// 初始化引导页图片集合
		guideImages = new int[] { R.drawable.guide_1, R.drawable.guide_2,
				R.drawable.guide_3 };
		descriptionTexts = new int[] { R.string.guide_description_1,
				R.string.guide_description_2, R.string.guide_description_3 };
		radioImages = new int[] { R.drawable.guide_radio_1,
				R.drawable.guide_radio_2, R.drawable.guide_radio_3 };
		// Without the from_sliding_menu extra this stays false, so the start button goes through
		// enterApp.
		fromSlidingMenu = getIntent()
				.getBooleanExtra("from_sliding_menu", false);
	}

	public void initViews() {
		startButton = (Button) findViewById(R.id.start_btn);
		startButton.setOnClickListener(this);

		descriptionView = (TextView) findViewById(R.id.guide_des);
		// The first caption and dot are set here because the pager does not report the initial
		// page through onPageSelected.
		descriptionView.setText(R.string.guide_description_1);
		radioView = (ImageView) findViewById(R.id.guide_radio);
		radioView.setImageResource(R.drawable.guide_radio_1);

		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(GuideActivity.this);
				imageView.setBackgroundResource(guideImages[position]);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				// initData fills guideImages before this adapter is set, so the null branch only
				// covers an earlier call.
				return guideImages == null ? 0 : guideImages.length;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

		});
	}

	public void enterApp() {
		// The key includes the version name, so the stored false value applies only to the current
		// version.
		PrefsUtils.putBoolean("first_start_app"
				+ AndroidUtils.getAppVersionName(this), false);
		Intent intent = new Intent();
		// The user goes to LoginActivity unless both a stored account and a stored password exist.
		// If either is missing, login is shown.
		if (PrefsUtils.getString("account", null) == null || PrefsUtils.getString("password", null)==null) {
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			intent.setClass(this, HomeActivity.class);
			startActivity(intent);
		}
		// The guide is finished in both branches, so back does not return to it.
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.start_btn:
			if (fromSlidingMenu) {
				finish();
			} else {
				enterApp();
			}
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		radioView.setImageResource(radioImages[position]);
		descriptionView.setText(descriptionTexts[position]);
		// Only the last page, index 2 with three images, shows the start button with its entry
		// animation. Any other page hides it again, so swiping back makes it disappear.
		if (position == (guideImages.length - 1)) {
			startButton.setVisibility(View.VISIBLE);
			startButton.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.guide_start_btn_in));
		} else {
			startButton.setVisibility(View.INVISIBLE);
		}
	}

}
