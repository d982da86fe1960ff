/*
 * Stand-in for the MongoDB server (a server these machines do not have): serves the in-memory
 * backend of the mongo-java-server package on localhost:27017, so the purchase reports and
 * end-of-day receipts that the program saves can be read with any Mongo client.
 * Run: java -cp <classpath with de.bwaldvogel:mongo-java-server> stubs/MongoStub.java
 */
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStub {
    public static void main(String[] args) throws InterruptedException {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 27017);
        System.out.println("MongoDB stand-in on 127.0.0.1:27017");
        Thread.currentThread().join();
    }
}
