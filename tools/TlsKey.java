// Build helper, run by exec-maven-plugin in generate-test-resources: makes with keytool the
// backend replacement's self-signed key, for every backend host name in stubs/hosts, and the
// trust store the tests' JVM uses. Nothing binary is committed.
import java.nio.file.*;
import java.util.*;

public class TlsKey {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), dir = base.resolve("target/tls");
        String pass = args[1];
        Path key = dir.resolve("server.p12"), trust = dir.resolve("trust.p12"), cert = dir.resolve("server.cer");
        // Regenerates only when the trust store is missing or not newer than stubs/hosts, so
        // editing the hosts file triggers a new key.
        if (Files.exists(trust) && Files.getLastModifiedTime(trust).compareTo(Files.getLastModifiedTime(base.resolve("stubs/hosts"))) > 0) return;
        Files.createDirectories(dir);
        // Old stores are removed first because keytool refuses to add an alias that already exists
        // in a store.
        for (Path p : List.of(key, trust, cert)) Files.deleteIfExists(p);
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
        for (String line : Files.readAllLines(base.resolve("stubs/hosts"))) {
            String[] f = line.trim().split("\\s+");
            for (int i = 1; i < f.length && !line.startsWith("#"); i++) san.append(",dns:").append(f[i]);
        }
        // Uses the keytool of the running JVM rather than one found on the PATH.
        String kt = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        run(kt, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", san.toString(), "-keystore", key.toString(),
                "-storetype", "PKCS12", "-storepass", pass, "-keypass", pass);
        // The certificate is exported to server.cer and then imported with -noprompt, so the trust
        // store holds only the public certificate and no answer is needed.
        run(kt, "-exportcert", "-alias", "server", "-keystore", key.toString(), "-storepass", pass, "-file", cert.toString());
        run(kt, "-importcert", "-noprompt", "-alias", "server", "-file", cert.toString(), "-keystore", trust.toString(),
                "-storetype", "PKCS12", "-storepass", pass);
    }

    static void run(String... cmd) throws Exception {
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd));
    }
}
