/*
 * Builds text messages that name the sender between tildes, after a "protocol#exchange#" prefix
 * when a target exchange is set. Plain text follows as is, and commands sit between carets. The
 * setters store the sender and exchange, which every later call reads.
 */
package com.torrerio.smb;

import java.util.Locale;

public class TEncoder
{
    public TEncoder() {}
    
    public String Encode(String strText)
    {
    	String strMsg = null;
        // A null or empty exchange drops the prefix: sender "A", exchange "X" and text "hi" give
        // "smb0#X#~A~hi", and with no exchange just "~A~hi".
        if (m_strTargetExchange != null && m_strTargetExchange.length() > 0)
        {   strMsg = String.format("%s#%s#~%s~%s", m_strProtocol, m_strTargetExchange, m_strSender, strText); }
        else
        {   strMsg = String.format("~%s~%s", m_strSender, strText); }
        
        return strMsg;    
    }

    public String EncodeCommand(String strCmd)
    {
        String strMsg = null;
        // The prefix rule is the same here, so with no exchange the command "go" becomes
        // "~A~^go^".
        if (m_strTargetExchange != null && m_strTargetExchange.length() > 0)
        {   strMsg = String.format("%s#%s#~%s~^%s^", m_strProtocol, m_strTargetExchange, m_strSender, strCmd); }
        else
        {   strMsg = String.format("~%s~^%s^", m_strSender, strCmd); }

        return strMsg;    
    }

    /**
     * Position fields sit between & signs: x and y with 5 decimals, z with 2, speed and bearing
     * with 1, with a '.' decimal point in every locale. Example: 1,2,3,4,5,6 gives
     * "&1.00000,2.00000,3.00,4.0,5.0,6&".
     */
    public String Encode(double x, double y, double z, double dSpeed, double dBearing, int nLevel)
    {
        String strMsg = null;
        if (m_strTargetExchange != null && m_strTargetExchange.length() > 0)
        {   strMsg = String.format(Locale.ROOT, "%s#%s#~%s~&%.5f,%.5f,%.2f,%.1f,%.1f,%d&", m_strProtocol, m_strTargetExchange, m_strSender, x, y, z, dSpeed, dBearing, nLevel); }
        else
        {   strMsg = String.format(Locale.ROOT, "~%s~&%.5f,%.5f,%.2f,%.1f,%.1f,%d&", m_strSender, x, y, z, dSpeed, dBearing, nLevel); }

        return strMsg;   
    }
    
    public void setSender(String strSender)
    {
    	m_strSender = strSender;
    }
    
    public void setTargetExchange(String strTargetExchange)
    {
    	m_strTargetExchange = strTargetExchange;
    }   
    
    /**
     * The fields start empty, so a call before setSender gives "~~hi"; a null sender is formatted
     * as the word null.
     */
    protected String m_strSender = "";
    protected String m_strTargetExchange = "";
    protected String m_strProtocol = "smb0";
}
