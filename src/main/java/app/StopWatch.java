package app;

// How to use:
// stopWatch = new StopWatch();
// stopWatch.touch(); ... repeats
// Long dT = System.currentTimeMillis() - stopWatch.getLastTime();
// if(dT > 500) doStuff();
// if(dT > 10000) doOtherStuff();
public class StopWatch
{
	public int index = -1;
	public String label = null;

	private long startTime = 0;
	private long lastTime = 0;

	public StopWatch()
	{
		this.startTime = System.currentTimeMillis();
		// Before the first touch, elapsed time counts from construction.
		this.lastTime = startTime;
	}

	public final long getLastTime() { return lastTime; }

	public final void touch(){ this.lastTime = System.currentTimeMillis(); }
}
