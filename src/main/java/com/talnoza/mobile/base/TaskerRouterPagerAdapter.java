/*
 * Fragment pager adapter that records the tag of each fragment it instantiates. routeTask later
 * looks each tag up in the FragmentManager and passes the command to every fragment that
 * implements ITasker. The tag list is written and read back through saveState and restoreState, so
 * routing still works after the pager's state is recreated.
 */
package com.talnoza.mobile.base;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class TaskerRouterPagerAdapter extends FragmentPagerAdapter implements ITaskRouter {

	private static final String KEY_FRAGMENT_IDS = "tasker_fragments_ids";
	private FragmentManager mFragmentManager;
	/**
	 * Holds tags in first-instantiation order, with no duplicates.
	 */
	private ArrayList<String> mFragmentTags = new ArrayList<String>(3);

	@SuppressWarnings("deprecation")
	public TaskerRouterPagerAdapter(FragmentActivity context) {
		super(context.getSupportFragmentManager());
		mFragmentManager = context.getSupportFragmentManager();
	}

	protected FragmentManager getFragmentManager() {
		return mFragmentManager;
	}

	public final void routeTask(int command, ICallback callback, Object arg) {

		// A tag that no longer resolves yields null, which fails the instanceof check and is
		// skipped.
		for (int i = 0; i < mFragmentTags.size(); i++) {
			String fragmentTag = mFragmentTags.get(i);
			Fragment frag = mFragmentManager.findFragmentByTag(fragmentTag);

			if (frag instanceof ITasker) {
				((ITasker) frag).dotask(command, callback, arg);
			}
		}
	}
	
	@Override
	public Object instantiateItem( ViewGroup container, int position ) {
	    Fragment fragment = (Fragment) super.instantiateItem(container, position);
	    
	    String tag = fragment.getTag();
		// instantiateItem runs again whenever a page is re-attached, so the check keeps the same
		// fragment from being routed twice.
		if (mFragmentTags.indexOf(tag) == -1) {
			mFragmentTags.add(fragment.getTag());
		}
	    
	    return fragment; 
	}
	
	//将mFragmentTags保存到state中
	@Override
	public Parcelable saveState() {
		// Only the tag list is stored; the superclass's saveState is not called.
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(KEY_FRAGMENT_IDS, mFragmentTags);
		return bundle;
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// Expects the Bundle produced by saveState. Current tags are cleared before the restored
		// ones are copied in.
		Bundle bundle = (Bundle)state;
		ArrayList<String> ids = bundle.getStringArrayList(KEY_FRAGMENT_IDS);
		if (mFragmentTags == null) {
			mFragmentTags = new ArrayList<String>();
		}
		mFragmentTags.clear();
		mFragmentTags.addAll(ids);
	}
}
