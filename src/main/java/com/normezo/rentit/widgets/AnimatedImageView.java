/*
 * Plays a looping loading animation by decoding eight PNG frames from the app's assets on a
 * background thread and showing each one through a Handler. startAnimation sets isPlaying and
 * starts the loop; stopAnimation clears the flag, which the loop checks once per frame.
 */
package com.normezo.rentit.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class AnimatedImageView extends ImageView {

	boolean isPlaying = false;
	Context context;
	final Handler handler = new Handler();
	private Bitmap tmpBitmap;

	final Runnable updateResults = new Runnable(){
	    public void run() {
	    	if ( tmpBitmap != null && !tmpBitmap.isRecycled() ) {
	    		setImageBitmap( tmpBitmap );
	    	}
	    }
	};

	public AnimatedImageView(Context context) {
		super(context);
		this.context = context;
	}

	public AnimatedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AnimatedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void startAnimation() {
		isPlaying = true;
		Thread th = new Thread(new Runnable(){

			@Override
			public void run() {
				int i = 1;
				while ( isPlaying ) {
					try {
						// Each pass posts the frame decoded on the previous pass and then decodes
						// the next one, so the first post finds no bitmap.
						handler.post(updateResults);
						InputStream frame = context.getAssets().open("loading_animation/animation_" + i + ".png");
						tmpBitmap = BitmapFactory.decodeStream( frame );
						frame.close();
						Thread.sleep(30);
						// Frames run 1 to 8 and then wrap to 1; at 30 ms of sleep each, a cycle
						// takes at least 240 ms.
						if ( i == 8 ) {
							i = 1;
						} else {
							i++;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
		th.start();

	}

	public void stopAnimation() {
		isPlaying = false;
	}

}
