package com.albeto.android.common.network.socket;

/**
 * 재시도 정보를 관리하는 클래스.
 */
public class RetryScheme {

	/** 2초, 2초, 2초 간격으로 재시도 */
	public static final int[] FAST_RETRY_SCHEME = { 2000, 2000, 2000 };

	/** 5초, 10초, 30초, 60초, 300초 */
	public static final int[] SLOW_RETRY_SCHEME = { 5000, 10000, 30000, 60000, 300000 };

	/** 재시도 방법 */
	private int[] mRetryScheme = null;

	/** 현재까지 재시도 횟수 */
	private int mRetriedTimes = 0;
	
	public RetryScheme(int[] scheme) {
		mRetriedTimes = 0;
		mRetryScheme = scheme;
	}
	
	/**
	 * 재시도 회수 리셋
	 */
	public void resetRetriedTimes() {
		mRetriedTimes = 0;
	}
	
	/**
	 * 재시도 회수 증가
	 */
	public void increaseRetriedTimes() {
		mRetriedTimes++;
	}
	
	/**
	 * 재시도 회수를 반환한다.
	 * 
	 * @return 재시도 회수
	 */
	public int getRetriedTimes() {
		return mRetriedTimes;
	}
	
	/**
	 * 재시도 제한 횟수를 반환한다.
	 * 
	 * @return 재시도 제한 횟수
	 */
	public int getRetryLimit() {
		// The limit is the scheme length, so FAST gives 3 retries and SLOW gives 5.
		return mRetryScheme.length;
	}
	
	/**
	 * Retry Scheme 을 반환한다.
	 * 
	 * @return Retry Scheme
	 */
	public int[] getRetryScheme() {
		return mRetryScheme;
	}

	/**
	 * 다음 재시도 간격을 반환한다.
	 * 
	 * @return 재시도 간격
	 */
	public long getWaitingInterval() {
		// Clamps the count into 0..length-1 and stores it back. Past the end the last interval
		// repeats: SLOW after 7 retries returns 300000. The scheme must not be empty, or the index
		// becomes -1 and the array access throws.
		if (mRetriedTimes < 0) {
			mRetriedTimes = 0;
		} else if (mRetriedTimes >= getRetryLimit()) {
			mRetriedTimes = getRetryLimit() - 1;
		}
		
		return mRetryScheme[mRetriedTimes];
	}

}
