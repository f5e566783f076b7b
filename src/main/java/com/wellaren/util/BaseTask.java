/*
 * execute runs three steps in order: onPreExecute at once on the calling thread, doInBackground on
 * one shared daemon thread so that tasks run one after another, then onPostExecute posted to the
 * main looper. status turns RUNNING in execute and turns FINISHED only after onPostExecute
 * returns.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A background task: onPreExecute on the caller's thread, doInBackground on one background thread
 * that all tasks share in turn, then onPostExecute on the main thread.
 */
public abstract class BaseTask {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "BaseTask");
			// A daemon thread, so a queued task never keeps the JVM alive.
			thread.setDaemon(true);
			return thread;
		}
	});

	public volatile Status status = Status.PENDING;

	protected abstract Object doInBackground();

	protected abstract void onPreExecute();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();

	public final void execute(Void... params) {
		status = Status.RUNNING;
		onPreExecute();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
						status = Status.FINISHED;
					}
				});
			}
		});
	}
}
