/*
 * Runs media library jobs on a private thread pool whose queue is a DelayQueue, so each submitted
 * job waits out its delay before a worker takes it. The schedule methods wrap a build, category
 * update or plain Runnable in a MediaLibraryTask, wrap that in a ScheduledTask that also serves as
 * the job's cancel signal, and hand it to the pool. Build and category jobs report to an optional
 * TaskCallback: true if no cancel was requested, false on an exception. growPool and shrinkPool
 * move the core and maximum thread counts by fixed steps.
 */
package qnext.external.services.jukebox.medialibrary;

import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.core.JukeboxConstants;
import qnext.external.services.lib.common.ICancel;
import qnext.external.services.lib.common.ProgressListener;
import qnext.external.services.lib.concurrent.NamedThreadFactory;
import qnext.external.services.lib.concurrent.tasks.DelayedFutureTask;
import qnext.external.services.lib.external.util.Desktop;

final class MediaLibraryScheduler {
	private static final String logTag = JukeboxConstants.mediaLibraryLogTag;
	/**
	 * Logging is on only when the tag constant is non-null; the static block then sends that tag's
	 * output to standard out.
	 */
	private static final boolean logEnabled = null != logTag;
	
	private static final boolean
		falseFlag = false,
		trueFlag = true;

	/**
	 * Core threads count.
	 */
	static final int coreStep = 2;
	/**
	 * Maximum threads count.
	 */
	static final int maxStep = 3;
	/**
	 * Idle thread keep-alive time.
	 */
	private static final long keepAliveMillis = 5000;
	/**
	 * Executor thread priority.
	 */
	private static final int poolPriority = Thread.NORM_PRIORITY - 1;


	/**
	 * Everything handed to this pool must be Delayed for the DelayQueue to order it; every job
	 * this class submits is a ScheduledTask, which is a DelayedFutureTask.
	 */
	private final TaskThreadPool pool = new TaskThreadPool(new DelayQueue<Delayed>());

	static {
		if (logEnabled) {
			DebugLog.setOutput(logTag, System.out, 0);
		}
	}
	
	public MediaLibraryScheduler() { }

	private ScheduledTask schedule(
		MediaLibraryTask task,
		long delayMillis) {
		// Jobs scheduled this way never get a progress listener, so their ScheduledTask
		// notifications do nothing.
		ScheduledTask t = scheduleTask(task, delayMillis, null);
		return t;
	}
	
	private ScheduledTask
		scheduleTask(
			MediaLibraryTask task,
			long delayMillis,
			ProgressListener listener) {
		// A negative delay is only logged; the job is still scheduled.
		checkDelay(delayMillis);
		
		ScheduledTask t = new ScheduledTask(task, delayMillis, true, listener);
		// The ScheduledTask is set as the job's cancel signal before it reaches the pool, so a
		// worker never sees a null signal, and cancelling the returned future is what the job sees
		// through isCancelRequested.
		task.setCancelSignal(t);
		if (logEnabled) { DebugLog.debug(logTag, "Schedule Task: " + t); }
		
		pool.execute(t);
		return t;
	}

	DelayedFutureTask scheduleRunnable(
		final Runnable runnable,
		String name,
		long delayMillis) {
		
		// A null name becomes "Anonymous" in logs and toString.
		final String taskLabel = null != name ? name : "Anonymous";
		return schedule(
			new MediaLibraryTask() {
				@Override
				protected String getTaskName() {
					return taskLabel;
				}
	
				@Override
				protected void doWork() throws Exception {
					// An exception from the runnable is logged and wrapped by call(), so it
					// reaches callers only through the returned future.
					runnable.run();
				}
			},
			delayMillis);
	}

	/**
	 * Builds with mode 0 against the given old items as target.
	 */
	DelayedFutureTask scheduleBuild(
		FileBackedLibrary media,
		List newFiles,
		FileBackedLibrary oldItems,
		ProgressListener pListener,
		TaskCallback pOnComplete,
		long delayMillis) {
		return schedule(
			new BuildTask(
				media,
				newFiles,
				oldItems,
				pListener,
				pOnComplete),
			delayMillis);
	}
	
	/**
	 * Mode 1, with the library itself as target.
	 */
	DelayedFutureTask scheduleBuildNew(
		FileBackedLibrary media,
		List newFiles,
		ProgressListener pListener,
		TaskCallback pOnComplete,
		long delayMillis) {
		return schedule(
			new BuildNewTask(
				media,
				newFiles,
				pListener,
				pOnComplete),
			delayMillis);
	}
	
