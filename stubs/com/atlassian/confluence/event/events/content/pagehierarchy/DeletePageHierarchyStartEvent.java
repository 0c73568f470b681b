// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.confluence.event.events.content.pagehierarchy;

import com.atlassian.confluence.event.events.content.page.PageEvent;
import com.atlassian.confluence.pages.Page;

public class DeletePageHierarchyStartEvent extends PageEvent {
    public DeletePageHierarchyStartEvent(Page page) { super(page); }
}
