package de.ixvoza.mobiletv.controller;

import android.os.Handler;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.async.AbstractTaskCallback;
import de.ixvoza.mobiletv.async.AsyncTask;
import de.ixvoza.mobiletv.di.service.ApiService;
import de.ixvoza.mobiletv.model.StreamingClientStatus;

/**
 * A controller for registering the streaming client with the {@link ApiService} and loading its
 * streaming status.
 *
 */
public abstract class StreamingClientController {

	/// Selects the forced registration call when set.
	protected boolean useAlternateSource;

	@SuppressWarnings({"serial", "rawtypes", "unchecked"})
	private AsyncTask<Integer> primaryCountTask = new AsyncTask() {
		@Override public Integer call() throws Exception {
			super.call();

			ApiService api = BaseApplication.objectGraph.get(ApiService.class);
			// useAlternateSource is read only when the task runs, so the value assigned just
			// before execute decides between forceRegister and register.
			return useAlternateSource ? api.forceRegister() : api.register();
		}
	};

	@SuppressWarnings({"serial", "rawtypes", "unchecked"})
	private AsyncTask<Integer> countTask = new AsyncTask() {
		@Override public Integer call() throws Exception {
			super.call();

			ApiService api = BaseApplication.objectGraph.get(ApiService.class);
			return api.unregister();
		}
	};

	@SuppressWarnings({"serial", "rawtypes", "unchecked"})
	private AsyncTask<StreamingClientStatus> statusTask = new AsyncTask() {
		@Override public StreamingClientStatus call() throws Exception {
			super.call();

			ApiService api = BaseApplication.objectGraph.get(ApiService.class);
			return api.getStreamingClientStatus();
		}
	};

	/**
	 * Each controller owns one task per request, and each callback is wired once here. Subclasses
	 * receive results only through the on...Result hooks, which do nothing by default.
	 */
	public StreamingClientController() {
		primaryCountTask.setCallback(new AbstractTaskCallback<Integer>() {
			@Override public void onSuccess(Integer result) {
				onPrimaryCountResult(result);
			}
		});

		countTask.setCallback(new AbstractTaskCallback<Integer>() {
			@Override public void onSuccess(Integer result) {
				onCountResult(result);
			}
		});

		statusTask.setCallback(new AbstractTaskCallback<StreamingClientStatus>() {
			@Override public void onSuccess(StreamingClientStatus result) {
				onStatusResult(result);
			}
		});
	}

	/**
	 * Registers this client for streaming, forced or not.
	 * <p/>
	 * Override {@code onPrimaryCountResult} to receive the result of this request.
	 */
	public final void startStreaming(boolean alternateSource) {
		// When isProductionBuild is set, no request is made and useAlternateSource is left
		// unchanged. onPrimaryCountResult receives 200 after 1000 ms.
		if (Constants.isProductionBuild) {
			/*
			 * NOTE: faked streaming channel unlocking delay
			 */
			new Handler().postDelayed(new Runnable() {
				@Override public void run() {
					onPrimaryCountResult(200);
				}
			}, 1000);
		} else {
			// Assigned before execute because call() reads it when the task runs.
			this.useAlternateSource = alternateSource;
			primaryCountTask.execute();
		}
	}

	/**
	 * Overriding this method receives the result of {@code startStreaming}.
	 *
	 * @param result The result of the request.
	 */
	public void onPrimaryCountResult(Integer result) {}

	/**
	 * Unregisters this client from the streaming session.
	 * <p/>
	 * Override {@code onCountResult} to receive the result of this request.
	 */
	public final void loadCount() {
		countTask.execute();
	}

	/**
	 * Overriding this method receives the result of {@code loadCount}.
	 *
	 * @param result The result of the request.
	 */
	public void onCountResult(Integer result) {}

	/**
	 * Loads the current streaming status.
	 * <p/>
	 * Override {@code onStatusResult} to receive the result of this request.
	 */
	public final void loadStatus() {
		statusTask.execute();
	}

	/**
	 * Overriding this method receives the result of {@code loadStatus}.
	 *
	 * @param result The current streaming status.
	 */
	public void onStatusResult(StreamingClientStatus result) {}

}
