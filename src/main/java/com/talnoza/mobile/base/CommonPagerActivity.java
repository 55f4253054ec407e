/*
 * Base activity for a paged screen with a tab strip. onCreate inflates the layout from getLayout
 * and puts the subclass's getAdapter into the ViewPager. It then builds one tab per entry of
 * getTitles in the IndicatorLineTabs strip and links the strip to the pager. If a subclass returns
 * true from enableNetworkStatusBar, a NetworkConnectivityListener posts state changes to
 * mServiceHandler, which shows or hides the status bar view; onDestroy unregisters and stops that
 * listener.
 */
package com.talnoza.mobile.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.talnoza.mobile.UMengFragmentActivity;
import com.talnoza.mobile.uicomponent.view.IndicatorLineTabs;
import com.talnoza.mobile.uicomponent.view.TabsAdapter;
import com.talnoza.mobile.uicomponent.view.ViewPagerTabButton;
import com.talnoza.mobile.util.NetworkConnectivityListener;
import com.talrovik.shiyi.R;

abstract public class CommonPagerActivity extends UMengFragmentActivity implements
		IViewPagerProvider {
    private static final int EVENT_NETWORK_STATE_CHANGED = 0;
	ViewPager mPager;
	View mStatusBar;
    IndicatorLineTabs mLine;
	PagerAdapter mPagerAdapter;
	private NetworkConnectivityListener mConnectivityListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		// This must run after setContentView, because it looks up R.id.pager in the inflated
		// layout, and before mLine.setViewPager below, which needs mPager set.
		initViewPager();

        mLine = (IndicatorLineTabs) findViewById(R.id.line);
		mStatusBar = findViewById(R.id.network_status_bar);
        final String[] titles = getTitles();
		final LayoutInflater inflater = getLayoutInflater();
		// An empty title array is rejected before any tab is built, so subclasses must return at
		// least one title.
		if (titles.length == 0) {
			throw new IllegalArgumentException(
					"getTitle return an array with size 0");
		}

		TabsAdapter<ViewPagerTabButton> adapter = new TabsAdapter<ViewPagerTabButton>() {

			@Override
			public ViewPagerTabButton getView(int position) {
				ViewPagerTabButton tab = (ViewPagerTabButton) inflater
						.inflate(R.layout.tab_title, null);
                // Positions past the end of titles keep the tab text from the inflated layout;
                // with four pages and three titles, position 3 gets no text set.
                if (position < titles.length) {
					tab.setText(titles[position]);
				}
				return tab;
			}

			@Override
			public Class<ViewPagerTabButton> getItemClass() {
				return ViewPagerTabButton.class;
			}
		};
        mLine.setAdapter(adapter);
        mLine.setViewPager(mPager);
		// The pager keeps up to two pages on each side of the current one alive instead of
		// destroying them.
		mPager.setOffscreenPageLimit(2);
		
		//处理网络状态条
		if (enableNetworkStatusBar()) {
			mConnectivityListener = new NetworkConnectivityListener();
			mConnectivityListener.registerHandler(mServiceHandler,
			        EVENT_NETWORK_STATE_CHANGED);
			mConnectivityListener.startListening(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// enableNetworkStatusBar is asked again here, so it must return the same value as in
		// onCreate, where mConnectivityListener was created.
		if (enableNetworkStatusBar()) {
			mConnectivityListener.unregisterHandler(mServiceHandler);
			mConnectivityListener.stopListening();
			mConnectivityListener = null;
		}
	}
	
    /**
     * Only EVENT_NETWORK_STATE_CHANGED is acted on; any other message is ignored.
     */
    private final class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case EVENT_NETWORK_STATE_CHANGED:
				networkStateChanged();
				break;
			}
        }
    }
    
    @SuppressLint("HandlerLeak")
	private Handler mServiceHandler = new ServiceHandler();
	
	/**
	 * mConnectivityListener is null when the bar is disabled or after onDestroy, and then nothing
	 * changes. A CONNECTED state hides the bar; any other state, including null, shows it.
	 */
	protected void networkStateChanged() {
		if (mConnectivityListener != null) {
		    boolean connected = NetworkConnectivityListener.State.CONNECTED.equals(mConnectivityListener.getState());
		    if (connected) {
				mStatusBar.setVisibility(View.GONE);
			} else {
				mStatusBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Subclasses return true to opt in to the network status bar.
	 */
	protected boolean enableNetworkStatusBar() {
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected int getLayout() {
		return R.layout.common_pager_layout;
	}

	abstract public PagerAdapter getAdapter();

	abstract public String[] getTitles();

	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = getAdapter();
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
		// Leaves a one-pixel gap between adjacent pages.
		mPager.setPageMargin(1);
	}

	@Override
	public ViewPager getViewPager() {
		return mPager;
	}

	public void setCurrentItem(int indexOfPager) {
		mPager.setCurrentItem(indexOfPager);
	}
	
	public void setCurrentItem(int indexOfPager, boolean smoothScroll) {
		mPager.setCurrentItem(indexOfPager, smoothScroll);
	}

}
