import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step for a Maven-built Android app without the Android SDK (run as
 * {@code java build-tools/AndroidPrep.java key=value...}, JDK 11+ source launcher).
 *
 * 1. unzips every AAR that maven-dependency-plugin copied (main and test);
 * 2. copies the classes of classes.jar and libs/*.jar into target/classes (main AARs)
 *    or target/test-classes (test AARs) - Maven never puts an AAR on a class path;
 * 3. copies each AAR's res/ with the edits aapt v1 needs (aapt2-only syntax);
 * 4. runs aapt v1 once: R.java for the app and for every library package whose code uses R,
 *    and the resource APK that Robolectric loads;
 * 5. compiles the R.java files into target/classes.
 * Skips all of it when no input changed.
 */
public class AndroidPrep {
  static Map<String, String> arg = new HashMap<>();

  public static void main(String[] a) throws Exception {
    for (String s : a) { int i = s.indexOf('='); arg.put(s.substring(0, i), s.substring(i + 1)); }
    // defaults: Maven layout under basedir= (each can be overridden with key=value)
    Path base = Paths.get(arg.getOrDefault("basedir", "."));
    Path target = base.resolve("target");
    Map<String, Path> def = new LinkedHashMap<>();
    def.put("self", base.resolve("build-tools/AndroidPrep.java"));
    def.put("work", target.resolve("aar"));
    def.put("mainAars", target.resolve("aar/main"));
    def.put("testAars", target.resolve("aar/test"));
    def.put("classes", target.resolve("classes"));
    def.put("testClasses", target.resolve("test-classes"));
    def.put("manifest", base.resolve("src/main/AndroidManifest.xml"));
    def.put("res", base.resolve("src/main/res"));
    def.put("assets", base.resolve("src/main/assets"));
    def.put("gen", target.resolve("generated-sources/aapt"));
    def.put("apk", target.resolve("resources.apk"));
    def.put("framework", Paths.get("/usr/share/android-framework-res/framework-res.apk"));
    def.forEach((k, v) -> arg.putIfAbsent(k, v.toString()));
    Path work = Paths.get(arg.get("work"));
    Path classes = Paths.get(arg.get("classes"));
    Path testClasses = Paths.get(arg.get("testClasses"));
    Path exploded = work.resolve("exploded");
    Path cleanRes = work.resolve("res");
    Path apk = Paths.get(arg.get("apk"));

    List<Path> mainAars = list(Paths.get(arg.get("mainAars")), ".aar");
    List<Path> testAars = list(Paths.get(arg.get("testAars")), ".aar");

    // skip everything when no input changed (AARs, manifest, res, assets, this file)
    String fingerprint = fingerprint(mainAars, testAars);
    Path stampMain = classes.resolve("META-INF/android-prep.fingerprint");
    Path stampTest = testClasses.resolve("META-INF/android-prep.fingerprint");
    if (Files.exists(apk) && Files.exists(stampMain) && Files.exists(stampTest)
        && Files.readString(stampMain).equals(fingerprint) && Files.readString(stampTest).equals(fingerprint)) {
      System.out.println("AndroidPrep: up to date");
      return;
    }
    deleteTree(cleanRes);
    Set<String> fwAttrs = frameworkAttrs();

    Map<String, String> macros = new HashMap<>();
    List<Path> libRes = new ArrayList<>();
    List<String> packages = new ArrayList<>();
    for (Path aar : mainAars) {
      Path dir = explode(aar, exploded);
      copyClasses(dir, classes);
      Path res = dir.resolve("res");
      if (Files.isDirectory(res)) {
        Path out = cleanRes.resolve(dir.getFileName());
        copyRes(res, out, macros, fwAttrs);
        libRes.add(out);
      }
      String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
      // an R class only for libraries whose code uses one (saves compiling ~7000 fields per package)
      if (pkg != null && !packages.contains(pkg) && usesR(dir, pkg)) packages.add(pkg);
    }
    // the app's own extra R packages (com.module, com.common.module: one table, several R classes)
    for (String pkg : arg.getOrDefault("extraPackages", "").split(":")) if (!pkg.isEmpty()) packages.add(pkg);
    for (Path aar : testAars) copyClasses(explode(aar, exploded), testClasses);
    expandMacros(cleanRes, macros);

    Path gen = Paths.get(arg.get("gen"));
    deleteTree(gen);
    Files.createDirectories(gen);
    Files.createDirectories(apk.getParent());
    List<String> cmd = new ArrayList<>(List.of(arg.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors",
        "-M", arg.get("manifest"), "-I", arg.get("framework"),
        "-J", gen.toString(), "-F", apk.toString()));
    if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    cmd.add("-S"); cmd.add(arg.get("res"));
    for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
    if (arg.containsKey("assets") && Files.isDirectory(Paths.get(arg.get("assets")))) {
      cmd.add("-A"); cmd.add(arg.get("assets"));
    }
    Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) { System.err.println("aapt failed, command in " + work.resolve("aapt-command.txt")); System.exit(rc); }

