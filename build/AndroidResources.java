// Build step run by exec-maven-plugin (java build/AndroidResources.java, JDK source launcher):
// unpacks the AAR libraries' classes onto the class path, merges the manifests, packages the app's and the
// AARs' resources and assets with Debian's aapt, generates R for every R package and writes the
// test_config.properties through which Robolectric loads the packaged resources.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs as one straight sequence in main: an up-to-date check against target/android/stamp, then
 * unpacking each AAR and extracting its jars, copying and patching resource folders, a regex-based
 * manifest merge, an asset merge, a single aapt call and the Robolectric properties file. The
 * static project and target paths, set first in main, are the only shared state, and the helpers
 * take paths as arguments. patch and jetify rewrite file contents, while unzip, copyTree and
 * deleteTree only copy or remove files. Each step clears its old output before writing, and the
 * stamp is rewritten only after every step has succeeded.
 */
public class AndroidResources {
    /**
     * Set once at the start of main and made absolute, so the paths written into the aapt command
     * and the properties file do not depend on the working directory.
     */
    static Path project, target;

    public static void main(String[] args) throws Exception {
        project = Paths.get(System.getProperty("project")).toAbsolutePath();
        target = Paths.get(System.getProperty("target")).toAbsolutePath();
        String pkg = System.getProperty("package");
        Path android = target.resolve("android");
        Path gen = target.resolve("generated-sources/aapt");
        Path classes = target.resolve("classes");
        List<Path> aars = new ArrayList<>();
        // Entries are separated by File.pathSeparator; read returns an empty string for a missing
        // file, so a missing or blank list yields no AARs rather than an error.
        String aarList = read(target.resolve("aars.txt")).trim();
        for (String p : aarList.split(File.pathSeparator)) if (!p.isBlank()) aars.add(Paths.get(p));
        List<Path> appRes = new ArrayList<>();
        // The res property is a comma list relative to the project; entries that are not existing
        // directories are dropped silently, so a misspelled folder shows up only as missing
        // resources.
        for (String r : System.getProperty("res").split(",")) if (Files.isDirectory(project.resolve(r.trim()))) appRes.add(project.resolve(r.trim()));
        Path manifest = project.resolve(System.getProperty("manifest"));
        Path assets = project.resolve(System.getProperty("assets"));

        // Collects the settings that change the output without touching any file's timestamp, so a
        // different AAR list, package, extra packages or res list forces a rebuild.
        String settings = String.join("|", aarList, pkg, System.getProperty("extraPackages"), System.getProperty("res"));
        Path stamp = android.resolve("stamp");
        List<Path> inputs = new ArrayList<>(List.of(target.resolve("aars.txt"), manifest, project.resolve("pom.xml"),
                project.resolve("build/AndroidResources.java")));
        inputs.addAll(appRes);
        inputs.add(assets);
        // Skips the work only when the stamp holds the same settings, the generated sources and
        // the extracted-class list exist, and no input file (directories are walked recursively)
        // is newer than the stamp.
        if (Files.exists(stamp) && read(stamp).equals(settings) && Files.exists(gen) && Files.exists(classes.resolve(".aar-classes"))
                && newest(inputs) < Files.getLastModifiedTime(stamp).toMillis()) {
            System.out.println("[android-resources] up to date");
            return;
        }

        // 1. AAR classes onto the class path (target/classes), keeping a list to remove them on the next run
        Path listed = classes.resolve(".aar-classes");
        // Deletes the class files the previous run extracted, by their recorded relative names, so
        // a class from an AAR dropped from the list does not linger; emptied directories stay.
        if (Files.exists(listed)) for (String f : Files.readAllLines(listed)) Files.deleteIfExists(classes.resolve(f));
        deleteTree(android.resolve("aar"));
        List<String> extracted = new ArrayList<>();
        List<Path> aarDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        // LinkedHashSet keeps the given order and drops a package named twice, so it appears once
        // in --extra-packages.
        for (String p : System.getProperty("extraPackages").split(":")) if (!p.isBlank()) packages.add(p);
        int n = 0;
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // The three-digit index keeps AARs with the same file name apart and preserves list
            // order: the third AAR, core-1.0.aar, unpacks to 002-core-1.0.
            Path dir = android.resolve("aar").resolve(String.format("%03d-%s", n++, name));
            unzip(aar, dir);
            aarDirs.add(dir);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(x -> x.toString().endsWith(".jar")).forEach(jars::add);
            }
            // Extraction overwrites, so when two jars hold the same entry, the copy from the later
            // jar or AAR ends up in target/classes.
            for (Path jar : jars) extractClasses(jar, classes, extracted);
            Path m = dir.resolve("AndroidManifest.xml");
            if (Files.exists(m)) {
                Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(read(m));
                // Only library packages that ship a res folder get an R class, and a manifest
                // declaring package android is never added.
                if (pm.find() && !pm.group(1).equals("android") && Files.isDirectory(dir.resolve("res"))) packages.add(pm.group(1));
            }
        }
        Files.createDirectories(classes);
        // Written even when empty, because the up-to-date check requires this file to exist.
        Files.write(listed, extracted);

        // 2. resource folders: the app's first (first wins), then each AAR's; patched for aapt v1
        deleteTree(android.resolve("res"));
        List<Path> resDirs = new ArrayList<>();
        // App folders are copied to res/app0, res/app1 and so on because patch rewrites files in
        // place; the unzipped AAR folders are already copies and are patched where they lie.
        for (int i = 0; i < appRes.size(); i++) {
            Path copy = android.resolve("res/app" + i);
            copyTree(appRes.get(i), copy);
            resDirs.add(copy);
        }
        for (Path dir : aarDirs) if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
        int patched = 0;
        for (Path r : resDirs) patched += patch(r);
        System.out.println("[android-resources] " + patched + " res files patched");

        // 3. merged manifest
        String merged = read(manifest);
        StringBuilder perms = new StringBuilder(), comps = new StringBuilder();
        Set<String> seen = new HashSet<>();
        // Every android:name in the app manifest counts as already present, so a library entry
        // with the same name is never merged.
        Matcher names = Pattern.compile("android:name=\"([^\"]+)\"").matcher(merged);
        while (names.find()) seen.add(names.group(1));
        for (Path dir : aarDirs) {
            Path m = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            // Comments are stripped first so commented-out elements in a library manifest are not
            // merged.
            String text = read(m).replaceAll("(?s)<!--.*?-->", "");
            String libPkg = matchOr(text, "package=\"([^\"]+)\"", "");
            // Matches a self-closing element, or one whose body runs to the first closing tag of
            // the same name; group 1 is the element name, used below to sort the element into
            // permissions or components.
            Matcher e = Pattern.compile("(?s)<(uses-permission|permission|activity|activity-alias|service|receiver|provider|meta-data|uses-library)\\b([^>]*?)(/>|>.*?</\\1>)").matcher(text);
            while (e.find()) {
                String el = e.group();
                String nm = matchOr(el, "android:name=\"([^\"]+)\"", null);
                if (nm == null) continue;
                // A leading dot is relative to the library package: .SyncService in package
                // com.example.lib becomes com.example.lib.SyncService before the duplicate check.
                if (nm.startsWith(".")) nm = libPkg + nm;
                // add returns false for a name already seen, so the app's entry wins, then the
                // earliest AAR's.
                if (!seen.add(nm)) continue;
                el = el.replace("${applicationId}", pkg);
                (e.group(1).contains("permission") ? perms : comps).append("    ").append(el).append('\n');
            }
        }
        // Runs after the names were collected, so an app element marked tools:node="remove"
        // disappears while its name still keeps out a same-named library entry; only the app
        // manifest's self-closing elements are affected, since library elements are inserted
        // afterwards.
        merged = merged.replaceAll("(?s)<([a-z-]+)[^>]*tools:node=\"remove\"[^>]*/>", "");
        // quoteReplacement keeps any $ or backslash in element text literal, and $1 puts back the
        // matched <application tag, so the permissions land just before it; without an application
        // tag nothing is inserted.
        merged = merged.replaceFirst("(<application\\b)", Matcher.quoteReplacement(perms.toString()) + "  $1");
        // Components go just before </application>, which makes them children of the application
        // element.
        merged = merged.replaceFirst("(</application>)", Matcher.quoteReplacement(comps.toString()) + "  $1");
        Files.createDirectories(android);
        Path mergedManifest = android.resolve("AndroidManifest.xml");
        Files.writeString(mergedManifest, merged);

        // 4. assets: the AARs', then the app's (the app's win)
        Path mergedAssets = android.resolve("assets");
        deleteTree(mergedAssets);
        Files.createDirectories(mergedAssets);
        // AAR assets are copied first and the app's last, with overwriting, so a file present in
        // both ends up as the app's; among AARs the later one wins.
        for (Path dir : aarDirs) if (Files.isDirectory(dir.resolve("assets"))) copyTree(dir.resolve("assets"), mergedAssets);
        if (Files.isDirectory(assets)) copyTree(assets, mergedAssets);

        // 5-6. aapt: one call, R for the app package and every other R package
        packages.remove(pkg);
        // Old R sources are deleted first, so a package dropped from the list leaves no stale R
        // class behind.
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", mergedManifest.toString(), "-I", System.getProperty("frameworkRes"), "-J", gen.toString(),
                "-F", android.resolve("resources.ap_").toString(), "-A", mergedAssets.toString()));
        // One -S per folder in resDirs order, app folders first.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.add("--extra-packages");
        // With no other R packages this passes an empty string as the option's value.
        cmd.add(String.join(":", packages));
        // Saved before running so the exact command can be rerun by hand when aapt fails; the
        // arguments are joined with spaces and not quoted.
        Files.writeString(android.resolve("aapt-command.txt"), String.join(" ", cmd));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit aborts the build before the properties file and the stamp are written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed (command in " + android.resolve("aapt-command.txt") + ")");

        // 7. test_config.properties for Robolectric
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", mergedManifest.toString());
        props.setProperty("android_resource_apk", android.resolve("resources.ap_").toString());
        props.setProperty("android_merged_assets", mergedAssets.toString());
        props.setProperty("android_custom_package", pkg);
        // Placed under test-classes at com/android/tools, where Robolectric looks for
        // test_config.properties as a class-path resource.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        try (OutputStream out = Files.newOutputStream(config)) { props.store(out, "written by build/AndroidResources.java"); }

        // The content is the settings string, and the file's modification time is what the next
        // run compares input times against.
        Files.writeString(stamp, settings);
        System.out.println("[android-resources] " + aars.size() + " AARs, " + (packages.size() + 1) + " R packages");
    }

    // aapt v1 rejects three aapt2-era constructs: rewrite them in the copied XML
    static int patch(Path res) throws IOException {
        // Number of files whose text changed; main only prints it.
        int count = 0;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                // The parent folder's name selects the rules, and startsWith also covers qualified
                // folders such as values-v21 or layout-land.
                String folder = f.getParent().getFileName().toString();
                String text = read(f), out = text;
                if (folder.startsWith("values")) {
                    // <id name="title"/> becomes <item type="id" name="title"/>.
                    out = out.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    // This line and the next drop the format attribute from attr elements that
                    // name an android: attribute, in either attribute order; other attr elements
                    // keep their format.
                    out = out.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                    out = out.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
                } else if (folder.startsWith("layout")) {
                    // Turns every "@id/ reference into "@+id/, which declares the id if nothing
                    // else does.
                    out = out.replace("\"@id/", "\"@+id/");
                }
                // Files are rewritten only when a rule changed something, so untouched files keep
                // their timestamps.
                if (!out.equals(text)) { Files.writeString(f, out); count++; }
            }
        }
        return count;
    }

    /**
     * Copies each jar entry into classes, passing class files through jetify, and appends each
     * written entry's relative name to extracted so the next run can delete it.
     */
    static void extractClasses(Path jar, Path classes, List<String> extracted) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Directories, the jar manifest, module-info classes and signature files are
                // neither copied nor recorded.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                        || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                Path out = classes.resolve(n);
                Files.createDirectories(out.getParent());
                if (n.endsWith(".class")) Files.write(out, jetify(in.readAllBytes()));
                else Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                extracted.add(n);
            }
        }
    }

    /** Support-library classes a served AAR still names, and their AndroidX classes (what Gradle's Jetifier does). */
    static final Map<String, String> JETIFIER = Map.of(
            "android/support/v4/app/Fragment", "androidx/fragment/app/Fragment",
            "android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat");

    /** Rewrites the class names above in a class file's constant pool (Utf8 entries; nothing else refers to their offsets). */
    static byte[] jetify(byte[] c) throws IOException {
        // ISO-8859-1 maps each byte to one char, so an ASCII class name in the pool shows up as a
        // substring; a class naming none of the keys is returned as the same array.
        String all = new String(c, StandardCharsets.ISO_8859_1);
        if (JETIFIER.keySet().stream().noneMatch(all::contains)) return c;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The magic number, then the minor and major version, copied as they are.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The count is one more than the number of pool slots, which are numbered from 1, hence
        // the loop bounds.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // readUTF and writeUTF use the class file's two-byte length and modified
                    // UTF-8, and writeUTF recomputes the length, so
                    // android/support/v4/app/Fragment (31 bytes) becoming
                    // androidx/fragment/app/Fragment (30 bytes) stays well formed.
                    String text = in.readUTF();
                    for (Map.Entry<String, String> e : JETIFIER.entrySet()) {
                        // Rewrites a string that is exactly a mapped internal name, or that holds
                        // it in L...; descriptor form; android/support/v4/app/FragmentActivity
                        // matches neither test.
                        if (text.equals(e.getKey()) || text.contains("L" + e.getKey() + ";")) text = text.replace(e.getKey(), e.getValue());
                    }
                    out.writeUTF(text);
                    break;
                // Tags 5 and 6 carry eight bytes and take two pool slots, so i skips the next
                // index.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // Every remaining tag is copied as a two-byte payload.
                default: out.writeShort(in.readUnsignedShort());
            }
        }
        // Everything after the constant pool is copied unchanged.
        in.transferTo(out);
        return bytes.toByteArray();
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path would leave dir, such as one starting with ../,
                // is skipped.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Walks in pre-order, so each directory is created before the files in it; files already in to
     * are replaced.
     */
    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.collect(Collectors.toList())) {
                // For from itself the relative path is empty and out is to.
                Path out = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(out);
                else Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts each child before its parent, so directories are empty when
            // deleted; a missing dir returns early at the check above.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    /**
     * Latest modification time in milliseconds of any file or directory under the given paths;
     * missing paths are skipped, and if none exist the result is 0.
     */
    static long newest(List<Path> paths) throws IOException {
        long max = 0;
        for (Path p : paths) {
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                for (Path f : s.collect(Collectors.toList())) max = Math.max(max, Files.getLastModifiedTime(f).toMillis());
            }
        }
        return max;
    }

    static String matchOr(String text, String regex, String other) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // Group 1 of the first match, or other when nothing matches.
        return m.find() ? m.group(1) : other;
    }

    static String read(Path p) throws IOException {
        // A missing file reads as an empty string instead of throwing.
        return Files.exists(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : "";
    }
}
