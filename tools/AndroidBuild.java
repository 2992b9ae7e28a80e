// The build's own Android step, run by Maven (exec-maven-plugin) with the JDK's single-file launcher:
// stages the sources (src/main/java and stubs/java less the pom's left-out list), unpacks the AARs onto the
// class path, merges the app's and the libraries' res folders, runs aapt (R.java and resources.ap_) and writes
// Robolectric's test_config.properties. Skips the AAR and aapt work when no input changed.
//
// args: basedir buildDir aarMainList aarTestList appPackage all(true|false) excludedList
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * The static base and build paths are set at the start of main and read by stage, unpack and
 * digest, so those methods only work once main has set them; androidxRes is filled by unpack and
 * read by ResMerger.merge, so every AAR must be unpacked before merging.
 */
public class AndroidBuild {
    static Path base, build;
    /** res folders of the androidx generation's libraries */
    static final Set<Path> androidxRes = new HashSet<>();

    /**
     * The steps run in a fixed order: stage the sources, compare a digest of the resource inputs
     * with the stamp, unpack the AARs, merge res, run aapt, patch the androidx R files and write
     * the Robolectric config. The stamp is written last, so a failure before it leaves the old
     * stamp and the next run redoes the work.
     */
    public static void main(String[] a) throws Exception {
        base = Paths.get(a[0]).toAbsolutePath();
        build = Paths.get(a[1]).toAbsolutePath();
        List<Path> mainAars = readList(Paths.get(a[2])), testAars = readList(Paths.get(a[3]));
        String appPackage = a[4];
        // Boolean.parseBoolean gives true only for "true" in any case; when it is true, a[6] is
        // never read, so that argument may then be absent.
        boolean all = Boolean.parseBoolean(a[5]);
        Set<String> excluded = new HashSet<>();
        // The left-out list is split on whitespace; stage accepts each entry either relative to
        // its source root or with the root in front.
        if (!all) for (String s : a[6].split("\\s+")) if (!s.isBlank()) excluded.add(s.trim());
        // Staging runs before the up-to-date check, so edited sources reach staged-src even when
        // the resource work is skipped.
        stage(excluded);

        Path res = base.resolve("src/main/res"), manifest = base.resolve("src/main/AndroidManifest.xml");
        String stamp = digest(mainAars, testAars, res, manifest);
        Path stampFile = build.resolve("android-build.stamp");
        // Skipping needs both a matching stamp and an existing resources.ap_, so deleting
        // resources.ap_ forces a rebuild.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(build.resolve("resources.ap_"))) {
            System.out.println("[android-build] resources up to date");
            return;
        }
        Path classes = build.resolve("classes"), testClasses = build.resolve("test-classes");
        List<Path> resDirs = new ArrayList<>();
        if (Files.isDirectory(res)) resDirs.add(res);
        List<String> extraPackages = new ArrayList<>();
        // The app's res folder, when present, comes first in resDirs and each main AAR's res
        // follows in list order; since the merger keeps the first definition, this order decides
        // which one wins a clash.
        for (Path aar : mainAars) unpack(aar, classes, resDirs, extraPackages);
        // Test-only AARs add classes to test-classes but no res and no R package; an AAR also in
        // the main list is unpacked only once, into classes.
        for (Path aar : testAars) if (!mainAars.contains(aar)) unpack(aar, testClasses, null, null);

        Path merged = build.resolve("merged-res");
        // Emptied first so resources dropped from the inputs do not linger from an earlier run.
        deleteTree(merged);
        ResMerger merger = new ResMerger();
        merger.merge(resDirs, merged);

