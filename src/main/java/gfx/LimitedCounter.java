package gfx;

public final class LimitedCounter {

	private int startTicks;

	private boolean limitReached;

	public int value;

	public int limit;

	private boolean resetOnLimit;

	/**
	 * @param lt limit, 0 means unlimited
	 * @param rst restart the counter when the limit is exceeded
	 */
	public LimitedCounter(int lt, boolean rst) {

		limit = lt;

		resetOnLimit = rst;
	}

	public final void reset() {

		this.startTicks = Gameplay.MainCanvas.currentTime;

		value = 0;

		limitReached = false;
	}

	// moves the start far into the past so the limit is reached on the next update
	public final void expire() {

		startTicks = -1000000;

		limitReached = false;
	}

	/**
	 * @return whether the limit was reached since the last call
	 */
	public final boolean consumeLimitReached() {

		boolean ret = limitReached;

		limitReached = false;

		return ret;
	}

	public boolean enabled = true;

	/**
	 * @param newVal
	 * @return the value, capped at the limit
	 */
	public final int clampValue(int newVal) {

		// With no limit or when disabled, the input passes through and value stays unchanged.
		if (limit == 0 || !enabled) {

			return newVal;

		} else {
			value = newVal;

			if (value > limit) {
				if (resetOnLimit)
					reset();

				// Set after any reset, because reset clears the flag; the limit is still returned
				// even though value was restarted to zero.
				limitReached = true;

				return limit;

			} else {
				return value;
			}
		}
	}

	/**
	 * @return the elapsed time since the start, capped at the limit
	 */
	public final int updateFromClock() {

		// Until reset is called the start is zero.
		return clampValue(Gameplay.MainCanvas.currentTime - startTicks);
	}
}
