// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.activeobjects.tx;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Transactional {
}
