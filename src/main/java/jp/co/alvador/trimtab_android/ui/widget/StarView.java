/*
 * Shows a centered horizontal row of starCount star images in which the first filledStars stars
 * are on and the rest are off, each star taking an equal share of the width. The constructor
 * creates the ImageViews once and keeps them in starViews, so setStarsNumber re-images and re-adds
 * the same views.
 */
package jp.co.alvador.trimtab_android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.alvador.trimtab_android.R;

public class StarView extends LinearLayout {
	private final int starCount;
	private int filledStars;
	private final List<ImageView> starViews;

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Set attribute values.
		TypedArray a = context.obtainStyledAttributes(attrs, 
				R.styleable.StarView);

		this.starCount = a.getInt(R.styleable.StarView_max_stars_number, 5);
		this.filledStars = a.getInt(R.styleable.StarView_stars_number, 1);
		a.recycle();

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		
		this.starViews = new ArrayList<ImageView>();
		for (int i = 0; i < this.starCount; ++i) {
			ImageView view = new ImageView(context);
			// With 5 stars and stars_number 3, stars 0 to 2 are on and 3 to 4 are off; a count
			// above starCount fills every star, and 0 or less fills none.
			if (i < this.filledStars) {
				view.setImageResource(R.drawable.img_uninstall_detail_star_on);
			}
			else {
				view.setImageResource(R.drawable.img_uninstall_detail_star_off);
			}
			view.setLayoutParams(createStarLayoutParams());
			
			this.starViews.add(view);
			addView(view);
		}
	}

	private static LinearLayout.LayoutParams createStarLayoutParams() {
		return new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
	}

	public void setStarsNumber(int number) {
		this.filledStars = number;
		// The same views are removed and added back, so the row keeps exactly starCount stars.
		removeAllViews();
		for (int i = 0; i < this.starCount; ++i) {
			ImageView view = this.starViews.get(i);
			if (i < this.filledStars) {
				view.setImageResource(R.drawable.img_uninstall_detail_star_on);
			}
			else {
				view.setImageResource(R.drawable.img_uninstall_detail_star_off);
			}
			view.setLayoutParams(createStarLayoutParams());
			addView(view);
		}
	}
}
