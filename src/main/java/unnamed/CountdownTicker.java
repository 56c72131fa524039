/*
 * A Runnable on the main-thread Handler raises count by one each second, hands it to the listener
 * and reposts itself; start arms it, and stopTicking removes it and zeroes the count.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts ticks of {@link #INTERVAL} ms on the main thread while started and reports each new count
 * to its listener.
 */
public class CountdownTicker {
	public static final int INTERVAL = 1000;

	public interface TickListener {
		void onTick(int progress);
	}

	protected boolean running;
	private final TickListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int count;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			count++;
			listener.onTick(count);
			handler.postDelayed(this, INTERVAL);
		}
	};

	public CountdownTicker(TickListener listener) {
		this.listener = listener;
	}

	/**
	 * Removing first keeps a repeated start from running two chains. Count is kept, so the first
	 * tick after start reports count + 1, one second later.
	 */
	public void start() {
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, INTERVAL);
	}

	/**
	 * Stops the ticks and sets the count back to 0.
	 */
	public void stopTicking() {
		handler.removeCallbacks(tick);
		count = 0;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isRunning() {
		return running;
	}
}
