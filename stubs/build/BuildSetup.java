// Build step, run by Maven (exec-maven-plugin) before compiling: not part of the app.
// 1. Puts the classes of the unpacked support-library AARs on the class path (target/classes; the
//    test-only androidx.test AAR goes to target/test-classes).
// 2. Runs Debian's aapt: R for the app and for every AAR package, and the resource package
//    Robolectric loads (com/android/tools/test_config.properties points at it).
// 3. Points the app at the replacement server of stubs/ with no code change: a hosts file that maps
//    every host named in a URL under src/main to 127.0.0.1, and a key store whose certificate
//    names those hosts (surefire's argLine hands both to the test JVM).
// Usage: java BuildSetup.java <project dir> <target dir> <key store password>

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BuildSetup {

    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]).toAbsolutePath();
        Path target = Paths.get(args[1]).toAbsolutePath();
        String password = args[2];
        List<Path> aars = aarFolders(target.resolve("aars"));

        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m",
                "-J", target.resolve("generated-sources/r").toString(),
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", project.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        for (Path aar : aars) {
            boolean testOnly = aar.toString().contains("/androidx/test/");
            Path classes = target.resolve(testOnly ? "test-classes" : "classes");
            try (Stream<Path> jars = Files.walk(aar)) {
                // classes.jar and any libs/*.jar
                for (Path jar : jars.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) {
                    unzip(jar, classes);
                }
            }
            if (testOnly) continue;
            if (Files.isDirectory(aar.resolve("res"))) {
                aapt.add("-S");
                aapt.add(aar.resolve("res").toString());
            }
            packages.add(manifestPackage(aar.resolve("AndroidManifest.xml")));
        }
        Files.createDirectories(target.resolve("generated-sources/r"));
        Path apk = target.resolve("app.ap_");
        aapt.addAll(List.of("--auto-add-overlay", "--extra-packages", String.join(":", packages),
                "-I", FRAMEWORK_RES, "-F", apk.toString()));
        run(aapt);

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, List.of(
                "android_resource_apk=" + apk,
                "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml"),
                "android_custom_package=app.ralvalix"), StandardCharsets.UTF_8);

        TreeSet<String> hosts = hostsNamedIn(project.resolve("src/main"));
        Files.write(target.resolve("hosts"),
                hosts.stream().map(h -> "127.0.0.1 " + h).collect(Collectors.toList()), StandardCharsets.UTF_8);
        Path store = target.resolve("stubs.p12");
        Files.deleteIfExists(store);
        run(List.of("keytool", "-genkeypair", "-alias", "stubs", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=" + hosts.first(),
                "-ext", "SAN=" + hosts.stream().map(h -> "dns:" + h).collect(Collectors.joining(",")),
                "-keystore", store.toString(), "-storetype", "PKCS12",
                "-storepass", password, "-keypass", password));
    }

    /** Unpacks every AAR under aars/ into a folder beside it and returns those folders. */
    static List<Path> aarFolders(Path aars) throws IOException {
        List<Path> folders = new ArrayList<>();
        if (!Files.isDirectory(aars)) return folders;
        try (Stream<Path> files = Files.walk(aars)) {
            for (Path aar : files.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                Path folder = aar.resolveSibling("unpacked");
                unzip(aar, folder);
                folders.add(folder);
            }
        }
        return folders;
    }

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }

    static TreeSet<String> hostsNamedIn(Path sources) throws IOException {
        Pattern url = Pattern.compile("https?://([A-Za-z0-9.-]+)");
        TreeSet<String> hosts = new TreeSet<>();
        try (Stream<Path> files = Files.walk(sources)) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Matcher m = url.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (m.find()) hosts.add(m.group(1).toLowerCase());
            }
        }
        hosts.remove("schemas.android.com");
        return hosts;
    }

    static void unzip(Path jar, Path into) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = into.resolve(e.getName()).normalize();
                if (e.isDirectory() || !out.startsWith(into) || e.getName().startsWith("META-INF/")) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void run(List<String> command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("failed (" + p.exitValue() + "): " + command.get(0)
                + (command.get(0).equals("aapt") ? " - install it: apt-get install -y aapt android-framework-res" : ""));
    }
}
