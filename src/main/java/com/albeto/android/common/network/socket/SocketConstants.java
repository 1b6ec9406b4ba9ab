package com.albeto.android.common.network.socket;

/**
 * Codes are grouped by range: -1xxx connect, -2xxx write, -3xxx read. DEFAULT_TIMEOUT doubled (60
 * s) is also the keep-alive PING interval.
 */
public interface SocketConstants {
	/** 타임아웃 시간 (30초) */
	int DEFAULT_TIMEOUT = 30 * 1000;
	/** 연결 에러 시도 중 */
	int ERROR_CONNECT = -1000;
	/** 연결 에러 */
	int ERROR_CONNECT_FAIL = -1001;
	/** 연결 타임아웃 */
	int ERROR_CONNECT_TIMEOUT = -1002;
	/** 네트워크 오류 */
	int ERROR_NO_NETWORK = -9999;
	
	/** Write 시도 중 */
	int ERROR_WRITE = -2000;
	/** OutputStream 오류 */
	int ERROR_WRITE_GET_STREAM = -2001;
	/** 패킷 전송 오류 */
	int ERROR_WRITE_PACKET = -2002;
	/** Write Timeout */
	int ERROR_WRITE_TIMEOUT = -2003;
	
	/** Read 시도 중 */
	int ERROR_READ = -3000;
	/** InputStream 오류 */
	int ERROR_READ_GET_STREAM = -3001;
	/** 패킷 수신 오류 */
	int ERROR_READ_PACKET = -3002;
	/** Read Timeout */
	int ERROR_READ_TIMEOUT = -3003;
}
