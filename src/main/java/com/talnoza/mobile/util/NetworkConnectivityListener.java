/*
 * Tracks whether the device has a connected network and sends a message to each registered Handler
 * each time the state is set: once in startListening and again on each connectivity broadcast.
 * stopListening unregisters the receiver and resets the state to UNKNOWN. The message carries only
 * the what given at registration, so a Handler reads the state with getState.
 */
package com.talnoza.mobile.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * 监听网络连接变化。startListening之后，每次连接状态广播（以及开始时一次）都会给注册的Handler发送
 * 注册时指定what的消息，Handler再用getState()取得当前状态。
 */
public class NetworkConnectivityListener {

	public enum State {
		UNKNOWN,

		/** 有可用的网络连接 */
		CONNECTED,

		/** 没有网络连接 */
		NOT_CONNECTED
	}

	/**
	 * One entry per Handler; registering the same Handler again replaces its what. The order
	 * Handlers are messaged in is not defined.
	 */
	private Map<Handler, Integer> mHandlers = new HashMap<Handler, Integer>();
	private Context mContext;
	private State mState = State.UNKNOWN;
	private boolean mListening;
	private ConnectivityBroadcastReceiver mReceiver = new ConnectivityBroadcastReceiver();

	private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts arriving after stopListening are ignored.
			if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || !mListening) {
				return;
			}

			// The extra is true only when there is no network at all; otherwise the active network
			// decides the state.
			if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
				mState = State.NOT_CONNECTED;
			} else {
				mState = getActiveState(context);
			}
			notifyHandlers();
		}
	}

	/**
	 * 注册广播接收器，并马上报告一次当前状态
	 */
	public synchronized void startListening(Context context) {
		if (!mListening) {
			// Kept so stopListening unregisters from the same context the receiver was registered
			// with.
			mContext = context;
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(mReceiver, filter);
			mListening = true;

			mState = getActiveState(context);
			notifyHandlers();
		}
	}

	public synchronized void stopListening() {
		// Calling this before startListening, or twice, does nothing.
		if (mListening) {
			mContext.unregisterReceiver(mReceiver);
			mContext = null;
			mState = State.UNKNOWN;
			mListening = false;
		}
	}

	/**
	 * 状态变化时给handler发送what消息
	 */
	public void registerHandler(Handler target, int what) {
		mHandlers.put(target, what);
	}

	public void unregisterHandler(Handler target) {
		mHandlers.remove(target);
	}

	public State getState() {
		return mState;
	}

	private static State getActiveState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo means no active network, so it counts as not connected.
		return info != null && info.isConnected() ? State.CONNECTED : State.NOT_CONNECTED;
	}

	private void notifyHandlers() {
		for (Map.Entry<Handler, Integer> entry : mHandlers.entrySet()) {
			// Message.obtain sets the Handler as target and the registered value as what.
			Message message = Message.obtain(entry.getKey(), entry.getValue());
			entry.getKey().sendMessage(message);
		}
	}
}
