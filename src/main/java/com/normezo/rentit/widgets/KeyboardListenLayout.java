/*
 * Watches its own height to detect when the soft keyboard shows, using the first measured height
 * as the full, keyboard-free size. It hides the hosting Activity's live summary sliding drawer
 * while the layout is shrunk and shows it again otherwise.
 */
package com.normezo.rentit.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.normezo.rentit.R;

public class KeyboardListenLayout extends RelativeLayout {
	
	Context context;
	
	int initialH;

	public KeyboardListenLayout(Context context) {
		super(context);
		this.context = context;
	}

	public KeyboardListenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public KeyboardListenLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The first layout pass reports an old size of 0x0. Example: with an initial height of
		// 800, a shrink to 450 gives 450+100 < 800, so the drawer is hidden. A height of 750 keeps
		// it visible.
		if(oldw == 0 && oldh == 0){
			initialH = h;
		}else{
			// a notably shorter layout means the soft keyboard is showing
			if(h+100 < initialH){
				((Activity) context).findViewById(R.id.slidingDrawerLiveSummary)
						.setVisibility(View.GONE);
			}else{
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						((Activity) context).findViewById(R.id.slidingDrawerLiveSummary)
						.setVisibility(View.VISIBLE);
					}
				}, 5);
			}
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	

}
