/*
 * Runs two background samplers for the current process and offers a forced-collection heap
 * reading. CpuInstrument runs top every second and scans its output for this process's row.
 * MemInstrument passes this process's id to MemoryUtils.getProcessMemory every five seconds.
 * startMonitoring and stopMonitoring manage both threads through the shared static fields.
 * getCurHeapMemory drives repeated GC passes before reading the Runtime counters.
 */
package com.naver.android.guanjie.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class InstrumentUtils {
	
	static MemInstrument memInstrument;
	static CpuInstrument cpuInstrument;
	
	static Context mContext;
	
	/**
	 * Starts each sampler only if none exists or the previous thread has ended, so repeated calls
	 * do not stack threads.
	 */
	public static void startMonitoring(Context context) {
		
		mContext = context;
		if( cpuInstrument == null || !cpuInstrument.isAlive() ) {
			cpuInstrument = new CpuInstrument();
			cpuInstrument.start();
		}
		if( memInstrument == null || !memInstrument.isAlive() ) {
			memInstrument = new MemInstrument();
			memInstrument.start();
		}
	}
	
	/**
	 * Only interrupts; each thread stops when the interrupt reaches its sleep.
	 */
	public static void stopMonitoring() {
		
		if( cpuInstrument!=null && cpuInstrument.isAlive() ) {
			cpuInstrument.interrupt();
		}
		if( memInstrument!=null && memInstrument.isAlive() ) {
			memInstrument.interrupt();
		}
	}
	
	static class CpuInstrument extends Thread
	{
		@Override
		public void run()
		{
			// An interrupt that arrives outside sleep only sets the flag, and the next sleep then
			// throws at once, so the loop still ends. Any other exception is swallowed and
			// sampling goes on.
			while( true ) {
				try {
					Thread.sleep( 1000 );
					
	    			Process cpuInfo = Runtime.getRuntime().exec("top -m 15 -d 1 -n 1");
	    			BufferedReader in = new BufferedReader(new InputStreamReader(cpuInfo.getInputStream()));
	    			
					int mypid = android.os.Process.myPid();
					String line = null;
					// 현재 프로세스의 줄이 나올 때까지 읽는다.
					while ( (line = in.readLine()) != null ) {
						line = line.trim();
						// After trimming, process rows begin with the pid, so reading stops at
						// this process's row or at the end of output.
						if ( line.startsWith( "" + mypid ) ) {
							break;
						}
					}
					in.close();
					cpuInfo.destroy();
				}
				catch ( InterruptedException ex ) {
					return;
				}
				catch ( Exception ex ) {
					
				}
			}
		}
	}
	
	static class MemInstrument extends Thread
	{        
		@Override
		public void run() 
		{
			// Any exception, including InterruptedException from an interrupted sleep, ends this
			// thread.
			try {
				while ( true ) {
					Thread.sleep( 5000);
					
					int mypid = android.os.Process.myPid();
					MemoryUtils.getProcessMemory(mypid);
				}
			}
			catch ( Exception ex ) {
				return;
			}
		}
	}
	
    private final static Runtime s_runtime = Runtime.getRuntime();
    
    private static void runGC() throws Exception
    {
        for( int r = 0; r < 4; ++r )
            _runGC();
    }

    /**
     * Repeats finalization and gc while used memory keeps falling, for at most 500 rounds.
     * usedMem2 starts at Long.MAX_VALUE, so the first round always runs.
     */
    private static void _runGC() throws Exception
    {
        long usedMem1 = usedMemory(), usedMem2 = Long.MAX_VALUE;
        for( int i = 0; (usedMem1 < usedMem2) && (i < 500); ++i )
        {
            s_runtime.runFinalization();
            s_runtime.gc();
            Thread.yield();
 
            usedMem2 = usedMem1;
            usedMem1 = usedMemory();
        }
    }

    private static long usedMemory()
    {
        return s_runtime.totalMemory() - s_runtime.freeMemory();
    }
    
    /**
     * Returns used heap in bytes, totalMemory minus freeMemory, after four collection passes. A
     * failure during the passes is ignored and the reading is still taken.
     */
    public static long getCurHeapMemory() {
    	try {
    		runGC();
    	} catch ( Exception ex ) { }
    	return usedMemory();
    }
}
