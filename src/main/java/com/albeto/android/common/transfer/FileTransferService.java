/*
 * Runs file transfer jobs inside a bound Android service, with one fixed thread pool per mode: 1
 * for download, 2 for upload and 3 for auto upload. addJob gives each TransferRun a job id, wraps
 * it in a TransferFutureTask, records it in that mode's live-task map and submits it. The task's
 * done() removes the entry again. A Handler posts the run's progress and result callbacks to the
 * single registered FileTransferListener. Per-mode flags turn the maps' empty and non-empty
 * transitions into broadcasts for batch start, batch end and each file's outcome. onCreate must
 * run before addJob, because it creates the maps and pools.
 */
package com.albeto.android.common.transfer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.albeto.android.common.util.log.Logger;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FileTransferService extends Service {

	private static final String									TAG										= "FileTransferService";

	/**
	 * Handed to every binding client; getService() on it returns this service instance.
	 */
	private final LocalBinder										localBinder								= new LocalBinder();

	/**
	 * Generated job ids start at 1, so a generated id is never 0, which addJob returns when it
	 * rejects a run.
	 */
	private final AtomicInteger										jobId									= new AtomicInteger(1);
	/**
	 * Created without a Looper argument, so posted runnables run on the thread that constructed
	 * the service, not on the pool threads that raise the callbacks.
	 */
	private final Handler											handler									= new Handler();

	private ExecutorService											uploadExecutor;
	private ExecutorService											downLoadExecutor;
	private ExecutorService											autoUploadExecutor;

	/**
	 * Live tasks per mode, keyed by job id. An entry exists from submission until done() or a
	 * cancel removes it, and an empty map marks the end of that mode's batch.
	 */
	private ConcurrentHashMap<Long, TransferFutureTask > 			uploadAliveTasks;
	private ConcurrentHashMap<Long, TransferFutureTask> 			autoUploadAliveTasks;
	private ConcurrentHashMap<Long, TransferFutureTask>	 			downloadAliveTasks;

	private static final String 										ACTION_TRANSFER_STARTED = "ACTION_TRANSFER_STARTED";
	private static final String 										ACTION_TRANSFER_COMPLETED = "ACTION_TRANSFER_COMPLETED";
	private static final String 										ACTION_FILE_TRANSFER_COMPLETED = "ACTION_FILE_TRANSFER_COMPLETED";
	private static final String 										ACTION_FILE_TRANSFER_FAILED = "ACTION_FILE_TRANSFER_FAILED";
	private static final String 										ACTION_FILE_TRANSFER_CANCELLED = "ACTION_FILE_TRANSFER_CANCELLED";
	private static final String 										ACTION_TRANSFER_CANCELLED = "ACTION_TRANSFER_CANCELLED";

	private static final String 										EXTRA_FILE_TRANSFER_MODE = "extra_file_transfer_mode";

	private static final String										TRANSFER_MODE_UPLOAD = "upload";
	private static final String 										TRANSFER_MODE_AUTO_UPLOAD = "auto_upload";
	private static final String 										TRANSFER_MODE_DOWNLOAD = "download";

	private static final String										DOT						= ".";

	private static final int										MAX_THREAD_POOL_SIZE 		= 2;

	private boolean 												isPauseAutoUpload = false;				 	// 자동 업로드 적용 여부
	private boolean 												isPauseUpload = false;					// 업로드 적용 여부
	private boolean 												isPauseDownload = false; 				//다운로드 적용 여부

	/**
	 * True from the first job accepted into an empty map until done() reports that mode's batch
	 * end.
	 */
	private boolean 												isStartedAutoUpload = false;//자동 업로드 진행여부
	private boolean 												isStartedUpload = false; //업로드 진행 여부
	private boolean 												isStartedDownload = false;//다운로드 진행여부

	/**
	 * The cancel-all methods set these so that the batch-end broadcast says cancelled rather than
	 * completed. They are cleared when a new batch starts or when the batch end is reported.
	 */
	private boolean 												isCanceledAutoUpload = false;//자동 업로드 취소여부
	private boolean 												isCanceledUpload = false;//업로드 취소여부
	private boolean 												isCanceledDownload = false;//다운로드 취소여부

	private FileTransferListener									fileTransferListener;

	@Override
	public void onCreate()
	{
		super.onCreate();
		Logger.d(TAG, "onCreate~~");

		uploadAliveTasks = new ConcurrentHashMap<Long, TransferFutureTask>();
		autoUploadAliveTasks = new ConcurrentHashMap<Long, TransferFutureTask>();
		downloadAliveTasks = new ConcurrentHashMap<Long, TransferFutureTask>();

		int poolSize = getThreadPoolSize();

		uploadExecutor = Executors.newFixedThreadPool(poolSize);
		downLoadExecutor = Executors.newFixedThreadPool(poolSize);
		autoUploadExecutor = Executors.newFixedThreadPool(poolSize);
	}

	/**
	 * Uses half the processor count, rounded and capped at MAX_THREAD_POOL_SIZE. For example, 4
	 * processors give round(2.0) = 2, 3 give round(1.5) = 2, 1 gives round(0.5) = 1, and 8 give 4,
	 * which is capped to 2. Any exception falls back to 1.
	 */
	private int getThreadPoolSize()
	{
		int threadPoolSize = 1;

		try
		{
			float processorsCount = Runtime.getRuntime().availableProcessors();
			threadPoolSize = Math.round(processorsCount / 2.0f);

			if (threadPoolSize > MAX_THREAD_POOL_SIZE)
			{
				threadPoolSize = MAX_THREAD_POOL_SIZE;
			}

			Logger.d(TAG, "processorsCount == " + processorsCount + ", threadPoolSize == " + threadPoolSize);
		}
		catch (Exception e)
		{
			threadPoolSize = 1;
		}
		return threadPoolSize;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Logger.d(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Logger.d(TAG, "onBind");
		return localBinder;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		Logger.d(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Logger.d(TAG, "onDestroy~~");

		// shutdown refuses new submissions but lets queued and running jobs finish without
		// interrupting them.
		uploadExecutor.shutdown();
		downLoadExecutor.shutdown();
		autoUploadExecutor.shutdown();
	}

	/**
	 * Returns the job id when the run is submitted. Returns 0 when the mode is not 1, 2 or 3 or
	 * that mode is paused; a rejected run is not queued and gets no done(), but it keeps the id
	 * and listener set below.
	 */
	public synchronized long addJob(TransferRun run)
	{
		long _id = createJobId(run);

		Logger.d(TAG, "_id == "+_id);

		final TransferFutureTask future = new TransferFutureTask(_id, run);
		// Writes the id back into the run's transfer data, so a later addJob with the same run
		// reuses it through createJobId.
		run.setJobId(_id);

		// 2. 이벤트 처리하기

		run.setProgressHttpListener(new ProgressHttpListener()
		{
			@Override
			public void onSuccess(final Object response)
			{
				// Pool threads raise these callbacks, and posting moves delivery to the handler's
				// thread. The listener is read only when the runnable runs, so a listener removed
				// in between gets nothing.
				handler.post(new Runnable()
				{
					public void run()
					{
						if (fileTransferListener != null)
						{
							fileTransferListener.onSuccess(_id, response);
						}
					}
				});
			}

			@Override
			public void onProgress(final long total, final long position, final long bps)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						if (fileTransferListener != null)
						{
							fileTransferListener.onProgress(_id, total, position, bps);
						}
					}
				});
			}

			@Override
			public void onError(final int statusCode, final InputStream errorResponse)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						if (fileTransferListener != null)
						{
							fileTransferListener.onError(_id, statusCode, errorResponse);
						}
					}
				});
			}

			@Override
			public void onCancel()
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						if (fileTransferListener != null)
						{
							fileTransferListener.onCancel(_id);
						}
					}
				});
			}
		});

		int mode = run.getMode(); // 작업 타입을 얻음.

		// 2: 업로드
		if (mode == 2 && isPauseUpload() == false)
		{
			// An empty map means no upload batch is in progress, so this job opens a new one: it
			// broadcasts the start and resets the batch flags.
			if (uploadAliveTasks.isEmpty())
			{
				sendBroadcast(ACTION_TRANSFER_STARTED, TRANSFER_MODE_UPLOAD);
				isStartedUpload = true;
				isCanceledUpload = false;
			}

			// The entry goes in before execute so that done(), which can run as soon as the task
			// finishes, finds it and removes it.
			uploadAliveTasks.put(_id, future);
			uploadExecutor.execute(future);
		}
		// 1: 다운로드
		else if (mode == 1 && isPauseDownload() == false)
		{
			if (downloadAliveTasks.isEmpty())
			{
				sendBroadcast(ACTION_TRANSFER_STARTED, TRANSFER_MODE_DOWNLOAD);
				isStartedDownload = true;
				isCanceledDownload = false;
			}

			downloadAliveTasks.put(_id, future);
			downLoadExecutor.execute(future);
		}
		//자동 업로드일 경우
		else if (mode == 3 && isPauseAutoUpload() == false)
		{
			if (autoUploadAliveTasks.isEmpty())
			{
				sendBroadcast(ACTION_TRANSFER_STARTED, TRANSFER_MODE_AUTO_UPLOAD);
				isStartedAutoUpload = true;
				isCanceledAutoUpload = false;
			}

			autoUploadAliveTasks.put(_id, future);
			autoUploadExecutor.execute(future);
		}
		else
		{
			return 0;
		}

		return _id;
	}

	/**
	 * Keeps an id already on the run's data and draws a new one only when it is 0. For example,
	 * fresh runs get 1, then 2, while resubmitting the run that holds 2 returns 2 again.
	 */
	private synchronized long createJobId(TransferRun run)
	{
		long _id = run.getJobId();
		if (_id == 0)
		{
			_id = jobId.getAndIncrement();
		}

		return _id;
	}

	/*
	 * job을 중지한다.
	 */

	public synchronized boolean cancelJob(long id)
	{
		// Searches upload, then auto upload, then download, and always returns true, even for an
		// unknown id. It does not set the mode's cancelled flag, so if it removes a batch's last
		// task, done() reports that batch as completed.
		if (uploadAliveTasks.containsKey(id))
		{
			final TransferFutureTask future = uploadAliveTasks.get(id);

			if(future != null)
			{
				// A successful FutureTask.cancel calls done() on this thread before returning.
				// Because the lock is reentrant, done() removes the entry and sends its broadcasts
				// right here.
				future.cancel(true);
			}

			// Needed when the cancel has no effect because the task has already completed and its
			// done() is still waiting for this lock.
			uploadAliveTasks.remove(id);
		}
		//자동업로드
		else if (autoUploadAliveTasks.containsKey(id))
		{
			final TransferFutureTask future = autoUploadAliveTasks.get(id);

			if(future != null)
			{
				future.cancel(true);
			}

			autoUploadAliveTasks.remove(id);
		}
		else if (downloadAliveTasks.containsKey(id))
		{
			final TransferFutureTask future = downloadAliveTasks.get(id);

			if(future != null)
			{
				future.cancel(true);
			}

			downloadAliveTasks.remove(id);
		}

		return true;
	}

	/*
	 * 모든 파일 중지.
	 */

	public synchronized void cancelAllJob()
	{
		cancelUploadAllJob();
		cancelAutoUploadAllJob();
		cancelDownloadAllJob();
	}

	// upload만 취소.
	public synchronized void cancelUploadAllJob()
	{
		// The flag is set before cancelling because each cancel runs done() on this thread. When
		// done() removes the last entry, it sees the flag, broadcasts the batch as cancelled and
		// clears both flags.
		isCanceledUpload = true;

		for (Map.Entry<Long, TransferFutureTask> ent : uploadAliveTasks.entrySet())
		{
			TransferFutureTask future = ent.getValue();
			future.cancel(true);
		}

		// Drops entries whose cancel had no effect. Iterating a ConcurrentHashMap while done()
		// removes from it does not throw.
		uploadAliveTasks.clear();
	}

	// 자동 업로드만 취소
	public synchronized void cancelAutoUploadAllJob()
	{
		isCanceledAutoUpload = true;

		for (Map.Entry<Long, TransferFutureTask> ent : autoUploadAliveTasks.entrySet())
		{
			TransferFutureTask future = ent.getValue();
			future.cancel(true);
		}

		autoUploadAliveTasks.clear();
	}

	// 다운로드만 취소.
	public synchronized void cancelDownloadAllJob()
	{
		isCanceledDownload = true;

		for (Map.Entry<Long, TransferFutureTask> ent : downloadAliveTasks.entrySet())
		{
			TransferFutureTask future = ent.getValue();
			future.cancel(true);
		}

		downloadAliveTasks.clear();
	}

	public synchronized boolean isNowUpload()
	{
		return uploadAliveTasks.size() > 0;
	}

	public synchronized boolean isNowAutoUpload()
	{
		return autoUploadAliveTasks.size() > 0;
	}

	public synchronized boolean isNowDownload()
	{
		return downloadAliveTasks.size() > 0;
	}

	public synchronized boolean isDownloadJob(long jobId)
	{
		if (downloadAliveTasks.containsKey(jobId))
		{
			return true;
		}
		return false;
	}

	public synchronized boolean isUploadJob(long jobId)
	{
		if (uploadAliveTasks.containsKey(jobId))
		{
			return true;
		}
		return false;
	}

	public synchronized boolean isPauseAutoUpload()
	{
		return isPauseAutoUpload;
	}

	public synchronized void setPauseAutoUpload(boolean isPauseAutoUpload)
	{
		this.isPauseAutoUpload = isPauseAutoUpload;
	}

	public synchronized boolean isPauseUpload()
	{
		return isPauseUpload;
	}

	public synchronized void setPauseUpload(boolean isPauseUpload)
	{
		this.isPauseUpload = isPauseUpload;
	}

	public synchronized boolean isPauseDownload()
	{
		return isPauseDownload;
	}

	public synchronized void setPauseDownload(boolean isPauseDownload)
	{
		this.isPauseDownload = isPauseDownload;
	}

	/**
	 * Not synchronized; it reads the concurrent map's size directly, so the count can change right
	 * after.
	 */
	public int getRemainUploadCount()
	{
		return uploadAliveTasks.size();
	}

	public int getRemainDownloadCount()
	{
		return downloadAliveTasks.size();
	}

	public int getRemainAutoUploadCount()
	{
		return autoUploadAliveTasks.size();
	}

	class LocalBinder extends Binder
	{
		public FileTransferService getService()
		{
			return FileTransferService.this;
		}
	}

	/**
	 * Wraps a TransferRun for a pool thread and, once it finishes or is cancelled, removes the job
	 * from the live maps and reports the outcome.
	 */
	class TransferFutureTask extends FutureTask<Void>
	{

		private final long			jobId;
		private final TransferRun	transferRun;

		public TransferFutureTask(long jobId, TransferRun transferRun)
		{
			super(transferRun);
			this.jobId = jobId;
			this.transferRun = transferRun;
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning)
		{
			// The run is told first, so its state is already 4 when FutureTask cancels and calls
			// done(), where that state picks the per-file cancelled broadcast.
			transferRun.cancel(mayInterruptIfRunning);
			return super.cancel(mayInterruptIfRunning);
		}

		@Override
		protected void done()
		{
			// Called once, whether the task completes normally, throws or is cancelled, on either
			// the worker thread or the cancelling thread.
			super.done();

			// Holding the service lock keeps removal, flag checks and flag resets from
			// interleaving with addJob or the cancel methods.
			synchronized (FileTransferService.this)
			{

			transferRun.setProgressHttpListener(null);

			// Only the first map holding the id is cleared. If a cancel already removed the id, no
			// map matches and only the broadcasts below follow.
			if (uploadAliveTasks.containsKey(jobId))
			{
				uploadAliveTasks.remove(jobId);
			}
			else if (autoUploadAliveTasks.containsKey(jobId))
			{
				autoUploadAliveTasks.remove(jobId);
			}
			else if (downloadAliveTasks.containsKey(jobId))
			{
				downloadAliveTasks.remove(jobId);
			}

			Logger.d(TAG, "uploadAliveTasks == " + uploadAliveTasks.size());
			Logger.d(TAG, "autoUploadAliveTasks == " + autoUploadAliveTasks.size());
			Logger.d(TAG, "downloadAliveTasks == " + downloadAliveTasks.size());

			// onDone reaches the listener later on the handler's thread, so the broadcasts below
			// go out before it runs.
			handler.post(new Runnable()
			{
				public void run()
				{
					if (fileTransferListener != null)
					{
						fileTransferListener.onDone(jobId);
					}
				}
			});


			//전체 업로드 작업이 끝났을 경우
			boolean isUploadQueueEmpty = uploadAliveTasks.isEmpty();

			// If this mode's map is now empty and a batch was started, report the batch end and
			// reset the flags for the next batch. Otherwise, for a file of this mode, report this
			// file's own state, and send nothing for states other than 1, 4 and 5.
			if(isUploadQueueEmpty == true && isStartedUpload == true)
			{
				if(isCanceledUpload == true)
				{
					sendBroadcast(ACTION_TRANSFER_CANCELLED, TRANSFER_MODE_UPLOAD);
				}
				else
				{
					sendBroadcast(ACTION_TRANSFER_COMPLETED, TRANSFER_MODE_UPLOAD);
				}

				isStartedUpload = false;
				isCanceledUpload = false;
			}
			else if (transferRun.getMode() == 2)
			{
				// 1: 완료, 4: 취소, 5: 실패
				int fileTransferState = transferRun.getFileTransferData().getState();
				// The state comes from the run's transfer data; for example, it is 4 after a
				// cancel through TransferFutureTask.cancel.
				switch (fileTransferState)
				{
					case 1 :
					{
						sendBroadcast(ACTION_FILE_TRANSFER_COMPLETED, TRANSFER_MODE_UPLOAD);
						break;
					}
					case 4 :
					{
						sendBroadcast(ACTION_FILE_TRANSFER_CANCELLED, TRANSFER_MODE_UPLOAD);
						break;
					}
					case 5 :
					{
						sendBroadcast(ACTION_FILE_TRANSFER_FAILED, TRANSFER_MODE_UPLOAD);
						break;
					}
				}
			}

			//전체 다운로드 작업이 끝났을 경우
			boolean isDownloadQueueEmpty = downloadAliveTasks.isEmpty();

			if(isDownloadQueueEmpty == true && isStartedDownload == true)
			{

				if(isCanceledDownload == true)
				{
					sendBroadcast(ACTION_TRANSFER_CANCELLED, TRANSFER_MODE_DOWNLOAD);
				}
				else
				{
					sendBroadcast(ACTION_TRANSFER_COMPLETED, TRANSFER_MODE_DOWNLOAD);
				}

				isStartedDownload = false;
				isCanceledDownload = false;
			}
			else if (transferRun.getMode() == 1)
			{
				int fileTransferState = transferRun.getFileTransferData().getState();
				switch (fileTransferState)
				{
					case 1 :
					{
						sendBroadcast(ACTION_FILE_TRANSFER_COMPLETED, TRANSFER_MODE_DOWNLOAD);
						break;
					}
					case 4 :
					{
						sendBroadcast(ACTION_FILE_TRANSFER_CANCELLED, TRANSFER_MODE_DOWNLOAD);
						break;
					}
					case 5 :
					{
						sendBroadcast(ACTION_FILE_TRANSFER_FAILED, TRANSFER_MODE_DOWNLOAD);
						break;
					}
				}
			}

			//전체 자동업로드 작업이 끝났을 경우
			boolean isAutoUploadQueueEmpty = autoUploadAliveTasks.isEmpty();

			if(isAutoUploadQueueEmpty == true && isStartedAutoUpload == true)
			{
				if(isCanceledAutoUpload == true)
				{
					sendBroadcast(ACTION_TRANSFER_CANCELLED, TRANSFER_MODE_AUTO_UPLOAD);
				}
				else
				{
					sendBroadcast(ACTION_TRANSFER_COMPLETED, TRANSFER_MODE_AUTO_UPLOAD);
				}

				isStartedAutoUpload = false;
				isCanceledAutoUpload = false;
			}
			else if (transferRun.getMode() == 3)
			{
				int fileTransferState = transferRun.getFileTransferData().getState();
				switch (fileTransferState)
				{
					case 1 :
					{
						sendBroadcast(ACTION_FILE_TRANSFER_COMPLETED, TRANSFER_MODE_AUTO_UPLOAD);
						break;
					}
					case 4 :
					{
						sendBroadcast(ACTION_FILE_TRANSFER_CANCELLED, TRANSFER_MODE_AUTO_UPLOAD);
						break;
					}
					case 5 :
					{
						sendBroadcast(ACTION_FILE_TRANSFER_FAILED, TRANSFER_MODE_AUTO_UPLOAD);
						break;
					}
				}
			}
			}
		}
	}

	/*
	 * FileTransfer의 상태를 얻는 리스너
	 */

	public interface FileTransferListener
	{
		// 하나의 removing 을 마칠 때 마다
		void onDone(long jobId);
		//전송 시작 후 전송 상태에 따라 결과값 반환
		void onSuccess(long jobId, Object response);
		//전송 시작 후, 에러 발생시
		void onError(long jobId, int statusCode, InputStream errorResponse);
		//파일 전송 취소시
		void onCancel(long jobId);
		//파일 전송 진행시
		void onProgress(long jobId, long totalSize, long transferedSize, long responseTemp);
	}

	/**
	 * The listener is a single slot: a new listener replaces the old one, and callbacks already
	 * posted go to whichever listener is set when they run.
	 */
	public void setListener(FileTransferListener fileTransferListener)
	{
		this.fileTransferListener = fileTransferListener;
	}

	public void removeListener()
	{
		this.fileTransferListener = null;
	}

	/**
	 * The action is the package name, a dot and the constant, such as
	 * <package>.ACTION_TRANSFER_COMPLETED. The mode string (upload, auto_upload or download) goes
	 * in extra_file_transfer_mode.
	 */
	private void sendBroadcast(final String action, final String transferMode)
	{
		Intent intent = new Intent();
		intent.setAction(getPackageName()+DOT+action);
		intent.putExtra(EXTRA_FILE_TRANSFER_MODE, transferMode);
		sendBroadcast(intent);
	}
}
