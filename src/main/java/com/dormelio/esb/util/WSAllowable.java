/*
 * Decides whether a client ID may call a named service, using either a database join or a property
 * file. Both paths reduce to a "#"-separated list of service names in which "*" grants every
 * service and any other entry matches the request case-insensitively after trimming. The database
 * path caches each client's list in SingletonHashtable, so the query runs once per client while
 * that entry stays. The property path reads through SysProperties, which caches the file. Static
 * wrappers go through a lazily created singleton.
 */
package com.dormelio.esb.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class WSAllowable {

    private static final Logger logger = Logger.getLogger("WSAllowCategory");
    private String propFile = "System.properties";
    /**
     * volatile for the double-checked locking in getInstance.
     */
    public static volatile WSAllowable _instance;

    public static WSAllowable getInstance()
    {
        if(_instance == null)
            synchronized(WSAllowable.class)
            {
                if(_instance == null)
                    _instance = new WSAllowable();
            }
        return _instance;
    }

    /**
     * The instance holds no per-client state, so this does not clear lists already cached in
     * SingletonHashtable.
     */
    public void reload()
    {
        synchronized(WSAllowable.class)
        {
            _instance = new WSAllowable();
        }
    }

    /**
     * Looks up the JNDI name each call; the caller must close the returned connection.
     */
    private Connection getConnection(String dataSource)
        throws SQLException, NamingException
    {
        InitialContext initialcontext = new InitialContext();
        DataSource datasource = (DataSource)initialcontext.lookup(dataSource);
        return datasource.getConnection();
    }

    private String getServiceNameByClientID(String clientID)
    {
        // JNDI name comes from key WSALLOW.DATASOURCE in System.properties, falling back to
        // "WSAllowDBDataSource".
        String dataSource = SysProperties.getInstance().getPropertyFromFile(propFile, "WSALLOW.DATASOURCE", "WSAllowDBDataSource");
        logger.debug("DataSource : " + dataSource);
        // One row per service granted to the client through CLIENT_SERVICE.
        String query = "select C.SERVICE_NAME from CLIENT_SERVICE A, CLIENT_ID B, SERVICE_NAME C where A.CLIENT_ID=B.CLIENT_ID and A.SERVICE_ID=C.SERVICE_ID and A.CLIENT_ID=?";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Vector listServiceName = new Vector();
        
        try {
            try
            {
                conn = getConnection(dataSource);
                stmt = conn.prepareStatement(query);
                stmt.setString(1, clientID);
                for(rs = stmt.executeQuery(); rs.next();)
                {
                    String serviceName = rs.getString(1);
                    listServiceName.add(serviceName.trim());
                }
    
            }
            catch(Exception ex)
            {
                // Errors are logged, not rethrown; the names collected so far, possibly none, are
                // still returned and then cached by isAllowDB.
                logger.error(ex, ex);
                
            }
        } finally {
            // Each close has its own try, so a null or failing resource does not skip closing the
            // others.
            try
            {
                rs.close();
            }
            catch(Exception ex) { }
            try
            {
                stmt.close();
            }
            catch(Exception ex) { }
            try
            {
                conn.close();
            }
            catch(Exception ex) { }
        }
        // Joins with "#": names A, B, C give "A#B#C"; no rows give "".
        StringBuffer bufferServiceName = new StringBuffer();
        for(int loop = 0; loop < listServiceName.size(); loop++)
        {
            if(loop == 0)
                bufferServiceName.append(listServiceName.elementAt(loop));
            else
                bufferServiceName.append("#").append(listServiceName.elementAt(loop));
        }

        logger.debug("From DB ClientID : [" + clientID + "] with List Service Name : [" + bufferServiceName.toString() + "]");
        return bufferServiceName.toString();
    }

    public boolean isAllowDB(String clientID, String requestTransType)
    {
        boolean ret = false;
        String listRequestTransType = "";
        // An empty result is cached as "" rather than null, so a client with no rows is not
        // queried again.
        if (SingletonHashtable.getInstance().getObject(clientID+"_LIST_SERVICENAME") == null) {
            listRequestTransType = getServiceNameByClientID(clientID);
            SingletonHashtable.getInstance().setObject(clientID+"_LIST_SERVICENAME", listRequestTransType);
        } else {
            listRequestTransType = (String) SingletonHashtable.getInstance().getObject(clientID+"_LIST_SERVICENAME");
        }

        logger.debug("For ClientID : " + clientID + " List ServiceName : " + listRequestTransType);
        // An empty list denies without splitting.
        if(!listRequestTransType.trim().equals(""))
        {
            String requestTransTypes[] = listRequestTransType.split("#");
            boolean isReady = false;
            // Stops at the first hit: list "PAY#*" with request "REFUND" misses "PAY", then "*"
            // grants.
            for(int za = 0; !isReady && za < requestTransTypes.length; za++)
                if(requestTransTypes[za].trim().equals("*"))
                {
                    ret = true;
                    isReady = true;
                } else
                if(requestTransType.trim().equalsIgnoreCase(requestTransTypes[za].trim()))
                {
                    ret = true;
                    isReady = true;
                }

        }
        return ret;
    }

    public static boolean isAllowDBStatic(String clientID, String requestTransType)
    {
        return getInstance().isAllowDB(clientID, requestTransType);
    }

    public static boolean isAllowPropStatic(String propFile, String clientID, String requestTransType)
    {
        return getInstance().isAllowProp(propFile, clientID, requestTransType);
    }

    public boolean isAllowProp(String propFile, String clientID, String requestTransType)
    {
        boolean ret = false;
        // Client "C1" reads key "C1_SERVICE_NAME"; a missing key or unloadable file gives "" and
        // so denies.
        String listRequestTransType = SysProperties.getInstance().getPropertyFromFile(propFile, clientID + "_SERVICE_NAME", "");
        if(!listRequestTransType.trim().equals(""))
        {
            String requestTransTypes[] = listRequestTransType.split("#");
            boolean isReady = false;
            for(int za = 0; !isReady && za < requestTransTypes.length; za++)
                if(requestTransTypes[za].trim().equals("*"))
                {
                    ret = true;
                    isReady = true;
                } else
                if(requestTransType.trim().equalsIgnoreCase(requestTransTypes[za].trim()))
                {
                    ret = true;
                    isReady = true;
                }

        }
        return ret;
    }
}
