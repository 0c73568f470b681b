// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.spaces.Space;

import java.util.Map;

public abstract class BaseConfluenceCondition {
    public boolean shouldDisplay(Map<String, Object> context) {
        // Only "space" reaches the condition, unlike Confluence's fuller web context.
        return shouldDisplay(new WebInterfaceContext((Space) context.get("space")));
    }

    protected abstract boolean shouldDisplay(WebInterfaceContext webInterfaceContext);
}