        Path gen = build.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", merged.toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", build.resolve("resources.ap_").toString()));
        // The app's own package is taken out so it is not also passed as an extra package; the
        // rest are joined with colons, e.g. androidx.core:com.google.android.material.
        extraPackages.remove(appPackage);
        if (!extraPackages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", extraPackages));
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit throws before the stamp is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Only androidx-generation R files are patched, because only their resources can have been
        // renamed.
        for (String pkg : extraPackages) if (isAndroidx(pkg)) merger.pointRenamed(gen.resolve(pkg.replace('.', '/') + "/R.java"));

        Files.createDirectories(testClasses.resolve("com/android/tools"));
        // The config points at the app's own src/main manifest, the aapt output and the app
        // package.
        Files.writeString(testClasses.resolve("com/android/tools/test_config.properties"),
                "android_merged_manifest=" + manifest + "\n"
                        + "android_resource_apk=" + build.resolve("resources.ap_") + "\n"
                        + "android_custom_package=" + appPackage + "\n");
        Files.writeString(stampFile, stamp);
    }

    /** Copies the compiled sources (less the left-out list) into one folder that both compilers read. */
    static void stage(Set<String> excluded) throws IOException {
        // staged-src is kept between runs: copies are refreshed only when changed, and files no
        // longer wanted are removed at the end.
        Path staged = build.resolve("staged-src");
        Set<Path> wanted = new HashSet<>();
        // src/main/java is walked before stubs/java, so a file at the same relative path under
        // both ends as the stubs/java copy, copied again on each run while the two differ.
        for (String root : List.of("src/main/java", "stubs/java")) {
            Path dir = base.resolve(root);
            if (!Files.isDirectory(dir)) continue;
            List<Path> files;
            try (Stream<Path> s = Files.walk(dir)) {
                files = s.filter(Files::isRegularFile).collect(Collectors.toList());
            }
            for (Path f : files) {
                String rel = dir.relativize(f).toString().replace('\\', '/');
                // An entry matches either the path under its root, e.g. a/B.java, or the same with
                // the root in front, e.g. stubs/java/a/B.java; backslashes were turned into
                // slashes so entries written with slashes match on any platform.
                if (excluded.contains(rel) || excluded.contains(root + "/" + rel)) continue;
                Path to = staged.resolve(rel);
                wanted.add(to);
                // An unchanged file is skipped by comparing modification time and size;
                // COPY_ATTRIBUTES below carries the source's time to the copy, which is what lets
                // this check pass on the next run.
                if (Files.exists(to) && Files.getLastModifiedTime(to).equals(Files.getLastModifiedTime(f))
                        && Files.size(to) == Files.size(f)) continue;
                Files.createDirectories(to.getParent());
                Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        // Staged files not produced in this run, such as deleted or newly left-out sources, are
        // removed so the compilers do not see them; emptied folders stay.
        if (Files.isDirectory(staged)) {
            List<Path> old;
            try (Stream<Path> s = Files.walk(staged)) {
                old = s.filter(Files::isRegularFile).filter(f -> !wanted.contains(f)).collect(Collectors.toList());
            }
            for (Path f : old) Files.delete(f);
        }
    }

    /**
     * Packages of the androidx generation (androidx, material). Beside the support library, whose resources go
     * first, their resources of a name the support library already holds are kept under a new name.
     */
    static boolean isAndroidx(String pkg) {
        // Matched by name prefix only, so any package whose name starts with androidx counts.
        return pkg.startsWith("androidx") || pkg.startsWith("com.google.android.material");
    }

    static List<Path> readList(Path f) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(f)) return out;
        // The list file holds paths joined by the platform path separator (a colon on Unix); blank
        // pieces are dropped, and a missing file gives an empty list.
        for (String s : Files.readString(f).trim().split(File.pathSeparator)) if (!s.isBlank()) out.add(Paths.get(s.trim()));
        return out;
    }

    /** Unpacks one AAR: its classes into the class folder, its res folder to the merge list, its package if its classes use their own R. */
    static void unpack(Path aar, Path classes, List<Path> resDirs, List<String> extraPackages) throws IOException {
        // group/artifact/version/file.aar: name the folder after all three (two artifacts may share a file name)
        Path v = aar.getParent(), art = v.getParent(), grp = art.getParent();
        // E.g. .../androidx/core/core/V/core-V.aar unpacks into aar/core-core-V; only the last
        // segment of a multi-part group is used.
        Path dir = build.resolve("aar").resolve(grp.getFileName() + "-" + art.getFileName() + "-" + v.getFileName());
        // Cleared before unzipping so files of an earlier unpack do not mix in.
        deleteTree(dir);
        unzip(aar, dir);
        Files.createDirectories(classes);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        // Jars under libs are copied as well, in the order Files.list gives; a later jar
        // overwrites a class file of the same name.
        if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
            s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
        }
        String pkg = null;
        Path mf = dir.resolve("AndroidManifest.xml");
        if (Files.exists(mf)) {
            // The package is taken from the first package="..." attribute in the manifest text,
            // found by regex rather than by parsing.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(mf));
            if (m.find()) pkg = m.group(1);
        }
        boolean usesOwnR = false;
        // The needle is the package as a path plus R$, e.g. androidx/core/R$, which a class file
        // holds when it names an inner R class such as R$string. The |= operator does not
        // short-circuit, so every jar is still copied after a match.
        for (Path jar : jars) usesOwnR |= unzipClasses(jar, classes, pkg == null ? null : pkg.replace('.', '/') + "/R$");
        if (resDirs != null && Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
        // Recorded even for test AARs or a missing res folder; merge only tests whether a folder
        // is in this set.
        if (pkg != null && isAndroidx(pkg)) androidxRes.add(dir.resolve("res"));
        // usesOwnR can be true only when pkg was found, since a null pkg gives a null needle; each
        // package is listed once.
        if (extraPackages != null && usesOwnR && !extraPackages.contains(pkg)) extraPackages.add(pkg);
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries whose normalized path would land outside the target folder, such as
                // ../x, are skipped.
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Files.copy reads the stream only to the end of the current entry.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Copies the .class (and .kotlin_module) files of a jar; tells whether any of them names the given R prefix. */
    static boolean unzipClasses(Path jar, Path to, String rPrefix) throws IOException {
        boolean found = false;
        byte[] needle = rPrefix == null ? null : rPrefix.getBytes(StandardCharsets.UTF_8);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // a Kotlin library's module file lets the compiler find its top-level functions (activity-ktx's viewModels)
                if (e.isDirectory() || !e.getName().endsWith(".class") && !e.getName().endsWith(".kotlin_module")) continue;
                // readAllBytes on a ZipInputStream returns only the current entry; once the needle
                // is found, later entries are copied without searching.
                byte[] data = in.readAllBytes();
                if (needle != null && !found && indexOf(data, needle) >= 0) found = true;
                Path out = to.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, data);
            }
        }
        return found;
    }

    /**
     * A plain byte-by-byte search for the first match; a needle longer than the data makes the
     * loop bound negative, e.g. 3 data bytes and a 4-byte needle give -1, so the result is -1.
     */
    static int indexOf(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (data[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * Hashes each input's path, size and modification time, not its content, so touching a file
     * reruns the work; a missing input adds only its path. res files are sorted so walk order does
     * not change the result, and this script is itself an input.
     */
    static String digest(List<Path> aars1, List<Path> aars2, Path res, Path manifest) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        List<Path> inputs = new ArrayList<>(aars1);
        inputs.addAll(aars2);
        inputs.add(manifest);
        inputs.add(base.resolve("tools/AndroidBuild.java"));
        if (Files.isDirectory(res)) try (Stream<Path> s = Files.walk(res)) {
            s.filter(Files::isRegularFile).sorted().forEach(inputs::add);
        }
        for (Path p : inputs) {
            md.update(p.toString().getBytes(StandardCharsets.UTF_8));
            if (Files.exists(p)) {
                md.update(Long.toString(Files.size(p)).getBytes(StandardCharsets.UTF_8));
                md.update(Files.getLastModifiedTime(p).toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        StringBuilder sb = new StringBuilder();
        // Each signed byte prints as two lowercase hex digits, e.g. -1 as ff, giving 40 characters
        // for SHA-1.
        for (byte b : md.digest()) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their folders, so each folder is empty when it is
            // deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    /**
     * Merges several res folders into one, the first definition of a resource winning: declare-styleables of one
     * name are combined, an attr that is defined again with a format becomes a plain reference, android: attrs
     * inside styleables become references, id tags become id items, every @+id is declared, and folder names get
     * their implied version qualifier.
     */
    static class ResMerger {
        /**
         * LinkedHashMap keeps first-seen order, so folders and their elements are written in the
         * order they were first read.
         */
        final Map<String, Map<String, Element>> values = new LinkedHashMap<>(); // folder -> key -> element
        /**
         * folder -> xmlns attribute -> URI, taken from the values files' roots and written back
         * onto each merged root.
         */
        final Map<String, Map<String, String>> namespaces = new HashMap<>();
        /**
         * attr name -> the first element that defined it with a format or values, shared across
         * all folders; define widens its format in place.
         */
        final Map<String, Element> definedAttrs = new HashMap<>();
        /**
         * A TreeSet, so the generated id items come out sorted.
         */
        final Set<String> ids = new TreeSet<>();
        /**
         * folder/name pairs already written; the first file of a name wins, whatever its
         * extension.
         */
        final Set<String> files = new HashSet<>();
        /** type/name of the file resources and string values before the androidx libraries, and their renames */
        final Map<String, String> firstFiles = new HashMap<>(), firstStrings = new HashMap<>();
        /**
         * type/name -> new name of each androidx resource renamed by findClashes, e.g. string/foo
         * -> foo_x.
         */
        final Map<String, String> renamed = new LinkedHashMap<>();
        /**
         * No reference is rewritten until findClashes builds the pattern from the renamed keys.
         */
        Pattern refs = Pattern.compile("$^");
        final DocumentBuilder db;
        /**
         * Used only to create the generated id items, which are imported into each output document
         * when it is written.
         */
        final Document out;

        ResMerger() throws Exception {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Not namespace-aware, so prefixed names such as android:textColor stay whole strings
            // and xmlns declarations read as plain attributes.
            f.setNamespaceAware(false);
            db = f.newDocumentBuilder();
            out = db.newDocument();
        }

        /**
         * Folders are read in the given order and the first definition is kept. Values elements
         * are collected in memory and written at the end as one values.xml per folder, while file
         * resources are copied as they are met. An androidx folder is scanned by findClashes
         * first, so its renames are known for every file in it.
         */
        void merge(List<Path> resDirs, Path to) throws Exception {
            Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
            for (Path res : resDirs) {
                List<Path> folders;
                try (Stream<Path> s = Files.list(res)) {
                    folders = s.filter(Files::isDirectory).sorted().collect(Collectors.toList());
                }
                boolean second = androidxRes.contains(res);
                if (second) findClashes(folders);
                for (Path folder : folders) {
                    String name = implied(folder.getFileName().toString());
                    List<Path> fs;
                    try (Stream<Path> s = Files.list(folder)) {
                        fs = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
                    }
                    for (Path f : fs) {
                        if (name.startsWith("values")) {
                            // library is false only for the first folder in the list, which keeps
                            // its public tags; if the app has no res folder, the first AAR's res
                            // takes that role.
                            if (f.toString().endsWith(".xml")) readValues(name, f, res != resDirs.get(0), second);
                            continue;
                        }
                        String file = f.getFileName().toString();
                        // The name is the file name up to its first dot, so abc_btn.9.png gives
                        // abc_btn.
                        String resName = file.replaceFirst("\\..*$", "");
                        // The type is the folder name up to its first dash, e.g. drawable-hdpi
                        // gives drawable.
                        String type = name.replaceFirst("-.*", "");
                        if (second && renamed.containsKey(type + "/" + resName)) {
                            // A renamed file keeps its whole extension: abc_btn.9.png becomes
                            // abc_btn_x.9.png.
                            file = renamed.get(type + "/" + resName) + file.substring(resName.length());
                            resName = renamed.get(type + "/" + resName);
                        } else if (!second) firstFiles.putIfAbsent(type + "/" + resName, "");
                        // Checked after any rename, so a renamed androidx file is written beside
                        // the first file of the old name.
                        if (!files.add(name + "/" + resName)) continue;
                        Path target = to.resolve(name).resolve(file);
                        Files.createDirectories(target.getParent());
                        // androidx XML files are written with their references rewritten to the
                        // new names; other files are copied unchanged.
                        if (second && file.endsWith(".xml")) Files.writeString(target, rewrite(Files.readString(f)));
                        else Files.copy(f, target);
                        if (file.endsWith(".xml")) {
                            // @+id names are read from the original text; ids are never renamed,
                            // so the rewrite would not change them.
                            Matcher m = plusId.matcher(Files.readString(f));
                            while (m.find()) ids.add(m.group(1));
                        }
                    }
                }
            }
            Map<String, Element> base = values.computeIfAbsent("values", k -> new LinkedHashMap<>());
            for (String id : ids) {
                // An id already declared in the base values folder is not declared again.
                if (base.containsKey("id/" + id)) continue;
                Element item = out.createElement("item");
                item.setAttribute("type", "id");
                item.setAttribute("name", id);
                base.put("id/" + id, item);
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // Elements are imported only here, so changes made after collection, such as a widened
            // attr format, are what gets written.
            for (Map.Entry<String, Map<String, Element>> e : values.entrySet()) {
                Document doc = db.newDocument();
                Element root = doc.createElement("resources");
                for (Map.Entry<String, String> ns : namespaces.getOrDefault(e.getKey(), Map.of()).entrySet())
                    root.setAttribute(ns.getKey(), ns.getValue());
                doc.appendChild(root);
                for (Element el : e.getValue().values()) root.appendChild(doc.importNode(el, true));
                Path target = to.resolve(e.getKey()).resolve("values.xml");
                Files.createDirectories(target.getParent());
                t.transform(new DOMSource(doc), new StreamResult(target.toFile()));
            }
        }

        /**
         * An androidx library's file resources of a name that the support library (or the app) already holds, and
         * its strings of such a name with another text (behaviour class names), get the suffix _x; the library's
         * own references follow them and pointRenamed gives its R fields the new ids.
         */
        void findClashes(List<Path> folders) throws Exception {
            for (Path folder : folders) {
                // The type is the folder name before its first dash, so every values-* folder
                // counts as values.
                String name = folder.getFileName().toString(), type = name.replaceFirst("-.*", "");
                try (Stream<Path> s = Files.list(folder)) {
                    for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                        if (!type.equals("values")) {
                            String resName = f.getFileName().toString().replaceFirst("\\..*$", "");
                            // A file resource clashes when a first-generation folder of any
                            // qualifiers held the same type and name.
                            if (firstFiles.containsKey(type + "/" + resName)) renamed.put(type + "/" + resName, resName + "_x");
                            continue;
                        }
                        if (!f.toString().endsWith(".xml")) continue;
                        Element root = db.parse(f.toFile()).getDocumentElement();
                        for (Element el : children(root, "string")) {
                            // A string clashes only when the first generation had that name with
                            // different trimmed text; equal text keeps the name, and the first
                            // copy wins.
                            String first = firstStrings.get(el.getAttribute("name"));
                            if (first != null && !first.equals(el.getTextContent().trim()))
                                renamed.put("string/" + el.getAttribute("name"), el.getAttribute("name") + "_x");
                        }
                    }
                }
            }
            List<String> alts = new ArrayList<>();
            for (String key : renamed.keySet()) alts.add(Pattern.quote(key));
            // The lookahead stops prefix matches: with only string/foo renamed, @string/foo is
            // rewritten but @string/foo_bar is not.
            refs = alts.isEmpty() ? Pattern.compile("$^") : Pattern.compile("@(" + String.join("|", alts) + ")(?![A-Za-z0-9_.])");
        }

        String rewrite(String xml) {
            // E.g. for @string/foo, group 1 is string/foo; the part after the slash is swapped for
            // foo_x, giving @string/foo_x. quoteReplacement keeps any $ or backslash in the result
            // literal.
            return refs.matcher(xml).replaceAll(m -> Matcher.quoteReplacement("@" + m.group(1).replaceFirst("/.*", "/") + renamed.get(m.group(1))));
        }

        /** Points the renamed resources' fields of an androidx package's R at their new ids. */
        void pointRenamed(Path rJava) throws IOException {
            if (!Files.exists(rJava) || renamed.isEmpty()) return;
            String src = Files.readString(rJava);
            StringBuilder out = new StringBuilder();
            // Relies on the R.java layout aapt writes: each inner class closes with a brace
            // indented four spaces on its own line, and each field reads public static final int
            // name=0x...; in lowercase hex.
            Matcher cls = Pattern.compile("(?s)public static final class (\\w+) \\{(.*?)\n    \\}").matcher(src);
            int last = 0;
            while (cls.find()) {
                String type = cls.group(1), body = cls.group(2);
                Map<String, String> value = new HashMap<>();
                Matcher f = Pattern.compile("public static final int (\\w+)=(0x[0-9a-f]+);").matcher(body);
                while (f.find()) value.put(f.group(1), f.group(2));
                for (Map.Entry<String, String> e : renamed.entrySet()) {
                    if (!e.getKey().startsWith(type + "/")) continue;
                    // The old field takes the value of the renamed one, e.g. foo=0x7f0b0001 and
                    // foo_x=0x7f0b0042 make foo=0x7f0b0042, so library code compiled against
                    // R.string.foo reaches the renamed resource; nothing changes unless both
                    // fields exist.
                    String old = e.getKey().substring(type.length() + 1), now = value.get(e.getValue());
                    if (now != null && value.containsKey(old))
                        body = body.replace("public static final int " + old + "=" + value.get(old) + ";", "public static final int " + old + "=" + now + ";");
                }
                // Text outside the class bodies is copied unchanged, and each body is replaced by
                // its edited form.
                out.append(src, last, cls.start(2)).append(body);
                last = cls.end(2);
            }
            out.append(src.substring(last));
            Files.writeString(rJava, out.toString());
        }

        void readValues(String folder, Path f, boolean library, boolean second) throws Exception {
            // androidx files are parsed from their rewritten text, so their references already
            // name the renamed resources.
            Document doc = second ? db.parse(new org.xml.sax.InputSource(new StringReader(rewrite(Files.readString(f)))))
                    : db.parse(f.toFile());
            Element root = doc.getDocumentElement();
            Map<String, String> ns = namespaces.computeIfAbsent(folder, k -> new LinkedHashMap<>());
            NamedNodeMap attrs = root.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr at = (Attr) attrs.item(i);
                if (at.getName().startsWith("xmlns:")) ns.putIfAbsent(at.getName(), at.getValue());
            }
            Map<String, Element> map = values.computeIfAbsent(folder, k -> new LinkedHashMap<>());
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) continue;
                Element el = (Element) n;
                String tag = el.getTagName(), name = el.getAttribute("name");
                // Libraries' public tags are dropped, so only the first folder's public
                // declarations reach the output.
                if (tag.equals("eat-comment") || tag.equals("skip") || (library && tag.equals("public"))) continue;
                // A clashing androidx string takes its new name, while first-generation strings
                // record their trimmed text for findClashes to compare.
                if (tag.equals("string") && second && renamed.containsKey("string/" + name)) el.setAttribute("name", name = renamed.get("string/" + name));
                else if (tag.equals("string") && !second) firstStrings.putIfAbsent(name, el.getTextContent().trim());
                // An id tag is replaced by a new item of type id with the same name, so its key
                // matches the ids declared at the end of merge.
                if (tag.equals("id")) {
                    Element item = doc.createElement("item");
                    item.setAttribute("type", "id");
                    item.setAttribute("name", name);
                    el = item;
                    tag = "item";
                }
                // The key type is the item's type attribute, array for any *-array tag, or else
                // the tag: a string-array named a keys as array/a, and an item of type dimen named
                // b as dimen/b.
                String type = tag.equals("item") && el.hasAttribute("type") ? el.getAttribute("type")
                        : tag.endsWith("-array") ? "array" : tag;
                if (tag.equals("public")) type = "public/" + el.getAttribute("type");
                String key = type + "/" + name;
                if (tag.equals("attr")) {
                    // A bare attr, without format or values, is only a reference and never
                    // replaces an entry of the same key.
                    if (!el.hasAttribute("format") && !el.hasChildNodes()) {
                        if (!map.containsKey(key)) map.put(key, el);
                        continue;
                    }
                    // A formatted attr is kept only as its first definition anywhere, replacing a
                    // bare reference of this folder; a later one only widens that definition's
                    // format through define.
                    if (!define(el)) continue;
                    map.put(key, el);
                    continue;
                }
                if (tag.equals("declare-styleable")) {
                    for (Element child : children(el, "attr")) {
                        String an = child.getAttribute("name");
                        boolean hasFormat = child.hasAttribute("format") || child.hasChildNodes();
                        // Framework attrs, and attrs defined earlier, lose their format and values
                        // so each attr keeps one definition; the first formatted occurrence stays
                        // in place as that definition.
                        if (hasFormat && (an.startsWith("android:") || !define(child))) plain(child);
                    }
                    Element prev = map.get(key);
                    // Styleables of one name are combined: attrs missing from the first one are
                    // appended to it, and attrs it already lists are dropped.
                    if (prev == null) { map.put(key, el); continue; }
                    Set<String> have = new HashSet<>();
                    for (Element c : children(prev, "attr")) have.add(c.getAttribute("name"));
                    for (Element c : children(el, "attr")) {
                        if (have.add(c.getAttribute("name"))) {
                            // already plain above unless this is the attr's first definition
                            prev.appendChild(prev.getOwnerDocument().importNode(c, true));
                        }
                    }
                    continue;
                }
                // For all other tags, the first element of a type and name in a folder wins.
                map.putIfAbsent(key, el);
            }
        }

        /** Records an attr's first definition; a later one of other formats (both generations) widens its format. */
        boolean define(Element attr) {
            // putIfAbsent returns the earlier element, or null when this one is the first
            // definition.
            Element first = definedAttrs.putIfAbsent(attr.getAttribute("name"), attr);
            if (first == null) return true;
            if (first.hasAttribute("format") && attr.hasAttribute("format")) {
                // Formats are joined without repeats, earlier ones first: color followed by
                // reference|color gives color|reference. If either side has no format attribute,
                // nothing changes.
                Set<String> formats = new LinkedHashSet<>(Arrays.asList(first.getAttribute("format").split("\\|")));
                formats.addAll(Arrays.asList(attr.getAttribute("format").split("\\|")));
                first.setAttribute("format", String.join("|", formats));
            }
            return false;
        }

        /**
         * Only direct children with exactly this tag name.
         */
        static List<Element> children(Element el, String tag) {
            List<Element> out = new ArrayList<>();
            for (Node c = el.getFirstChild(); c != null; c = c.getNextSibling())
                if (c instanceof Element && ((Element) c).getTagName().equals(tag)) out.add((Element) c);
            return out;
        }

        /**
         * Removes the format and any enum or flag children, leaving a bare attr that refers to a
         * definition elsewhere.
         */
        static void plain(Element attr) {
            attr.removeAttribute("format");
            while (attr.getFirstChild() != null) attr.removeChild(attr.getFirstChild());
        }

        /**
         * Each row pairs a folder qualifier with the version qualifier it implies.
         */
        static final Object[][] IMPLIED = {
                {Pattern.compile("-(small|normal|large|xlarge)(-|$)"), 4},
                {Pattern.compile("-(night|notnight)(-|$)"), 8},
                {Pattern.compile("-(sw|w|h)\\d+dp(-|$)"), 13},
                {Pattern.compile("-(ldrtl|ldltr)(-|$)"), 17},
                {Pattern.compile("-anydpi(-|$)"), 21},
        };

        static String implied(String folder) {
            // A folder already ending in -vN is left as is.
            if (Pattern.compile("-v\\d+$").matcher(folder).find()) return folder;
            int v = 0;
            for (Object[] rule : IMPLIED) if (((Pattern) rule[0]).matcher(folder).find()) v = Math.max(v, (Integer) rule[1]);
            // The highest implied version is appended: layout-sw600dp-land gives
            // layout-sw600dp-land-v13, values-night-large gives values-night-large-v8, and
            // drawable-hdpi stays as is.
            return v == 0 ? folder : folder + "-v" + v;
        }
    }
}
