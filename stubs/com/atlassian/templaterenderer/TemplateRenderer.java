// Stand-in for the Confluence/Atlassian API, which cannot be had here. It hands on to Velocity, with templates from the class path.
package com.atlassian.templaterenderer;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class TemplateRenderer {
    private final VelocityEngine velocity = new VelocityEngine();

    public TemplateRenderer() {
        velocity.setProperty("resource.loaders", "classpath");
        velocity.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        velocity.init();
    }

    public void render(String templateName, Map<String, Object> context, Writer writer) {
        velocity.getTemplate(templateName, "UTF-8").merge(new VelocityContext(context), writer);
    }

    public void render(String templateName, Writer writer) { render(templateName, new HashMap<>(), writer); }
}
