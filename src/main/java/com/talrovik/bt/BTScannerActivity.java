package com.talrovik.bt;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.talnoza.mobile.base.CommonPagerActivity;
import com.talnoza.mobile.util.AlertUtil;
import com.talrovik.shiyi.CuApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Pager screen that connects a paired Bluetooth barcode scanner over RFCOMM (serial port
 * profile). Every scanned line goes to the ScannerCallbacks registered with CuApp.
 */
abstract public class BTScannerActivity extends CommonPagerActivity {
	private static final String TAG = BTScannerActivity.class.getSimpleName();

	/**
	 * The serial port profile.
	 */
	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final int REQUEST_ENABLE_BT = 0x4254;

	/**
	 * The scanner's socket while one is connected or connecting.
	 */
	private volatile BluetoothSocket mSocket;

	/**
	 * Offers the paired devices in a list; the chosen one is connected. With Bluetooth off the
	 * user is asked to turn it on first.
	 */
	public void scanDevice() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			AlertUtil.showToast("本机不支持蓝牙");
			return;
		}
		if (!adapter.isEnabled()) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
					REQUEST_ENABLE_BT);
			return;
		}
		final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
		Set<BluetoothDevice> bonded = adapter.getBondedDevices();
		if (bonded != null) {
			devices.addAll(bonded);
		}
		if (devices.isEmpty()) {
			AlertUtil.showToast("没有已配对的蓝牙设备");
			return;
		}
		String[] names = new String[devices.size()];
		for (int i = 0; i < names.length; i++) {
			BluetoothDevice device = devices.get(i);
			names[i] = device.getName() != null ? device.getName() : device.getAddress();
		}
		new AlertDialog.Builder(this).setTitle("选择扫描枪")
				.setItems(names, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						connect(devices.get(which));
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == RESULT_OK) {
				scanDevice();
			} else {
				AlertUtil.showToast("蓝牙未打开");
			}
		}
	}

	/**
	 * Connects and reads on a thread of its own. A line ends at CR or LF; empty lines are skipped.
	 * The end of the stream or an error closes the socket and reports the disconnect.
	 */
	private void connect(final BluetoothDevice device) {
		closeSocket();
		final CuApp.ScannerCallback dispatcher = CuApp.me.getScannerDispatcher();
		dispatcher.onConnecting();
		new Thread(new Runnable() {

			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					mSocket = socket;
					socket.connect();
					dispatcher.onConnected();
					dispatcher.onDeviceName(device.getName());
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							socket.getInputStream(), "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						if (line.length() > 0) {
							dispatcher.onBarcode(line);
						}
					}
				} catch (IOException e) {
					Log.e(TAG, "scanner connection ended", e);
				} finally {
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
							Log.e(TAG, e.getMessage(), e);
						}
						if (mSocket == socket) {
							mSocket = null;
						}
					}
					dispatcher.onDisconnect();
				}
			}
		}, "BTScanner").start();
	}

	private void closeSocket() {
		BluetoothSocket socket = mSocket;
		mSocket = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeSocket();
	}
}
