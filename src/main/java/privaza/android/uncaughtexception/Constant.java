/*
 * Holds the broadcast action that ExceptionActivity uses to return crash details.
 */
package privaza.android.uncaughtexception;

public class Constant {

	public static String UncaughtAction = "privaza.android.uncaughtexception.callback.ACTION";
}
