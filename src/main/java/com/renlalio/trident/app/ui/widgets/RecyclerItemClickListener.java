package com.renlalio.trident.app.ui.widgets;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns touches on RecyclerView rows into item click and long-press callbacks through a
 * GestureDetector.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener
{
	/**
	 * define an interface that describes the behaviour of a click listener, in other words what methods a click listener
	 * should have.
	 */
	public interface OnItemClickListener
	{
		void onItemClick(View view, int position);
		void onItemLongClick(View view, int position);
	}

	//Keep track of the gesture detector
	private GestureDetector gestureDetector;
	//This is a reference to the listener we made
	private OnItemClickListener clicklistener;

	public RecyclerItemClickListener(Context context, RecyclerView recycleView, final OnItemClickListener clicklistener)
	{
		this.clicklistener = clicklistener;

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				// Returning true lets the detector report a completed tap, which is what triggers
				// onItemClick.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				// Only a press over a row is reported; presses over empty space are dropped.
				View childView = recycleView.findChildViewUnder(e.getX(),
						e.getY());
				if (childView != null && clicklistener != null)
				{
					clicklistener.onItemLongClick(childView, recycleView.getChildAdapterPosition(childView));
				}

			}
		});
	}

	// Reports single taps to the listener without consuming the event
	@Override
	public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
	{
		View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
		// Because of short-circuiting, the detector sees only events that land on a child while a
		// listener is set.
		if (childView != null && clicklistener != null && gestureDetector.onTouchEvent(motionEvent))
		{
			clicklistener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
		}
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent event)
	{
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
	{
	}
}
