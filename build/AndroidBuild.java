// Build step of the Maven build (run by antrun before kotlinc): what the Android Gradle plugin
// would do. Unpacks the AARs into target/classes (test-only ones into target/test-classes), compiles
// their resources and the app's with Debian's aapt2, runs data binding's layout processor, links R
// and the resource table, gives every library package an R that reads the app's ids, and writes
// Robolectric's test config.
import android.databinding.tool.BaseDataBinder;
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.store.LayoutInfoInput;
import android.databinding.tool.writer.JavaFileWriter;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    static final String PKG = "com.allalia.splice";

    public static void main(String[] a) throws Exception {
        // a[0] is the project directory and a[1] the platform jar given to aapt2 link with -I, so
        // main needs both arguments.
        Path base = Paths.get(a[0]), t = base.resolve("target"), res = base.resolve("src/main/res");
        Path classes = t.resolve("classes"), unpacked = t.resolve("aar-unpacked"), zips = t.resolve("res-zip");
        Path db = t.resolve("databinding"), gen = t.resolve("generated-sources");
        Files.createDirectories(zips);
        List<String> links = new ArrayList<>(), libPackages = new ArrayList<>();
        // The target/aar directory must exist: if it is missing, listFiles returns null and the
        // sort throws.
        File[] aars = t.resolve("aar").toFile().listFiles();
        // listFiles has no set order. Sorting by name gives the -R inputs a fixed order, and aapt2
        // lets the last conflicting resource win.
        Arrays.sort(aars);
        for (File aar : aars) {
            String name = aar.getName().replace(".aar", "");
            Path dir = unpacked.resolve(name);
            // An AAR is unpacked only once. Its jars are still unzipped into classes on every
            // build.
            if (!Files.exists(dir)) unzip(aar, dir);
            for (Path jar : jars(dir)) unzip(jar.toFile(), classes);
            // Data-binding files from every library are collected, flattened, into one folder
            // each; deps-log is read again by BaseDataBinder below.
            copyFlat(dir.resolve("data-binding"), db.resolve("deps"));
            copyFlat(dir.resolve("data-binding-base-class-log"), db.resolve("deps-log"));
            // The first package attribute found in the manifest names the library's R. A manifest
            // without one gets no R.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(dir.resolve("AndroidManifest.xml")));
            if (m.find()) libPackages.add(m.group(1));
            // A library with an empty or missing res folder adds no zip to the link.
            if (Files.isDirectory(dir.resolve("res")) && dir.resolve("res").toFile().list().length > 0) {
                Path zip = zips.resolve(name + ".zip");
                // The compiled zip is cached; delete it to compile that library's resources again.
                if (!Files.exists(zip)) run("aapt2", "compile", "--dir", dir.resolve("res").toString(), "-o", zip.toString());
                links.add(zip.toString());
            }
        }
        // Test-only AARs contribute only classes, to test-classes, and add neither resources nor
        // packages. Here too the folder must exist, or the loop gets null.
        for (File aar : t.resolve("test-aar").toFile().listFiles()) {
            Path dir = unpacked.resolve(aar.getName().replace(".aar", ""));
            if (!Files.exists(dir)) unzip(aar, dir);
            for (Path jar : jars(dir)) unzip(jar.toFile(), t.resolve("test-classes"));
        }
        // stubs/ resources: those of the replacements of libraries that no registry serves
        Path stubZip = zips.resolve("stubs.zip");
        // Unlike the library zips, the stub and app zips are rebuilt on every run.
        Files.deleteIfExists(stubZip);
        run("aapt2", "compile", "--dir", base.resolve("stubs/res").toString(), "-o", stubZip.toString());
        links.add(stubZip.toString());
        // data binding: strip the binding expressions from the layouts, write layout info and base classes
        Path stripped = db.resolve("res"), info = db.resolve("layout-info"), log = db.resolve("class-log");
        for (Path p : List.of(stripped, info, log)) Files.createDirectories(p);
        JavaFileWriter writer = new JavaFileWriter() {
            public void writeToFile(String cls, String contents) {
                try {
                    // A generated class goes to a path built from its dotted name, for example
                    // a.b.C becomes databinding-base/a/b/C.java.
                    Path f = gen.resolve("databinding-base").resolve(cls.replace('.', '/') + ".java");
                    Files.createDirectories(f.getParent());
                    Files.writeString(f, contents);
                } catch (IOException e) { throw new UncheckedIOException(e); }
            }
            public void deleteFile(String cls) { }
        };
        LayoutXmlProcessor processor = new LayoutXmlProcessor(PKG, writer, f -> f, true);
        LayoutXmlProcessor.ResourceInput input = new LayoutXmlProcessor.ResourceInput(false, res.toFile(), stripped.toFile());
        processor.processResources(input, false, true);
        processor.writeLayoutInfoFiles(info.toFile());
        List<File> infos = new ArrayList<>(Arrays.asList(info.toFile().listFiles()));
        // The second argument returns PKG whatever package and class it is given.
        new BaseDataBinder(new LayoutInfoInput(new LayoutInfoInput.Args(infos, List.of(), info.toFile(),
                List.of(db.resolve("deps-log").toFile()), log.toFile(), log.toFile(), PKG, false, null, true, false, true)),
                (pkg, cls) -> PKG).generateAll(writer);
        // app resources, then one link over the libraries and the app
        Path appZip = zips.resolve("app.zip");
        Files.deleteIfExists(appZip);
        // The app's zip is compiled from the stripped copy that the layout processor wrote, not
        // from src/main/res.
        run("aapt2", "compile", "--dir", stripped.toString(), "-o", appZip.toString());
        Path rDir = gen.resolve("r");
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-I", a[1], "--manifest",
                base.resolve("src/main/AndroidManifest.xml").toString(), "--auto-add-overlay", "--java", rDir.toString(),
                "-o", t.resolve("resources.ap_").toString()));
        for (String l : links) { link.add("-R"); link.add(l); }
        // The app zip comes last, after the libraries and stubs, so its resources win every
        // conflict.
        link.add("-R"); link.add(appZip.toString());
        run(link.toArray(new String[0]));
        Path r = rDir.resolve(PKG.replace('.', '/')).resolve("R.java");
        // Dropping final lets the library R classes written below extend these inner classes.
        String rText = read(r).replace("public static final class", "public static class");
        Files.writeString(r, rText);
        Matcher inner = Pattern.compile("public static class (\\w+)").matcher(rText);
        StringBuilder body = new StringBuilder();
        // For example, the inner class id gives "public static class id extends
        // com.allalia.splice.R.id {}", so a library's R.id.x reads the app's field.
        while (inner.find()) body.append("  public static class ").append(inner.group(1))
                .append(" extends ").append(PKG).append(".R.").append(inner.group(1)).append(" {}\n");
        // TreeSet removes duplicate packages and sorts them. The app's own package is skipped so
        // its real R is not overwritten.
        for (String lib : new TreeSet<>(libPackages)) {
            if (lib.equals(PKG)) continue;
            Path f = rDir.resolve(lib.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, "package " + lib + ";\npublic final class R {\n" + body + "}\n");
        }
        // Robolectric reads this file from the test classpath; it names the manifest, the linked
        // resource package and the package for R.
        Path cfg = t.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + t.resolve("resources.ap_") + "\nandroid_custom_package=" + PKG + "\n");
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        // A missing classes.jar or libs folder gives fewer jars, and possibly an empty list.
        if (Files.exists(dir.resolve("classes.jar"))) out.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (var s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(out::add); }
        return out;
    }

    static void copyFlat(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        Files.createDirectories(to);
        try (var s = Files.walk(from)) {
            // Files from subfolders land at the top of the target. A later file with the same name
            // replaces an earlier one.
            for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator)
                Files.copy(p, to.resolve(p.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void unzip(File zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = to.resolve(e.getName()).normalize();
                // Entries whose normalized path would leave the target folder are skipped, as are
                // folders. Signature files and MANIFEST.MF are skipped too, since many jars share
                // one folder and their manifests would overwrite each other.
                if (!p.startsWith(to) || e.isDirectory() || e.getName().matches("META-INF/([^/]+\\.(SF|RSA|DSA)|MANIFEST\\.MF)")) continue;
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String read(Path p) throws IOException { return Files.readString(p); }

    static void run(String... cmd) throws Exception {
        // inheritIO sends the tool's output to the build log. A non-zero exit throws with the full
        // command and stops the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
