/*
 * Shows a four-page settings guide in the app's own ViewPager. A swipe hint is visible only on the
 * first page, and a back-home button appears with an animation on the last page. All page
 * ImageViews are built up front in initViews and are attached and detached by the adapter, not
 * recreated. Once the first arrow image is laid out, its bounds are copied into the arrow fields
 * and GuideScrollRunnable is posted, and onDestroy removes it. The button brings HomeActivity to
 * the top, reusing it if it is already in the task, and closes the guide.
 */
package com.ralrebex.mikecrm.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.util.LogUtils;
import com.ralrebex.mikecrm.home.HomeActivity;
import com.ralrebex.mikecrm.view.PageChangeListener;
import com.ralrebex.mikecrm.view.PageWidthPagerAdapter;
import com.ralrebex.mikecrm.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class NewGuideActivity extends FragmentActivity implements
		View.OnClickListener, PageChangeListener {

	private ViewPager viewPager = null;

	private Button backHomeButton = null;

	private int[] guideImageIds = null;

	private View swipeLayout = null;

	ImageView arrowView1 = null;
	ImageView arrowView2 = null;
	ImageView arrowView3 = null;

	/**
	 * These hold the arrow geometry in pixels relative to its parent. The layout listener fills
	 * them, and they all stay 0 until the first layout pass.
	 */
	int arrowLeft = 0;
	int arrowRight = 0;
	int arrowTop = 0;
	int arrowY = 0;
	int arrowHeight = 0;

	/**
	 * The runnable is created with this activity but is only posted once the arrow has been
	 * measured.
	 */
	GuideScrollRunnable arrowRunnable = new GuideScrollRunnable(this);

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_guide);
		initViews();
		swipeLayout = findViewById(R.id.swipe_layout);
		arrowView1 = (ImageView) findViewById(R.id.guide_arrow_1);
		arrowView2 = (ImageView) findViewById(R.id.guide_arrow_2);
		arrowView3 = (ImageView) findViewById(R.id.guide_arrow_3);
		// The bounds are read in a global layout listener because before layout getLeft, getTop
		// and getHeight return 0. The listener removes itself, so the values are captured and the
		// runnable posted only once.
		arrowView1.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						arrowLeft = arrowView1.getLeft();
						arrowHeight = arrowView1.getHeight();
						arrowRight = arrowView1.getRight();
						arrowTop = arrowView1.getTop();
						arrowY = arrowTop;
						arrowView1.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						handler.post(arrowRunnable);
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This drops any pending run of arrowRunnable so it does not execute after the activity is
		// destroyed.
		if (handler != null && arrowRunnable != null) {
			LogUtils.debug("removeCallbacks");
			handler.removeCallbacks(arrowRunnable);
		}
	}

	public void initViews() {
		guideImageIds = new int[] { R.drawable.new_guide_setting_1,
				R.drawable.new_guide_setting_2, R.drawable.new_guide_setting_3,
				R.drawable.new_guide_setting_4 };
		// Each page object is its own ImageView, which is why isViewFromObject compares by
		// identity.
		final List<ImageView> list = new ArrayList<ImageView>();
		for (int i = 0; i < guideImageIds.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(guideImageIds[i]);
			list.add(imageView);
		}
		backHomeButton = (Button) findViewById(R.id.back_home);
		backHomeButton.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(new PageWidthPagerAdapter() {

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same ImageView is reused for a position each time. destroyItem detaches it
				// first, because adding a view that still has a parent throws.
				container.addView(list.get(position));
				return list.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object obj) {
				container.removeView((View) obj);
			}
		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The last page is index 3, since there are four images.
		if (position == (guideImageIds.length - 1)) {
			backHomeButton.setVisibility(View.VISIBLE);
			backHomeButton.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.guide_start_btn_in));
		} else {
			backHomeButton.setVisibility(View.INVISIBLE);
		}
		// The swipe hint shows only on page 0 and is hidden as soon as another page is selected.
		if (position == 0) {
			swipeLayout.setVisibility(View.VISIBLE);
		} else {
			swipeLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View view) {
		// The clicked view is not checked. backHomeButton is the only view that registers this
		// listener.
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

}
