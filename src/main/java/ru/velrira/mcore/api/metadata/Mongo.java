/*
 * Opens a Morphia datastore over a MongoDB client, using host, port, login, database and password
 * from the core config. Callers then run work against it, either on the calling thread or on the
 * listener's executor group.
 */
package ru.velrira.mcore.api.metadata;

import com.mongodb.MongoClient;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.mongodb.morphia.Datastore;
import org.mongodb.morphia.Morphia;

import ru.velrira.mcore.Core;

/**
 * Создаёт соединение с БД по настройкам
 */
public class Mongo {

    /**
     * Callback that receives the shared datastore.
     */
    public interface Invoker {
        void run(Datastore datastore);
    }

    private Datastore datastore;

    public Mongo() {
        try {
            // Sends the MongoDB driver's log records through the core plugin logger.
            Logger.getLogger("org.mongodb").setParent(Core.getInstance().getLogger());
            final Morphia morphia = new Morphia().mapPackage("ru.velrira.mcore.data");
            final ServerAddress addr = new ServerAddress(Core.getInstance().getConfig().getString("mongo.host"), Core.getInstance().getConfig().getInt("mongo.port"));
            final MongoClient client = new MongoClient(addr, new ArrayList<MongoCredential>() {{
                // The credential is checked against the database named by `mongo.db`, while the
                // datastore itself uses the "core" database.
                add(MongoCredential.createCredential(Core.getInstance().getConfig().getString("mongo.login"), Core.getInstance().getConfig().getString("mongo.db"), Core.getInstance().getConfig().getString("mongo.password").toCharArray()));
            }});
            datastore = morphia.createDatastore(client, "core");
            datastore.ensureIndexes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void async(Invoker invoker) {
        // Returns at once; the invoker runs later on the listener group's thread.
        Core.getInstance().getListener().getGroup().execute(() -> invoker.run(datastore));
    }

    public void sync(Invoker invoker) {
        invoker.run(datastore);
    }

}
