package com.torrerio.smb;

public class TRunner implements Runnable
{
    public TRunner()
    {

    }
    
    public void setBase(TBase Base, boolean bConnect)
    {
    	m_Base = Base;
    	m_bConnect = bConnect;
    }
    
    public void setConnection(TConnection tConnection)
    {
    	m_Connection = tConnection;
    }
    
    public void Dispose()
    {
    	m_bRunning = false;
    	// Clearing m_Base stops further base runs even before the loop sees the stop flag.
    	m_Base = null;
    }
    
	@Override
	public void run()
	{
        // Loops until Dispose(), even one called before the thread starts. The connection runs
        // only if setBase was given true. The base runs after a 1 ms sleep.
        while (m_bRunning)
        {
    		try
    		{
    			if (m_bConnect && m_Connection != null)
                {   m_Connection.run(); }

    			Thread.sleep(1);

    			// Read once, as Dispose may clear m_Base from another thread.
    			TBase base = m_Base;
    			if (base != null)
    			{   base.run(); }

    		}
    		catch (InterruptedException e1)
    		{
    			e1.printStackTrace();
    		}
        }
    }
	
	private volatile TBase m_Base = null;
	protected TConnection m_Connection = new TConnection();
	private volatile boolean m_bRunning = true;
	private boolean m_bConnect = false;
}
