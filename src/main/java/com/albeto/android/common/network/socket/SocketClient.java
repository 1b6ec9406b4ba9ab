package com.albeto.android.common.network.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.albeto.android.common.util.NetworkUtils;
import com.albeto.android.common.util.log.Logger;
import com.albeto.android.hanatalk.packet.BasePacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * States are ordered so that "mState >= STATE_CONNECTING" means active (CONNECTING, CONNECTED,
 * CHECK). DISCONNECTING, DISCONNECTED, UNKNOWN and ERROR all fall below it, and the connect, read
 * and write loops stop on them.
 */
public class SocketClient {
	
	/** 로그 태그 */
	private static final String LOG_TAG = "SocketClient";
	/** 연결 끊는 중 */
	public static final int STATE_DISCONNECTING = 0;
	/** 연결되지 않음 */
	public static final int STATE_DISCONNECTED = 1;
	/** 연결 중 */
	public static final int STATE_CONNECTING = 2;
	/** 연결됨 */
	public static final int STATE_CONNECTED = 3;
	/** 연결 에러 상태 체크 중 */
	public static final int STATE_CHECK = 4;
	/** 알수 없음 */
	public static final int STATE_UNKNOWN = -1;
	/** 에러 발생 */
	public static final int STATE_ERROR = -2;
	
	/** 이벤트 핸들러 - 연결 */
	private static final int HANDLE_CONNECTED = 1;
	/** 이벤트 핸들러 - 연결 끊김 */
	private static final int HANDLE_DISCONNECTED = 2;
	/** 이벤트 핸들러 - write */
	private static final int HANDLE_WRITE = 3;
	/** 이벤트 핸들러 - read */
	private static final int HANDLE_READ = 4;
	/** 이벤트 핸들러 - 에러 발생 */
	private static final int HANDLE_ERROR = 5;
	/** 이벤트 핸들러 - 에러 상태 체크 */
	private static final int HANDLE_CHECK = 6;
	
