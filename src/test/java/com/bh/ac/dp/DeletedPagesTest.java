/*
 * Drives the deleted-pages plug-in end to end through ConfluenceStandIn: each test publishes
 * page-removal or hierarchy-deletion events as a chosen user, then checks the stored records
 * through PDEService and the HTML that the plug-in's servlets return over HTTP. The start method
 * builds a fresh host for every test with a valid licence, the spaces DEV and OPS, and users whose
 * rights differ: sam is a system administrator, ada may set permissions only in DEV, and joe has
 * no rights. Every request names its user with os_username and goes through one cookie-keeping
 * client, so a test's requests share one server session. Requests the tests expect to be refused
 * are checked for an empty body.
 */
package com.bh.ac.dp;

import com.atlassian.confluence.event.events.content.page.PageRemoveEvent;
import com.atlassian.confluence.event.events.content.pagehierarchy.DeletePageHierarchyStartEvent;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.upm.api.license.LicenseError;
import com.atlassian.upm.api.license.PluginLicense;
import com.bh.ac.dp.models.PageEventModel;
import com.bh.ac.dp.services.PDEService;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import standin.ConfluenceStandIn;

import static org.junit.Assert.*;

public class DeletedPagesTest {
    private ConfluenceStandIn confluence;
    private PDEService pdeService;
    private Space dev;
    private Space ops;
    private ConfluenceUser sam;
    private ConfluenceUser ada;
    /**
     * HttpClient does not follow redirects by default, so tests see the 302 responses themselves;
     * since JUnit makes a new instance per test, each test also starts with no cookies.
     */
    private final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take any free port, which url() then reports.
        confluence = new ConfluenceStandIn(0);
        // A licence with no error counts as valid; later tests swap in null or an expired licence
        // to show that nothing is recorded or shown then.
        confluence.pluginLicenseManager.setLicense(new PluginLicense(null));
        // The service comes from the same Spring context that builds the servlets, so it sees the
        // database they read and write.
        pdeService = confluence.plugin.getBean(PDEService.class);
        dev = confluence.spaceManager.addSpace("DEV", "Development");
        ops = confluence.spaceManager.addSpace("OPS", "Operations");
        sam = confluence.addUser("sam");
        ada = confluence.addUser("ada");
        // joe can sign in but holds no right, so every plug-in page should refuse him.
        confluence.addUser("joe");
        confluence.permissionManager.addSystemAdministrator(sam);
        // ada holds this right in DEV only; the tests expect it to give her the DEV space page and
        // the DEV web item, but nothing in OPS.
        confluence.spacePermissionManager.addPermission("SETSPACEPERMISSIONS", dev, ada);
    }

    @After
    public void stop() throws Exception {
        confluence.close();
    }

    /**
     * The page is built with no children, so this records a single-page removal.
     */
    private void delete(ConfluenceUser user, long id, String title, String spaceKey) throws Exception {
        confluence.publishAs(user, new PageRemoveEvent(new Page(id, title, spaceKey)));
    }

    /**
     * The os_username parameter is joined with ? or &, e.g. path deleted-pages-stats?key=DEV for
     * ada gives .../deleted-pages-stats?key=DEV&os_username=ada.
     */
    private HttpResponse<String> send(String user, String path, String form) throws Exception {
        URI uri = URI.create(confluence.url() + "/plugins/servlet/" + path
                + (path.contains("?") ? "&" : "?") + "os_username=" + user);
        HttpRequest.Builder request = HttpRequest.newBuilder(uri);
        // A non-null form makes the request a urlencoded POST; null leaves the default GET.
        if (form != null) {
            request.header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form));
        }
        return browser.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private String page(String user, String path) throws Exception {
        return send(user, path, null).body();
    }

    /** The anti-forgery token that a page's links carry. */
    private String token(String html) {
        // Takes the first atl_token value, made of word characters or hyphens, and fails the test
        // if the HTML has none.
        Matcher token = Pattern.compile("atl_token=([\\w-]+)").matcher(html);
        assertTrue(token.find());
        return token.group(1);
    }

    private List<Long> pageIds(List<PageEventModel> models) {
        // Sorting makes the assertions independent of the order in which the records come back.
        return models.stream().map(PageEventModel::getPageId).sorted().collect(Collectors.toList());
    }

    @Test
    public void pageDeletionIsRecordedAndShownOnTheSpacePage() throws Exception {
        // Taken before the delete, so the stored time stamp must be this or later.
        long before = System.currentTimeMillis();
        delete(ada, 1, "Plans", "DEV");

        PageEventModel model = pdeService.getAll().get(0);
        assertEquals(1, pdeService.getAll().size());
        assertEquals(1, model.getPageId());
        assertEquals("Plans", model.getPageName());
        assertEquals("ada", model.getUserName());
        assertEquals(ada.getUserKey().getStringValue(), model.getUserKey());
        assertEquals("DEV", model.getSpaceKey());
        assertEquals("DELETE", model.getActionType());
        assertTrue(model.getTimeStamp() >= before);
        assertFalse(model.getEventTime().isEmpty());
        String html = page("ada", "deleted-pages-stats?key=DEV");
        // Each record is one table row: title, user name, event time, action type.
        assertTrue(html.contains("<td>Plans</td><td>ada</td><td>" + model.getEventTime() + "</td><td>DELETE</td>"));
    }

    @Test
    public void hierarchyDeletionRecordsThePageAndEveryPageBelowIt() throws Exception {
        // Root 10 has children 11, which has grandchild 12, and 13; the test expects all four ids
        // stored with the hierarchy action type.
        Page tree = new Page(10, "Root", "DEV", new Page(11, "Child", "DEV", new Page(12, "Grandchild", "DEV")),
                new Page(13, "Second child", "DEV"));
        confluence.publishAs(sam, new DeletePageHierarchyStartEvent(tree));

        assertEquals(List.of(10L, 11L, 12L, 13L), pageIds(pdeService.getAllByActionType("DELETE_HIERARCHY")));
        assertTrue(page("sam", "deleted-pages-stats?key=DEV").contains("<td>Grandchild</td><td>sam</td>"));
    }

    @Test
    public void spaceAdminSeesOnlyTheRecordsOfTheirSpace() throws Exception {
        delete(ada, 1, "Plans", "DEV");
        delete(sam, 2, "Runbook", "OPS");

        String html = page("ada", "deleted-pages-stats?key=DEV");
        assertTrue(html.contains("Plans"));
        assertFalse(html.contains("Runbook"));
        // ada has no right in OPS, so that page comes back empty, while sam as system
        // administrator sees its records.
        assertEquals("", page("ada", "deleted-pages-stats?key=OPS"));
        assertTrue(page("sam", "deleted-pages-stats?key=OPS").contains("Runbook"));
    }

    @Test
    public void adminPageListsEverySpaceForSystemAndConfluenceAdmins() throws Exception {
        // cora is a Confluence administrator but not a system administrator; both kinds must get
        // one option per space, with its key and name.
        confluence.permissionManager.addConfluenceAdministrator(confluence.addUser("cora"));
        for (String admin : List.of("sam", "cora")) {
            String html = page(admin, "deleted-stats-admin");
            assertTrue(html.contains("<option value=\"DEV\">Development</option>"));
            assertTrue(html.contains("<option value=\"OPS\">Operations</option>"));
        }
    }

    @Test
    public void adminResultsShowTheChosenSpaceOrTheFormAgain() throws Exception {
        delete(ada, 1, "Plans", "DEV");
        delete(sam, 2, "Runbook", "OPS");

        // Posting a space key shows only that space's records; an empty key gives the choosing
        // form back.
        String html = send("sam", "deleted-stats-admin", "spaces=DEV").body();
        assertTrue(html.contains("<td>Plans</td><td>ada</td>"));
        assertFalse(html.contains("Runbook"));
        assertTrue(send("sam", "deleted-stats-admin", "spaces=").body().contains("<form method=\"post\""));
    }

    @Test
    public void oneRecordIsRemovedFromTheAdminResultsAndFromTheSpacePage() throws Exception {
        delete(ada, 1, "Plans", "DEV");
        delete(ada, 2, "Notes", "DEV");
        delete(ada, 3, "Ideas", "DEV");

        // The token is read from the admin results; the removal request without it returns an
        // empty body and deletes nothing.
        String token = token(send("sam", "deleted-stats-admin", "spaces=DEV").body());
        assertEquals("", page("sam", "delete-model?pageId=1&spaces=DEV"));
        assertEquals(3, pdeService.getAll().size());

        // With the token, record 1 goes and the results show again, each remaining row linking
        // back with its id, the space and the same token (&amp; being the HTML-escaped &).
        String html = page("sam", "delete-model?pageId=1&spaces=DEV&atl_token=" + token);
        assertFalse(html.contains("Plans"));
        assertTrue(html.contains("delete-model?pageId=2&amp;spaces=DEV&amp;atl_token=" + token));

        // Links on the space page carry key instead of spaces; following one redirects back to
        // that space page instead of rendering results.
        assertTrue(page("sam", "deleted-pages-stats?key=DEV").contains("delete-model?pageId=2&amp;key=DEV&amp;atl_token=" + token));
        HttpResponse<String> response = send("sam", "delete-model?pageId=2&key=DEV&atl_token=" + token, null);
        assertEquals(302, response.statusCode());
        assertTrue(response.headers().firstValue("Location").get().endsWith("/confluence/plugins/servlet/deleted-pages-stats?key=DEV"));
        assertEquals(List.of(3L), pageIds(pdeService.getAll()));
    }

    @Test
    public void emptyingTheDatabaseRemovesEveryRecord() throws Exception {
        delete(ada, 1, "Plans", "DEV");
        delete(sam, 2, "Runbook", "OPS");

        // Here the token is read from the admin page fetched by GET.
        String token = token(page("sam", "deleted-stats-admin"));
        assertEquals("", page("sam", "empty-db"));
        assertEquals(2, pdeService.getAll().size());
        // The form shown for an empty space choice carries the emptying link with that token.
        assertTrue(send("sam", "deleted-stats-admin", "spaces=").body().contains("empty-db?atl_token=" + token));

        HttpResponse<String> response = send("sam", "empty-db?atl_token=" + token, null);
        assertEquals(302, response.statusCode());
        assertTrue(response.headers().firstValue("Location").get().endsWith("/confluence/plugins/servlet/deleted-stats-admin"));
        assertTrue(pdeService.getAll().isEmpty());
    }

    @Test
    public void removingOneSpacesRecordsKeepsTheOthers() throws Exception {
        delete(ada, 1, "Plans", "DEV");
        delete(sam, 2, "Runbook", "OPS");

        // Removing DEV's records must keep OPS's page 2 and redirect to the admin page.
        HttpResponse<String> response = send("sam", "space-level-db-deletion", "spaces=DEV");
        assertEquals(302, response.statusCode());
        assertTrue(response.headers().firstValue("Location").get().endsWith("/confluence/plugins/servlet/deleted-stats-admin"));
        assertEquals(List.of(2L), pageIds(pdeService.getAll()));
    }

    @Test
    public void linksShowOnlyWhereTheirConditionsLetThem() throws Exception {
        // addUser keeps one user per name, so this returns the joe made in start.
        ConfluenceUser joe = confluence.addUser("joe");
        // Each check runs the web item's descriptor conditions as that user, with null meaning no
        // space: sam sees the space link even in OPS, ada only in DEV, joe nowhere.
        assertTrue(confluence.showsWebItem("deleted-stats-admin-link", sam, null));
        assertTrue(confluence.showsWebItem("deleted-pages-space-link", ada, dev));
        assertTrue(confluence.showsWebItem("deleted-pages-space-link", sam, ops));
        assertFalse(confluence.showsWebItem("deleted-pages-space-link", ada, ops));
        assertFalse(confluence.showsWebItem("deleted-pages-space-link", joe, dev));

        // Without a licence both links hide, even from sam.
        confluence.pluginLicenseManager.setLicense(null);
        assertFalse(confluence.showsWebItem("deleted-stats-admin-link", sam, null));
        assertFalse(confluence.showsWebItem("deleted-pages-space-link", sam, dev));
    }

    @Test
    public void withoutAGoodLicenceOrTheRightNothingIsRecordedOrShown() throws Exception {
        // With a valid licence this delete is recorded, even though joe's requests below are all
        // refused.
        delete(ada, 1, "Plans", "DEV");
        assertEquals("", page("joe", "deleted-stats-admin"));
        assertEquals("", page("joe", "deleted-pages-stats?key=DEV"));
        assertEquals("", page("joe", "empty-db"));
        assertEquals(1, pdeService.getAll().size());

        // A missing licence and an expired one must each stop recording and serving; page 2's
        // delete leaves the count at 1 both times.
        for (PluginLicense licence : new PluginLicense[]{null, new PluginLicense(LicenseError.EXPIRED)}) {
            confluence.pluginLicenseManager.setLicense(licence);
            delete(ada, 2, "Notes", "DEV");
            assertEquals(1, pdeService.getAll().size());
            assertEquals("", page("sam", "deleted-stats-admin"));
            assertEquals("", page("ada", "deleted-pages-stats?key=DEV"));
        }
    }

    @Test
    public void queriesFindRecordsByActionTypeAndCountThoseOfAPage() throws Exception {
        delete(ada, 1, "Plans", "DEV");
        // Page 1 ends up recorded twice, singly and as the hierarchy root, and its child 2 once.
        confluence.publishAs(ada, new DeletePageHierarchyStartEvent(new Page(1, "Plans", "DEV", new Page(2, "Notes", "DEV"))));

        assertEquals(List.of(1L), pageIds(pdeService.getAllByActionType("DELETE")));
        assertEquals(List.of(1L, 2L), pageIds(pdeService.getAllByActionType("DELETE_HIERARCHY")));
        // Counts every record of a page whatever its action type: 2 for page 1, 1 for page 2, 0
        // for a page never deleted.
        assertEquals(2, pdeService.getPageModelViews(1));
        assertEquals(1, pdeService.getPageModelViews(2));
        assertEquals(0, pdeService.getPageModelViews(3));
    }
}
