/*
 * Stand-in for the Oracle database's stored procedures that PaymentPurchaseLib calls, which H2 can't run:
 * it plays each procedure as one parameterized query over the layout tables and hands the rows back as
 * the cursor (getCursor(2), getObject(2)) of an oracle.jdbc.OracleCallableStatement. All else passes
 * through to H2. The WebLogic stand-in binds its data sources through it.
 */
package weblogic.jndi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import oracle.jdbc.OracleCallableStatement;

class OracleProcedures {
    private static final ClassLoader LOADER = OracleProcedures.class.getClassLoader();
    private static final Map PROCEDURES = new HashMap();

    static {
        PROCEDURES.put("call TANDEM_BIT126_INPUT#PAYEE_CD (?,?)",
                "SELECT FIELD_POSITION, FIELD_NAME, FIELD_LENGTH, PAD_CHAR, ALIGN, DATA_TYPE, DEFAULT_VALUE"
                + " FROM TANDEM_BIT126_INPUT WHERE PAYEE_CD = ? ORDER BY FIELD_POSITION");
        PROCEDURES.put("{call tandem_bit126_sel#payee_cd(?,?)}",
                "SELECT ALTNM, LENGTH, TYPE, FORMAT FROM TANDEM_BIT126_OUTPUT"
                + " WHERE PAYEE_CD || '#' || TOKEN_ID = ? ORDER BY SEQ");
    }

    /** The H2 data source, whose connections play the procedures. */
    static DataSource dataSource(final DataSource h2) {
        return (DataSource) Proxy.newProxyInstance(LOADER, new Class[] {DataSource.class}, (proxy, method, args) -> {
            Object result = pass(h2, method, args);
            return result instanceof Connection ? connection((Connection) result) : result;
        });
    }

    private static Connection connection(final Connection h2) {
        return (Connection) Proxy.newProxyInstance(LOADER, new Class[] {Connection.class}, (proxy, method, args) -> {
            if (method.getName().equals("prepareCall") && PROCEDURES.containsKey(args[0])) {
                return procedure(h2.prepareStatement((String) PROCEDURES.get(args[0])));
            }
            return pass(h2, method, args);
        });
    }

    /** A call with an IN value at 1 and the cursor at 2. */
    private static OracleCallableStatement procedure(final PreparedStatement query) {
        final ResultSet[] cursor = new ResultSet[1];
        return (OracleCallableStatement) Proxy.newProxyInstance(LOADER, new Class[] {OracleCallableStatement.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "setString":
                            query.setString((Integer) args[0], (String) args[1]);
                            return null;
                        case "registerOutParameter":
                            return null;
                        case "execute":
                            cursor[0] = query.executeQuery();
                            return Boolean.TRUE;
                        // getCursor and getObject ignore the index asked for and give the query's
                        // rows, and registerOutParameter does nothing. Oracle's driver returns the
                        // OUT parameter at that index.
                        case "getCursor":
                        case "getObject":
                            return cursor[0];
                        case "close":
                            query.close();
                            return null;
                        default:
                            throw new SQLFeatureNotSupportedException(method.getName() + " is not played by the stand-in");
                    }
                });
    }

    private static Object pass(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
    }
}
