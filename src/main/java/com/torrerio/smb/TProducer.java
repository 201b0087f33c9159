package com.torrerio.smb;

import com.rabbitmq.client.MessageProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TProducer extends TBase
{
    public TProducer()
    {

    }
    	
    /**
     * Only queues the message; run() sends it later. The route key and message go into two lists
     * at the same index, so both must always be added and removed together. Callers on several
     * threads add one pair at a time.
     */
    @Override
    public synchronized void Publish(String strRouteKey, String strMsg)
    {
    	m_strMessages.add(strMsg);
    	m_strRoutingKeys.add(strRouteKey);
    }
    
    @Override
    public void run()
    {
    	super.run();
    	
    	try
    	{
	    	if (m_Channel != null && m_Channel.isOpen())
            {
                boolean bMsgSent = true;
                // Sends oldest first. On the first failure it stops and keeps that message at the
                // head, so order is kept for the next run().
                while (m_strRoutingKeys.size() > 0 && bMsgSent)
                {
                    String strRoutingKey = m_strRoutingKeys.get(0);
                    String strMsg = m_strMessages.get(0);
                    bMsgSent = Publishing(strRoutingKey, strMsg);
                    if (bMsgSent)
                    {
                        m_strRoutingKeys.remove(0);
                        m_strMessages.remove(0);
                    }
                }
            }
            else
            {
            	// Nothing is sent without an open channel; queued messages wait for a later run().
            	connectToRabbitMQ();
            }
    	}
    	catch(Exception e1)
    	{
    		e1.printStackTrace();
    	}
    }
    
    private boolean Publishing(String strRoutingKey, String strMsg)
    {
    	try
    	{   
    		if (m_Channel != null && m_Channel.isOpen())
    		{
    			// The message is sent as persistent text/plain, with its body as UTF-8 bytes.
    			m_Channel.basicPublish(m_strExchange, strRoutingKey, MessageProperties.PERSISTENT_TEXT_PLAIN, strMsg.getBytes("UTF-8"));
    			return true;   			
    		}
    		else
    		{
    			return false;
    		}
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    	}
    	
    	return false;
    }
    
    private List<String> m_strRoutingKeys = Collections.synchronizedList(new ArrayList<String>());
    private List<String> m_strMessages = Collections.synchronizedList(new ArrayList<String>());
}
