package de.calbezo.app;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The host's job scheduler: keeps the work items the program enqueues (JobIntentService) and runs
 * them in their service as Android would, which the default shadow does not. Use with
 * {@code @Config(shadows = QueuedWork.class)}.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class QueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

	private static final List<Object[]> queue = new ArrayList<>();

	@Implementation
	@Override
	public int enqueue(JobInfo job, JobWorkItem work) {
		synchronized (queue) {
			queue.add(new Object[] {job, work.getIntent()});
		}
		return super.enqueue(job, work);
	}

	/** Runs every queued work item in a fresh instance of the service its job names. */
	public static void runAll() throws Exception {
		List<Object[]> items;
		synchronized (queue) {
			items = new ArrayList<>(queue);
			queue.clear();
		}
		for (Object[] item : items) {
			Class<? extends Service> type = Class.forName(((JobInfo) item[0]).getService().getClassName()).asSubclass(Service.class);
			Service service = Robolectric.setupService(type);
			Method work = type.getDeclaredMethod("onHandleWork", Intent.class);
			work.setAccessible(true);
			work.invoke(service, (Intent) item[1]);
			service.onDestroy();
		}
	}
}
