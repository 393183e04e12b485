/*
 * Base of the integration tests. Subclasses build rows with user, part and direct inserts, call
 * actions with send or call, and check the results with rows, count, ids and column. ioc() is the
 * shared entry point: send and every database helper go through it, so the first call starts the
 * server, and the Ioc it returns is the one the webapp itself built. removeRows runs after each
 * test and clears, by the T prefix, every table the tests write.
 */
package io.v.nutz.userpartupdate;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.nutz.dao.Chain;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.Ioc;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.Mvcs;

/**
 * Serves src/main/webapp in an embedded Jetty, once per test run, and calls its actions signed in
 * over HTTP Basic. Rows a test makes carry the id prefix T and are removed after each test.
 */
public abstract class TestWebapp {

    /**
     * Stays 0 until the server runs; ioc() uses it as the started flag and send builds its URLs
     * from it.
     */
    private static int port;

    protected static final String[] NONE = {};

    /**
     * JUnit makes a new instance for each test, so each test gets its own base-36 nanoTime prefix;
     * removeRows deletes rows matching T followed by %.
     */
    protected final String T = "t" + Long.toString(System.nanoTime(), 36) + "-";

    /**
     * The loginname that signIn creates, so send(admin, ...) acts as the sysadmin user.
     */
    protected final String admin = T + "admin";

    /** A group id far above those the program numbers from 1. */
    protected final int group = 1_000_000 + (int) (System.nanoTime() % 1_000_000);

    /**
     * Synchronized so that concurrent first callers start only one server; Server(0) binds a free
     * port, which is read back from the first connector.
     */
    protected static synchronized Ioc ioc() throws Exception {
        if (port == 0) {
            Server server = new Server(0);
            WebAppContext context = new WebAppContext("src/main/webapp", "/");
            // Classes from the test classpath come first, so the tests share the webapp's Nutz
            // statics and Mvcs.ctx() here sees the Ioc the webapp set up.
            context.setParentLoaderPriority(true);
            // Makes start() throw the webapp's startup error, so a broken app fails the test at
            // once.
            context.setThrowUnavailableOnStartupException(true);
            server.setHandler(context);
            server.start();
            port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        }
        return Mvcs.ctx().getDefaultIoc();
    }

    protected static Dao dao() throws Exception {
        return ioc().get(Dao.class, "dao");
    }

    /** Posts the form pairs to an action of /platform/user/part/update, signed in as loginname. */
    protected HttpResponse<byte[]> send(String loginname, String action, String... form) throws Exception {
        // Called only for its side effect of starting the server, so port is set before the URL is
        // built.
        dao();
        StringBuilder body = new StringBuilder();
        // form alternates names and values: ("a", "1", "b", "x y") gives a=1&b=x+y; only the
        // values are URL-encoded.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        // The password is a fixed x, since the UserRealm shown here signs in by loginname alone.
        String auth = Base64.getEncoder().encodeToString((loginname + ":x").getBytes(StandardCharsets.UTF_8));
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/platform/user/part/update/" + action))
                .header("Authorization", "Basic " + auth)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        // The body is kept as bytes, so the Excel download can be read as well as JSON.
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
    }

    protected Object call(String loginname, String action, String... form) throws Exception {
        // Parses the UTF-8 body as JSON into Nutz maps, lists, numbers and strings.
        return Json.fromJson(new String(send(loginname, action, form).body(), StandardCharsets.UTF_8));
    }

    /** A user row with id and loginname T + name, more columns as pairs, and roles in sys_user_role. */
    protected void user(String name, String[] roles, Object... columns) throws Exception {
        // id and loginname both get T + name, while username keeps the bare name, which tests
        // compare against.
        Chain chain = Chain.make("id", T + name).add("loginname", T + name).add("username", name);
        for (int i = 0; i < columns.length; i += 2) {
            // columns alternates column names and values, as form does in send.
            chain.add((String) columns[i], columns[i + 1]);
        }
        dao().insert("user", chain);
        for (String role : roles) {
            // Each role becomes a sys_user_role row, the table from which UserRealm grants roles.
            dao().insert("sys_user_role", Chain.make("userid", T + name).add("roleid", role));
        }
    }

    protected void signIn() throws Exception {
        // Creates the user that admin names, with role sysadmin; tests call it before acting as
        // admin.
        user("admin", new String[]{"sysadmin"});
    }

    protected void part(String user, int groupId, String creator) throws Exception {
        // The id T + user + groupId + creator is distinct for each user, group and creator, so
        // tests can name a row directly; user a in group 1000005 made by admin gives T +
        // "a1000005admin".
        dao().insert("user_part", Chain.make("id", T + user + groupId + creator).add("userId", T + user)
                .add("groupId", groupId).add("groupName", "组" + groupId).add("creator", T + creator));
    }

    /** The rows of a query whose values are @v0, @v1, ... */
    protected List<NutMap> rows(String sql, Object... values) throws Exception {
        Sql query = Sqls.create(sql);
        for (int i = 0; i < values.length; i++) {
            // Values bind in order as v0, v1, and so on.
            query.setParam("v" + i, values[i]);
        }
        query.setCallback(Sqls.callback.maps());
        return dao().execute(query).getList(NutMap.class);
    }

    protected int count(String sql, Object... values) throws Exception {
        // Takes the first column of the first row, as for select count(*).
        return ((Number) rows(sql, values).get(0).values().iterator().next()).intValue();
    }

    protected static List<Object> ids(Object page) {
        // page is a parsed QueryResult, whose rows sit under list.
        return column(((Map<?, ?>) page).get("list"), "id");
    }

    /** The values of key in each row of a list of maps. */
    protected static List<Object> column(Object rows, String key) {
        List<Object> values = new ArrayList<>();
        for (Object row : (List<?>) rows) {
            values.add(((Map<?, ?>) row).get(key));
        }
        return values;
    }

    @After
    public void removeRows() throws Exception {
        // user_part rows match by id, member or creator, so rows the app itself inserts for T
        // users, which carry their own ids, are removed too.
        for (String sql : new String[]{"delete from user_part where id like @p or userId like @p or creator like @p",
                "delete from `user` where id like @p", "delete from sys_user_role where userid like @p",
                "delete from sick_fund_member where loginname like @p",
                "delete from activity_basic_unit where id like @p", "delete from activity_basic_union where id like @p"}) {
            dao().execute(Sqls.create(sql).setParam("p", T + "%"));
        }
    }
}
