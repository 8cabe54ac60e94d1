// Build helper, run by exec-maven-plugin in generate-sources: puts the classes of each AAR that
// maven-dependency-plugin copied to target/aar-files on the class path (Maven puts no AAR there),
// then has aapt compile the app's resources with the libraries' ones into R.java and resources.ap_.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Aars {
    public static void main(String[] args) throws Exception {
        // args[0] is the project base directory; every input and output path below is resolved
        // against it or its target directory.
        Path base = Paths.get(args[0]), target = base.resolve("target");
        Set<String> mainAars = new HashSet<>();
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // Main is scanned before test so that mainAars is filled first; a test AAR with the same
        // file name is then skipped, since its classes already went to target/classes.
        for (String scope : new String[]{"main", "test"}) {
            // listFiles returns null when the scope's directory does not exist, which the next
            // line treats as no AARs.
            File[] aars = target.resolve("aar-files/" + scope).toFile().listFiles((d, n) -> n.endsWith(".aar"));
            if (aars == null) continue;
            // Sorting fixes the processing order, so that when two AARs hold the same class file
            // the later name wins, and the -S order of library resources stays stable between
            // builds.
            Arrays.sort(aars);
            for (File aar : aars) {
                if (scope.equals("test") && mainAars.contains(aar.getName())) continue;
                if (scope.equals("main")) mainAars.add(aar.getName());
                Path out = target.resolve(scope.equals("main") ? "classes" : "test-classes");
                // Each AAR gets its own directory named after the file without ".aar", so
                // resources of different libraries never mix.
                Path aside = target.resolve("aar/" + aar.getName().replace(".aar", ""));
                try (ZipFile zip = new ZipFile(aar)) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (e.isDirectory()) continue;
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            unjar(zip.getInputStream(e), out);
                        } else if (scope.equals("main") && (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml"))) {
                            Path p = aside.resolve(n);
                            Files.createDirectories(p.getParent());
                            Files.copy(zip.getInputStream(e), p, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
                // Test AARs give only classes; their resources and packages are not passed to
                // aapt.
                if (!scope.equals("main")) continue;
                if (Files.isDirectory(aside.resolve("res"))) resDirs.add(aside.resolve("res"));
                Path rtxt = aside.resolve("R.txt");
                // A missing or empty R.txt means the library declares no resources, so its package
                // is skipped; otherwise the manifest's package attribute is added so that aapt
                // also writes an R class for that package.
                if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(aside.resolve("AndroidManifest.xml")));
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        // -m makes aapt create package directories under the -J directory, and --auto-add-overlay
        // lets later -S directories add new resources instead of only overriding existing ones.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) { cmd.add("-S"); cmd.add(res.toString()); }
        cmd.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk",
                "--extra-packages", String.join(":", packages),
                "-J", r.toString(), "-F", target.resolve("resources.ap_").toString()));
        // aapt's output goes straight to the Maven log, and a non-zero exit fails the build before
        // anything is deleted.
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
        // the first commit has its own Manifest.java; aapt writes one for the C2D_MESSAGE permission
        Files.deleteIfExists(r.resolve("com/quariro/amany/target/Manifest.java"));
    }

    /**
     * Only the current entry is copied each time, because a ZipInputStream reports end of stream
     * at the end of each entry.
     */
    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // Jar manifests are skipped so that the libraries' manifests do not overwrite one
            // another in the output directory.
            if (e.isDirectory() || e.getName().startsWith("META-INF/MANIFEST")) continue;
            Path p = out.resolve(e.getName());
            Files.createDirectories(p.getParent());
            Files.copy(jar, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
