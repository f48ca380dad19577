/*
 * Reads two lists of AAR paths, one for main and one for test, and unpacks each AAR once under
 * BUILD/aar. It copies the classes from each AAR's jars into the main or test class folder. For
 * main AARs that carry resources, it collects their res folders and manifest packages. It then
 * copies the app manifest and runs aapt once over all collected res folders, writing R sources to
 * generated-sources/r and the resource package to resources.ap_. A nonzero aapt exit ends the JVM
 * with that same code.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin) before compiling: unpacks the AARs that Maven lists in
 * aar-main.txt / aar-test.txt, puts their classes on the class path (target/classes or
 * target/test-classes), and runs Debian's aapt over the app's res/ and the libraries' res/ to make R
 * and the resource package that Robolectric reads.
 * Usage: java tools/AarPrep.java BASEDIR BUILDDIR FRAMEWORK_RES_APK
 */
public class AarPrep {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path build = Path.of(args[1]);
        List<Path> mainAars = readList(build.resolve("aar-main.txt"));
        Set<Path> testAars = new LinkedHashSet<>(readList(build.resolve("aar-test.txt")));
        // An AAR on both lists is unpacked only into the main classes, since test code also sees
        // the main class path.
        testAars.removeAll(mainAars);

        List<String> resDirs = new ArrayList<>();
        // The app's res comes first among the -S folders, because aapt lets the leftmost match
        // take precedence, so app resources override library ones.
        resDirs.add(base.resolve("src/main/res").toString());
        Set<String> packages = new LinkedHashSet<>();
        for (Path aar : mainAars) {
            Path dir = unpackAar(aar, build, build.resolve("classes"));
            Path res = dir.resolve("res");
            Path rTxt = dir.resolve("R.txt");
            // A library counts as having resources if its res folder has any entry or its R.txt is
            // non-empty. In that case its manifest package goes to --extra-packages, so aapt
            // writes an R class in that package too.
            boolean hasRes = Files.isDirectory(res) && Files.list(res).findAny().isPresent();
            if (hasRes) resDirs.add(res.toString());
            if (hasRes || (Files.exists(rTxt) && Files.size(rTxt) > 0)) {
                String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
                if (pkg != null) packages.add(pkg);
            }
        }
        for (Path aar : testAars) unpackAar(aar, build, build.resolve("test-classes"));
        packages.remove("com.drareno.drareno");

        Path manifest = build.resolve("AndroidManifest.xml");
        Files.copy(base.resolve("src/main/AndroidManifest.xml"), manifest, StandardCopyOption.REPLACE_EXISTING);
        Path rDir = build.resolve("generated-sources/r");
        Files.createDirectories(rDir);

        // The -f flag overwrites existing output, -m writes R under package folders inside the -J
        // directory, and -I takes the framework resource APK from the third argument as the base
        // package.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", args[2]));
        for (String r : resDirs) {
            cmd.add("-S");
            cmd.add(r);
        }
        // Packages are joined with ':', as aapt expects; with no library packages the option value
        // is an empty string.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", rDir.toString(),
                "-F", build.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output and errors straight to the build log. The full command is
        // printed only when aapt fails.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println("aapt failed: " + String.join(" ", cmd));
            System.exit(rc);
        }
    }

    private static List<Path> readList(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        // The file holds one path-separator-joined class path, such as a:b on Unix. A missing file
        // or blank pieces give no entries, so an empty list means no AARs.
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!s.isBlank()) out.add(Path.of(s.trim()));
        }
        return out;
    }

    /** Unzips the AAR into BUILD/aar/NAME and its jars' classes into classesDir. */
    private static Path unpackAar(Path aar, Path build, Path classesDir) throws IOException {
        // The group's last part keeps android.arch.core:runtime apart from lifecycle:runtime.
        String name = aar.getParent().getParent().getParent().getFileName() + "-"
                + aar.getFileName().toString().replaceAll("\\.aar$", "");
        // For example, .../arch/core/runtime/V/runtime-V.aar has version folder V, artifact folder
        // runtime and group folder core, giving BUILD/aar/core-runtime-V.
        Path dir = build.resolve("aar").resolve(name);
        // The .done marker is created only after the unzip completes, so an interrupted run unzips
        // the AAR again. Later runs skip the unzip but still recopy the classes below.
        if (!Files.exists(dir.resolve(".done"))) {
            unzip(Files.newInputStream(aar), dir, false);
            Files.createFile(dir.resolve(".done"));
        }
        List<Path> jars = new ArrayList<>();
        // Both the main classes.jar and any jars under libs/ go on the class path.
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (var s = Files.list(libs)) {
                s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        // Jars are unzipped on every run, overwriting earlier files. With skipMetaInf true, their
        // META-INF entries are left out, so the manifests of many jars never overwrite one another
        // in one class folder.
        for (Path jar : jars) unzip(Files.newInputStream(jar), classesDir, true);
        return dir;
    }

    private static void unzip(InputStream in, Path to, boolean skipMetaInf) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                if (skipMetaInf && e.getName().startsWith("META-INF/")) continue;
                // Each entry is resolved against the target and normalized. An entry whose path
                // then lies outside the target, such as ../x, is skipped.
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent folders are created here because a zip need not list directory
                    // entries before the files inside them.
                    Files.createDirectories(out.getParent());
                    // Files.copy reads the stream only to the end of the current entry, since
                    // ZipInputStream stops there until getNextEntry is called.
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // The result is the first package="..." attribute found anywhere in the text. With none,
        // or with no manifest, the method returns null and the AAR adds no package.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }
}
