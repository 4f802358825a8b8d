// Runs Solr (solr-core from Maven Central, scripts/solr/pom.xml) on this machine with the program's
// two cores, "common" and "chat", whose configuration is read from the configset folder given
// (src/main/resources/solr/<core>/conf). Run with the JDK's source launcher:
// java -cp <classpath of scripts/solr/pom.xml> SolrServer.java <solr home> <configset folder> <port>

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.solr.embedded.JettyConfig;
import org.apache.solr.embedded.JettySolrRunner;

public final class SolrServer {

    private static final String[] CORES = {"common", "chat"};

    public static void main(final String[] args) throws Exception {
        final Path home = Path.of(args[0]).toAbsolutePath();
        final Path configSets = Path.of(args[1]).toAbsolutePath();
        Files.createDirectories(home);
        Files.writeString(home.resolve("solr.xml"),
            "<solr><str name=\"configSetBaseDir\">" + configSets + "</str></solr>\n");
        for (final String core : CORES) {
            final Path coreDir = Files.createDirectories(home.resolve(core));
            Files.writeString(coreDir.resolve("core.properties"), "name=" + core + "\nconfigSet=" + core + "\n");
        }
        final JettySolrRunner solr = new JettySolrRunner(home.toString(),
            JettyConfig.builder().setPort(Integer.parseInt(args[2])).setContext("/solr").waitForLoadingCoresToFinish(60_000L).build());
        solr.start();
        System.out.println("solr: listening on " + solr.getBaseUrl() + " with cores " + String.join(", ", CORES));
    }
}
