package com.talnoza.mobile.uicomponent.view;

import android.view.View;

/**
 * Supplies the tab views of IndicatorLineTabs, one per page.
 */
public interface TabsAdapter<T extends View> {

	T getView(int position);

	/**
	 * The class of the views getView returns; IndicatorLineTabs only selects children of it.
	 */
	Class<T> getItemClass();
}
