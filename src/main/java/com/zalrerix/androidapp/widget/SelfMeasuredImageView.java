/*
 * An ImageView that calls a registered OnDrawCallback once, right after its first draw, and passes
 * itself to it. The callback does not run on any later draw.
 */
package com.zalrerix.androidapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalrerix.androidapp.meteo.OnDrawCallback;

/** 
 * 
 * Allow user to register a callback when the view is draw
 */
public class SelfMeasuredImageView  extends ImageView{

	private OnDrawCallback callback;
	/**
	 * This flag turns false after the first onDraw even if no callback was set yet. A callback
	 * registered after that first draw is therefore never called.
	 */
	private boolean callOnDrawCallback = true;

	public SelfMeasuredImageView(Context context, AttributeSet attrs, 
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelfMeasuredImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelfMeasuredImageView(Context context) {
		super(context);

	}

	public void setCallback(OnDrawCallback callback) {
		this.callback = callback;
	}	

	@Override
	protected void onDraw(Canvas canvas) 
	{
		// The image is painted first, so the callback runs after this frame's drawing.
		super.onDraw(canvas);
		if(callOnDrawCallback){
			if(callback != null){
				callback.imageOnDraw(this);
			}
			callOnDrawCallback = false;
		}
	}
}
