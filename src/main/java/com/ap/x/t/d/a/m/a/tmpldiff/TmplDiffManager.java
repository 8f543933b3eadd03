/*
 * Keeps each product's stored templates in step with their remote copies. Each product gets one
 * manager, which owns a handler thread and a single-thread executor. The handler thread runs a
 * repeating refresh: it fetches JSON for every stored template, saves any whose md5 changed, and
 * schedules itself again. processUpdate queues a one-off fetch for a single TemplateTask on the
 * executor. Both paths fetch through requestJson and check the reply's version against
 * VersionStore, setting a flag on TemplateManager when it is newer.
 */
package com.ap.x.t.d.a.m.a.tmpldiff;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.ap.android.trunk.sdk.core.utils.VolleyHandler;
import com.ap.x.t.a.a.NetRequest;
import com.ap.x.t.a.a.NetResponse;
import com.ap.x.t.a.d.ResponseFuture;
import com.ap.x.t.a.d.StringRequest;
import com.ap.x.t.d.core.AppSettings;
import com.ap.x.t.ipc.core.ServiceRegistry;
import com.ap.x.t.d.a.f.TemplateInfo;
import com.ap.x.t.d.a.j.TemplateTask;
import com.ap.x.t.d.j.RequestSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

class TmplDiffManager implements Handler.Callback{

	/**
	 * Runs processUpdate jobs one at a time, in the order they are submitted, apart from the
	 * caller's thread and the handler thread.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * One manager per productId, filled in by getInstance.
	 */
	private static volatile Map<String,TmplDiffManager> instances = new HashMap<>();

	String productId;

	/**
	 * Double-checked creation under the class lock. The first call for a product builds its
	 * manager, which starts that product's refresh thread.
	 */
	public static TmplDiffManager getInstance(String productId){
		if(instances.get(productId)==null) {
			synchronized (TmplDiffManager.class) {
				if (instances.get(productId) == null) {
					instances.put(productId,new TmplDiffManager(productId));
				}
			}
		}
		return instances.get(productId);
	}

	private TmplDiffManager(String productId){
		this.productId = productId;
		HandlerThread handlerThread = new HandlerThread("TmplDiffManager-Thread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper(), this);
		// The config value is multiplied by 1000 into the milliseconds that
		// sendEmptyMessageDelayed takes, so 60 becomes 60000. It is read again on each reschedule,
		// so a changed value applies from the next cycle.
		refreshInterval = new AtomicLong(ServiceRegistry.getPlacementConfig(productId).templateRefreshInterval*1000);
		// Starts the first refresh at once; the handler and refreshInterval are both set before
		// this point because handleMessage reads them.
		handler.sendEmptyMessage(1);
	}

	final Handler handler;
	final AtomicLong refreshInterval;
	
	/**
	 * Returns null for a null or empty name without querying the store.
	 */
	public final TemplateInfo getItem(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		return TemplateStore.getInstance(productId).getTemplate(name);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only what == 1 triggers a refresh; any other message is ignored but still reported as
		// handled.
		if (msg != null && msg.what == 1) {

			List<TemplateInfo> templateInfos;
			if(!(templateInfos = TemplateStore.getInstance(productId).getAll()).isEmpty()){

				for(TemplateInfo info : templateInfos){
					if(TextUtils.isEmpty(info.url)){
						continue;
					}

					// The fetch blocks the handler thread, so one cycle lasts as long as all
					// template fetches run one after another.
					JSONObject json = requestJson(info.url);
					if(json==null){
						continue;
					}

					String md5;
					String version;
					String data;
					// The reply needs a non-empty md5, version and data; if any is missing, this
					// template is skipped.
					if(
							TextUtils.isEmpty(md5 = json.optString("md5")) ||
									TextUtils.isEmpty(version = json.optString("version")) ||
									TextUtils.isEmpty(data = json.optString("data"))
					){
						continue;
					}

					if(md5.equals(info.md5)){
						//模板文件没有变化
						continue;
					}

					// md5 and data are replaced on any md5 change. The version is stored and
					// TemplateManager is flagged only when VersionStore reports it newer.
					info.md5 = md5;
					info.data = data;
					if(VersionStore.isVersionNewer(version,productId)) {
						info.version = version;
						TemplateManager.getInstance(productId).setVersionChanged(true);
					}
					TemplateStore.getInstance(productId).save(info);
				}
			}

			// Rescheduled whether or not anything changed or the store was empty, so polling never
			// stops.
			this.handler.sendEmptyMessageDelayed(1, this.refreshInterval.get());
		}

		return true;
	}

	/**
	 * Blocks the calling thread on future.get() until the request completes. Caching is off, so
	 * every call goes to the network. Returns null on a failed or empty response or on a JSON
	 * parse error.
	 */
	public static JSONObject requestJson(String url){
		ResponseFuture future = ResponseFuture.create();
		NetRequest request = new StringRequest(0, url, future);
		request.shouldCache = false;
		request.setRetryPolicy(RequestSettings
				.getInstance(ServiceRegistry.getAppContext()).getRetryPolicy());
		VolleyHandler.add(ServiceRegistry.getAppContext(), request);
		try {
			NetResponse response;
			if ((response = future.get()) != null && response.isSuccess() && response.body != null) {
				return new JSONObject((String) response.body);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The lock covers only checking and queuing; the fetch itself runs later on the executor. An
	 * empty dir falls back to the product's template directory from AppSettings.
	 */
	public final synchronized void processUpdate(final TemplateTask templateTask,String dir) {

		if(templateTask==null){
			return;
		}

		String fileName;
		String url;
		String md5;

		fileName = templateTask.name;
		url = templateTask.url;
		md5 = templateTask.md5;


		if (TextUtils.isEmpty(dir)) {
			dir = AppSettings.getInstance(productId).getTemplateDir();
		}
		// Effectively final copy so the anonymous Runnable can capture it.
		final String folder = dir;

		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5) || TextUtils.isEmpty(fileName)) {
			return;
		}

		executor.execute(new Runnable() {
			@Override
			public final void run() {

				TemplateInfo item;
				// Skips the fetch only when a stored template of that name already has the task's
				// md5; a name with no stored template is always fetched.
				if ((item = TmplDiffManager.this.getItem(fileName)) != null) {
					if(md5.equals(item.md5)){//模板文件已经是最新的
						return;
					}
				}
				JSONObject json = requestJson(url);
				if(json==null){
					return;
				}

				// These locals shadow the task's md5, so what gets saved below is the server's
				// md5.
				String md5;
				String version;
				String data;
				if(
						TextUtils.isEmpty(md5 = json.optString("md5")) ||
								TextUtils.isEmpty(version = json.optString("version")) ||
								TextUtils.isEmpty(data = json.optString("data"))
				){
					return;
				}

				// Builds a fresh record, and its version is set whether or not it is newer.
				// isVersionNewer only decides whether TemplateManager is flagged.
				TemplateInfo info = new TemplateInfo();
				info.dir = folder;
				info.name = fileName;
				info.md5 = md5;
				info.url = url;
				info.data = data;
				info.version = version;
				if(VersionStore.isVersionNewer(version,productId)) {
					info.version = version;
					TemplateManager.getInstance(productId).setVersionChanged(true);
				}
				TemplateStore.getInstance(productId).save(info);

			}
		});
	}





}