    // compile the R.java files straight into target/classes: kotlinc, kapt and javac then read
    // R from the class path instead of re-parsing ~50 large sources each
    List<String> rSources;
    try (Stream<Path> s = Files.walk(gen)) { rSources = s.filter(q -> q.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList()); }
    List<String> javac = new ArrayList<>(List.of("-d", classes.toString(), "--release", "8", "-g:none", "-nowarn", "-implicit:none", "-Xlint:-options"));
    javac.addAll(rSources);
    int jrc = javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0]));
    if (jrc != 0) { System.err.println("javac of R.java failed"); System.exit(jrc); }
    Files.createDirectories(stampMain.getParent());
    Files.createDirectories(stampTest.getParent());
    Files.writeString(stampMain, fingerprint);
    Files.writeString(stampTest, fingerprint);
    System.out.println("AndroidPrep: " + mainAars.size() + " main AARs, " + testAars.size() + " test AARs, "
        + libRes.size() + " res dirs, R for " + (packages.size() + 1) + " packages -> " + apk);
  }

  static String fingerprint(List<Path> mainAars, List<Path> testAars) throws Exception {
    StringBuilder sb = new StringBuilder();
    List<Path> inputs = new ArrayList<>(mainAars);
    inputs.addAll(testAars);
    inputs.add(Paths.get(arg.get("manifest")));
    if (arg.containsKey("self")) inputs.add(Paths.get(arg.get("self")));
    for (String dir : new String[] {arg.get("res"), arg.get("assets")}) {
      if (dir != null && Files.isDirectory(Paths.get(dir)))
        try (Stream<Path> s = Files.walk(Paths.get(dir))) { s.filter(Files::isRegularFile).sorted().forEach(inputs::add); }
    }
    for (Path q : inputs) sb.append(q).append(' ').append(Files.size(q)).append(' ').append(Files.getLastModifiedTime(q).toMillis()).append('\n');
    sb.append(String.join(" ", new TreeMap<>(arg).toString()));
    java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
    return java.util.HexFormat.of().formatHex(md.digest(sb.toString().getBytes("UTF-8")));
  }

  /** true if any class of the AAR mentions pkg/R$ (e.g. getstatic pkg/R$id.foo). */
  static boolean usesR(Path dir, String pkg) throws IOException {
    byte[] needle = (pkg.replace('.', '/') + "/R$").getBytes("UTF-8");
    List<Path> jars = new ArrayList<>();
    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
    jars.addAll(list(dir.resolve("libs"), ".jar"));
    for (Path j : jars) {
      try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(j)))) {
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
          if (!e.getName().endsWith(".class")) continue;
          if (indexOf(z.readAllBytes(), needle) >= 0) return true;
        }
      }
    }
    return false;
  }

  static int indexOf(byte[] hay, byte[] needle) {
    outer:
    for (int i = 0; i <= hay.length - needle.length; i++) {
      for (int k = 0; k < needle.length; k++) if (hay[i + k] != needle[k]) continue outer;
      return i;
    }
    return -1;
  }

  static List<Path> list(Path dir, String ext) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    try (Stream<Path> s = Files.list(dir)) {
      return s.filter(p -> p.toString().endsWith(ext)).sorted().collect(Collectors.toList());
    }
  }

  static Path explode(Path aar, Path exploded) throws IOException {
    String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
    Path dir = exploded.resolve(name);
    Path stamp = dir.resolve(".stamp");
    if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0) return dir;
    deleteTree(dir);
    unzip(Files.newInputStream(aar), dir, n -> true);
    Files.writeString(stamp, "");
    return dir;
  }

  static void copyClasses(Path dir, Path target) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
    jars.addAll(list(dir.resolve("libs"), ".jar"));
    for (Path j : jars)
      unzip(Files.newInputStream(j), target, n -> !n.equals("META-INF/MANIFEST.MF")
          && !n.endsWith("module-info.class") && !n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)"));
  }

  interface Filter { boolean keep(String name); }

  static void unzip(InputStream in, Path dest, Filter f) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(in))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (e.isDirectory() || !f.keep(e.getName())) continue;
        Path out = dest.resolve(e.getName()).normalize();
        if (!out.startsWith(dest)) throw new IOException("bad entry " + e.getName());
        Files.createDirectories(out.getParent());
        Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static String manifestPackage(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  /** android:attr names that the framework-res.apk given to aapt knows (API 29 for Debian's). */
  static Set<String> frameworkAttrs() throws Exception {
    Process p = new ProcessBuilder(arg.getOrDefault("aapt", "aapt"), "dump", "resources", arg.get("framework"))
        .redirectErrorStream(true).start();
    Set<String> names = new HashSet<>();
    Pattern pat = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\w+)");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String l; (l = r.readLine()) != null; ) { Matcher m = pat.matcher(l); if (m.find()) names.add(m.group(1)); }
    }
    p.waitFor();
    return names;
  }

  static final Pattern QUAL_API = Pattern.compile("-v(\\d+)(?:-|$)");
  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(?:/>|>\\s*</id>)");
  static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable\\b[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
  static final Pattern ATTR = Pattern.compile("<attr\\b([^>]*?)(/>|>(.*?)</attr>)", Pattern.DOTALL);
  static final Pattern NAME = Pattern.compile("name=\"([^\"]+)\"");
  static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>");
  static final Pattern COMMENT = Pattern.compile("<!--.*?-->", Pattern.DOTALL);

  static void copyRes(Path res, Path out, Map<String, String> macros, Set<String> fwAttrs) throws IOException {
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
    for (Path f : files) {
      Path rel = res.relativize(f);
      String folder = rel.getName(0).toString();
      Matcher q = QUAL_API.matcher(folder);
      // Debian's framework-res.apk is API 29: resources for API 30+ reference framework
      // resources (android:lStar, @android:color/system_*) that aapt cannot find. Drop them.
      if (q.find() && Integer.parseInt(q.group(1)) >= 30) continue;
      Path dest = out.resolve(rel);
      Files.createDirectories(dest.getParent());
      if (!f.toString().endsWith(".xml")) { Files.copy(f, dest); continue; }
      String x = Files.readString(f);
      if (folder.startsWith("values")) {
        x = COMMENT.matcher(x).replaceAll("");
        Matcher m = MACRO.matcher(x);
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
        x = MACRO.matcher(x).replaceAll("");                               // aapt2-only <macro>
        x = ID_TAG.matcher(x).replaceAll("<item type=\"id\" name=\"$1\"/>"); // aapt2 shorthand <id>
        x = fixStyleables(x, fwAttrs);
        x = FRACTION_DIMEN.matcher(x).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
      } else {
        // aapt v1 resolves @id/x only if x was already created: forward references fail. "@+id/x" always works.
        x = x.replace("\"@id/", "\"@+id/");
      }
      Files.writeString(dest, x);
    }
  }

  /** aapt v1 rejects a format on android: attrs, duplicates, and framework attrs newer than its framework-res. */
  static String fixStyleables(String x, Set<String> fwAttrs) {
    Matcher s = STYLEABLE.matcher(x);
    StringBuilder sb = new StringBuilder();
    while (s.find()) {
      Set<String> seen = new HashSet<>();
      Matcher a = ATTR.matcher(s.group(2));
      StringBuilder body = new StringBuilder();
      while (a.find()) {
        Matcher n = NAME.matcher(a.group(1));
        String name = n.find() ? n.group(1) : "";
        String rep;
        if (!seen.add(name)) rep = "";
        else if (name.startsWith("android:")) {
          String bare = name.substring(8);
          // an unknown framework attr becomes a local attr with the same R field name (X_android_lStar)
          rep = fwAttrs.contains(bare) ? "<attr name=\"" + name + "\"/>" : "<attr name=\"android_" + bare + "\" format=\"float|integer|reference|color|dimension|boolean|string\"/>";
        } else rep = a.group();
        a.appendReplacement(body, Matcher.quoteReplacement(rep));
      }
      a.appendTail(body);
      s.appendReplacement(sb, Matcher.quoteReplacement(s.group(1) + body + s.group(3)));
    }
    s.appendTail(sb);
    return sb.toString();
  }

  /** Replace @macro/name references by the macro's value (aapt2 inlines them at compile time). */
  static void expandMacros(Path root, Map<String, String> macros) throws IOException {
    if (macros.isEmpty()) return;
    Pattern ref = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    List<Path> files;
    try (Stream<Path> s = Files.walk(root)) { files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
    for (Path f : files) {
      String x = Files.readString(f);
      if (!x.contains("@macro/")) continue;
      for (int i = 0; i < 10 && x.contains("@macro/"); i++) {
        Matcher m = ref.matcher(x);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
          String v = macros.get(m.group(1));
          if (v == null) throw new IOException("unknown macro " + m.group() + " in " + f);
          m.appendReplacement(sb, Matcher.quoteReplacement(v));
        }
        m.appendTail(sb);
        x = sb.toString();
      }
      Files.writeString(f, x);
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }
}
