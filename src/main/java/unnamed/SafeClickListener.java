/*
 * Debounces clicks across the whole process. The first accepted click closes a shared static gate
 * and runs the subclass's onSafeClick, and a runnable posted on the clicked view opens the gate
 * again after the delay. Subclasses choose the delay in the constructor and override onSafeClick.
 * onClick is final, so a subclass cannot skip the gate check.
 */
package unnamed;

import android.view.View;

/**
 * {@link View.OnClickListener} that prevents spamming clicks.
 * Implement {@link #onSafeClick(View)} to handle clicks without being bothered by fast repeated clicking.
 */
public abstract class SafeClickListener implements View.OnClickListener {
	/**
	 * Static, so one click blocks every SafeClickListener in the process until the delay
	 * ends.
	 */
	private static boolean enabled = true;
	/**
	 * One shared instance serves every listener, since it only sets the static flag.
	 */
	private static final Runnable reenableRunnable = new Runnable() {
		@Override
		public void run() {
			enabled = true;
		}
	};

	private final int delayMillis;


	public SafeClickListener() {
		// The default delay is 1500 ms.
		this(1500);
	}

//----------------------------------------------------------------------------------------------------------------------------------------------

	public SafeClickListener(int delayMillis) {
		this.delayMillis = delayMillis;
	}

//----------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public final void onClick(View v) {
		if (enabled) {
			// The flag is cleared before onSafeClick, so clicks that arrive during the handler are
			// ignored.
			enabled = false;
			// This is posted before the handler runs, so the gate opens again even if onSafeClick
			// throws. Example: with a delay of 1500 and a click at time t, every SafeClickListener
			// ignores clicks until t + 1500 ms.
			v.postDelayed(reenableRunnable, delayMillis);
			onSafeClick(v);
		}
	}

//----------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Will not be called as fast as {@link #onClick(View)}
	 */
	public abstract void onSafeClick(View v);
}