	/**
	 * The counter is static, so thread numbers keep rising across all clients.
	 */
	private static final ThreadFactory WRITE_PACKET_THREAD_FACTORY = new ThreadFactory() {
		private final AtomicInteger mWritePacketThreadCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "Socket Write #"	+ mWritePacketThreadCount.getAndIncrement());
		}
	};
	
	/** 서버 IP 또는 Domain */
	private String mAddress;
	/** 서버 포트 번호 */
	private int mPort;
	/** 소켓 상태 */
	private volatile int mState = STATE_UNKNOWN;
	/** 연결 끊김 방지 옵션 */
	private boolean mKeepConnected;
	/** 쓰기 패킷 아이디 */
	private int mWritePacketId = 1;
	/** 쓰기 패킷 아이디 저장 */
	private Set<Integer> mWritePacketIds = new TreeSet<Integer>();
	/** 소켓 객체 */
	private Socket mSocket;
	/** 읽기 Thread */
	private ReadPacketThread mReadPacketThread;
	/** 연결 Thread */
	private ConnectThread mConnectThread;
	/** 쓰기 Thread 풀 */
	private ExecutorService mWritePacketExecutor;
	/** 이벤트 핸들러 */
	private final EventHandler mEventHandler = new EventHandler();
	/** 이벤트 리스너 */
	private final ArrayList<OnSocketListener> mEventListeners = new ArrayList<OnSocketListener>();
	/** Timeout Handler */
	private Handler mTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_CONNECTED:
				handleError(0, SocketConstants.ERROR_CONNECT_TIMEOUT, "Connect timeout.");
				break;
			case HANDLE_WRITE:
				handleError(0, SocketConstants.ERROR_WRITE_TIMEOUT, "Write timeout.");
				break;
			case HANDLE_READ:
				handleError(0, SocketConstants.ERROR_READ_TIMEOUT, "Read timeout.");
				break;
			}
		}
	};
	/** 재시도 정보 */
	private RetryScheme mRetryScheme;
	
	public SocketClient() {
		// A JVM-wide property that makes name resolution prefer IPv4 addresses.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		mRetryScheme = new RetryScheme(RetryScheme.FAST_RETRY_SCHEME);
	}

	/**
	 * 소켓 상태를 반환한다.
	 * 
	 * @return 소켓 상태
	 */
	public int getState() {
		return mState;
	}

	/**
	 * 소켓 연결을 끊는다.
	 */
	public void disconnect() {
		if (mState == STATE_DISCONNECTING || mState == STATE_DISCONNECTED)
			return;
		
		Logger.d(LOG_TAG, "DISCONNECTING FROM " + mAddress + ":" + mPort);
		
		// Set before threads are stopped. The loops then exit, and handleError ignores errors
		// raised during teardown.
		mState = STATE_DISCONNECTING;
		
		if (mWritePacketIds != null) {
			mWritePacketIds.clear();
		}

		if (mWritePacketExecutor != null) {
			// Interrupts the running write and drops queued ones. Clearing the IDs above makes any
			// task still running skip its write.
			mWritePacketExecutor.shutdownNow();
			mWritePacketExecutor = null;
		}

		if(mReadPacketThread != null) {
			mReadPacketThread.interrupt();
			mReadPacketThread = null;
		}

		if(mConnectThread != null) {
			mConnectThread.interrupt();
			mConnectThread = null;
		}

		try {
			// Each shutdown step has its own try, so a failure in one does not skip close().
			if (mSocket != null && mSocket.isConnected() && !mSocket.isClosed() && !mSocket.isInputShutdown()) {
				mSocket.shutdownInput();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (mSocket != null && mSocket.isConnected() && !mSocket.isClosed() && !mSocket.isOutputShutdown()) {
				mSocket.shutdownOutput();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (mSocket != null && !mSocket.isClosed()) {
				mSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mSocket = null;

		Logger.d(LOG_TAG, "DISCONNECTED FROM " + mAddress + ":" + mPort);
		
		mState = STATE_DISCONNECTED;
		
		handleDisconnected();
	}

	/**
	 * 소켓을 다시 연결한다.
	 * 
	 * @param context
	 */
	public void reconnect(Context context) {
		// Disconnecting first keeps connect() from returning early on the same address and port.
		// Passing null keeps the current retry scheme.
		if (mState >= STATE_CONNECTING) {
			disconnect();
		}
		connect(context, mAddress, mPort, mKeepConnected, null);
	}

	/**
	 * 소켓 연결을 시작한다.
	 * 
	 * @param context
	 * @param address 주소
	 * @param port 포트
	 * @param keepConnected 연결을 계속 유지할 것인지 여부
	 */
	public void connect(Context context, String address, int port,
			boolean keepConnected) {
		// This overload always uses SLOW_RETRY_SCHEME.
		connect(context, address, port, keepConnected, RetryScheme.SLOW_RETRY_SCHEME);
	}

	/**
	 * 소켓 연결을 시작한다.
	 * 
	 * @param context
	 * @param address 주소
	 * @param port 포트
	 * @param keepConnected 연결을 계속 유지할 것인지 여부
	 * @param retryScheme 재시도 방법
	 */
	public synchronized void connect(Context context, String address, int port, boolean keepConnected, int[] retryScheme) {
		// The RetryScheme is replaced only when the array contents differ. Passing null keeps the
		// current scheme, as reconnect does.
		if (retryScheme != null && (mRetryScheme == null || Arrays.equals(mRetryScheme.getRetryScheme(), retryScheme) == false)) {
			mRetryScheme = new RetryScheme(retryScheme);
		}
		
		if (mState >= STATE_CONNECTING) {
			// The same address and port while active is a no-op and keeps the retry count. Here
			// address must not be null.
			if (address.equals(mAddress) && port == mPort) {
				return;
			}
			// reconnect
			disconnect();
		}

		Logger.d(LOG_TAG, "CONNECTING TO " + address + ":" + port);
		
		// The state is set to active before the network check. handleError ignores DISCONNECTED,
		// so without this ERROR_NO_NETWORK would never reach listeners.
		mState = STATE_CONNECTING;
			
		if(context != null && NetworkUtils.isNetworkAvailable(context) == false) {
			handleError(0, SocketConstants.ERROR_NO_NETWORK, "Network is not available.");
			return;
		}

		mAddress = address;
		mPort = port;
		mKeepConnected = keepConnected;
		
		mRetryScheme.resetRetriedTimes();
		
		mEventHandler.removeMessages();
		mWritePacketIds.clear();
		// At most one write thread, so writes go out one at a time in submit order. The queue is
		// unbounded, and an idle thread ends after 1 s.
		mWritePacketExecutor = new ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS, 
				new LinkedBlockingQueue<Runnable>(), WRITE_PACKET_THREAD_FACTORY);
		
		if (mConnectThread != null) {
			mConnectThread.interrupt();
			mConnectThread = null;
		}

		mConnectThread = new ConnectThread("Socket Connect");
		mConnectThread.start();
	}

	/**
	 * 소켓 연결 시작
	 * 
	 * @return 연결 여부
	 */
	private boolean connect() {
		if (mAddress == null || mPort == 0) {
			handleError(0, SocketConstants.ERROR_CONNECT_FAIL, "Server address/port is not set.");
			return false;
		}

		if (mState < STATE_CONNECTING)
			return false;

		if (mState == STATE_CONNECTED)
			return true;

		Logger.d(LOG_TAG, "CONNECTING...");
		
		try {
			// If Socket.connect blocks longer than DEFAULT_TIMEOUT, this message raises
			// ERROR_CONNECT_TIMEOUT. That error then leads to disconnect(), which closes the
			// socket. The finally block cancels the message on every path.
			mTimeoutHandler.sendEmptyMessageDelayed(HANDLE_CONNECTED, SocketConstants.DEFAULT_TIMEOUT);
			
			mSocket = new Socket();
			mSocket.connect(new InetSocketAddress(mAddress, mPort));
			mSocket.setKeepAlive(true);
		} catch (IOException e) {
			e.printStackTrace();
			// The state stays CONNECTING or CHECK, so ConnectThread counts this as a failed
			// attempt and retries.
			return false;
		} finally {
			mTimeoutHandler.removeMessages(HANDLE_CONNECTED);
		}

		mState = STATE_CONNECTED;
		// A success resets the count, so later failures start again from the first interval.
		mRetryScheme.resetRetriedTimes();
		
		Logger.d(LOG_TAG, "CONNECTED TO " + mSocket.getRemoteSocketAddress());
		
		handleConnected();

		// 데이터 읽기 시작
		if (mReadPacketThread != null) {
			mReadPacketThread.interrupt();
			mReadPacketThread = null;
		}

		mReadPacketThread = new ReadPacketThread("Socket Read");
		mReadPacketThread.start();
		
		return true;
	}
	
	/**
	 * Example: {0x81, 0x0A} becomes "81 0A ".
	 */
	private String byteArrayToHexString(byte[] argArray) {
		StringBuilder sb = new StringBuilder();
		for(byte b :argArray) {
			sb.append(String.format("%02X ", b));
		}
		return sb.toString();
	}

	public int writePacket(int nCommand, byte[] writeBytes) {
		return writePacket(nCommand, writeBytes, 0, false);
	}
	
	public int writePacket(int nCommand, byte[] writeBytes, int milliSeconds) {
		return writePacket(nCommand, writeBytes, milliSeconds, false);
	}
	
	public synchronized int writePacket(int nCommand, byte[] writeBytes, int milliSeconds, boolean disconnect) {
		Logger.d(LOG_TAG, "WRITE(" + writeBytes.length + ")\n" + new String(writeBytes) + "\n" + byteArrayToHexString(writeBytes));
		
		// IDs start at 1 and grow with each write. The ID is registered before queueing so that
		// the task can claim it. The ID is returned even when no executor exists and nothing is
		// sent.
		final int writeId = mWritePacketId;
		mWritePacketId++;
		mWritePacketIds.add(writeId);
		
		if (mWritePacketExecutor != null) {
			mWritePacketExecutor.execute(createWritePacketRunnable(writeId, nCommand, writeBytes, milliSeconds, disconnect));
		}
		
		return writeId;
	}

	private Runnable createWritePacketRunnable(final int id, final int command, final byte[] writeBytes, final int sleepTime, final boolean disconnect) {
		return new Runnable() {
			public void run() {
				// Writes queued during connect poll every 100 ms. If the state then ends up other
				// than CONNECTED, the write is dropped.
				while (mState == STATE_CONNECTING) {
					// 연결 될때까지 대기
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				
				if (mState != STATE_CONNECTED) {
					return;
				}

				// 지정된 시간만큼 write 를 늦춘다
				if (sleepTime > 0) {
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
					}
				}

				// Checked after the delay, so a disconnect or connect that clears the ID set
				// during the sleep cancels this write.
				if (removeWritePacket(id) == false)
					return;

				OutputStream out = null;

				try {					
					if (mSocket != null) {
						out = mSocket.getOutputStream();
					}
					
					if (out == null) {
						handleError(command, SocketConstants.ERROR_WRITE_GET_STREAM, "OutputStream is null");
						return;
					}
										
					out.write(writeBytes);
					out.flush();

					// PONG replies (0x82) are neither logged nor reported to listeners.
					if (command != 0x82) // PONG 패킷 전송의 경우 로그 제외
					{
						Logger.i(LOG_TAG, "WRITE " + writeBytes.length + " bytes"
								+ " / CODE:0x" + Integer.toHexString(command) + " (" + mAddress + ":" + mPort + ")");
						
						handleWrite(command);
					}
				} catch (IOException e) {
					// disconnect() interrupts the write it stops; that failure is not reported.
					if (!Thread.currentThread().isInterrupted()) {
						handleError(command, SocketConstants.ERROR_WRITE_PACKET, e.getMessage());
					}
				} finally {
					// Also runs after the early return for a null stream and after an
					// IOException.
					if (disconnect) {
						disconnect();
					}
				}
			}
		};
	}
	
	/**
	 * 쓰기 패킷 제거
	 * 
	 * @param id 패킷 아이디
	 * @return 성공 여부
	 */
	private synchronized boolean removeWritePacket(int id) {
		if (mWritePacketIds.contains(id)) {
			mWritePacketIds.remove(id);
			return true;
		}
		
		return false;
	}

	/**
	 * 패킷 읽기를 쓰레드로 실행
	 */
	private class ReadPacketThread extends Thread {
		public ReadPacketThread(String name) {
			super(name);
		}

		public void run() {
			InputStream in = null;

			// Only CONNECTED reads. CHECK, ERROR and the other inactive states take the last
			// branch and end the thread. A read IOException ends it, with an error event unless
			// disconnect() stopped the thread.
			while (!interrupted() && (mState >= STATE_CONNECTING)) {
				if (mState == STATE_CONNECTING) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				} else if (mState == STATE_CONNECTED) {
					try {	
						if (mSocket != null) {
							in = mSocket.getInputStream();
						}
						
						if (in == null) {
							handleError(0, SocketConstants.ERROR_READ_GET_STREAM, "InputStream is null.");
							return;
						}
					} catch (IOException e1) {
						handleError(0, SocketConstants.ERROR_READ_GET_STREAM, e1.getMessage());
						return;
					}
					
					try {
						byte[] bytes = BasePacket.readPacket(in);
						if (bytes != null) {
							// A one-byte packet is PING (0x81), answered with PONG, or PONG
							// (0x82). Other one-byte values are ignored.
							if (bytes.length == 1) {
								// 0x81: PING, 0x82: PONG
								if ((bytes[0] & 0xff) == 0x81) {
									Logger.i(LOG_TAG, "READ PING  (" + mAddress + ":" + mPort + ")");
									writePacket(0x82, new byte[] { (byte) 0x82 });
								} else if ((bytes[0] & 0xff) == 0x82) {
									Logger.i(LOG_TAG, "READ PONG  (" + mAddress + ":" + mPort + ")");
								}
							} else {
								int nCommand = BasePacket.getCommandCode(bytes);
								Logger.i(LOG_TAG, "READ " + bytes.length + " bytes"
										+ " / CODE:0x" + Integer.toHexString(nCommand) + " (" + mAddress + ":" + mPort + ")" 
										+ "\n" + new String(bytes) + "\n" + byteArrayToHexString(bytes));
								handleRead(nCommand, bytes);
								
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
								}
							}
						} else {
							// RECEIVE NULL
							try {
								// A null packet backs off 500 ms before reading again.
								Thread.sleep(500);
							} catch (InterruptedException e) {
							}
						}
					} catch (IOException e) {
						if (!isInterrupted()) {
							handleError(0, SocketConstants.ERROR_READ_PACKET, e.getMessage());
						}
						return;
					}
				} else {
					return;
				}
			}
		}
	}

	/**
	 * 연결을 쓰레드로 실행
	 */
	private class ConnectThread extends Thread {
		public ConnectThread(String name) {
			super(name);
		}

		public void run() {
	    	long waitInterval = 0;

            while (!interrupted() && (mState >= STATE_CONNECTING)) {
        		// Every pass waits at least 500 ms, including the first attempt.
        		if (waitInterval < 500) {
        			waitInterval = 500;
        		}

        		try {
        			Thread.sleep(waitInterval);
        		} catch (InterruptedException e) {
        			return;
        		}
        		
        		if (mState == STATE_CONNECTED) {
        			// 연결이 끊어졌는지 확인 (PING)
        			writePacket(0x81, new byte[] { (byte) 0x81 });
        		}
        		
        		connect();

            	// Counts a failed attempt. With FAST, attempts run after 0.5 s and then 2 s, 2 s,
            	// 2 s. The fourth failure finds retriedTimes 3 >= limit 3 and reports
            	// ERROR_CONNECT_FAIL. The count is checked before getWaitingInterval, so the clamp
            	// there is never reached.
            	if (mState == STATE_CONNECTING || mState == STATE_CHECK) {
		    		if (mRetryScheme.getRetriedTimes() >= mRetryScheme.getRetryLimit()) {
		    			handleError(0, SocketConstants.ERROR_CONNECT_FAIL, "Retried but can't connect to the server.");
		    			break;
		    		}

		    		waitInterval = mRetryScheme.getWaitingInterval();
		    		Logger.d(LOG_TAG, "Retry connect atfer " + waitInterval);

		    		mRetryScheme.increaseRetriedTimes();
		    		
		    		// Only the first failure of a run sends onCheck. The state then becomes CHECK,
		    		// which is still active, so retries go on.
		    		if (mState != STATE_CHECK) {
		    			handleCheck(0, SocketConstants.ERROR_CONNECT);
		    		}
            	} else if (mState == STATE_CONNECTED) {
	    			// While kept connected, every 60 s (DEFAULT_TIMEOUT * 2) a PING is sent and
	    			// connect() returns true at once. Without keepConnected the thread ends after
	    			// the first success.
	    			if (mKeepConnected) {
	    				waitInterval = SocketConstants.DEFAULT_TIMEOUT * 2;
	    			} else {
		    			// 연결이 끊어지지 않게 유지책을 사용하지 않으면 연결 유지 루프 끝냄
	    				break;
	    			}
            	}
            }
		}
	}

	/**
	 * 소켓 핸들러
	 */
	private class EventHandler extends Handler {
		public void handleMessage(Message msg) {
			// 에러 발생시 항상 연결을 끊는다.
			if (msg.what == HANDLE_ERROR) {
				disconnect();
			}

			if (mEventListeners.size() > 0) {
				for (OnSocketListener listener : mEventListeners
						.toArray(new OnSocketListener[1])) {
					switch (msg.what) {
					case HANDLE_CONNECTED:
						listener.onConnected(mAddress, mPort);
						break;

					case HANDLE_DISCONNECTED:
						listener.onDisconnected();
						break;

					case HANDLE_WRITE:
						listener.onWrite(msg.arg1);
						break;

					case HANDLE_READ:
						listener.onRead(msg.arg1, (byte[]) msg.obj);
						break;

					case HANDLE_ERROR:
						listener.onError(msg.arg1, msg.arg2, (String) msg.obj);
						break;
						
					case HANDLE_CHECK:
						listener.onCheck(msg.arg1, msg.arg2);
						break;
					}
				}
			}
		}

		/**
		 * Drops events still pending from a previous connection.
		 */
		public void removeMessages() {
			removeMessages(HANDLE_CONNECTED);
			removeMessages(HANDLE_DISCONNECTED);
			removeMessages(HANDLE_WRITE);
			removeMessages(HANDLE_READ);
			removeMessages(HANDLE_ERROR);
			removeMessages(HANDLE_CHECK);
		}
	}

	/**
	 * 소켓 리스너 인터페이스
	 */
	public interface OnSocketListener {
		/**
		 * 연결 완료
		 * 
		 * @param address
		 * @param port
		 */
		void onConnected(String address, int port);

		/**
		 * 연결 끊어짐
		 */
		void onDisconnected();

		/**
		 * 데이터 쓰기 완료
		 * 
		 * @param command
		 */
		void onWrite(int command);

		/**
		 * 데이터 읽기 완료
		 * 
		 * @param command
		 * @param data
		 */
		void onRead(int command, byte[] data);

		/**
		 * 오류 발생
		 * 
		 * @param command
		 * @param errorCode
		 * @param errorMessage
		 */
		void onError(int command, int errorCode, String errorMessage);
		
		/**
		 * 연결 상태 체크
		 * 
		 * @param command
		 * @param errorCode
		 */
		void onCheck(int command, int errorCode);
	}

	/**
	 * 소켓 리스너 등록
	 * 
	 * @param listener 리스너
	 */
	public void addEventListener(OnSocketListener listener) {
		if (listener != null && mEventListeners.contains(listener) == false) {
			mEventListeners.add(listener);
		}
	}

	/**
	 * 소켓 리스너 삭제
	 * 
	 * @param listener 리스너
	 */
	public void removeEventListener(OnSocketListener listener) {
		if (listener != null && mEventListeners.contains(listener)) {
			mEventListeners.remove(listener);
		}
	}

	/**
	 * 소켓 리스너 전체 삭제
	 */
	public void removeListeners() {
		mEventListeners.clear();
	}

	/**
	 * 연결 이벤트 핸들러
	 */
	private void handleConnected() {
		mEventHandler.sendEmptyMessage(HANDLE_CONNECTED);
	}

	/**
	 * 연결 끊김 이벤트 핸들러
	 */
	private void handleDisconnected() {
		mEventHandler.sendEmptyMessage(HANDLE_DISCONNECTED);
	}

	/**
	 * 데이터 쓰기 이벤트 핸들러
	 */
	private void handleWrite(int command) {
		Message msg = new Message();
		msg.what = HANDLE_WRITE;
		msg.arg1 = command;
		mEventHandler.sendMessage(msg);
	}

	/**
	 * 데이터 읽기 이벤트 핸들러
	 * 
	 * @param action
	 * @param bytes
	 */
	private void handleRead(int action, byte[] bytes) {
		Message msg = new Message();
		msg.what = HANDLE_READ;
		msg.arg1 = action;
		msg.obj = bytes;
		mEventHandler.sendMessage(msg);
	}

	/**
	 * 에러 이벤트 핸들러
	 * 
	 * @param command 코드
	 * @param errorCode 에러 코드
	 * @param errorMessage 에러 메시지
	 */
	private synchronized void handleError(int command, int errorCode, String errorMessage) {
		// Errors raised while disconnecting or after disconnect are not reported.
		if (mState == STATE_DISCONNECTING || mState == STATE_DISCONNECTED)
			return;

		Logger.e(LOG_TAG, "ERROR code: 0x" + Integer.toHexString(command) + " / error:"
				+ errorCode + " / msg:" + errorMessage + " (" + mAddress + ":" + mPort + ")");
		
		// ERROR is below CONNECTING. connect() and the loops therefore stop before the queued
		// disconnect runs.
		mState = STATE_ERROR;
		
		Message msg = new Message();
		msg.what = HANDLE_ERROR;
		msg.arg1 = command;
		msg.arg2 = errorCode;
		msg.obj = errorMessage;
		mEventHandler.sendMessage(msg);
	}
	
	/**
	 * 연결 상태 체크 이벤트 핸들러
	 * 
	 * @param command 코드
	 * @param errorCode 에러 코드
	 */
	private void handleCheck(int command, int errorCode) {
		mState = STATE_CHECK;
		
		Message msg = new Message();
		msg.what = HANDLE_CHECK;
		msg.arg1 = command;
		msg.arg2 = errorCode;
		mEventHandler.sendMessage(msg);
	}
}
