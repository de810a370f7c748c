/*
 * Callback with one argument-free notification that work has finished.
 */
package app.res;

public interface OnFinishedListener {
	
	public void onFinished();
}