	/**
	 * Mode 2, with no target.
	 */
	DelayedFutureTask scheduleUpdateAll(
		FileBackedLibrary media,
		List newFiles,
		ProgressListener pListener,
		TaskCallback pOnComplete,
		long delayMillis) {
		return schedule(
			new BuildAllTask(
				media,
				newFiles,
				pListener,
				pOnComplete),
			delayMillis);
	}
	
	DelayedFutureTask scheduleUpdateCategories(
		FileBackedLibrary media,
		Set categories,
		TaskCallback pOnComplete,
		long delayMillis) {
		return schedule(
			new UpdateCategoriesTask(
				media,
				categories,
				pOnComplete),
			delayMillis);
	}

	/**
	 * Increases threads count.
	 */
	void growPool() {
		resizePool(trueFlag);
	}
	
	/**
	 * Decreases threads count.
	 */
	void shrinkPool() {
		resizePool(falseFlag);
	}

	/**
	 * ThreadPoolExecutor rejects a maximum below the core, so the core drops before the maximum
	 * when shrinking and rises after it when growing. From 2/3, a grow gives max 6 then core 4,
	 * and a shrink from there gives core 2 then max 3. A shrink from 2/3 sets core 0, but a
	 * maximum of 0 is skipped and stays 3.
	 */
	private void resizePool(boolean increase) {
		synchronized (pool) {
			int single = (increase ? 1 : -1);
			int newCoreSize = pool.getCorePoolSize() + single * coreStep;
			
			if (0 <= newCoreSize && false == increase) { pool.setCorePoolSize(newCoreSize); }
			
			int newMaxSize = pool.getMaximumPoolSize() + single * maxStep;
			if (0 < newMaxSize) {
				// The maximum is never set below the number of live threads.
				if (newMaxSize >= pool.getPoolSize()) {
					pool.setMaximumPoolSize(newMaxSize);
				}
			}
			// the core may not pass the maximum: it grows once the maximum has
			if (increase) { pool.setCorePoolSize(newCoreSize); }
		}
	}

	/**
	 * Removes all enqueued tasks.
	 */
	void clearTasks() {
		// Only a running executor has its queue cleared; after shutdown a warning is logged
		// instead.
		if (falseFlag == pool.isTerminated() &&
			falseFlag == pool.isTerminating()) {
			clearQueue();
		} else {
			DebugLog.log("Executor is already destroyed!", DebugLog.Level.WARN, trueFlag);
		}
	}

	/**
	 * Cleared jobs are dropped without being cancelled or run, so their callbacks never fire.
	 */
	private void clearQueue() {
		BlockingQueue<Runnable> q = pool.getQueue();
		try {
			final int n = q.size();
			if (0 < n) {
				q.clear();
			}
		}
		catch (Throwable ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
		}
	}
	
	@Override
	public String toString() {
		// The counts are a snapshot; a failure while listing the queue is logged and the partial
		// text is returned.
		String result = "Active count=" + pool.getActiveCount() + "; Completed count=" + pool.getCompletedTaskCount() + "; Threads=" + pool.getPoolSize();
		try {
			BlockingQueue<Runnable> q = pool.getQueue();
			result += DebugLog.labeledIteratorToString("; Queue: size=" + q.size(), q.iterator(), 2);
		} catch (Throwable ex) {
			DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
		}
		return result;
	}

	private static void checkDelay(long delay) {
		if (0 > delay) { DebugLog.log("Negative delay time: " + delay, DebugLog.Level.WARN, trueFlag); }
	}


	private static class TaskThreadPool extends ThreadPoolExecutor {
		private TaskThreadPool(BlockingQueue q) {
			super(coreStep, maxStep, keepAliveMillis, TimeUnit.MILLISECONDS, q, 
					new NamedThreadFactory("JB Media Library Thread Pool", "Task", poolPriority));
		}
		
		@Override
		protected void beforeExecute(java.lang.Thread t, Runnable r) {
			if (trueFlag == logEnabled) { DebugLog.debug(logTag, "-> Pool task Before execute: " + r + "; thread: " + t + "; threadsCount:" + getPoolSize()); }

			if (r instanceof DelayedFutureTask) {
				long execDelay = ((DelayedFutureTask)r).getDelay(TimeUnit.MILLISECONDS);
				// A job taken from the delay queue should have no time left; starting with more
				// than 1000 ms still to wait is logged as a warning.
				if (1000 < execDelay) { DebugLog.log("Invalid execute time " + execDelay + " for task: " + r, DebugLog.Level.WARN, falseFlag); }
			}
			super.beforeExecute(t, r);
		}
		
		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
			if (trueFlag == logEnabled) { DebugLog.debug(logTag, "<- Pool task After execute: " + r + "; exception:" + t + "; threadsCount:" + getPoolSize()); }
		}

