/*
 * Base fragment that finds its host's pager adapter as an ITaskRouter. It reports page start on
 * resume and page end on pause to MobclickAgent, keyed by the concrete subclass's simple name.
 */
package com.talnoza.mobile.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;

public abstract class TaskerFragment extends Fragment implements ITasker {

	/**
	 * Returns null unless the fragment is attached to an IViewPagerProvider whose pager exists and
	 * whose adapter implements ITaskRouter.
	 */
	protected ITaskRouter getTaskRouter() {
		ITaskRouter taskRouter = null;
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof IViewPagerProvider) {
			ViewPager v = ((IViewPagerProvider) activity).getViewPager();
			if (v != null) {
				if (v.getAdapter() instanceof ITaskRouter) {
					taskRouter = (ITaskRouter) v.getAdapter();
				}
			}
		}
		return taskRouter;
	}

	protected ViewPager getViewPager() {
		ViewPager viewPager = null;
		if (getActivity() instanceof IViewPagerProvider) {
			viewPager = ((IViewPagerProvider) getActivity()).getViewPager();
		}
		return viewPager;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TaskerFragment.this.getClass().getSimpleName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TaskerFragment.this.getClass().getSimpleName());
	}

    /**
     * By default every routed command is ignored; subclasses override this to react.
     */
    @Override
    public void dotask(int command, ICallback callback, Object o) {

    }
}
