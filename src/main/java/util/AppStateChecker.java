package util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** Tells whether the app's process is in the foreground, so that links load only while it is seen. */
public class AppStateChecker {
	public static boolean isInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& process.processName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
