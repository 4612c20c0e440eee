/*
 * Catches an uncaught throwable and turns its stack trace, plus device and firmware fields from
 * android.os.Build, into text. It hands these as intent extras to ExceptionActivity and then ends
 * the process. The stored Activity launches that screen, and ExceptionActivity later rebroadcasts
 * the same extras under Constant.UncaughtAction.
 */
package privaza.android.uncaughtexception;

import android.app.Activity;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Activity myContext;
	private final String LINE_SEPARATOR = "\n";
	/**
	 * Passed through unchanged as the "app_id" extra.
	 */
	private String app_id = "";

	public ExceptionHandler(Activity context, String app_id) {
		myContext = context;
		this.app_id = app_id;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {

		StringWriter stackTrace = new StringWriter();
		// Prints the trace into memory so it can travel as a string extra.
		exception.printStackTrace(new PrintWriter(stackTrace));
		StringBuilder deviceInfo = new StringBuilder();
		StringBuilder firmWare = new StringBuilder();
		String s = stackTrace.toString();
		deviceInfo.append("\n************ DEVICE INFORMATION ***********\n");
		deviceInfo.append("Brand: ");
		deviceInfo.append(android.os.Build.BRAND);
		deviceInfo.append(LINE_SEPARATOR);
		deviceInfo.append("Device: ");
		deviceInfo.append(android.os.Build.DEVICE);
		deviceInfo.append(LINE_SEPARATOR);
		deviceInfo.append("Model: ");
		deviceInfo.append(android.os.Build.MODEL);
		deviceInfo.append(LINE_SEPARATOR);
		deviceInfo.append("Id: ");
		deviceInfo.append(android.os.Build.ID);
		deviceInfo.append(LINE_SEPARATOR);
		deviceInfo.append("Product: ");
		deviceInfo.append(android.os.Build.PRODUCT);
		deviceInfo.append(LINE_SEPARATOR);

		firmWare.append("\n************ FIRMWARE ************\n");
		firmWare.append("SDK: ");
		firmWare.append(android.os.Build.VERSION.SDK);
		firmWare.append(LINE_SEPARATOR);
		firmWare.append("Release: ");
		firmWare.append(android.os.Build.VERSION.RELEASE);
		firmWare.append(LINE_SEPARATOR);
		firmWare.append("Incremental: ");
		firmWare.append(android.os.Build.VERSION.INCREMENTAL);
		firmWare.append(LINE_SEPARATOR);

		Intent intent = new Intent(myContext, ExceptionActivity.class);

		// These extra keys must match the ones ExceptionActivity reads.
		intent.putExtra("error", "************ CAUSE OF ERROR ************\n\n"
				+ s);
		intent.putExtra("app_id", app_id);
		intent.putExtra("deviceInfo", deviceInfo.toString());
		intent.putExtra("firmware", firmWare.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The screen is started before the kill, since nothing after killProcess is expected to
		// run.
		myContext.startActivity(intent);
		// Terminate the crashed process; the error screen takes over
		android.os.Process.killProcess(android.os.Process.myPid());
		// Reached only if killProcess returns, and then ends the VM with status 10.
		System.exit(10);
	}
}
