package com.talrovik.shiyi;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.talrovik.shiyi.db.DatabaseHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application. Holds the database helper and the callbacks that hear the Bluetooth scanner.
 */
public class CuApp extends Application {

	/**
	 * Set in onCreate, before any activity or service of the app is created.
	 */
	public static CuApp me;

	private DatabaseHelper mDatabaseHelper;

	private final CopyOnWriteArrayList<ScannerCallback> mScannerCallbacks = new CopyOnWriteArrayList<ScannerCallback>();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Events of the Bluetooth barcode scanner. Every method is called on the main thread.
	 */
	public interface ScannerCallback {
		void onBarcode(String barcode);

		void onDeviceName(String deviceName);

		void onDisconnect();

		void onConnected();

		void onConnecting();
	}

	/**
	 * One scanner event, handed on the main thread to every registered callback.
	 */
	private abstract class ScannerEvent implements Runnable {
		abstract void deliver(ScannerCallback callback);

		@Override
		public void run() {
			for (ScannerCallback callback : mScannerCallbacks) {
				deliver(callback);
			}
		}
	}

	/**
	 * Called from any thread; each event is passed on the main thread to every registered
	 * callback.
	 */
	private final ScannerCallback mScannerDispatcher = new ScannerCallback() {

		@Override
		public void onBarcode(final String barcode) {
			mMainHandler.post(new ScannerEvent() {
				@Override
				void deliver(ScannerCallback callback) {
					callback.onBarcode(barcode);
				}
			});
		}

		@Override
		public void onDeviceName(final String deviceName) {
			mMainHandler.post(new ScannerEvent() {
				@Override
				void deliver(ScannerCallback callback) {
					callback.onDeviceName(deviceName);
				}
			});
		}

		@Override
		public void onDisconnect() {
			mMainHandler.post(new ScannerEvent() {
				@Override
				void deliver(ScannerCallback callback) {
					callback.onDisconnect();
				}
			});
		}

		@Override
		public void onConnected() {
			mMainHandler.post(new ScannerEvent() {
				@Override
				void deliver(ScannerCallback callback) {
					callback.onConnected();
				}
			});
		}

		@Override
		public void onConnecting() {
			mMainHandler.post(new ScannerEvent() {
				@Override
				void deliver(ScannerCallback callback) {
					callback.onConnecting();
				}
			});
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		me = this;
		// The helper opens the database only on its first use.
		mDatabaseHelper = new DatabaseHelper(this);
	}

	public DatabaseHelper getDatabaseHelper() {
		return mDatabaseHelper;
	}

	/**
	 * A callback registered twice is still called once per event.
	 */
	public void registerScannerCallback(ScannerCallback callback) {
		mScannerCallbacks.addIfAbsent(callback);
	}

	public void unRegisterScannerCallback(ScannerCallback callback) {
		mScannerCallbacks.remove(callback);
	}

	/**
	 * What the scanner connection calls, from any thread, to reach every registered callback on
	 * the main thread.
	 */
	public ScannerCallback getScannerDispatcher() {
		return mScannerDispatcher;
	}
}