		/**
		 * Prestarts all core threads first and then schedules the task.
		 */
		@Override
		public void execute(Runnable command) {
			// With fewer threads than the core, ThreadPoolExecutor would start a thread with the
			// job as its first task, skipping the queue and its delay. Prestarting every core
			// thread first makes the job go through the DelayQueue. That queue is unbounded, so
			// the pool does not start threads past the core size.
			if (getPoolSize() < getCorePoolSize()) {
				prestartAllCoreThreads();
			}
			super.execute(command);
		}
	}
	
	
	/**
	 * Internal basic task implementation.
	 */
	private static abstract class MediaLibraryTask implements Callable {
		/** Caller at time of creation. */
		protected final String creator = DebugLog.getCallerName();
		protected final String taskName;
		protected Object result = null;
		protected ICancel cancelSignal;
		
		/**
		 * getTaskName runs in the base constructor, before subclass fields are set, so overrides
		 * must not read them; those here return constants or a captured local.
		 */
		public MediaLibraryTask() { taskName = getTaskName(); }
		
		public void setCancelSignal(ICancel value) {
			cancelSignal = value;
		}
		

		/**
		 * Returns the result field, which stays null unless doWork sets it. Any Throwable, errors
		 * included, is logged and rethrown wrapped in an Exception, so the future's get throws
		 * ExecutionException.
		 */
		@Override
		public final Object call()
			throws Exception {
			try {
				Object res = null;
				doWork();
				res = result;
				return res;
			}
			catch (Throwable ex) {
				DebugLog.logExceptionWithLevel(ex, DebugLog.Level.ERROR);
				throw new Exception(ex);
			}
		}
		
		/**
		 * Abstract method for deriving descendants: should return the task name.
		 * @return the task name.
		 */
		protected abstract String getTaskName();

		/**
		 * Abstract method for deriving descendants: should do the task's work.
		 */
		protected abstract void doWork() throws Exception;

		@Override
		public String toString() {
			// Task name, a line break, then the caller recorded when the task was created.
			final String result = taskName + Desktop.lineSeparator + "			Created by: " + creator;
			return result;
		}
	}


	/**
	 * Base class for media library build tasks.
	 */
	private static abstract class BuildStructureTask extends MediaLibraryTask {
		protected final FileBackedLibrary media;
		protected final List files;
		protected final ProgressListener progressListener;
		protected final TaskCallback completionCallback;

		public BuildStructureTask(
			FileBackedLibrary pMedia,
			List pFiles,
			ProgressListener pProgressListener,
			TaskCallback pCompletionCallback) {
			media = pMedia;
			files = pFiles;
			progressListener = pProgressListener;
			completionCallback = pCompletionCallback;
		}

		/**
		 * A missing cancel signal is treated as a failure like any other. On success the callback
		 * gets true unless a cancel was requested. On failure the listener gets status 7 with the
		 * exception text, the callback gets false, and a RuntimeException carrying only the
		 * message is thrown.
		 */
		@Override
		public void doWork() throws Exception {
			try {
				ICancel cancelSignal_ = cancelSignal;
				if (null == cancelSignal_) {
					throw new IllegalStateException("ICancel is NULL in mediaLibrary.buildStructure() request");
				}

				buildStructure();
				
				if (null != completionCallback) {
					completionCallback.onComplete(!cancelSignal_.isCancelRequested());
				}
			}
			catch (Throwable ex) {
				if (null != progressListener) {
					progressListener.onStatus(7, String.valueOf(ex));
				}
				DebugLog.logExceptionWithLevel(ex, DebugLog.Level.ERROR);
				if (null != completionCallback) {
					completionCallback.onComplete(falseFlag);
				}
				throw new RuntimeException(ex.getMessage());
			}
		}

		protected abstract void buildStructure();
	}


	/**
	 * Media library build task.
	 */
	private static class BuildTask extends BuildStructureTask {
		private final FileBackedLibrary target;

		public BuildTask(
			FileBackedLibrary pMedia,
			List pFiles,
			FileBackedLibrary pOldItems,
			ProgressListener pProgressListener,
			TaskCallback pCompletionCallback) {
			super(pMedia, pFiles, pProgressListener, pCompletionCallback);
			target = pOldItems;
		}

		@Override
		protected String getTaskName() {
			return "JB ML 'Build' Task.";
		}

		@Override
		protected void buildStructure() {
			// The completion callback goes into the build call as well as being called by doWork.
			media.buildStructure(
				files,
				target,
				progressListener,
				completionCallback,
				cancelSignal,
				0);
		}
	}


	/**
	 * Media library task that builds only new items.
	 */
	private static class BuildNewTask extends BuildStructureTask {
		public BuildNewTask(
			FileBackedLibrary pMedia,
			List pFiles,
			ProgressListener pProgressListener,
			TaskCallback pCompletionCallback) {
			super(pMedia, pFiles, pProgressListener, pCompletionCallback);
		}

		@Override
		protected String getTaskName() {
			return "JB ML 'Build Only New' Task.";
		}

		@Override
		protected void buildStructure() {
			media.buildStructure(
				files,
				media,
				progressListener,
				completionCallback,
				cancelSignal,
				1);
		}
	}


	/**
	 * Media library "Update All" task.
	 */
	private static class BuildAllTask extends BuildStructureTask {
		public BuildAllTask(
			FileBackedLibrary pMedia,
			List pFiles,
			ProgressListener pProgressListener,
			TaskCallback pCompletionCallback) {
			super(pMedia, pFiles, pProgressListener, pCompletionCallback);
		}

		@Override
		protected String getTaskName() {
			return "JB ML 'Update All' Task.";
		}

		@Override
		protected void buildStructure() {
			media.buildStructure(
				files,
				null,
				progressListener,
				completionCallback,
				cancelSignal,
				2);
		}
	}


	/**
	 * Updates media library categories.
	 */
	private static class UpdateCategoriesTask extends MediaLibraryTask {
		/**
		 * Same contract as the build tasks: callback true unless cancelled, false on any
		 * exception.
		 */
		protected final FileBackedLibrary media;
		protected final Set categories;
		protected final TaskCallback callback;

		public UpdateCategoriesTask(
			FileBackedLibrary pMedia,
			Set pCategories,
			TaskCallback pCallback) {
			media = pMedia;
			categories = pCategories;
			callback = pCallback;
		}

		@Override
		protected String getTaskName() {
			return "JB ML UpdateCategories task.";
		}

		@Override
		public void doWork() throws Exception {
			try {
				ICancel cancelSignal_ = cancelSignal;
				if (null == cancelSignal_) {
					throw new IllegalStateException("ICancel is NULL in mediaLibrary.updateCategories() request");
				}
				
				media.updateCategories(
					categories,
					cancelSignal);
				
				if (null != callback) {
					callback.onComplete(!cancelSignal_.isCancelRequested());
				}
			}
			catch (Throwable ex) {
				DebugLog.logExceptionWithLevel(ex, DebugLog.Level.ERROR);
				if (null != callback) {
					callback.onComplete(falseFlag);
				}
				throw new RuntimeException(ex.getMessage());
			}
		}
	}

	/**
	 * Adds status notifications around the run and on cancel; the running flag stops a cancel of a
	 * job already running from reporting status 6.
	 */
	private static class ScheduledTask extends DelayedFutureTask {
		private final ProgressListener listener;
		private boolean running = false;
	
		private ScheduledTask(Callable task, long delay, boolean log, ProgressListener pListener) {
			super(task, delay, log);
			listener = pListener;
		}
		
		@Override
		public void run() {
			// Reports status 0 before the work and 5 after it; notifyListener may turn the 5 into
			// 6 or 7.
			notifyListener(0);
			running   = true;
			super.run();
			running   = false;
			notifyListener(5);
		}
		
		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			boolean result = super.cancel(mayInterruptIfRunning);
			if (falseFlag == running) {
				// Status 6 is reported only when the job was not running at the time of the
				// cancel.
				notifyListener(6);
			}
			return result;
		}
		
		/**
		 * Unsupported operation!
		 */
		@Override
		protected boolean runAndReset() {
			// Each ScheduledTask runs at most once; periodic reuse is refused.
			throw new IllegalStateException("This is not a reusable task!");
		}
	
		public boolean isRunning() {
			return running;
		}
		
		private void notifyListener(int opStatus) {
			if (null != listener) {
				Object notificationData = null;
				try {
					// Called after run, so get() returns at once: a cancelled job reports 6 with
					// no data, otherwise 5 with the job's result. Any other code becomes 0, and a
					// failed get reports 7.
					if (opStatus == 5) {
						if (isCancelled()) {
							opStatus = 6;
						} else {
							notificationData = get();
						}
					} else if (6 != opStatus) {
						opStatus = 0;
					}
				}
				catch (InterruptedException ex) {
					DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
					opStatus = 7;
				}
				catch (ExecutionException ex) {
					DebugLog.logExceptionWithLevel(ex, DebugLog.Level.WARN);
					opStatus = 7;
				}
				listener.onStatus(opStatus, notificationData);
			}
		}
	}
}
