// Stand-in for the Confluence host, which cannot be had here: it does what Confluence's plug-in system does
// for this plug-in, from the plug-in's own descriptor, and no more. Sign-in takes the os_username parameter.
package standin;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.web.context.HttpContext;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfluenceStandIn implements AutoCloseable {
    public final SpaceManager spaceManager = new SpaceManager();
    public final PermissionManager permissionManager = new PermissionManager();
    public final SpacePermissionManager spacePermissionManager = new SpacePermissionManager();
    public final PluginLicenseManager pluginLicenseManager = new PluginLicenseManager();
    public final EventPublisher eventPublisher = new EventPublisher();
    public final AnnotationConfigApplicationContext plugin = new AnnotationConfigApplicationContext();
    private final HttpContext httpContext = new HttpContext();
    private final Map<String, ConfluenceUser> users = new HashMap<>();
    private final Element descriptor;
    private final Server server;

    @SuppressWarnings("unchecked")
    public ConfluenceStandIn(int port) throws Exception {
        descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(getClass().getResourceAsStream("/atlassian-plugin.xml")).getDocumentElement();
        List<Class<?>> entities = new ArrayList<>();
        for (Element entity : elements(descriptor, "entity")) {
            entities.add(Class.forName(entity.getTextContent().trim()));
        }
        ActiveObjects activeObjects = new ActiveObjects(entities.toArray(new Class[0]));
        for (Object service : List.of(activeObjects, eventPublisher, new UserManager(), pluginLicenseManager, spaceManager,
                permissionManager, spacePermissionManager, httpContext, new TemplateRenderer())) {
            plugin.getBeanFactory().registerSingleton(service.getClass().getName(), service);
        }
        // Components are found by a run-time scan of the package, not from the plug-in's Spring
        // Scanner index.
        plugin.scan("com.bh.ac.dp");
        plugin.refresh();

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/confluence");
        context.addFilter(new FilterHolder(new SignIn()), "/*", EnumSet.of(DispatcherType.REQUEST));
        for (Element servlet : elements(descriptor, "servlet")) {
            context.addServlet(new ServletHolder((HttpServlet) create(servlet.getAttribute("class"))),
                    "/plugins/servlet" + elements(servlet, "url-pattern").get(0).getTextContent().trim());
        }
        server = new Server(port);
        server.setHandler(context);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        ConfluenceStandIn confluence = new ConfluenceStandIn(8090);
        System.out.println("Confluence stand-in at " + confluence.url() + " (sign in with ?os_username=NAME)");
    }

    public String url() {
        return server.getURI().toString();
    }

    public ConfluenceUser addUser(String name) {
        return users.computeIfAbsent(name, ConfluenceUser::new);
    }

    /** Publishes an event as the host does while the user works, e.g. deleting a page. */
    public void publishAs(ConfluenceUser user, Object event) throws Exception {
        as(user, () -> { eventPublisher.publish(event); return null; });
    }

    /** Whether the descriptor's web-item shows for the user in the space (null: outside a space). */
    public boolean showsWebItem(String key, ConfluenceUser user, Space space) throws Exception {
        for (Element item : elements(descriptor, "web-item")) {
            if (item.getAttribute("key").equals(key)) {
                // Every condition element under the item must pass, nested ones included; invert
                // attributes and condition parameters are ignored, and a fresh condition is built
                // per check with constructor autowiring, unlike Confluence, which creates it once
                // and calls its init with the parameters.
                for (Element condition : elements(item, "condition")) {
                    BaseConfluenceCondition shown = (BaseConfluenceCondition) create(condition.getAttribute("class"));
                    if (!as(user, () -> shown.shouldDisplay(Collections.singletonMap("space", space)))) {
                        return false;
                    }
                }
                return true;
            }
        }
        throw new IllegalArgumentException("No web-item " + key);
    }

    @Override
    public void close() throws Exception {
        server.stop();
        plugin.close();
    }

    private Object create(String className) throws ClassNotFoundException {
        return plugin.getAutowireCapableBeanFactory()
                .createBean(Class.forName(className), AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
    }

    private static <T> T as(ConfluenceUser user, Callable<T> call) throws Exception {
        AuthenticatedUserThreadLocal.set(user);
        try {
            return call.call();
        } finally {
            AuthenticatedUserThreadLocal.set(null);
        }
    }

    private static List<Element> elements(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    /** Signs the os_username user in for the session, and gives each request its user and HttpContext. */
    private class SignIn implements Filter {
        public void init(FilterConfig config) {
        }

        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            HttpSession session = ((HttpServletRequest) request).getSession();
            // No password is checked: any os_username selects that user, and a name never added
            // puts a null, signed-out user in the session.
            if (request.getParameter("os_username") != null) {
                session.setAttribute("user", users.get(request.getParameter("os_username")));
            }
            AuthenticatedUserThreadLocal.set((ConfluenceUser) session.getAttribute("user"));
            httpContext.setRequest((HttpServletRequest) request);
            try {
                chain.doFilter(request, response);
            } finally {
                AuthenticatedUserThreadLocal.set(null);
                httpContext.setRequest(null);
            }
        }

        public void destroy() {
        }
    }
}
