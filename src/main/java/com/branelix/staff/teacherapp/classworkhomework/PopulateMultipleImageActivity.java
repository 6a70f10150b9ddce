/*
 * Shows the files stored for one posted activity and student as a swipeable image pager with a row
 * of position dots. onCreate splits the postactivitydetails extra into activity type, activity id
 * and student id. It loads the distinct download URLs for that activity and student from
 * ClassActivityPostsNew and hands them to AdapterImageSlider, which loads each page through Glide.
 * The page listener keeps SelectedPic and the dots in step with the visible page. The zoom button
 * stores that page's URL in preferences before opening SliderImageZoomActivity. Close, back and
 * home return to ClassHomeworkStudentPostActivity with the activity type and id.
 */
package com.branelix.staff.teacherapp.classworkhomework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.branelix.staff.teacherapp.R;

import java.util.ArrayList;

public class PopulateMultipleImageActivity extends AppCompatActivity {

	ViewPager _pager;
	LinearLayout dotsLayout;
	/**
	 * Both fields are static, so they outlive this instance. SelectedPic starts at 0 in onCreate
	 * and then follows onPageSelected.
	 */
	private static String[] array_imgs;
	private static int SelectedPic;
	/**
	 * Set from the intent extra. path holds the URL last sent to the zoom screen.
	 */
	String activity_type, activity_id, student_id,path;
	String postactivitydetails;
	private AdapterImageSlider adapterImageSlider;
	public static final String SLIDER_IMG_URL = "SLIDER_IMG_URL";
	 Button icon_close;

	SQLiteDatabase sql;

