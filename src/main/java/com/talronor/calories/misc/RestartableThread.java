/*
 * Worker thread with running, busy and working flags that startRunning, stopRunning and restart
 * change under the object's monitor. startRunning sets running and starts the thread; restart
 * marks it busy and wakes one thread blocked in waitBusy, which blocks only when not busy and sets
 * busy after waking.
 */
package com.talronor.calories.misc;

public class RestartableThread extends Thread
{
	private boolean busy;
	private boolean working;

	private boolean running;


	public RestartableThread(String s)
	{
	    super(s);
    }


	synchronized public void startRunning()
	{
		setRunning(true);
		setBusy(false);
		setWorking(false);
		
		start();
	}


	public synchronized void stopRunning() 
	{
        setRunning(false);
        setBusy(false);
        setWorking(false);
	}
	
	
	public synchronized void restart()
	{
        setBusy(true);
        setWorking(false);
		
		notify();
	}
	
	
	public synchronized void waitBusy()
	{
		if (!isBusy())
		{
			try
			{
				wait();
				setBusy(true);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}


	public synchronized void notifyBusy()
	{
		notify();
	}
	
	
	public boolean isRunning()
	{
		return running;
	}
	
	
	public void setRunning(boolean running)
	{
		this.running = running;
	}


	public boolean isBusy()
	{
		return busy;
	}


	public void setBusy(boolean busy)
	{
		this.busy = busy;
	}


	public boolean isWorking()
	{
		return working;
	}


	public void setWorking(boolean working)
	{
		this.working = working;
	}
}
