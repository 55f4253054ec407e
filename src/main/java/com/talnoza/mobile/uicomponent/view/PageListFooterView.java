/*
 * A footer for paged lists that shows either a loading spinner or a load-over text with the item
 * count, and hides itself whenever the watched adapter reports a change. The count comes from a
 * flat Adapter or, for an ExpandableListAdapter, from summing the children of every group. After
 * each data change, callers show it again with showLoadingView or showTheLastPageView.
 */
package com.talnoza.mobile.uicomponent.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovik.shiyi.R;

/**
 * 用于分页的ListView加载的尾部View
 */
@SuppressLint("ViewConstructor")
public class PageListFooterView extends LinearLayout {

	private View view;
	private RelativeLayout mProgressLayout;
	private TextView mTotalDataTextView;
	private View mDivider;

	/**
	 * A format string from resources that receives the item count as an Integer.
	 */
	private String mLoadOverStr;

	/**
	 * Each constructor sets only one of these two adapters, and getCount checks the flat one
	 * first.
	 */
	private Adapter mAdapter;
	private ExpandableListAdapter mExpandableAdapter;

	/** 观察ListView.adapter数据源是否改变 */
	private DataSetObserver observer = new DataSetObserver() {

		/** adapter数据变化时隐藏尾部View */
		public void onChanged() {
			// Fires on every data change, so the footer stays hidden until a show method is called
			// again.
			PageListFooterView.this.setVisibility(GONE);
		};

		// Invalidation is ignored and leaves the footer's visibility as it is.
		public void onInvalidated() {
		};
	};

	public PageListFooterView(Context context, Adapter adapter) {
		super(context);
		initView();
		adapter.registerDataSetObserver(observer);
		this.mAdapter = adapter;
		mLoadOverStr = context.getString(R.string.load_over);
	}

	public PageListFooterView(Context context, ExpandableListAdapter adapter) {
		super(context);
		initView();
		adapter.registerDataSetObserver(observer);
		this.mExpandableAdapter = adapter;
		mLoadOverStr = context.getString(R.string.load_over);
	}

	public PageListFooterView(Context context, BaseAdapter adapter, AttributeSet attrs) {
		super(context, attrs);
		initView();
		adapter.registerDataSetObserver(observer);
		this.mAdapter = adapter;
		mLoadOverStr = context.getString(R.string.load_over);
		// Only this constructor fills the count text at once; the others leave it until
		// showTheLastPageView.
		processCountView();
	}

	private void initView() {
		// Inflated with no parent, so layout params are set explicitly below to fill this view.
		view = LayoutInflater.from(getContext()).inflate(R.layout.page_list_footer, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);

		mProgressLayout = (RelativeLayout) view.findViewById(R.id.loading_footer_rl);
		mTotalDataTextView = (TextView) view.findViewById(R.id.none_data_footer);
		mDivider = view.findViewById(R.id.divider);

		addView(view);
	}


	@Override
	public void setBackgroundColor(int color) {
		// Background setters are sent to the inner view, which fills the footer, so the color
		// shows over the whole footer.
		view.setBackgroundColor(color);
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		// View's constructor sets a background from the attributes before the inner view exists.
		if (view == null) {
			super.setBackgroundDrawable(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}

	@Override
	public void setBackgroundResource(int resid) {
		view.setBackgroundResource(resid);
	}

	/**
	 * 是否显示分界线view
	 */
	private void processDividerView() {
		// INVISIBLE rather than GONE keeps the divider's space while the list is empty.
		int visibility = getCount() == 0 ? View.INVISIBLE : View.VISIBLE;
		mDivider.setVisibility(visibility);
	}

	/**
	 * 显示转圈的加载View
	 */
	public void showLoadingView() {
		mProgressLayout.setVisibility(VISIBLE);
		mTotalDataTextView.setVisibility(GONE);
		processDividerView();
		setVisibility(VISIBLE);
	}

	/**
	 * 当前是ListView的最后一页View，显示数据总数
	 */
	public void showTheLastPageView() {
		mProgressLayout.setVisibility(GONE);
		mTotalDataTextView.setVisibility(VISIBLE);
		// Recomputed each time, since more pages may have been added since the last call.
		processCountView();
		processDividerView();
		setVisibility(VISIBLE);
	}

	private void processCountView() {
		String tmp = String.format(mLoadOverStr, Integer.valueOf(getCount()));
		mTotalDataTextView.setText(tmp);
	}

	private int getCount() {
		int count = 0;
		if (mAdapter != null) {
			count = mAdapter.getCount();
		} else if (mExpandableAdapter != null) {
			// Sums children only, so group rows are not counted; e.g. groups with 2, 0 and 3
			// children give 5.
			for (int i = 0; i < mExpandableAdapter.getGroupCount(); i++) {
				count += mExpandableAdapter.getChildrenCount(i);
			}
		}
		return count;
	}
}