	@Override
	protected void onCreate(Bundle savedInstanceState) // This is the first
														// method that
														// is called
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_slider);

		try {
			sql = openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE,
					null);
		} catch (Exception e) {
		}

		try {
			Bundle directdata = getIntent().getExtras();
			if (directdata != null) {
				postactivitydetails = directdata
						.getString("postactivitydetails");

				// For "A~12~7", this gives type "A", id "12" and student "7". With fewer parts,
				// the missing index throws, and the catch leaves that field and any after it null.
				String[] details = postactivitydetails.split("~");
				activity_type = details[0];
				activity_id = details[1];
				student_id = details[2];
			}
		} catch (Exception e) {
		}

		ArrayList<String> strURLs = new ArrayList<String>();

		// group by downloadurl drops duplicate URLs, so each image gets one page.
		String selectUrls = "SELECT downloadurl FROM ClassActivityPostsNew where activity_id=?"
				+ " and student_id=?"
				+ " group by downloadurl";
		Cursor activity = sql.rawQuery(selectUrls,
				new String[]{String.valueOf(activity_id), String.valueOf(student_id)});
		if (activity.moveToFirst()) {
			do {
				strURLs.add(activity.getString(0));
			} while (activity.moveToNext());
		}
		activity.close();

		// Kept in the static field so the zoom listener can index it with SelectedPic.
		array_imgs = strURLs.toArray(new String[strURLs.size()]);
		

		_pager = (ViewPager) findViewById(R.id.pager);
		dotsLayout = (LinearLayout) findViewById(R.id.layout_dots);
		 Button icon_close = (Button) findViewById(R.id.icon_close);
		adapterImageSlider = new AdapterImageSlider(this, array_imgs);
		// The array is the same one the constructor received; the call's effect is
		// notifyDataSetChanged.
		adapterImageSlider.setItems(array_imgs);
		_pager.setAdapter(adapterImageSlider);
		_pager.setCurrentItem(0);
		SelectedPic = 0;
		// One dot per image, with the first one highlighted to match the page shown.
		addBottomDots(dotsLayout, adapterImageSlider.getCount(), 0);

		_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				SelectedPic = position;
				addBottomDots(dotsLayout, adapterImageSlider.getCount(),
						position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		icon_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				overridePendingTransition(0, 0);

				Intent i = new Intent(PopulateMultipleImageActivity.this, ClassHomeworkStudentPostActivity.class);

				// Only type and id go back, as "A~12" for the example above; the student id is not
				// passed on.
				i.putExtra("activityid", activity_type + "~" + activity_id);
				startActivity(i);

				overridePendingTransition(0, 0);

			}

		});
		

		Button icon_zoom = (Button) findViewById(R.id.icon_zoom);

		
		icon_zoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL reaches the zoom screen only through this preference. The Intent carries
				// no extras. With no images there is nothing to zoom.
				if (array_imgs.length == 0) return;
				path = array_imgs[SelectedPic];
				SavesliderimagPreferences(path);
				startActivity(new Intent(PopulateMultipleImageActivity.this, SliderImageZoomActivity.class));
				

			}

		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.animator.trans_right_in,
				R.animator.trans_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {

			finish();
			overridePendingTransition(0, 0);
			Intent i = new Intent(PopulateMultipleImageActivity.this,
					ClassHomeworkStudentPostActivity.class);
			i.putExtra("activityid", activity_type + "~" + activity_id);
			startActivity(i);
			overridePendingTransition(0, 0);

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rebuilds every dot on each call. It removes the old views, adds one grey 25-pixel circle
	 * with 10-pixel margins per item, then tints the dot at current_index blue. With size 0, the
	 * guard skips the tint; otherwise current_index must be below size.
	 */
	private void addBottomDots(LinearLayout layout_dots, int size,
			int current_index) {
		ImageView[] dots = new ImageView[size];
		layout_dots.removeAllViews();
		for (int i = 0; i < dots.length; i++) {
			dots[i] = new ImageView(getApplicationContext());
			int width_height = 25;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(width_height, width_height));
			params.setMargins(10, 10, 10, 10);
			dots[i].setLayoutParams(params);
			dots[i].setImageResource(R.drawable.shape_circle);
			dots[i].setColorFilter(
					ContextCompat.getColor(getApplicationContext(),
							R.color.clr_grey), PorterDuff.Mode.SRC_ATOP);
			layout_dots.addView(dots[i]);
		}

		if (dots.length > 0)
			dots[current_index].setColorFilter(
					ContextCompat.getColor(getApplicationContext(),
							R.color.navi_blue), PorterDuff.Mode.SRC_ATOP);
	}

	public void SavesliderimagPreferences(String path) {
		try {
			SharedPreferences prefs1 = getSharedPreferences(SLIDER_IMG_URL,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs1.edit();
			prefsEditor.putString(SLIDER_IMG_URL, path);
			// commit writes synchronously, so the URL is stored before the zoom activity is
			// started.
			prefsEditor.commit();
		} catch (Exception e) {
		}

	}

	/**
	 * Pages are built from the URL array, one per index, with the inflated view itself used as the
	 * page key.
	 */
	private class AdapterImageSlider extends PagerAdapter {

		private Activity act;
		private String[] items;

		private AdapterImageSlider(Activity activity, String[] items) {
			this.act = activity;
			this.items = items;

		}

		@Override
		public int getCount() {
			return this.items.length;
		}


		public void setItems(String[] items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			LayoutInflater inflater = (LayoutInflater) act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.item_slider_image,
					container, false);
			
	
		ImageView	imageview = (ImageView) view.findViewById(R.id.image);
			// ViewPager also creates neighbouring pages, so several of these non-cancelable
			// dialogs can be open at once, each closed by its own request's listener.
			ProgressDialog pd = new ProgressDialog(
					PopulateMultipleImageActivity.this);
			pd.setMessage("Loading...");
			pd.setCancelable(false);
			pd.show();
		
			try {
				// DiskCacheStrategy.NONE means a page that is recreated downloads its image again.
				// Returning false from both callbacks lets Glide carry on with its normal handling
				// of the target.
				Glide.with(act)
						.load(items[position])
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.dontAnimate().listener(new RequestListener<Drawable>() {

							@Override
							public boolean onResourceReady(Drawable resource,
									Object model, Target<Drawable> target,
									DataSource dataSource,
									boolean isFirstResource) {
								pd.dismiss();
								return false;
							}

							@Override
							public boolean onLoadFailed(GlideException e,
									Object model, Target<Drawable> target,
									boolean isFirstResource) {
								// The message changes and the dialog closes at once, so a failed
								// page is simply left without an image.
								pd.setMessage("Load Failed");
								pd.dismiss();
								return false;
							}

						}).into(imageview);
			} catch (Exception e) {
			}
			

			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem returned as this page's key.
			container.removeView((RelativeLayout) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}



	}

}
