/*
 * Stand-in for WebLogic's JNDI tree, which can't be had outside the server. It is not WebLogic: JMS is
 * handed on to ActiveMQ (the caller's PROVIDER_URL is the broker's URL, "ConnectionFactory" names the
 * factory, "dynamicQueues/NAME" a queue) and data sources to H2. Each environment entry
 * datasource.<JNDI name>=<JDBC URL> is bound as a javax.sql.DataSource through OracleProcedures, the
 * stand-in for the Oracle database's procedures; the SQL scripts that h2.scripts lists (comma-separated,
 * relative to the working folder) are run once on each database, when first bound.
 */
package weblogic.jndi;

import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.apache.activemq.jndi.ReadOnlyContext;
import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;

public class WLInitialContextFactory extends ActiveMQInitialContextFactory {
    private static final String DATASOURCE_PREFIX = "datasource.";
    private static final Set initialisedUrls = Collections.synchronizedSet(new HashSet());

    protected ReadOnlyContext createContext(Hashtable environment, Map data) {
        for (Iterator it = environment.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (key.startsWith(DATASOURCE_PREFIX)) {
                JdbcDataSource dataSource = new JdbcDataSource();
                dataSource.setURL((String) environment.get(key));
                initialise(dataSource, (String) environment.get("h2.scripts"));
                data.put(key.substring(DATASOURCE_PREFIX.length()), OracleProcedures.dataSource(dataSource));
            }
        }
        return super.createContext(environment, data);
    }

    private static synchronized void initialise(JdbcDataSource dataSource, String scripts) {
        if (scripts == null || !initialisedUrls.add(dataSource.getURL())) {
            return;
        }
        try (Connection conn = dataSource.getConnection()) {
            String[] paths = scripts.split(",");
            for (int i = 0; i < paths.length; i++) {
                try (Reader script = new FileReader(paths[i].trim(), StandardCharsets.UTF_8)) {
                    RunScript.execute(conn, script);
                }
            }
        } catch (Exception ex) {
            initialisedUrls.remove(dataSource.getURL());
            throw new IllegalStateException("can't run " + scripts + " on " + dataSource.getURL(), ex);
        }
    }
}
