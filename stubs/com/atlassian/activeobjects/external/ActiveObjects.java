// Stand-in for the Confluence/Atlassian API, which cannot be had here. It hands on to the real ActiveObjects ORM over an in-memory H2 database.
package com.atlassian.activeobjects.external;

import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import net.java.ao.DefaultSchemaConfiguration;
import net.java.ao.DisposableDataSource;
import net.java.ao.EntityManager;
import net.java.ao.EntityManagerConfiguration;
import net.java.ao.RawEntity;
import net.java.ao.SchemaConfiguration;
import net.java.ao.atlassian.*;
import net.java.ao.db.H2DatabaseProvider;
import net.java.ao.schema.*;
import net.java.ao.schema.info.CachingEntityInfoResolverFactory;
import net.java.ao.schema.info.EntityInfoResolverFactory;
import org.h2.jdbcx.JdbcDataSource;

public class ActiveObjects {
    private static final AtomicInteger DATABASES = new AtomicInteger();
    private final EntityManager entityManager;

    @SafeVarargs
    public ActiveObjects(Class<? extends RawEntity<?>>... entities) throws SQLException {
        JdbcDataSource h2 = new JdbcDataSource();
        h2.setURL("jdbc:h2:mem:ao" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
        DisposableDataSource dataSource = (DisposableDataSource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DisposableDataSource.class},
                (proxy, method, args) -> method.getName().equals("dispose") ? null : method.invoke(h2, args));
        entityManager = new EntityManager(new H2DatabaseProvider(dataSource), new Configuration());
        entityManager.migrate(entities);
    }

    /**
     * No DBParam values can be passed here, unlike the real create.
     */
    public <T extends RawEntity<K>, K> T create(Class<T> type) {
        return call(() -> entityManager.create(type));
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        return call(() -> entityManager.find(type));
    }

    public void delete(RawEntity<?>... entities) {
        call(() -> { entityManager.delete(entities); return null; });
    }

    public <K> int deleteWithSQL(Class<? extends RawEntity<K>> type, String criteria, Object... parameters) {
        return call(() -> entityManager.deleteWithSQL(type, criteria, parameters));
    }

    private interface SqlCall<T> { T call() throws SQLException; }

    private static <T> T call(SqlCall<T> call) {
        try {
            return call.call();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Configuration implements EntityManagerConfiguration, NameConverters {
        /**
         * A fixed AO_DP_ prefix, where Atlassian's ActiveObjects derives the prefix from a hash of
         * the plug-in key.
         */
        private final TableNameConverter tables = new AtlassianTableNameConverter(name -> "AO_DP_" + name);
        private final FieldNameConverter fields = new AtlassianFieldNameConverter();

        public boolean useWeakCache() { return false; }
        public NameConverters getNameConverters() { return this; }
        public SchemaConfiguration getSchemaConfiguration() { return new DefaultSchemaConfiguration(); }
        public EntityInfoResolverFactory getEntityInfoResolverFactory() { return new CachingEntityInfoResolverFactory(); }
        public TableNameConverter getTableNameConverter() { return tables; }
        public FieldNameConverter getFieldNameConverter() { return fields; }
        public SequenceNameConverter getSequenceNameConverter() { return new AtlassianSequenceNameConverter(); }
        public TriggerNameConverter getTriggerNameConverter() { return new AtlassianTriggerNameConverter(); }
        public IndexNameConverter getIndexNameConverter() { return new AtlassianIndexNameConverter(); }
        public UniqueNameConverter getUniqueNameConverter() { return new AtlassianUniqueNameConverter(); }
    }
}
