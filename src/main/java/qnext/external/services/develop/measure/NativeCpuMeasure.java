package qnext.external.services.develop.measure;

/**
 * Measures CPU time through a native tick counter. The tick rate is measured once, while the class
 * initializes, so the first use of this class blocks for sampleIntervalMs.
 */
public class NativeCpuMeasure {
	/**
	 * Sample Interval between each measurement
	 */
	public static int sampleIntervalMs = 1000;
	
	/**
	 * This block must stay above the sampler field. Static initializers run in text order, so the
	 * library has to be loaded before CpuRateSampler calls the native getCpuTick.
	 */
	static 
	{
      try 
      {
    	  System.loadLibrary("native/win32/measure");
      }
      catch(UnsatisfiedLinkError u1)
      {
    	  // The alternative library is tried only when the first failure reports "already loaded".
    	  // Any other load failure is dropped here, and calls to getCpuTick fail later.
    	  if (-1 != u1.getMessage().indexOf("already loaded") )
    	  {
    		  try 
    		  {
    	    		System.loadLibrary("native/win32/alternative/measure");
				} 
    		  catch (UnsatisfiedLinkError u2) 
				{
					u2.printStackTrace(); 
				} 	
    	  }
      }
	}

	/**
	 * Assigning sampleIntervalMs from outside first initializes this class. So the single
	 * calibration always uses the value written above, and later changes never recalibrate.
	 */
	protected static class CpuRateSampler
	{
		/**
		 * Number of ticks per second,
		 * sampled once over the sample interval
		 */
		private static double tickRate;
		
		 /**
		 * Creates an instance of Sampling mechanism, waits for sample interval and calculates ticks per second
		 */
		public CpuRateSampler()
		{
			// Sample once to get the tick count
			synchronized (this) 
			{
				try
				{
					long startingTicks = getCpuTick();
					// wait needs the monitor of this, hence the synchronized block. It releases
					// the monitor while pausing.
					this.wait(sampleIntervalMs); // Sample interval
					long endTicks = getCpuTick();
					// Example: 1,500,000 ticks over 1000 ms gives 1,500,000 * 1000 / 1000 =
					// 1,500,000 ticks per second.
					tickRate = (((endTicks - startingTicks)*1000.0)/sampleIntervalMs);
				}
				catch(Exception e)
				{
					// On failure tickRate stays 0.0. convertTicks then returns Infinity for
					// positive ticks and NaN for zero.
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * @return Rate of Ticks per second
		 */
		public double getTickRate()
		{
			return tickRate;
		}
	}
	
	public native static long getCpuTick() ;
	
	/**
	 * Sampled rate of ticks per second
	 */
	private static final CpuRateSampler sampler = new CpuRateSampler();

	/**
	 * @param ticks tick count to convert
	 * @return ticks/rate => the tick count converted to seconds
	 */
	public static double convertTicks(long ticks)
	{
		return (ticks/sampler.getTickRate());
	}
	
	public static long getCpuUsage()
	{
		// Seconds times 1000 gives milliseconds. Example: 3,000,000 ticks at 1,500,000 ticks/s is
		// 2.0 s, so this returns 2000.
		return (Math.round(convertTicks(getCpuTick())*1000));
	}
}
