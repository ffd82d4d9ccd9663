package pl.obrilin.printer.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps one serial port (RFCOMM) link to the printer. The link is opened off the calling thread;
 * once connected, written bytes go out in order on a thread of their own. Every state change,
 * the device name, failures and the pause steps are reported to the handler with the
 * PrintManager message codes.
 */
public class BluetoothService implements Writable {
	// Serial port profile
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * The state values are sent as arg1 of MESSAGE_STATE_CHANGE.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	// Queued in place of data: close the link once everything before it has been written.
	private static final Object CLOSE = new Object();

	private final Handler mHandler;
	private final BluetoothAdapter mAdapter;
	private int mState = STATE_NONE;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	public BluetoothService(Context context, Handler handler) {
		mHandler = handler;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public synchronized int getState() {
		return mState;
	}

	private synchronized void setState(int state) {
		mState = state;
		// Every call is reported, even when the state doesn't change.
		mHandler.obtainMessage(PrintManager.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/**
	 * Drops any link in progress and opens a new one to device, secure or insecure as asked.
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// The old threads are canceled first. A ConnectThread that finishes connecting later sees
		// mCanceled and never calls connected(), so it can't replace this link.
		cancelThreads();
		setState(STATE_CONNECTING);
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device)
			throws IOException {
		// Runs under the service lock from ConnectThread. If getOutputStream throws, the
		// IOException reaches ConnectThread.run's catch, which closes the socket and reports the
		// failure.
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		// The name goes first, so the connected state can show it.
		Message msg = mHandler.obtainMessage(PrintManager.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(PrintManager.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_CONNECTED);
	}

	/**
	 * Queues the bytes for the printer; they are dropped while no link is open.
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			// The state check and the thread read happen under one lock, so r belongs to the open
			// link. The queue is an unbounded LinkedBlockingQueue, so add never blocks and can run
			// outside the lock.
			if (mState != STATE_CONNECTED) {
				return;
			}
			r = mConnectedThread;
		}
		r.queue.add(out);
	}

	/**
	 * Closes the link once everything written before has been sent.
	 */
	public synchronized void stop() {
		if (mConnectedThread != null) {
			// CLOSE goes behind the queued data and the state stays CONNECTED until the thread
			// reaches it. Bytes written in between are queued after CLOSE and never sent.
			mConnectedThread.queue.add(CLOSE);
		} else {
			stopNow();
		}
	}

	/**
	 * Closes the link at once; what is still queued is dropped.
	 */
	public synchronized void stopNow() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/**
	 * Holds the data that comes after this call for at most ms milliseconds or until unPause.
	 * PAUSING is reported now and PAUSE once everything before it has been sent.
	 */
	public void pause(int ms) {
		ConnectedThread r;
		synchronized (this) {
			r = mConnectedThread;
		}
		if (r != null) {
			mHandler.sendEmptyMessage(PrintManager.PAUSING);
			// paused is set before the marker is queued, so the thread can't reach the marker
			// while paused is still false. An unPause that comes before the marker is reached
			// makes holdPause return at once.
			r.paused = true;
			r.queue.add(Integer.valueOf(ms));
		}
	}

	public void unPause() {
		ConnectedThread r;
		synchronized (this) {
			r = mConnectedThread;
		}
		if (r != null) {
			// holdPause waits on the thread object's monitor, so the notify must hold the same
			// monitor. UNPAUSE is sent even when no link is open.
			synchronized (r) {
				r.paused = false;
				r.notifyAll();
			}
		}
		mHandler.sendEmptyMessage(PrintManager.UNPAUSE);
	}

	private synchronized void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			// cancel() sets mCanceled before closing the socket, so the thread's catch block stays
			// silent and no "lost" toast is shown for a link closed on purpose.
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private void connectionFailed(String text) {
		Message msg = mHandler.obtainMessage(PrintManager.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(PrintManager.TOAST, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_NONE);
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private volatile BluetoothSocket mSocket;
		private volatile boolean mCanceled = false;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSecure = secure;
		}

		public void run() {
			try {
				mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SPP_UUID)
						: mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				// Discovery slows the connection down.
				mAdapter.cancelDiscovery();
				mSocket.connect();
				// cancelThreads runs under this same lock. Either the cancel came first, and
				// mCanceled skips connected(), or it comes after, and it finds and cancels the new
				// ConnectedThread.
				synchronized (BluetoothService.this) {
					if (!mCanceled) {
						connected(mSocket, mDevice);
						return;
					}
				}
			} catch (IOException e) {
				if (!mCanceled) {
					cancel();
					connectionFailed("Unable to connect device");
				}
			}
			// Reached after a cancel or a reported failure; closing the socket again is harmless.
			cancel();
		}

		void cancel() {
			mCanceled = true;
			try {
				if (mSocket != null) {
					mSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private final OutputStream mOutStream;
		final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
		volatile boolean paused = false;
		private volatile boolean mCanceled = false;

		ConnectedThread(BluetoothSocket socket) throws IOException {
			mSocket = socket;
			mOutStream = socket.getOutputStream();
		}

		public void run() {
			try {
				while (true) {
					Object next = queue.take();
					if (next == CLOSE) {
						mOutStream.flush();
						cancel();
						synchronized (BluetoothService.this) {
							// Only the current thread clears the link and the state. A thread
							// already replaced by connect() leaves the new link alone.
							if (mConnectedThread == this) {
								mConnectedThread = null;
								setState(STATE_NONE);
							}
						}
						return;
					} else if (next instanceof Integer) {
						// Flushing first means PAUSE is reported only after everything queued
						// before it has gone out. While holdPause blocks, later data waits in the
						// queue.
						mOutStream.flush();
						mHandler.sendEmptyMessage(PrintManager.PAUSE);
						holdPause((Integer) next);
					} else {
						mOutStream.write((byte[]) next);
					}
				}
			} catch (IOException | InterruptedException e) {
				// The interrupt and socket close from cancel() also land here; mCanceled keeps
				// them from being reported as a lost link.
				if (!mCanceled) {
					cancel();
					synchronized (BluetoothService.this) {
						mConnectedThread = null;
					}
					connectionFailed("Device connection was lost");
				}
			}
		}

		/**
		 * wait() is only called with left > 0, since wait(0) would never time out. The loop
		 * absorbs early wake-ups: with ms = 500 and a wake after 200, left is 300. A value of ms
		 * at 0 or less returns at once.
		 */
		private synchronized void holdPause(int ms) throws InterruptedException {
			long end = System.currentTimeMillis() + ms;
			long left = ms;
			while (paused && left > 0) {
				wait(left);
				left = end - System.currentTimeMillis();
			}
		}

		void cancel() {
			mCanceled = true;
			interrupt();
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
