/*
 * Frame layout that shows one of three faces by toggling child visibility: a loading view, an
 * error view, or its own content. The state field drives this, and each child gets its visibility
 * when added and again on setState. The loading and error views are inflated on attach and removed
 * on detach, and taps on the error view run the retry action if one is set.
 */
package com.renlalio.trident.app.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renlalio.trident.app.util.EmailResetDialog;
import com.freestylelibre3.app.de.R;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import com.jakewharton.rxbinding2.view.RxView;
import actions.RetryAction;

public class LoadingLayout extends FrameLayout
{
	View loadingView;
	View errorView;
	LoadingState state = LoadingState.NORMAL;
	private RetryAction retryAction;

	public LoadingLayout(Context context)
	{
		super(context);
	}

	public LoadingLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	
	private void onRetryClicked(Object ignored)
	{
		if (retryAction != null)
			retryAction.run();
	}

	private void setChildVisibility(View child)
	{
		// The loading view shows only in LOADING and the error view only in ERROR. Every other
		// child shows only in NORMAL. Hidden children are INVISIBLE, so they keep their layout
		// space.
		boolean show = (child == loadingView) ? (state == LoadingState.LOADING)
				: (child == errorView) ? (state == LoadingState.ERROR) : (state == LoadingState.NORMAL);
		child.setVisibility(show ? VISIBLE : INVISIBLE);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		// Visibility is set before the child joins, so it never appears in the wrong state.
		// ViewGroup's other addView overloads also end up here.
		setChildVisibility(child);
		super.addView(child, index, params);
	}

	@Override
	protected void onAttachedToWindow()
	{
		if (loadingView == null) {
			loadingView = LayoutInflater.from(getContext()).inflate(R.layout.loading_view, this, false);
			// loadingView is assigned before addView, so setChildVisibility recognises it as the
			// loading view.
			addView(loadingView);
		}

		if (errorView == null) {
			errorView = LayoutInflater.from(getContext()).inflate(R.layout.chart_error, this, false);
			// The click subscription is bound to the error view, so it ends when that view
			// detaches, and the next attach creates a new one.
			RxView.clicks(errorView).compose(RxLifecycleAndroid.bindView(errorView)).subscribe(this::onRetryClicked);
			addView(errorView);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (loadingView != null) {
			removeView(loadingView);
			loadingView = null;
		}
		if (errorView != null) {
			removeView(errorView);
			errorView = null;
		}
		super.onDetachedFromWindow();
	}

	public void setRetryAction(RetryAction retryAction)
	{
		this.retryAction = retryAction;
	}

	public void setState(LoadingState state)
	{
		// Stored first because setChildVisibility reads this field.
		this.state = state;
		EmailResetDialog.forEachChild(this, this::setChildVisibility);
	}

	public enum LoadingState
	{
		NORMAL, LOADING, ERROR
	}
}
