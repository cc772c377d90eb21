/*
 * Runs one of three build steps, chosen by the first argument. unpack clears its output, unzips
 * every .aar into its own directory, merges each archive's jars into one shared classes directory,
 * and rewrites resources so aapt1 can read them. sources copies a source tree, skipping files that
 * match globs listed under a README heading. resources calls aapt on the app's res plus each
 * unpacked library's res, then writes an R class for each library package from its R.txt, so it
 * reads the tree that unpack produced.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build steps Maven has no plugin for, run from antrun with the JDK's source launcher:
 *   unpack AARS_DIR OUT_DIR CLASSES_DIR      unzip each AAR, its classes into CLASSES_DIR, its res made readable for aapt1
 *   sources SRC_DIR OUT_DIR README           copy the sources, less the README's left-out list
 *   resources MANIFEST RES ASSETS UNPACKED GEN APK SYMBOLS EXTRA_PACKAGES
 *                                            run aapt, then write each library's own R from its R.txt
 */
public class Prep {
    public static void main(String[] a) throws Exception {
        // A missing first argument fails on indexing, and an unknown command throws with that
        // command as the message.
        switch (a[0]) {
            case "unpack": unpack(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3])); break;
            case "sources": sources(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3])); break;
            case "resources": resources(a); break;
            default: throw new IllegalArgumentException(a[0]);
        }
    }

    static void unpack(Path aars, Path out, Path classes) throws IOException {
        deleteTree(out);
        Files.createDirectories(classes);
        try (Stream<Path> s = Files.list(aars)) {
            // Sorting fixes the order in which same-named class files overwrite each other in the
            // shared classes directory: unzip replaces existing files, so the archive that sorts
            // last wins.
            for (Path aar : s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                // Only a trailing ".aar" is removed, so "x.aar" unpacks into out/x.
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path dir = out.resolve(name);
                unzip(aar, dir);
                for (Path jar : jars(dir)) unzip(jar, classes);
                Path res = dir.resolve("res");
                // The old support library is here for its classes; its resources repeat AndroidX's.
                if (name.startsWith("com.android.support.")) deleteTree(res);
                if (Files.isDirectory(res)) fixResources(res);
            }
        }
        // Android reads no multi-release class versions.
        deleteTree(classes.resolve("META-INF/versions"));
        // Kotlin 1.7 can't read the module files of newer Kotlin (androidx.test's 1.9): drop those.
        try (Stream<Path> s = Files.list(classes.resolve("META-INF"))) {
            // The names are collected into a list before any file is deleted, so the directory is
            // not changed while it is still being listed.
            for (Path m : s.filter(p -> p.toString().endsWith(".kotlin_module")).collect(Collectors.toList())) {
                try (DataInputStream in = new DataInputStream(Files.newInputStream(m))) {
                    // A .kotlin_module file starts with a count of version ints, followed by those
                    // ints. A count of 0 reads as version 0.0 and the file is kept. For 1.7
                    // neither test holds, so the file is kept; 1.9 has a minor above 7 and 2.0 has
                    // a major above 1, so both are deleted.
                    int n = in.readInt(), major = n > 0 ? in.readInt() : 0, minor = n > 1 ? in.readInt() : 0;
                    if (major > 1 || minor > 7) Files.delete(m);
                }
            }
        }
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        // classes.jar comes first, then the jars in libs in directory-listing order, which is not
        // sorted.
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
            s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
        }
        return jars;
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries whose normalized path leaves dest, such as "../x", are skipped without
                // any error.
                Path p = dest.resolve(e.getName()).normalize();
                if (!p.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                // ZipInputStream ends the copy at the end of the current entry. REPLACE_EXISTING
                // lets a later jar overwrite a file an earlier one wrote.
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** aapt1 can't read some aapt2-era resources: rewrite them into forms it reads. */
    static void fixResources(Path res) throws IOException {
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path p : xmls) {
            String x = new String(Files.readAllBytes(p), "UTF-8"), y = x;
            // The whole file is replaced, so its drawing is lost; only the file name, which is the
            // resource name, survives.
            if (x.contains("<aapt:attr")) {
                // Inline aapt:attr (Material's password-eye animations): an empty shape keeps the name.
                y = "<shape xmlns:android=\"http://schemas.android.com/apk/res/android\"/>";
                Files.write(p, y.getBytes("UTF-8"));
                continue;
            }
            // The parent directory decides which rules apply: values, values-v21 and the like get
            // the values rules, and every other directory gets the @id rule.
            String dir = p.getParent().getFileName().toString();
            if (dir.startsWith("values")) {
                // For example <id name="x"/> becomes <item type="id" name="x"/>.
                y = y.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // This line and the next remove format from android: attr references, once for
                // each attribute order.
                y = y.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>");
                y = y.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
            } else {
                // "@id/foo" becomes "@+id/foo", so the id is created even if no values file
                // declares it.
                y = y.replace("\"@id/", "\"@+id/");
            }
            // A file is rewritten only if a rule changed it.
            if (!y.equals(x)) Files.write(p, y.getBytes("UTF-8"));
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    /** The README's "Left out" section: lines "- `glob`: reason"; a glob is relative to src/main/java. */
    static List<PathMatcher> leftOut(Path readme) throws IOException {
        List<PathMatcher> m = new ArrayList<>();
        boolean in = false;
        Pattern item = Pattern.compile("^- `([^`]+)`");
        for (String line : Files.readAllLines(readme)) {
            // Each "## " heading resets the flag: items count only under a heading that starts
            // with "## left out", ignoring case, and only until the next heading.
            if (line.startsWith("## ")) in = line.toLowerCase().startsWith("## left out");
            Matcher mm = item.matcher(line);
            if (in && mm.find()) m.add(FileSystems.getDefault().getPathMatcher("glob:" + mm.group(1)));
        }
        return m;
    }

    static void sources(Path src, Path out, Path readme) throws IOException {
        List<PathMatcher> left = leftOut(readme);
        deleteTree(out);
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path rel = src.relativize(p);
                // The globs are matched against paths relative to src, so they must not include
                // the src directory itself.
                if (left.stream().anyMatch(m -> m.matches(rel))) continue;
                Path q = out.resolve(rel);
                Files.createDirectories(q.getParent());
                // This copy does not overwrite, which works only because out was deleted above.
                Files.copy(p, q);
            }
        }
    }

    static void resources(String[] a) throws Exception {
        Path manifest = Paths.get(a[1]), res = Paths.get(a[2]), assets = Paths.get(a[3]), unpacked = Paths.get(a[4]);
        Path gen = Paths.get(a[5]), apk = Paths.get(a[6]), symbols = Paths.get(a[7]);
        String extra = a[8];
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        Files.createDirectories(apk.getParent());
        // The app's res is passed as the first -S, followed by each library's res in name order.
        // Libraries whose res unpack deleted or never had do not appear.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--no-crunch", "-M", manifest.toString(), "-S", res.toString()));
        List<Path> libs;
        try (Stream<Path> s = Files.list(unpacked)) {
            libs = s.filter(p -> Files.isDirectory(p.resolve("res"))).sorted().collect(Collectors.toList());
        }
        for (Path lib : libs) { cmd.add("-S"); cmd.add(lib.resolve("res").toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen.toString(),
                "-F", apk.toString(), "--output-text-symbols", symbols.toString(), "--extra-packages", extra));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the step here, before R.txt is read.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Each library's classes read their own R: write it from the library's R.txt with the app's values.
        Map<String, String> values = new HashMap<>();
        // An R.txt line is "type class name value", for example "int string title 0x7f0b0001",
        // which is stored under "string title". Lines with fewer than four fields are skipped.
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], line);
        }
        // The packages given to --extra-packages are marked as done before the loop, so they are
        // skipped. add returning false also skips a second library that shares a package.
        Set<String> done = new HashSet<>(Arrays.asList(extra.split(":")));
        List<Path> dirs;
        try (Stream<Path> s = Files.list(unpacked)) {
            dirs = s.sorted().collect(Collectors.toList());
        }
        for (Path lib : dirs) {
            Path rtxt = lib.resolve("R.txt"), man = lib.resolve("AndroidManifest.xml");
            if (!Files.exists(rtxt) || !Files.exists(man)) continue;
            // Only the first package="..." in the manifest is used.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(man), "UTF-8"));
            if (!m.find() || !done.add(m.group(1))) continue;
            String pkg = m.group(1);
            // TreeMap orders the nested classes by name, so the generated file is the same on
            // every run.
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(rtxt)) {
                String[] f = line.split(" ", 4);
                if (f.length < 4) continue;
                String v = values.get(f[1] + " " + f[2]);
                // Names the app's R.txt does not contain are left out of the library's R.
                if (v == null) continue;
                String[] g = v.split(" ", 4);
                // The type and value come from the app's line, so the library's R uses the app's
                // ids. For int[] values the braces are removed and the list is rewrapped, turning
                // "{ 0x1,0x2 }" into "{ 0x1,0x2 }" with uniform spacing.
                String value = g[0].equals("int[]") ? "{ " + g[3].replaceAll("[{}]", "").trim() + " }" : g[3];
                types.computeIfAbsent(f[1], k -> new StringBuilder())
                        .append("    public static ").append(g[0]).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
            }
            StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            types.forEach((t, body) -> java.append("  public static final class ").append(t).append(" {\n").append(body).append("  }\n"));
            java.append("}\n");
            // A package a.b is written to gen/a/b/R.java, replacing any file already there.
            Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.write(out, java.toString().getBytes("UTF-8"));
        }
    }
}
