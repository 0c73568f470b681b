// Stand-in for the Confluence/Atlassian API, which cannot be had here.
package com.atlassian.plugin.spring.scanner.annotation.imports;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
public @interface ComponentImport {
}
