package com.talrovik.shiyi;

import android.support.v4.app.Fragment;

import com.talnoza.mobile.base.TaskerRouterPagerAdapter;
import com.talrovik.shiyi.fragment.TryClothFragment;
import com.talrovik.shiyi.fragment.TryHistoryFragment;

/**
 * The pages of MainActivity, in the order of its titles: 试衣 (TryClothFragment) and 历史记录
 * (TryHistoryFragment).
 */
public class MainPagerAdapter extends TaskerRouterPagerAdapter {

	private MainActivity mActivity;

	public MainPagerAdapter(MainActivity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new TryClothFragment();
		}
		return new TryHistoryFragment();
	}

	@Override
	public int getCount() {
		return mActivity.getTitles().length;
	}
}
