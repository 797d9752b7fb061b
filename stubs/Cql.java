// Stand-in for cqlsh (a Python tool that no registry here serves): connects to the Cassandra on 127.0.0.1
// and executes each ';'-separated statement of each file given. Run as: java -cp <cassandra's class path> stubs/Cql.java FILE...
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;

import java.nio.file.Files;
import java.nio.file.Paths;

public class Cql {

    public static void main(String[] args) throws Exception {
        try (Cluster cluster = Cluster.builder().addContactPoint("127.0.0.1").build(); Session session = cluster.connect()) {
            for (String file : args) {
                // Unlike cqlsh, even a quoted ';' ends a statement.
                for (String statement : new String(Files.readAllBytes(Paths.get(file)), "UTF-8").split(";")) {
                    if (!statement.trim().isEmpty()) {
                        session.execute(statement);
                    }
                }
                System.out.println("applied " + file);
            }
        }
    }
}
